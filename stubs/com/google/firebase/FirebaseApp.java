// Stand-in for Google's push service setup (com.google.firebase.FirebaseApp): records the context it was given.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
  public static volatile Context initializedWith;

  public static void initializeApp(Context context) {
    initializedWith = context;
  }
}
