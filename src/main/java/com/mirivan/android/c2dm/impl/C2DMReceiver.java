package com.mirivan.android.c2dm.impl;

import java.util.LinkedHashSet;
import java.util.Set;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirivan.android.c2dm.C2DMBaseReceiver;
import com.mirivan.android.c2dm.impl.notification.C2DMStatusNotificationListener;

/**
 * Receives the push service's registration results and messages and hands them to the C2DM
 * service of this application. Also keeps the listeners told of registration results.
 */
public class C2DMReceiver extends BroadcastReceiver {
    /**
     * A listener added again is kept once.
     */
    private static final Set<C2DMStatusNotificationListener> sStatusNotificationListeners =
            new LinkedHashSet<C2DMStatusNotificationListener>();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        C2DMBaseReceiver.runIntentInService(context, intent);
    }

    public static synchronized void addStatusNotificationListener(final C2DMStatusNotificationListener listener) {
        sStatusNotificationListeners.add(listener);
    }

    /**
     * A copy, so a listener may add another while the service walks the list.
     */
    public static synchronized C2DMStatusNotificationListener[] getStatusNotificationListeners() {
        return sStatusNotificationListeners.toArray(new C2DMStatusNotificationListener[0]);
    }
}
