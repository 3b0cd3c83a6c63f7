package com.telritra.dict.lingoes;

import java.lang.reflect.Field;

public final class TestSupport {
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
                throw new IllegalStateException(e);
            }
        }
    }
}
