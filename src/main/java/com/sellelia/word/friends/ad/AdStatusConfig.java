/*
 * Holds one global flag, statusEventEnabled, which starts out true.
 */
package com.sellelia.word.friends.ad;

public class AdStatusConfig {
    public static boolean statusEventEnabled = true;
}
