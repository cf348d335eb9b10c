/*
 * Drives the Videos tab through its event banner, a feature row, the refresh menu, the hand-off to
 * a player and a refresh that drops one video. It then checks that with the feed server stopped,
 * the tab falls back to built-in buttons that each open their own feed. Native graphics mode makes
 * decoded bitmaps real, so they can be compared pixel by pixel with sameAs.
 */
package com.mirivan.CMTInsider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import stubs.StandInServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideosTest extends AppTest {

	@Test
	public void tabButtonListRowHandsTheVideoToAViewer() throws Exception {
		Activity tab = tab("Videos");
		ImageView thumb = (ImageView) tab.findViewById(345);
		byte[] png = Files.readAllBytes(Paths.get("stubs/data/images/event.png"));
		Bitmap event = BitmapFactory.decodeByteArray(png, 0, png.length);
		// The thumbnail is filled after the tab shows. Polling compares its pixels with the PNG
		// read straight from the data folder, so a placeholder never satisfies the wait.
		waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumb.getDrawable()).getBitmap().sameAs(event));
		assertEquals(Arrays.asList("Videos", "Wrap Up", "Web Buzz", "Top 20 Countdown", "Southern Fried Flicks"),
				texts(tab.getWindow().getDecorView()));

		thumb.performClick();
		Intent browse = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://www.example.com/events/spring-jam", browse.getDataString());

		withText(tab.getWindow().getDecorView(), "Wrap Up").performClick();
		VideoList list = next(tab);
		loaded(list);
		ListView rows = (ListView) list.findViewById(R.id.ListView01);
		waitFor(() -> rows.getChildCount() == 3);
		assertEquals(Arrays.asList("Videos |", "CMT Wrap Up", "Weekly Wrap Up: Spring Jam Special"), texts(rows.getChildAt(0)));
		ListAdapter before = rows.getAdapter();
		// A refresh from the menu must install a new adapter rather than keep the old one, which
		// assertNotSame checks.
		shadowOf(list).clickMenuItem(ControllerActivity.REFRESHABLE_ACTIVITY);
		loaded(list);
		assertNotSame(before, rows.getAdapter());

		rows.performItemClick(rows.getChildAt(1), 1, 1);
		VideoPlayer player = next(list);
		// The player only forwards the video: it finishes itself after starting a view intent on
		// the file URL that the media link redirects to.
		waitFor(player::isFinishing);
		Intent view = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://media.example/files/clip.mp4", view.getDataString());

		// a refresh that finds one video fewer: the list lays out its old rows until the load is handed over
		dataWith("videos.xml", "<video id=\"v303\".*", "");
		try {
			list.refresh();
			while (list.runnable != null)
				Thread.sleep(10);
			rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom() - 1); // the list is laid out anew
			loaded(list);
			assertEquals(2, rows.getAdapter().getCount());
		} finally {
			System.clearProperty("stubs.data");
		}
	}

	@Test
	public void withFeedsUnreachableEachBuiltInButtonOpensItsOwnFeed() throws Exception {
		// Stopping the shared server makes every feed fetch fail while the tab builds. It is
		// restarted in finally so that later tests find it running.
		StandInServer.stop();
		Activity tab;
		try {
			tab = tab("Videos");
		} finally {
			StandInServer.start();
		}
		// Each pair is a built-in button's label and the first video title of the feed it opens. A
		// row's second text is CMT followed by that label.
		String[][] pairs = { { "CMT Exclusives", "Exclusive: Wren Hollis Acoustic Session" },
				{ "Wrap Up", "Weekly Wrap Up: Spring Jam Special" }, { "Web Buzzz", "Fans Cover \"Gravel and Grace\"" },
				{ "Top 20 Countdown", "Top 20 Countdown: Number One" },
				{ "Southern Fried Flicks", "Southern Fried Flicks: Festival Highlights" } };
		assertEquals(Arrays.asList("Videos", "CMT Exclusives", "Wrap Up", "Web Buzzz", "Top 20 Countdown",
				"Southern Fried Flicks"), texts(tab.getWindow().getDecorView()));
		for (String[] pair : pairs) {
			withText(tab.getWindow().getDecorView(), pair[0]).performClick();
			VideoList list = next(tab);
			loaded(list);
			ListView rows = (ListView) list.findViewById(R.id.ListView01);
			waitFor(() -> rows.getChildCount() > 0);
			assertEquals(Arrays.asList("Videos |", "CMT " + pair[0], pair[1]), texts(rows.getChildAt(0)));
		}
	}
}
