/*
 * Hands push-service broadcasts and C2DMessaging requests to this service under a shared partial
 * wake lock. runIntentInService acquires the lock, points the intent at this class and starts the
 * service. onStartCommand then dispatches on the action, releases the lock and stops the service.
 * Registration results are saved through C2DMPreferencesUtils before each listener registered on
 * C2DMReceiver is told, so a listener that reads the state sees the new value.
 */
package com.mirivan.android.c2dm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.mirivan.android.c2dm.C2DMessaging.RegistrationState;
import com.mirivan.android.c2dm.impl.C2DMReceiver;
import com.mirivan.android.c2dm.impl.notification.C2DMStatusNotificationListener;
import com.mirivan.android.c2dm.impl.utils.NotificationsUtils;
import com.mirivan.android.c2dm.impl.utils.ResourcesUtils;

/**
 * The C2DM service of this application. It takes the register and unregister requests of
 * C2DMessaging and the push service's registration results and messages, which C2DMReceiver
 * hands on.
 */
public class C2DMBaseReceiver extends Service {
    private static final String LOG_TAG = C2DMBaseReceiver.class.getSimpleName();

    private static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";

    private static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";

    private static final String EXTRA_REGISTRATION_ID = "registration_id";

    private static final String EXTRA_UNREGISTERED = "unregistered";

    private static final String EXTRA_ERROR = "error";

    /**
     * Read by name from the application's string resources.
     */
    private static final String KEY_C2DM_SENDER_ID = "c2dm_sender_id";

    private static final String WAKELOCK_KEY = "C2DM_LIB";

    /**
     * Held from the hand-over in runIntentInService until the service has handled the intent, so
     * the device does not sleep in between.
     */
    private static PowerManager.WakeLock sWakeLock;

    /**
     * Starts this service with the intent, keeping the device awake until it is handled.
     */
    public static void runIntentInService(final Context context, final Intent intent) {
        synchronized (C2DMBaseReceiver.class) {
            if (sWakeLock == null) {
                final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
            }
            // Wake locks count acquires by default, so each call here is matched by one release:
            // in onStartCommand, or just below when the service cannot be started.
            sWakeLock.acquire();
        }
        // Naming this class makes the start explicit, whatever action the intent carries.
        intent.setClassName(context, C2DMBaseReceiver.class.getName());
        // startService returns null when no such service is found; onStartCommand will then never
        // run, so the lock is released here.
        if (context.startService(intent) == null) {
            releaseWakeLock();
        }
    }

    private static synchronized void releaseWakeLock() {
        // The isHeld check keeps a release with no matching acquire from throwing.
        if (sWakeLock != null && sWakeLock.isHeld()) {
            sWakeLock.release();
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        try {
            // A null intent is skipped, but the finally block still releases the lock, as it does
            // when handling throws.
            if (intent != null) {
                handleIntent(intent);
            }
        } finally {
            releaseWakeLock();
        }
        // stopSelf with the start id stops the service only if no later start has arrived, so an
        // intent queued meanwhile is still handled.
        stopSelf(startId);
        // If the process is killed, the service is not restarted for this intent.
        return START_NOT_STICKY;
    }

    private void handleIntent(final Intent intent) {
        // Any other action is ignored, and the lock is still released.
        final String action = intent.getAction();
        if (C2DMessaging.REGISTER_INTENT.equals(action)) {
            // The sender id is looked up by resource name; if no c2dm_sender_id string exists,
            // getString throws.
            C2DMessaging.initiateRegistration(this, ResourcesUtils.getStringResource(KEY_C2DM_SENDER_ID, this));
        } else if (C2DMessaging.UNREGISTER_INTENT.equals(action)) {
            C2DMessaging.initiateUnregister(this);
        } else if (REGISTRATION_CALLBACK_INTENT.equals(action)) {
            handleRegistration(intent);
        } else if (C2DM_INTENT.equals(action)) {
            NotificationsUtils.processNotification(this, intent);
        }
    }

    /**
     * The push service answers a request with exactly one of error, unregistered or
     * registration_id.
     */
    private void handleRegistration(final Intent intent) {
        final String error = intent.getStringExtra(EXTRA_ERROR);
        final String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
        final String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
        // error is checked first, so an answer carrying both error and registration_id counts as
        // an error and saves NOT_REGISTERED.
        if (error != null) {
            Log.d(LOG_TAG, "Registration error: " + error);
            C2DMPreferencesUtils.setRegistrationState(this, RegistrationState.NOT_REGISTERED);
            // The array is a copy, so a listener added while this loop runs is told only of later
            // results.
            for (final C2DMStatusNotificationListener listener : C2DMReceiver.getStatusNotificationListeners()) {
                listener.onError();
            }
        } else if (unregistered != null) {
            Log.d(LOG_TAG, "Unregistered");
            C2DMPreferencesUtils.setRegistrationState(this, RegistrationState.NOT_REGISTERED);
            for (final C2DMStatusNotificationListener listener : C2DMReceiver.getStatusNotificationListeners()) {
                listener.onUnregistered();
            }
        } else if (registrationId != null) {
            Log.d(LOG_TAG, "Registered");
            C2DMPreferencesUtils.setRegistrationState(this, RegistrationState.REGISTERED);
            for (final C2DMStatusNotificationListener listener : C2DMReceiver.getStatusNotificationListeners()) {
                listener.onRegistered();
            }
        }
    }
}
