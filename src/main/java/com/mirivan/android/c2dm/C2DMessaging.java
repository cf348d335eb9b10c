/*
 * Gates and starts C2DM push registration and unregistration for the app, and reports the
 * registration state it keeps in preferences. Public register and unregister first check
 * isAvailable. They then pass an intent with one of this library's actions, bound to the app's own
 * package, to C2DMBaseReceiver.runIntentInService. The package-private initiateRegistration and
 * initiateUnregister update the state held by C2DMPreferencesUtils and send the actual request to
 * the Google Services Framework package, and the is* queries read that same state. autoRegistering
 * attaches one shared status listener, whose callbacks record the outcome in preferences, then
 * calls register.
 */
package com.mirivan.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mirivan.android.c2dm.impl.C2DMReceiver;
import com.mirivan.android.c2dm.impl.notification.AbstractC2DMStatusNotificationListener;
import com.mirivan.android.c2dm.impl.notification.C2DMStatusNotificationListener;

public class C2DMessaging {
    /**
     * Action of the app-local request that register hands to the service; it differs from the
     * Google REGISTER action sent to the framework.
     */
    static final String REGISTER_INTENT = "com.mirivan.android.c2dm.intent.REGISTER";

    static final String UNREGISTER_INTENT = "com.mirivan.android.c2dm.intent.UNREGISTER";

    /**
     * Key of the auto-start flag, kept in a private preferences file named after the package, not
     * in the default preferences.
     */
    private static final String PREFS_KEY_AUTO_C2DM_CONNECTION = "setAutoC2dmEnabled";

    private static final String LOG_TAG = C2DMessaging.class.getSimpleName();

    /**
     * Parsed once when the class loads, so every version check in the process uses this one value.
     */
    private static final int CURRENT_SDK_VERSION = Integer.parseInt(Build.VERSION.SDK);

    private static final int REQUIRED_MIN_SDK_VERSION = 8;

    private static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";

    private static final String REQUEST_UNREGISTRATION_INTENT = "com.google.android.c2dm.intent.UNREGISTER";

    private static final String EXTRA_SENDER = "sender";

    private static final String EXTRA_APPLICATION_PENDING_INTENT = "app";

    /**
     * Request code 1073741824 for the registration PendingIntent; the unregistration code below is
     * 1073741825, so the two requests never share one PendingIntent.
     */
    private static final int REGISTRATION_PENDING_INTENT_ID = 1 << 30;

    private static final int UNREGISTRATION_PENDING_INTENT_ID = 1 << 30 | 1;

    private static final String GSF_PACKAGE = "com.google.android.gsf";

    /**
     * Built on the first autoRegistering call that passes its checks and reused afterwards, so its
     * runnables keep the Context from that first call.
     */
    private static C2DMStatusNotificationListener sC2dmStatusNotifications;

    private C2DMessaging() {
    }

    /**
     * Hands the registration request to the C2DM service of this application.
     */
    public synchronized static boolean register(final Context context) {
        // Returns false without sending anything when the API level is below 8 or no framework
        // service resolves.
        if (!isAvailable(context)) {
            Log.d(LOG_TAG, "C2DM is not available on current device");
            return false;
        }
        final String appName = context.getPackageName();

        final Intent registerIntent = new Intent(REGISTER_INTENT);
        registerIntent.setPackage(appName);
        C2DMBaseReceiver.runIntentInService(context, registerIntent);
        return true;
    }

    /**
     * Sets REGISTERING unless the state is already REGISTERING or SHARING, then always sends the
     * request and returns true; a repeat call while registering sends a fresh request without
     * changing the state.
     */
    static boolean initiateRegistration(final Context context, final String senderId) {

        final RegistrationState registrationState = C2DMPreferencesUtils.getRegistrationState(context);
        if (!registrationState.equals(RegistrationState.REGISTERING)
                && !registrationState.equals(RegistrationState.SHARING)) {

            C2DMPreferencesUtils.setRegistrationState(context, RegistrationState.REGISTERING);

        }

        startRegistrationService(context, senderId);

        return true;
    }

    private static void startRegistrationService(final Context context, final String senderId) {
        Log.v(LOG_TAG, "In startRegistrationService()");

        final Intent registrationIntent = new Intent(REQUEST_REGISTRATION_INTENT);
        registrationIntent.setPackage(GSF_PACKAGE);
        // Under the extra app, the request carries a broadcast PendingIntent from this app, built
        // from an empty Intent with the registration request code; the sender id travels under the
        // extra sender.
        registrationIntent.putExtra(EXTRA_APPLICATION_PENDING_INTENT, PendingIntent.getBroadcast(context,
                REGISTRATION_PENDING_INTENT_ID, new Intent(), 0));
        registrationIntent.putExtra(EXTRA_SENDER, senderId);
        context.startService(registrationIntent);
    }

    /**
     * Hands the unregistration request to the C2DM service of this application.
     */
    public synchronized static boolean unregister(final Context context) {
        // Unlike register, an unavailable device still yields true, so the return value does not
        // show whether a request was handed on.
        if (!isAvailable(context)) {
            Log.d(LOG_TAG, "C2DM is not available on current device");
            return true;
        }
        final String appName = context.getPackageName();
        final Intent unregisterIntent = new Intent(UNREGISTER_INTENT);
        unregisterIntent.setPackage(appName);
        C2DMBaseReceiver.runIntentInService(context, unregisterIntent);
        return true;
    }

    /**
     * Leaves UNREGISTERING and NOT_REGISTERED as they are and moves REGISTERED, REGISTERING or
     * SHARING to UNREGISTERING; the request is sent in every case.
     */
    static boolean initiateUnregister(final Context context) {

        final RegistrationState registrationState = C2DMPreferencesUtils.getRegistrationState(context);
        if (!registrationState.equals(RegistrationState.UNREGISTERING)
                && !registrationState.equals(RegistrationState.NOT_REGISTERED)) {

            C2DMPreferencesUtils.setRegistrationState(context, RegistrationState.UNREGISTERING);

        }

        startUnregistrationService(context);

        return true;
    }

    private static void startUnregistrationService(final Context context) {
        Log.v(LOG_TAG, "In startUnregistrationService()");

        final Intent unregIntent = new Intent(REQUEST_UNREGISTRATION_INTENT);
        unregIntent.setPackage(GSF_PACKAGE);
        unregIntent.putExtra(EXTRA_APPLICATION_PENDING_INTENT, PendingIntent.getBroadcast(context,
                UNREGISTRATION_PENDING_INTENT_ID, new Intent(), 0));
        context.startService(unregIntent);
    }

    private static boolean checkVersion() {
        if (CURRENT_SDK_VERSION < REQUIRED_MIN_SDK_VERSION) {
            return false;
        }
        return true;
    }

    public static boolean isNotRegisteredOrUnregistering(final Context context) {
        final RegistrationState registrationState = C2DMPreferencesUtils.getRegistrationState(context);
        return registrationState.equals(RegistrationState.NOT_REGISTERED)
                || registrationState.equals(RegistrationState.UNREGISTERING);
    }

    /**
     * SHARING counts as registering here and in isRegistering.
     */
    public static boolean isRegisteredOrRegistering(final Context context) {
        final RegistrationState registrationState = C2DMPreferencesUtils.getRegistrationState(context);
        return registrationState.equals(RegistrationState.REGISTERED)
                || registrationState.equals(RegistrationState.REGISTERING)
                || registrationState.equals(RegistrationState.SHARING);
    }

    public static boolean isRegistered(final Context context) {
        final RegistrationState registrationState = C2DMPreferencesUtils.getRegistrationState(context);
        return registrationState.equals(RegistrationState.REGISTERED);
    }

    public static boolean isRegistering(final Context context) {
        final RegistrationState registrationState = C2DMPreferencesUtils.getRegistrationState(context);
        return registrationState.equals(RegistrationState.REGISTERING)
                || registrationState.equals(RegistrationState.SHARING);
    }

    public static boolean isNotRegistered(final Context context) {
        final RegistrationState registrationState = C2DMPreferencesUtils.getRegistrationState(context);
        return registrationState.equals(RegistrationState.NOT_REGISTERED);
    }

    public static boolean isUnregistering(final Context context) {
        final RegistrationState registrationState = C2DMPreferencesUtils.getRegistrationState(context);
        return registrationState.equals(RegistrationState.UNREGISTERING);
    }

    /**
     * Checks the API level first, then asks PackageManager whether the framework package offers a
     * service for the Google REGISTER action; resolveService returns null when none matches.
     */
    public static boolean isAvailable(final Context context) {
        // Check for matching android version.
        if (!checkVersion()) {
            Log.d(LOG_TAG, "Version id is not supported: min = " + REQUIRED_MIN_SDK_VERSION + ", current = "
                    + CURRENT_SDK_VERSION);
            return false;
        }

        // Check the GSF is available
        final Intent registrationIntent = new Intent(REQUEST_REGISTRATION_INTENT);
        registrationIntent.setPackage(GSF_PACKAGE);
        // The probe intent is built like the real request in startRegistrationService, so a
        // successful resolve means that request has a matching service.
        registrationIntent.putExtra(EXTRA_APPLICATION_PENDING_INTENT, PendingIntent.getBroadcast(context,
                REGISTRATION_PENDING_INTENT_ID, new Intent(), 0));

        final PackageManager pm = context.getPackageManager();
        final ResolveInfo ri = pm.resolveService(registrationIntent, 0);
        if (ri == null) {
            Log.d(LOG_TAG, "No service found for the intent with action = " + REQUEST_REGISTRATION_INTENT
                    + ", package = " + GSF_PACKAGE);
            return false;
        }

        return true;
    }

    /**
     * Registers the application if it is not registered yet and auto start is enabled.
     */
    public static synchronized void autoRegistering(final Context context) {
        // Runs only in NOT_REGISTERED with auto-start on; the flag reads true when never written,
        // so a fresh install registers on its first call.
        if (C2DMessaging.isNotRegistered(context) && C2DMessaging.getAutoStartEnabled(context)) {
            if (sC2dmStatusNotifications == null) {
                sC2dmStatusNotifications = new AbstractC2DMStatusNotificationListener() {
                    private final Runnable mOnRegisteredRunnable = new Runnable() {
                        public void run() {
                            final SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);
                            final SharedPreferences.Editor editor = prefer.edit();
                            // Success records C2DM as enabled in the default preferences and turns
                            // auto-start off, so later calls do not register again.
                            editor.putBoolean("c2dmEnabledPref", true);
                            editor.commit();

                            C2DMessaging.setAutoStartEnabled(context, false);
                        }
                    };

                    private final Runnable mOnUnregisteredRunnable = new Runnable() {
                        public void run() {
                            final SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);
                            final SharedPreferences.Editor editor = prefer.edit();
                            // After unregistering, C2DM is recorded as disabled and auto-start is
                            // turned off.
                            editor.putBoolean("c2dmEnabledPref", false);
                            editor.commit();

                            C2DMessaging.setAutoStartEnabled(context, false);
                        }
                    };

                    private final Runnable mOnErrorRunnable = new Runnable() {
                        public void run() {
                            final SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);
                            final SharedPreferences.Editor editor = prefer.edit();
                            editor.putBoolean("c2dmEnabledPref", false);
                            editor.commit();

                            // Error records C2DM as disabled but leaves auto-start on, so a later
                            // call may try again if the state is NOT_REGISTERED.
                            C2DMessaging.setAutoStartEnabled(context, true);
                        }
                    };

                    @Override
                    public Runnable getOnUnregisteredRunnable() {
                        return mOnUnregisteredRunnable;
                    }

                    @Override
                    public Runnable getOnRegisteredRunnable() {
                        return mOnRegisteredRunnable;
                    }

                    @Override
                    protected Runnable getOnErrorRunnable() {
                        return mOnErrorRunnable;
                    }
                };
            }

            if (sC2dmStatusNotifications != null) {
                // The same listener object is passed to C2DMReceiver on every call that reaches
                // this point.
                C2DMReceiver.addStatusNotificationListener(sC2dmStatusNotifications);
            }

            // When register returns false because the device is unsupported, auto-start is
            // switched off, so later calls skip registering until the flag is set true again.
            if (!C2DMessaging.register(context)) {
                C2DMessaging.setAutoStartEnabled(context, false);
            }
        }
    }

    public static void setAutoStartEnabled(final Context context, final boolean value) {
        final SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(C2DMessaging.PREFS_KEY_AUTO_C2DM_CONNECTION, value);
        // commit writes synchronously, so a following getAutoStartEnabled sees the new value.
        editor.commit();
    }

    public static boolean getAutoStartEnabled(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        return preferences.getBoolean(C2DMessaging.PREFS_KEY_AUTO_C2DM_CONNECTION, true);
    }

    /**
     * Stored by C2DMPreferencesUtils; SHARING is grouped with REGISTERING by every query in this
     * class.
     */
    enum RegistrationState {
        NOT_REGISTERED, REGISTERING, SHARING, REGISTERED, UNREGISTERING;
    }
}
