package com.mirivan.CMTInsider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import com.torranex.datahandler.Artist;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Config(shadows = SearchTest.Searchables.class)
public class SearchTest extends AppTest {

	/** The system's search service: the application's default_searchable names the searchable activity. */
	@Implements(SearchManager.class)
	public static class Searchables extends ShadowSearchManager {
		@Implementation
		protected SearchableInfo getSearchableInfo(ComponentName c) {
			Context app = RuntimeEnvironment.getApplication();
			PackageManager pm = app.getPackageManager();
			try {
				String name = pm.getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA).metaData
						.getString("android.app.default_searchable");
				return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
						ClassParameter.from(Context.class, app), ClassParameter.from(android.content.pm.ActivityInfo.class,
								pm.getActivityInfo(new ComponentName(c.getPackageName(), c.getPackageName() + name),
										PackageManager.GET_META_DATA)), ClassParameter.from(int.class, 0));
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}
	}

	static SearchView searchView(View v) {
		if (v instanceof SearchView)
			return (SearchView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (searchView(((ViewGroup) v).getChildAt(i)) != null)
				return searchView(((ViewGroup) v).getChildAt(i));
		return null;
	}

	static SearchActivity search(String query) {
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
		assertEquals(26, rows.getAdapter().getCount());
		assertNotNull(withText(rows.getAdapter().getView(25, null, rows), "More Matching Artist..."));

		rows.performItemClick(null, 0, 0);
		Intent detail = shadowOf(s).getNextStartedActivity();
		assertEquals(ArtistDetailView.class.getName(), detail.getComponent().getClassName());
		Artist first = (Artist) rows.getAdapter().getItem(0);
		assertEquals(first.requestInfo("name"), ((Artist) detail.getParcelableExtra("artist")).requestInfo("name"));
	}

	@Test
	public void moreRowAppendsTheNextPageAndGoesOnAShortPage() {
		SearchActivity s = search("n");
		rows(s).performItemClick(null, 25, 25);
		loaded(s);
		// the three artists of the short second page follow the first 25, with no more row
		assertEquals(28, rows(s).getAdapter().getCount());
	}

	@Test
	public void noMatchSaysNoArtist() {
		assertNotNull(withText(search("zzz").getWindow().getDecorView(), "No artist to load"));
	}
}
