package com.mirivan.CMTInsider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.Host;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.StandInServer;

/** Runs the app under Robolectric with the host shadows, against the stand-in server of stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Host.TabActivityShadow.class, Host.TabHostShadow.class, Host.TabSpecShadow.class,
		Host.SandboxAuthorityShadow.class, Host.SearchManagerShadow.class })
public abstract class AppTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	/** Points the stand-in server at a copy of its data in which one file has regex replaced; clear "stubs.data" after. */
	public static void dataWith(String file, String regex, String replacement) throws IOException {
		Path data = Files.createTempDirectory("data");
		Files.writeString(data.resolve(file), Files.readString(Paths.get("stubs/data", file)).replaceAll(regex, replacement));
		System.setProperty("stubs.data", data.toString());
	}

	/** Runs the main looper until the condition holds, letting background work finish. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the activity's load (ControllerActivity.progressRunnable) has finished and its result is shown. */
	public static void loaded(ControllerActivity a) {
		waitFor(() -> a.runnable == null && a.progress == null);
	}

	/** Creates and shows the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the tab screen as the splash does, shows the tab with this tag and returns its loaded activity. */
	public static Activity tab(String tag) {
		TabController tabs = Robolectric.buildActivity(TabController.class).setup().get();
		tabs.getTabHost().setCurrentTabByTag(tag);
		Activity child = tabs.getCurrentActivity();
		if (child instanceof ControllerActivity)
			loaded((ControllerActivity) child);
		return child;
	}

	/** The first shown view under root whose text is the given one. */
	public static View withText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the row or tile of an adapter view that holds v. */
	public static void tap(View v) {
		while (!(v.getParent() instanceof AdapterView))
			v = (View) v.getParent();
		AdapterView<?> list = (AdapterView<?>) v.getParent();
		int at = list.getPositionForView(v);
		list.performItemClick(v, at, list.getItemIdAtPosition(at));
	}

	/** The search box under v (the search dialog's). */
	public static SearchView searchView(View v) {
		if (v instanceof SearchView)
			return (SearchView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (searchView(((ViewGroup) v).getChildAt(i)) != null)
				return searchView(((ViewGroup) v).getChildAt(i));
		return null;
	}

	/** The texts of the shown TextViews (buttons included) under a view. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
