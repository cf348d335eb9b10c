/*
 * Stores the registration state as the enum constant's name string and reads it back with valueOf.
 */
package com.mirivan.android.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirivan.android.c2dm.C2DMessaging.RegistrationState;

/**
 * Keeps the registration state in the package-named preferences file that also holds the auto
 * start flag.
 */
class C2DMPreferencesUtils {
    private static final String PREFS_KEY_REGISTRATION_STATE = "c2dmRegistrationState";

    private C2DMPreferencesUtils() {
    }

    static RegistrationState getRegistrationState(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        // An absent value reads as NOT_REGISTERED; a stored string that is not a constant name
        // makes valueOf throw IllegalArgumentException.
        return RegistrationState.valueOf(preferences.getString(PREFS_KEY_REGISTRATION_STATE,
                RegistrationState.NOT_REGISTERED.name()));
    }

    static void setRegistrationState(final Context context, final RegistrationState state) {
        final SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFS_KEY_REGISTRATION_STATE, state.name());
        // commit writes the value before it returns, blocking the calling thread until then.
        editor.commit();
    }
}
