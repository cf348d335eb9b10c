/*
 * Turns a received push Intent into a single status-bar notification that opens a launch activity
 * named in string resources. Icon, title, default ticker and default message come from resources
 * through ResourcesUtils, and non-blank extras override the ticker and message. The vibrate, light
 * and sound extras switch on the matching defaults only when isPositiveValue accepts them. A
 * repeat of the last seen _id is dropped, and an updatedCategoryInfo extra is saved through
 * PreferencesUtils before the notification is posted.
 */
package com.mirivan.android.c2dm.impl.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationsUtils {
    // notifications for parameter names
    private static final String EXTRAS_MESSAGE_TEXT = "messageText";

    private static final String EXTRAS_UPDATED_CATEGORY_INFO = "updatedCategoryInfo";

    private static final String EXTRAS_ID = "_id";

    private static final String EXTRAS_TICKER_TEXT = "tickerText";

    private static final String EXTRAS_SOUND = "sound";

    private static final String EXTRAS_VIBRATE = "vibrate";

    private static final String EXTRAS_LIGHTS = "light";

    // properties
    private static final String KEY_ICON = "icon";

    private static final String KEY_C2DM_NOTIFICATIONS_TITLE_TEXT = "c2dm_notifications_title_text";

    private static final String KEY_C2DM_NOTIFICATIONS_TICKER_TEXT = "c2dm_notifications_ticker_text";

    private static final String KEY_C2DM_NOTIFICATIONS_MESSAGE_TEXT = "c2dm_notifications_message_text";

    private static final String KEY_C2DM_NOTIFICATIONS_LAUNCH_ACTIVITY_CLASS_NAME = "c2dm_notifications_launch_activity_class_name";

    /**
     * Fixed id, so each posted notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Last _id shown, kept in static state for the life of the process; it starts as default.
     */
    private static String sLastNotificationId = "default";

    private NotificationsUtils() {
    }

    /**
     * Processes a notification
     * 
     * @param context
     *            - The application context for the app receiving the push notification.
     * @param intent
     *            - The intent containing the push notification message along with other data.
     */
    public static void processNotification(final Context context, final Intent intent) {
        Log.d("NotificationUtils", "notification");

        final int icon = ResourcesUtils.getDrawableResourcesID(context, KEY_ICON);
        final CharSequence tickerText = ResourcesUtils.getStringResource(KEY_C2DM_NOTIFICATIONS_TICKER_TEXT, context);
        final long when = System.currentTimeMillis();

        final String _id = intent.getStringExtra(EXTRAS_ID);
        // An intent without _id never matches, since equals(null) is false, and never updates the
        // stored id, so such messages always show; for example, ids a, a, b yield two
        // notifications.
        if (sLastNotificationId.equals(_id)) {
            Log.d("NotificationUtils", "exists");
            return;
        } else if (_id != null) {
            sLastNotificationId = _id;
        }

        final String messageTicker = intent.getStringExtra(EXTRAS_TICKER_TEXT);
        final CharSequence tickerTextFinal = messageTicker != null && messageTicker.trim().length() > 0 ? messageTicker
                : tickerText;

        final Notification notification = new Notification(icon, tickerTextFinal, when);
        final CharSequence contentTitle = ResourcesUtils.getStringResource(KEY_C2DM_NOTIFICATIONS_TITLE_TEXT, context);
        final CharSequence defaultMessageString = ResourcesUtils.getStringResource(KEY_C2DM_NOTIFICATIONS_MESSAGE_TEXT,
                context);
        final Intent notificationIntent = new Intent();

        final String packageName = context.getPackageName();
        final String className = ResourcesUtils.getStringResource(KEY_C2DM_NOTIFICATIONS_LAUNCH_ACTIVITY_CLASS_NAME,
                context);

        notificationIntent.setPackage(packageName);
        // Explicit component in this package, with the class name taken from a string resource.
        notificationIntent.setClassName(context, className);

        // Needed because the context passed in may not be an Activity, and starting an activity
        // from outside one needs a new task.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        final String vibrate = intent.getStringExtra(EXTRAS_VIBRATE);
        // The trim check only rejects blank values; isPositiveValue compares the untrimmed string,
        // so " yes" is not accepted.
        if (vibrate != null && vibrate.trim().length() > 0 && isPositiveValue(vibrate)) {
            // should vibrate
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        final String lights = intent.getStringExtra(EXTRAS_LIGHTS);
        if (lights != null && lights.trim().length() > 0 && isPositiveValue(lights)) {
            // should blink
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            // FLAG_SHOW_LIGHTS is set with DEFAULT_LIGHTS, so the default LED pattern is shown.
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }

        final String sound = intent.getStringExtra(EXTRAS_SOUND);
        if (sound != null && sound.trim().length() > 0 && isPositiveValue(sound)) {
            // should play sound
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        final String updateCategoryInfo = intent.getStringExtra(EXTRAS_UPDATED_CATEGORY_INFO);
        // Saved whenever present, no matter which sound, vibrate or light options are set.
        if (updateCategoryInfo != null && updateCategoryInfo.trim().length() > 0) {
            // update data info
            PreferencesUtils.setUpdatedCategoryInfo(context, updateCategoryInfo);
        }

        final String messageText = intent.getStringExtra(EXTRAS_MESSAGE_TEXT);
        final CharSequence messageTextFinal = messageText != null && messageText.trim().length() > 0 ? messageText
                : defaultMessageString;

        notification.setLatestEventInfo(context, contentTitle, messageTextFinal, contentIntent);

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Accepts exactly 1, or true, yes or default in any case; for example, YES and Default pass,
     * while 0, no and 2 fail.
     */
    private static boolean isPositiveValue(final String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value)
                || "default".equalsIgnoreCase(value);
    }
}
