/*
 * Checks each section screen of an artist, reached as a user would: the Artists tab's grid, then
 * the detail screen, then a section button. Each test asserts what the section shows and which
 * intent a row click starts. The intent extras carry the parcelled NewsItem or Flipbook, or the
 * video link.
 */
package com.mirivan.CMTInsider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.torranex.datahandler.Flipbook;
import com.torranex.datahandler.NewsItem;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The artist's sections, each opened from its button on the artist's detail screen. */
public class ArtistSectionsTest extends AppTest {

	/** Opens the Artists tab, clicks the tile at pos (top artists: Wren Hollis, The Cedar Line, Della Mayfield, Rusty Pike) and presses a section button. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T section(int pos, int button) {
		Activity artists = tab("Artists");
		GridView grid = (GridView) artists.findViewById(R.id.relatedgrid);
		// Grid tiles arrive after the tab's load, so the click waits until tile pos exists.
		waitFor(() -> grid.getChildCount() > pos);
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		ArtistDetailView detail = next(artists);
		loaded(detail);
		detail.findViewById(button).performClick();
		Activity a = next(detail);
		// Only ControllerActivity screens have a load to wait for; any other screen is returned as
		// built.
		if (a instanceof ControllerActivity)
			loaded((ControllerActivity) a);
		return (T) a;
	}

	/** Clicks the list's row i and returns the intent it started. */
	static Intent click(Activity a, int i) {
		ListView lv = (ListView) a.findViewById(R.id.ListView01);
		// Position and id are both i. getNextStartedActivity consumes the intent, so each click
		// call sees only its own.
		lv.performItemClick(lv.getChildAt(i), i, i);
		return shadowOf(a).getNextStartedActivity();
	}

	static boolean shows(Activity a, String text) {
		return withText(a.getWindow().getDecorView(), text) != null;
	}

	@Test
	public void newsListsTheArtistsNewsAndOpensOne() {
		ArtistNewsView a = section(0, R.id.artistnews);
		assertTrue(shows(a, "Posted 03/22/11"));
		assertTrue(shows(a, "Della Mayfield & Wren Hollis Share a Stage"));
		Intent i = click(a, 1);
		assertEquals(NewsDetailView.class.getName(), i.getComponent().getClassName());
		assertEquals("n110", ((NewsItem) i.getParcelableExtra("newsitem")).requestInfo("id"));
	}

	@Test
	public void videosAlternateRowsAndOpenThePlayer() {
		ArtistVideos a = section(0, R.id.artistvideo);
		ListView lv = (ListView) a.findViewById(R.id.ListView01);
		assertTrue(shows(a, "The Cedar Line - Long Way Home"));
		// Row 0 must take the grey drawable and row 1 the black one.
		assertEquals(R.drawable.altrowgrey, shadowOf(lv.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.altrowblack, shadowOf(lv.getChildAt(1).getBackground()).getCreatedFromResId());
		Intent i = click(a, 1);
		assertEquals(VideoPlayer.class.getName(), i.getComponent().getClassName());
		assertEquals("http://media.example/video/v332", i.getStringExtra("Package"));
	}

	@Test
	public void photosListTheArtistsFlipbooksAndOpenOne() {
		ArtistPictures a = section(0, R.id.artistphotos);
		assertTrue(shows(a, "Premiered 03/21/11"));
		assertTrue(shows(a, "Wren Hollis Album Cover Shoot"));
		Intent i = click(a, 1);
		assertEquals(ArtistPhotosDetailView.class.getName(), i.getComponent().getClassName());
		assertEquals("Wren Hollis Album Cover Shoot", ((Flipbook) i.getParcelableExtra("flipbook")).requestInfo("title"));
		assertNotNull(i.getParcelableExtra("artist"));
	}

	@Test
	public void tourListsDatesPlacesVenuesAndTheEventfulRow() {
		ArtistTourDates a = section(0, R.id.artisttour);
		for (String s : new String[] { "2011-06-10", "Louisville, KY", "Palace Theatre", "London", "Hammersmith Apollo" })
			assertTrue(s, shows(a, s));
		ListView lv = (ListView) a.findViewById(R.id.ListView01);
		// This artist gets four rows; the cell at index 3 holds the link that opens the events
		// site.
		assertEquals(4, lv.getCount());
		((ArtistTourDates.TourDateCell) lv.getChildAt(3))._eventful.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://eventful.com", i.getDataString());
		WebView ad = (WebView) a.findViewById(R.id.WebView01);
		// The ad web view's markup must name the tour section.
		assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains(";sec3=tour;"));
	}

	@Test
	public void tourListIsLaidOutWhileItsDatesLoad() throws InterruptedException {
		// Builds a second screen from the same intent with create() only, so its load can be
		// watched between steps.
		ArtistTourDates a = Robolectric.buildActivity(ArtistTourDates.class, section(0, R.id.artisttour).getIntent()).create().get();
		ListView lv = (ListView) a.findViewById(R.id.ListView01);
		// When runnable turns null, the fetch is done but the rows are not yet handed over. A
		// layout pass in that gap must not break the list, which still ends with four rows.
		while (a.runnable != null) // dates fetched, not yet handed to the list
			Thread.sleep(20);
		lv.layout(0, 0, 480, 800); // a layout pass meanwhile
		loaded(a);
		assertEquals(4, lv.getCount());
	}

	@Test
	public void tourDropsAnEventWithoutVenue() {
		// The second artist's feed has an event without a venue; it is dropped, leaving two rows.
		ArtistTourDates a = section(1, R.id.artisttour);
		assertTrue(shows(a, "Tulsa, OK"));
		assertFalse(shows(a, "Austin, TX"));
		assertEquals(2, ((ListView) a.findViewById(R.id.ListView01)).getCount());
	}

	@Test
	public void bioShowsNameAndPlainText() {
		BioView a = section(0, R.id.artistbio);
		assertTrue(shows(a, "Wren Hollis"));
		assertTrue(shows(a, "Wren Hollis grew up singing in her grandfather's church choir in eastern Kentucky and moved"
				+ " to Nashville at nineteen. Her debut album Gravel and Grace spent twelve weeks on the charts."));
	}

	@Test
	public void bioOfAnArtistWithoutBioSaysSo() {
		// The fourth top artist has no bio, so the screen shows the fallback text.
		BioView a = section(3, R.id.artistbio);
		assertTrue(shows(a, "There is currently no bio available for this artist"));
	}
}
