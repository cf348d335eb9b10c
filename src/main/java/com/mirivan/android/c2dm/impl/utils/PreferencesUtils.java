package com.mirivan.android.c2dm.impl.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesUtils {
    /**
     * Same name as the message extra it comes from.
     */
    private static final String PREFS_KEY_UPDATED_CATEGORY_INFO = "updatedCategoryInfo";

    private PreferencesUtils() {
    }

    /**
     * Kept in the default preferences, beside c2dmEnabledPref, where the application can read it.
     */
    public static void setUpdatedCategoryInfo(final Context context, final String updatedCategoryInfo) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFS_KEY_UPDATED_CATEGORY_INFO, updatedCategoryInfo);
        editor.commit();
    }
}
