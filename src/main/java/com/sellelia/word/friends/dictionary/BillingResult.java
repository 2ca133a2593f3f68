/*
 * Pairs a billing response code with a message: only code 0 is success, and every other code,
 * negative ones included, is failure.
 */
package com.sellelia.word.friends.dictionary;

public class BillingResult {
    int mResponse;
    String mMessage;

    public BillingResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() { return !isSuccess(); }
}
