package com.tortetix.firebasesdk.error;

/** Reports a misuse of the SDK by throwing, so init does not go on. */
public class ErrorHandler {
  public static void handle(String message) {
    throw new IllegalStateException(message);
  }
}
