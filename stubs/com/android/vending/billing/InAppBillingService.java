// Stand-in for the Play Store in-app billing service: billing is available, nothing is bought and a purchase ends
// cancelled (unpaid). Nothing here sets it paid; only a test may, through the private field.
package com.android.vending.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    private static boolean paid;
    private static final List<String> owned = new ArrayList<>();

    public static InAppBillingService bind(Context context) {
        return new InAppBillingService();
    }

    public int isBillingSupported(String packageName, String itemType) {
        return RESULT_OK;
    }

    public List<String> getPurchases(String packageName, String itemType) {
        return new ArrayList<>(owned);
    }

    public int purchase(String packageName, String sku) {
        if (!paid) {
            return RESULT_USER_CANCELED;
        }
        owned.add(sku);
        return RESULT_OK;
    }
}
