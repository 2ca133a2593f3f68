/*
 * Sends one coded message to a named Unity object and method.
 */
package com.sellelia.word.friends.e;

public interface UnityMessageSink {
    void sendUnityMessage(String object, String method, int what, int arg1, int arg2, String data);
}
