/*
 * Launches the app the way the home screen does, lets the splash run its timers and taps its
 * continue control. It then checks that the tabbed screen which follows has six titled tabs and
 * opens on the videos list.
 */
package com.mirivan.CMTInsider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TabWidget;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

	@Test
	public void splashContinueOpensSixTabsWithVideosFirst() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.mirivan.CMTInsider", "com.mirivan.CMTInsider.Main");
		Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
		// Advancing the main looper by three simulated seconds runs every message posted with a
		// delay up to that long, so delayed splash steps have run before the click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Start.findClickable(main.getWindow().getDecorView()).performClick();
		assertTrue(main.isFinishing());

		TabController tabs = next(main);
		TabWidget widget = tabs.getTabHost().getTabWidget();
		String[] titles = { "Videos", "Artists", "News", "Photos", "Twitter", "My Profile" };
		assertEquals(titles.length, widget.getTabCount());
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], ((TextView) widget.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		assertTrue(tabs.getCurrentActivity() instanceof VideosList);
	}
}
