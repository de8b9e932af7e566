/* Stand-in for the Play Billing library (not served by any registry here): only the members this app calls. It answers unpaid: no purchases, and a purchase flow ends cancelled. */
package com.android.billingclient.api;

public final class BillingResult {
    /**
     * Keeps only the code, no debug message.
     */
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
