/*
 * Covers artist search. search() waits for the catalogue update, opens SearchActivity with an
 * ACTION_SEARCH query and waits for its load, and rows() returns the result list. The tests check
 * the first page of 25 results with its trailing More row, the short page that follows, opening a
 * result, a new query that replaces the results, and the message shown when nothing matches.
 */
package com.mirivan.CMTInsider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.widget.ListView;

import com.torranex.datahandler.Artist;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

public class SearchTest extends AppTest {

	static SearchActivity search(String query) {
		// The search reads the stored catalogue, so it waits until the update has recorded its
		// date.
		CatalogueTest.updated();
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		loaded(s);
		return s;
	}

	static ListView rows(Activity a) {
		return (ListView) a.findViewById(R.id.relatedlist);
	}

	@Test
	public void searchMenuListsMatchingArtistsAndOpensOne() {
		CatalogueTest.updated();
		Activity artists = tab("Artists");
		artists.onOptionsItemSelected(new RoboMenuItem(ControllerActivity.SEARCHABLE_ACTIVITY));
		searchView(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setQuery("n", true);
		SearchActivity s = next(artists);
		loaded(s);
		ListView rows = rows(s);
		// The one-letter query n fills a page: 25 artists plus the More Matching Artist row at
		// index 25.
		assertEquals(26, rows.getAdapter().getCount());
		assertNotNull(withText(rows.getAdapter().getView(25, null, rows), "More Matching Artist..."));

		// A null view is passed; the item is chosen by position 0 alone.
		rows.performItemClick(null, 0, 0);
		Intent detail = shadowOf(s).getNextStartedActivity();
		assertEquals(ArtistDetailView.class.getName(), detail.getComponent().getClassName());
		Artist first = (Artist) rows.getAdapter().getItem(0);
		// The artist passed on is the adapter's first item, compared by name.
		assertEquals(first.requestInfo("name"), ((Artist) detail.getParcelableExtra("artist")).requestInfo("name"));
	}

	@Test
	public void moreRowAppendsTheNextPageAndGoesOnAShortPage() {
		SearchActivity s = search("n");
		// Position 25 is the More row.
		rows(s).performItemClick(null, 25, 25);
		loaded(s);
		// the three artists of the short second page follow the first 25, with no more row
		assertEquals(28, rows(s).getAdapter().getCount());
	}

	@Test
	public void aNewSearchStartsOverWithItsOwnResults() {
		SearchActivity s = search("n");
		// onNewIntent with a new query must replace the old results, not add to them: wren matches
		// one artist.
		s.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "wren"));
		loaded(s);
		assertEquals(1, rows(s).getAdapter().getCount());
	}

	@Test
	public void noMatchSaysNoArtist() {
		assertNotNull(withText(search("zzz").getWindow().getDecorView(), "No artist to load"));
	}
}
