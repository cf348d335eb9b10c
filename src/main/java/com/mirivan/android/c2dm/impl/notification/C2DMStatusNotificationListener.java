package com.mirivan.android.c2dm.impl.notification;

/**
 * Told by the C2DM service how a registration or unregistration request ended.
 */
public interface C2DMStatusNotificationListener {
    void onRegistered();

    void onUnregistered();

    void onError();
}
