/*
 * Each callback fetches its runnable from the subclass at call time and runs it on the caller's
 * thread; a getter that returns null makes the callback throw NullPointerException.
 */
package com.mirivan.android.c2dm.impl.notification;

/**
 * Runs the runnable the subclass gives for each outcome.
 */
public abstract class AbstractC2DMStatusNotificationListener implements C2DMStatusNotificationListener {

    public abstract Runnable getOnRegisteredRunnable();

    public abstract Runnable getOnUnregisteredRunnable();

    protected abstract Runnable getOnErrorRunnable();

    public void onRegistered() {
        getOnRegisteredRunnable().run();
    }

    public void onUnregistered() {
        getOnUnregisteredRunnable().run();
    }

    public void onError() {
        getOnErrorRunnable().run();
    }
}
