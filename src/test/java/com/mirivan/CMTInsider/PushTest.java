/*
 * Tests the push-message path from registration to notification. freshProcess() resets the push
 * library's static fields before each test. leaveSplash() destroys Main to start registration, and
 * serve() idles the looper and then runs each started service through C2DMBaseReceiver, except
 * requests addressed to the push service package, which it keeps in toGsf. fromGsf() broadcasts a
 * push-service intent built from key/value extras and then serves again; shown() reads
 * notification id 1.
 */
package com.mirivan.CMTInsider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.mirivan.android.c2dm.C2DMBaseReceiver;
import com.mirivan.android.c2dm.C2DMessaging;
import com.mirivan.android.c2dm.impl.utils.NotificationsUtils;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class PushTest extends AppTest {
	/**
	 * GSF is the push service's package; C2DM is the prefix of its intent actions.
	 */
	static final String GSF = "com.google.android.gsf", C2DM = "com.google.android.c2dm.intent.";

	Application app = RuntimeEnvironment.getApplication();
	Intent toGsf; // the last request the app sent the push service

	/** Each test is a fresh process: the push library's static state starts over. */
	@Before
	public void freshProcess() {
		// Static fields outlive a single test in the same JVM, so the status notifications,
		// registered listeners and last notification id are reset here.
		ReflectionHelpers.setStaticField(C2DMessaging.class, "sC2dmStatusNotifications", null);
		ReflectionHelpers.<Set<?>>getStaticField(com.mirivan.android.c2dm.impl.C2DMReceiver.class, "sStatusNotificationListeners").clear();
		ReflectionHelpers.setStaticField(NotificationsUtils.class, "sLastNotificationId", "default");
	}

	/** Closes the splash as the user leaves it; its onDestroy starts the push registration. */
	void leaveSplash() {
		Robolectric.buildActivity(Main.class).setup().destroy();
		serve();
	}

	/** Runs the services the app started, as Android would; requests to the push service are kept. */
	void serve() {
		shadowOf(Looper.getMainLooper()).idle();
		// Polling until null also runs services that were started by services run earlier in the
		// same pass.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (GSF.equals(i.getPackage()))
				toGsf = i;
			else
				Robolectric.buildService(C2DMBaseReceiver.class, i).create().startCommand(0, 1);
	}

	/** What the push service broadcasts to the app. */
	void fromGsf(String action, String... extras) {
		Intent i = new Intent(C2DM + action).addCategory(app.getPackageName());
		// Extras come as key, value pairs; an odd count would read past the end of the array.
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		app.sendBroadcast(i);
		serve();
	}

	Notification shown() {
		return shadowOf((NotificationManager) app.getSystemService("notification")).getNotification(1);
	}

	@Test
	public void registersAndShowsPushedMessage() throws Exception {
		ComponentName gsf = new ComponentName(GSF, GSF + ".RegistrationService");
		// Without this service and its REGISTER filter the register request does not resolve, as
		// the test without a push service shows.
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(gsf);
		shadowOf(app.getPackageManager()).addIntentFilterForService(gsf, new IntentFilter(C2DM + "REGISTER"));
		leaveSplash();
		assertEquals(C2DM + "REGISTER", toGsf.getAction());
		assertEquals(app.getString(R.string.c2dm_sender_id), toGsf.getStringExtra("sender"));
		assertTrue(toGsf.getParcelableExtra("app") instanceof PendingIntent);
		assertTrue(C2DMessaging.isRegistering(app));

		fromGsf("REGISTRATION", "registration_id", "reg-1");
		assertTrue(C2DMessaging.isRegistered(app));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("c2dmEnabledPref", false));
		// Auto-start is off after a successful registration, just as when no push service exists.
		assertFalse(C2DMessaging.getAutoStartEnabled(app));

		// A ticker of a single space gives way to the app's default ticker string; sound yes,
		// vibrate no and light DEFAULT combine into DEFAULT_SOUND | DEFAULT_LIGHTS.
		fromGsf("RECEIVE", "_id", "7", "tickerText", " ", "messageText", "Tour dates are out", "sound", "yes",
				"vibrate", "no", "light", "DEFAULT", "updatedCategoryInfo", "news");
		Notification n = shown();
		assertEquals(app.getString(R.string.c2dm_notifications_ticker_text), n.tickerText.toString());
		assertEquals("Tour dates are out", shadowOf(n).getContentText().toString());
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS, n.defaults);
		// The message's updatedCategoryInfo is stored in the default preferences.
		assertEquals("news", PreferenceManager.getDefaultSharedPreferences(app).getString("updatedCategoryInfo", null));
		// Sending the content intent, as a tap on the notification would, opens Main.
		n.contentIntent.send();
		assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutPushServiceAutoStartTurnsOff() {
		leaveSplash();
		// With no push service installed, no register request is kept and the state ends as not
		// registered.
		assertNull(toGsf);
		assertTrue(C2DMessaging.isNotRegistered(app));
		assertFalse(C2DMessaging.getAutoStartEnabled(app));
	}

	@Test
	public void repeatedMessageIdIsSkipped() {
		fromGsf("RECEIVE", "_id", "8", "messageText", "first");
		// The second message reuses _id 8 and is dropped, so the notification keeps the first
		// text.
		fromGsf("RECEIVE", "_id", "8", "messageText", "again");
		assertEquals("first", shadowOf(shown()).getContentText().toString());
	}
}
