/* Stand-in for the Play Billing library (not served by any registry here): only the members this app calls. It answers unpaid: no purchases, and a purchase flow ends cancelled. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
