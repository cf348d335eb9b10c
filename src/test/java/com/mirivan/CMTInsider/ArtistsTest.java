/*
 * Tests the Artists tab, the artist detail screen and My Profile, plus how Artist parses feed
 * elements and survives parcelling. Helpers open a fresh TabController, switch tabs and wait for
 * loads. They read the shown texts, and they read artist rows through the running application's
 * database helper. Most tests check both the screen and the stored row.
 */
package com.mirivan.CMTInsider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.torranex.datahandler.Artist;
import com.torranex.datahandler.DataBaseHelper;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** Jobs 3-5: the Artists tab, the artist detail with its cache setting, favourites and My Profile; and the artist data rules. */
public class ArtistsTest extends AppTest {

	static TabController tabs() {
		return Robolectric.buildActivity(TabController.class).setup().get();
	}

	/**
	 * Switching the tab starts its activity's load; the helper returns only after loaded sees that
	 * load finish.
	 */
	static ControllerActivity show(TabController tabs, String tag) {
		tabs.getTabHost().setCurrentTabByTag(tag);
		ControllerActivity a = (ControllerActivity) tabs.getCurrentActivity();
		loaded(a);
		return a;
	}

	static ViewGroup content(Activity a) {
		return a.findViewById(R.id.ContentView);
	}

	/** Taps the tile or row of an adapter view that shows the text. */
	static void tap(View root, String text) {
		waitFor(() -> withText(root, text) != null);
		tap(withText(root, text));
	}

	/**
	 * peekNextStartedActivity leaves the intent queued, so next(a) can still build that activity
	 * afterwards, as the first test does at its end.
	 */
	static String opened(Activity from) {
		Intent i = shadowOf(from).peekNextStartedActivity();
		assertEquals(ArtistDetailView.class.getName(), i.getComponent().getClassName());
		return ((Artist) i.getParcelableExtra("artist")).getId();
	}

	static DataBaseHelper db() {
		return ((MTVApplication) RuntimeEnvironment.getApplication()).getDataBase();
	}

	static Artist save(String id, String name) {
		Artist a = new Artist();
		a.add("artist_unique_id", id);
		a.add("name", name);
		a.saveToDb(id, db());
		return a;
	}

	/**
	 * Reads the row back into a new Artist, so assertions see what the database holds rather than
	 * the object that saved it.
	 */
	static Artist stored(String id) {
		Artist a = new Artist();
		a.getObject(id, db());
		return a;
	}

	@Test
	public void artistsTabSavesTopArtistsShowsGridOrListAndOpensOne() {
		ControllerActivity a = show(tabs(), "Artists");
		ViewGroup content = content(a);
		// Texts fill in as the top artists feed loads; four names mean the whole grid is shown.
		waitFor(() -> texts(content).size() == 4);
		assertEquals(Arrays.asList("Wren Hollis", "The Cedar Line", "Della Mayfield", "Rusty Pike & the Gravel Kings"), texts(content));
		View bar = withText(content, "The Cedar Line");
		assertEquals(Color.parseColor("#4b3925"), ((ColorDrawable) bar.getBackground()).getColor());
		ImageView image = (ImageView) ((ViewGroup) bar.getParent()).getChildAt(0);
		// The wait ends once the tile's drawable holds a bitmap 100 pixels wide.
		waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 100);
		Artist saved = stored("1004");
		assertEquals("Rusty Pike & the Gravel Kings", saved.requestInfo("name"));
		assertEquals("http://images.example/photos/a1004.png", saved.requestInfo("large_thumb"));
		// The tab stores the name and thumbs but no modify_date; the next test checks that the
		// detail screen sets it.
		assertNull(saved.requestInfo("modify_date"));

		// Menu item 1 swaps the grid for an ArtistList and item 0 swaps back; a tap must open the
		// right artist in both.
		shadowOf(a).clickMenuItem(1);
		assertTrue(content.getChildAt(0) instanceof com.torranex.views.ArtistList);
		tap(content, "Della Mayfield");
		assertEquals("1003", opened(a));
		shadowOf(a).clickMenuItem(0);
		tap(content, "The Cedar Line");
		assertEquals("1002", opened(a));
		assertTrue(next(a) instanceof ArtistDetailView);
	}

	@Test
	public void detailUpdatesStaleArtistShowsItsFeedAndRefreshes() {
		ControllerActivity a = show(tabs(), "Artists");
		tap(content(a), "The Cedar Line");
		ArtistDetailView d = next(a);
		loaded(d);
		ViewGroup v = content(d);
		assertEquals(Arrays.asList("\u2661 Favorite", "The Cedar Line", "News", "Videos", "Photos", "Audio", "Tour", "Bio",
				"News |", "Posted 03/21/11", "The Cedar Line Record in Muscle Shoals", "News |", "Posted 03/16/11",
				"Spring Jam Line-Up Revealed", "Photos |", "Premiered 03/19/11", "The Cedar Line in the Studio", "Photos |",
				"Premiered 03/09/11", "The Cedar Line at the Ryman", "Related Artists", "Wren Hollis",
				"Rusty Pike & the Gravel Kings"), texts(v));
		// Opening this artist fetched its feed and stored a modify_date and the bio.
		assertTrue(stored("1002").checkInfo("modify_date"));
		assertTrue(stored("1002").checkInfo("bio"));

		tap(v, "Rusty Pike & the Gravel Kings");
		assertEquals("1004", opened(d));

		// After the test empties artist_featured_articles, refresh must refill it to the same row
		// count.
		long featured = DatabaseUtils.queryNumEntries(db().getDB(), "artist_featured_articles");
		db().getDB().delete("artist_featured_articles", null, null);
		shadowOf(d).clickMenuItem(ControllerActivity.REFRESHABLE_ACTIVITY);
		loaded(d);
		assertEquals(featured, DatabaseUtils.queryNumEntries(db().getDB(), "artist_featured_articles"));
	}

	@Test
	public void heartListsTheArtistInMyProfileAndUncheckingRemovesIt() {
		TabController tabs = tabs();
		ControllerActivity a = show(tabs, "Artists");
		tap(content(a), "Della Mayfield");
		ArtistDetailView d = next(a);
		loaded(d);
		ToggleButton heart = d.findViewById(R.id.artistfav);
		heart.performClick();
		// The heart stores is_favorite as "1" and sets favoritesDirty, and My Profile then lists
		// the artist.
		assertEquals("1", stored("1003").requestInfo("is_favorite"));
		assertTrue(d.getApp().favoritesDirty);
		assertEquals(Arrays.asList("Della Mayfield"), texts(content(show(tabs, "My Profile"))));

		heart.performClick();
		show(tabs, "Artists");
		// Unchecking stores "0", and My Profile then shows its empty-list message.
		assertEquals("0", stored("1003").requestInfo("is_favorite"));
		assertTrue(texts(content(show(tabs, "My Profile"))).get(0).startsWith("Your favorite artist list is empty!"));
	}

	/**
	 * Builds a detail screen from an artist that holds only its id. The tests take the Related
	 * Artists heading as the sign that the screen fetched and showed the feed.
	 */
	boolean updates(String id) {
		Artist artist = new Artist();
		artist.add("artist_unique_id", id);
		ArtistDetailView d = Robolectric.buildActivity(ArtistDetailView.class, new Intent().putExtra("artist", artist)).setup().get();
		loaded(d);
		return withText(content(d), "Related Artists") != null;
	}

	@Test
	public void cacheDaysDecideWhetherTheDetailUpdates() {
		Artist fresh = save("1001", "Wren Hollis");
		// With a modify_date of now, the default cache days keep the artist from updating; with
		// "0" days the same row updates.
		fresh.add("modify_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		fresh.saveToDb("1001", db());
		assertFalse(updates("1001"));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("artist_cache_days", "0").commit();
		assertTrue(updates("1001"));
		// With "-1", artist 1003, which this test never saves, does not update either.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("artist_cache_days", "-1").commit();
		assertFalse(updates("1003"));
	}

	@Test
	public void artistTravelsInTheExtraWithItsRelatedArtistsAndSavesBack() {
		Artist artist = save("1001", "Wren Hollis");
		artist.updateRelated(db(), new ArrayList<Artist>(Arrays.asList(save("1002", "The Cedar Line"))));
		artist.getArtist(db());

		// Writes the whole Intent to a Parcel and reads it back, the path an extra takes between
		// processes. The extras class loader must be set before getParcelableExtra can rebuild an
		// Artist.
		Parcel p = Parcel.obtain();
		new Intent().putExtra("artist", artist).writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent got = Intent.CREATOR.createFromParcel(p);
		got.setExtrasClassLoader(Artist.class.getClassLoader());
		Artist back = got.getParcelableExtra("artist");
		assertEquals("Wren Hollis", back.getTitle());
		assertEquals("The Cedar Line", back.getRelatedArtist().get(0).getTitle());
		back.add("is_favorite", "1");
		back.saveToDb(back.getId(), db());
		// Saving the unparcelled copy must leave exactly one row for the id, now marked favourite.
		assertEquals(1, DatabaseUtils.queryNumEntries(db().getDB(), "artists", "artist_unique_id='1001'"));
		assertTrue(stored("1001").isFav());
		assertEquals("Wren Hollis", stored("1001").getTitle());
	}

	/**
	 * Parses the pieces into an artist element with id 9 and returns that root element.
	 */
	static Node thumbs(String... t) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
				"<artist id='9'><thumbnails>" + String.join("", t) + "</thumbnails></artist>"))).getDocumentElement();
	}

	static String t(String url, int w, int h) {
		return "<thumbnail url='" + url + "' width='" + w + "' height='" + h + "'/>";
	}

	@Test
	public void thumbnailsGoToTheirSizeSlots() throws Exception {
		Artist top = new Artist();
		// Expected slots: the thumb is the 90x60 url, the empty url wins nothing, the medium image
		// is 200x150, and large_thumb ends as the 430x250 url.
		top.parseAndUpdateSummary(thumbs(t("s", 90, 60), t("", 80, 80), t("o", 200, 150), t("l1", 300, 225), t("l2", 430, 250)), db(), false);
		assertEquals(Arrays.asList("s", "o", "l2"), Arrays.asList(top.getThumbImage(), top.getMediumImage(), top.requestInfo("large_thumb")));
		// A second summary replaces medium with the 140x105 url, but 281x211 leaves large_thumb at
		// l2.
		top.parseAndUpdateSummary(thumbs(t("m", 140, 105), t("l3", 281, 211)), db(), false);
		assertEquals(Arrays.asList("m", "l2"), Arrays.asList(top.getMediumImage(), top.requestInfo("large_thumb")));
		Artist feed = new Artist();
		// parseAndUpdate puts the 200x150 url in large_thumb, and the thumbnail without sizes does
		// not displace it.
		feed.parseAndUpdate(thumbs(t("o", 200, 150), "<thumbnail url='n'/>"), db(), false);
		assertEquals("o", feed.requestInfo("large_thumb"));
	}

	@Test
	public void feedEntryKeepsItsPrimaryGenre() throws Exception {
		Artist feed = new Artist();
		// The string closes thumbnails and reopens it, so genres sits beside thumbnails in the
		// artist element; the genre marked primary must win over the first one.
		feed.parseAndUpdate(thumbs("</thumbnails><genres><genre>Folk</genre><genre primary='true'>Country</genre></genres><thumbnails>"), db(), false);
		assertEquals("Country", feed.requestInfo("genre"));
	}
}
