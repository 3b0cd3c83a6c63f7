/*
 * Returns the app's static singletons and the billing state to a fresh start before each test.
 * reset nulls each listed static field by reflection, so the next getInstance builds a new object,
 * and then marks billing unpaid with nothing owned; setPaid writes the paid flag and refills the
 * owned SKU list.
 */
package com.telritra.dict.lingoes;

import com.android.vending.billing.InAppBillingService;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public final class TestSupport {
    /**
     * Pairs of class name and static field; set(null, ...) works only on static fields.
     */
    private static final String[][] SINGLETONS = {
            {"com.telritra.dict.lingoes.database.LingoesDatabase", "instance"},
            {"com.telritra.dict.lingoes.database.LingoesDatabase2", "instance"},
            {"com.telritra.dict.lingoes.database.DictionaryDatabase", "instances"},
            {"com.telritra.dict.lingoes.database.UserWordDatabase", "instance"},
            {"com.telritra.dict.lingoes.preferences.AppSettings", "instance"},
            {"com.telritra.dict.lingoes.data.LingoesCommonDatabase", "database"},
            {"com.google.firebase.database.FirebaseDatabase", "instance"},
    };

    private TestSupport() {
    }

    public static void reset() {
        for (String[] singleton : SINGLETONS) {
            try {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                // A renamed class or field fails the test at once instead of leaving old state
                // behind.
                throw new IllegalStateException(e);
            }
        }
        setPaid(false);
    }

    /** The billing stand-in answers unpaid; only tests switch it, through its private state. */
    @SuppressWarnings("unchecked")
    public static void setPaid(boolean paid, String... ownedSkus) {
        try {
            Field field = InAppBillingService.class.getDeclaredField("paid");
            field.setAccessible(true);
            field.set(null, paid);
            field = InAppBillingService.class.getDeclaredField("owned");
            field.setAccessible(true);
            List<String> owned = (List<String>) field.get(null);
            // The list is emptied and refilled in place, not replaced, so it must already exist
            // and be mutable; setPaid(true, "pro") leaves it holding just pro.
            owned.clear();
            owned.addAll(Arrays.asList(ownedSkus));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
