/*
 * Holds owned purchases keyed by SKU; adding a SKU again replaces the earlier purchase, and
 * getPurchase returns null for a SKU not held.
 */
package com.telritra.dict.lingoes.utils.billing;

import java.util.HashMap;
import java.util.Map;

public class BillingInventory {
    private final Map<String, BillingPurchase> purchases = new HashMap<>();

    void addPurchase(BillingPurchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public BillingPurchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
