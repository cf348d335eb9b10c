/*
 * Exercises the news list, its paging and the story detail with its share chooser. rows() turns
 * each adapter row into its texts, and open() taps a row and waits for the detail to load.
 * target() registers an app in Robolectric's package manager so that it answers text/plain
 * ACTION_SEND; chooser() and pick() then press Share, read the offered labels and return the
 * single intent a chosen row starts. loadMore() sets a screen's private page size by reflection
 * before setup, so that a full page ends with Load More after exactly that many rows.
 */
package com.mirivan.CMTInsider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.torranex.datahandler.Artist;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class NewsTest extends AppTest {

	@Test
	public void newsRowOpensDetailWhoseTileOpensArtistAndShareSendsText() {
		NewsView news = (NewsView) tab("News");
		List<String> rows = rows(news);
		// Ten stories plus a trailing Load More row make eleven rows; each row appears as the
		// string form of its list of texts.
		assertEquals(11, rows.size());
		assertEquals("[Posted 03/22/11, Wren Hollis Announces Summer Tour]", rows.get(0));
		assertEquals("[Load More News...]", rows.get(10));

		NewsDetailView detail = open(news, 0);
		// Texts are trimmed before comparison, so only their words have to match.
		assertEquals(List.of("Wren Hollis Announces Summer Tour", "Posted 03/22/11", "By Sarah Finch",
				"Wren Hollis will play twenty cities this summer, starting in Louisville on June 10.", "Related Artists",
				"Wren Hollis"), texts((View) detail.findViewById(R.id.newstitle).getParent()).stream().map(String::trim).toList());
		GridView grid = detail.findViewById(R.id.relatedgrid);
		// Tapping the first related-artist tile must open ArtistDetailView with that artist in the
		// artist extra.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent artist = shadowOf(detail).getNextStartedActivity();
		assertEquals(ArtistDetailView.class.getName(), artist.getComponent().getClassName());
		assertEquals("Wren Hollis", ((Artist) artist.getParcelableExtra("artist")).getTitle());

		target("com.example.notes", "com.example.notes.NewNote", "Notes");
		target("com.example.chat", "com.example.chat.Send", "Chat");
		// Both registered apps are offered, in the order they were registered.
		assertEquals(List.of("Notes", "Chat"), chooser(detail));
		Intent sent = pick(detail, 1);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.example.chat.Send", sent.getComponent().getClassName());
		assertEquals("text/plain", sent.getType());
		// The subject ends with the headline after " for Android: ", and the text carries the
		// story's web link.
		assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" for Android: Wren Hollis Announces Summer Tour"));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.example.com/news/n112"));
	}

	@Test
	public void loadMoreAppendsNextPageThenGoesOnShortPageAndRefreshStartsOver() {
		NewsView news = (NewsView) tab("News");
		ListView list = news.findViewById(R.id.ListView01);
		// Row 10 is the Load More row; tapping it fetches the next page.
		list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
		loaded(news);
		List<String> rows = rows(news);
		// The second page brings two stories, fewer than a full page, so the list ends without a
		// Load More row.
		assertEquals(12, rows.size());
		assertTrue(rows.get(0).endsWith("Wren Hollis Announces Summer Tour]"));
		assertTrue(rows.get(10).endsWith("Songwriters Night Raises Funds]"));
		assertTrue(rows.get(11).endsWith("A Look Back at the Winter Shows]"));

		// Refresh drops the appended page and loads the first one again, back to ten stories and
		// Load More.
		shadowOf(news).clickMenuItem(ControllerActivity.REFRESHABLE_ACTIVITY);
		loaded(news);
		rows = rows(news);
		assertEquals(11, rows.size());
		assertEquals("[Posted 03/22/11, Wren Hollis Announces Summer Tour]", rows.get(0));
		assertEquals("[Load More News...]", rows.get(10));
	}

	@Test
	public void fullPagesOfTheGeneralAndArtistFeedsLoadTheNextPage() throws Exception {
		List<String> general = loadMore(ArtistNewsView.class, new Intent(), 5);
		assertEquals(11, general.size());
		// The distinct count equals the row count, so no story of the first page repeats on the
		// second.
		assertEquals(11, new HashSet<String>(general).size());
		Artist wren = new Artist();
		wren.add("url_alias", "wren_hollis");
		List<String> artist = loadMore(NewsView.class, new Intent().putExtra("artist", wren), 2);
		assertEquals(5, artist.size());
		assertEquals(5, new HashSet<String>(artist).size());
	}

	/** Opens a news screen that asks for pages of the given size, so the stand-in's few stories fill them, and taps Load More. */
	static List<String> loadMore(Class<? extends ControllerActivity> cls, Intent intent, int size) throws Exception {
		ActivityController<? extends ControllerActivity> c = Robolectric.buildActivity(cls, intent);
		// getDeclaredField looks only in cls itself, so each class passed here must declare
		// kNumNewsItems.
		Field page = cls.getDeclaredField("kNumNewsItems");
		page.setAccessible(true);
		// The field is set on the instance buildActivity made, before setup() runs its creation,
		// so the first load already uses this size.
		page.setInt(c.get(), size);
		ControllerActivity news = c.setup().get();
		loaded(news);
		// A full page puts Load More at index size, right after the stories.
		assertEquals("[Load More News...]", rows(news).get(size));
		ListView list = news.findViewById(R.id.ListView01);
		list.performItemClick(list.getAdapter().getView(size, null, list), size, size);
		loaded(news);
		return rows(news);
	}

	@Test
	public void mailComposerGetsHtmlAndMailSubject() {
		// Although target() registers it for text/plain, the Gmail composer is sent text/html with
		// a mail subject.
		target("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail", "Gmail");
		// Row 1 is the second story, whose headline the subject check expects.
		NewsDetailView detail = open((NewsView) tab("News"), 1);
		assertEquals(List.of("Gmail"), chooser(detail));
		Intent sent = pick(detail, 0);
		assertEquals("com.google.android.gm.ComposeActivityGmail", sent.getComponent().getClassName());
		assertEquals("text/html", sent.getType());
		assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" for Android: The Cedar Line Record in Muscle Shoals"));
	}

	/** The texts of each row the news list shows. */
	static List<String> rows(Activity news) {
		ListView list = news.findViewById(R.id.ListView01);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(texts(list.getAdapter().getView(i, null, list)).toString());
		return rows;
	}

	static NewsDetailView open(NewsView news, int row) {
		ListView list = news.findViewById(R.id.ListView01);
		// The row's view, position and id go in as a real tap would pass them.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		NewsDetailView detail = next(news);
		loaded(detail);
		return detail;
	}

	/** Installs an app with an activity that takes shared text. */
	static void target(String pkg, String cls, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = pkg;
		app.activityInfo.name = cls;
		// nonLocalizedLabel is the name the chooser shows for this app.
		app.activityInfo.nonLocalizedLabel = label;
		app.activityInfo.applicationInfo = info.applicationInfo;
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).installPackage(info);
		// The resolve info matches only this intent: ACTION_SEND, default category, text/plain.
		Intent send = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain");
		shadowOf(pm).addResolveInfoForIntent(send, app);
	}

	/** Presses Share and returns the labels the chooser lists. */
	static List<String> chooser(NewsDetailView detail) {
		// Menu item 0 is Share on the news detail.
		shadowOf(detail).clickMenuItem(0);
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < chooser.getListView().getAdapter().getCount(); i++)
			labels.addAll(texts(chooser.getListView().getAdapter().getView(i, null, chooser.getListView())));
		return labels;
	}

	/** Picks a chooser row; returns the one intent that sent. */
	static Intent pick(NewsDetailView detail, int row) {
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(row);
		Intent sent = shadowOf(detail).getNextStartedActivity();
		// A second poll returning null checks that the tap started exactly one activity.
		assertNull(shadowOf(detail).getNextStartedActivity());
		return sent;
	}
}
