// Stand-in for Google Play Billing (see BillingClient): one purchase of the device's history, as its JSON.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String originalJson;

    PurchaseHistoryRecord(String originalJson) {
        this.originalJson = originalJson;
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord. Json: " + originalJson;
    }
}
