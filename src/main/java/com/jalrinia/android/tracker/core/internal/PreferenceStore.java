/*
 * Static helpers over the private SharedPreferences file nextuser_preferences; every call looks
 * the file up again from the given context.
 */
package com.jalrinia.android.tracker.core.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The tracker's values kept across app starts, in one private preferences file.
 */
public final class PreferenceStore {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("nextuser_preferences", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // An absent key reads as null here and as false in getBoolean.
        return preferences(context).getString(key, null);
    }

    public static boolean getBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(Context context, String key, String value) {
        // apply commits in memory at once and writes to disk later, so reads right after it
        // already see the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
