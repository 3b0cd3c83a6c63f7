/*
 * Wraps InAppBillingService behind listener callbacks, and every listener is called synchronously
 * before its method returns. startSetup must run first, since it binds the service that the
 * inventory and purchase calls use; each outcome reaches the listener as a BillingResult carrying
 * the service's response code.
 */
package com.telritra.dict.lingoes.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

public class BillingHelper {
    /**
     * Product type sent with each service call.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    private final Context context;
    private InAppBillingService service;

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, BillingInventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, BillingPurchase info);
    }

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    public void startSetup(OnSetupFinishedListener listener) {
        service = InAppBillingService.bind(context);
        int response = service.isBillingSupported(context.getPackageName(), ITEM_TYPE_INAPP);
        // Reports the support check's own code, so a failed check reaches the listener as a
        // failure result rather than as an exception.
        listener.onSetupFinished(new BillingResult(response, response == InAppBillingService.RESULT_OK
                ? "Setup successful." : "Billing unavailable."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        BillingInventory inventory = new BillingInventory();
        // Each SKU the service reports becomes one purchase in the inventory; the result passed
        // along is always OK.
        for (String sku : service.getPurchases(context.getPackageName(), ITEM_TYPE_INAPP)) {
            inventory.addPurchase(new BillingPurchase(sku));
        }
        listener.onQueryInventoryFinished(new BillingResult(InAppBillingService.RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener) {
        int response = service.purchase(context.getPackageName(), sku);
        if (response == InAppBillingService.RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(response, "Success"), new BillingPurchase(sku));
        } else {
            // On any code other than OK the listener gets no purchase.
            listener.onPurchaseFinished(new BillingResult(response, "Purchase not completed."), null);
        }
    }

    /**
     * Returns false for every request, so callers handle all activity results themselves.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
