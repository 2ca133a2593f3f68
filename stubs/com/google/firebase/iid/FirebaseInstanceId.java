// Stand-in for Google's push token source (com.google.firebase.iid.FirebaseInstanceId): the token is whatever a test set.
package com.google.firebase.iid;

public class FirebaseInstanceId {
  private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
  private static volatile String token;

  /** Test hook: the token getToken returns; null (the default) means none yet. */
  public static void setToken(String value) {
    token = value;
  }

  public static FirebaseInstanceId getInstance() {
    return INSTANCE;
  }

  public String getToken() {
    return token;
  }
}
