/*
 * Checked exception that carries a BillingResult and takes its message from that result.
 */
package com.sellelia.word.friends.dictionary;

public class BillingException extends Exception {
    BillingResult mResult;

    public BillingException(BillingResult r) {
        this(r, null);
    }

    public BillingException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public BillingException(BillingResult r, Exception cause) {
        // r must be non-null, because its message is read here.
        super(r.getMessage(), cause);
        mResult = r;
    }

    public BillingException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    /** Returns the BillingResult. */
    public BillingResult getResult() { return mResult; }
}
