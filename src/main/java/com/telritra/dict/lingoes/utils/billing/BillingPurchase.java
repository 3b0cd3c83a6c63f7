/*
 * Immutable record of one owned SKU; for SKU pro, toString gives BillingPurchase(sku:pro).
 */
package com.telritra.dict.lingoes.utils.billing;

public class BillingPurchase {
    private final String sku;

    public BillingPurchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "BillingPurchase(sku:" + sku + ")";
    }
}
