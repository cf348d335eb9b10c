/*
 * Drives the options menus, loading dialogs and banner ads of the app's screens under Robolectric.
 * press() hands a menu item of the given id straight to onOptionsItemSelected. step() advances the
 * main looper one task at a time, so a short-lived progress dialog can be caught before the load
 * ends. ad() reads the HTML last loaded into a banner's WebView. The tests cover refresh, search
 * and settings entries, the error dialog after a failed load, backing out of a load, the cache
 * preference, and the ord value each banner puts in its ad markup.
 */
package com.mirivan.CMTInsider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.torranex.views.BannerAd;

import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MenusTest extends AppTest {

	/**
	 * No menu is inflated; only the item id reaches the activity's handler.
	 */
	static void press(Activity a, int id) {
		a.onOptionsItemSelected(new RoboMenuItem(id));
	}

	/** Runs main-thread tasks one by one until the condition holds (a load's result cannot slip past). */
	static void step(BooleanSupplier c) {
		while (!c.getAsBoolean()) {
			// An idle looper with the condition still false means nothing more can make it true,
			// so failing here prevents an endless loop.
			assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	static String ad(Activity a) {
		WebView web = ((BannerAd) a.findViewById(R.id.banner)).findViewById(R.id.WebView01);
		// The banner's markup goes in through loadDataWithBaseURL, so the shadow's record of that
		// call holds the HTML the ad tests search.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void newsMenuRefreshesSearchesAndOpensSettings() {
		NewsView news = (NewsView) tab("News");
		press(news, ControllerActivity.REFRESHABLE_ACTIVITY);
		// Stepping instead of idling stops at the moment the progress dialog exists, before the
		// finished load can dismiss it.
		step(() -> news.progress != null);
		assertEquals("Loading. Please wait...", shadowOf(news.progress).getMessage());
		loaded(news);
		assertNotNull(withText(news.getWindow().getDecorView(), "Wren Hollis Announces Summer Tour"));

		press(news, ControllerActivity.SEARCHABLE_ACTIVITY);
		// Submitting in the search dialog must start SearchActivity with ACTION_SEARCH instead of
		// searching in place.
		searchView(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setQuery("Wren", true);
		Intent query = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, query.getAction());
		assertEquals(SearchActivity.class.getName(), query.getComponent().getClassName());

		press(news, ControllerActivity.PREFERENCE_ACTIVITY);
		assertEquals(SettingsActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedLoadClosesDialogAndSaysConnectionError() {
		System.setProperty("stubs.data", "missing"); // the stand-in server answers every feed with an HTTP error
		// The property is cleared in finally, so a failing assertion does not leave later tests
		// loading errors.
		try {
			NewsView news = Robolectric.buildActivity(NewsView.class).setup().get();
			loaded(news);
		} finally {
			System.clearProperty("stubs.data");
		}
		// No progress dialog may stay visible after the failure; an alert titled Connection Error
		// is shown instead.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		assertEquals("Connection Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void backOnLoadKeepsItRunning() {
		NewsView news = (NewsView) tab("News");
		press(news, ControllerActivity.REFRESHABLE_ACTIVITY);
		step(() -> news.progress != null);
		// Backing out of the progress dialog must not cancel the load or finish the activity; a
		// toast says the load goes on.
		news.progress.onBackPressed();
		loaded(news);
		assertEquals("Will continue in the background", ShadowToast.getTextOfLatestToast());
		assertFalse(news.isFinishing());
		assertNotNull(withText(news.getWindow().getDecorView(), "Wren Hollis Announces Summer Tour"));
	}

	@Test
	public void settingsCacheChoiceAndTermsReachTheirUsers() {
		Activity artists = tab("Artists");
		press(artists, ControllerActivity.PREFERENCE_ACTIVITY);
		SettingsActivity settings = next(artists);
		View root = settings.getListView();
		assertNotNull(withText(root, "Terms and conditions"));
		tap(withText(root, "Refresh artist info"));
		// Idling lets the preference's choice dialog appear before its Never item is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		tap(withText(ShadowAlertDialog.getLatestAlertDialog().getListView(), "Never"));
		shadowOf(Looper.getMainLooper()).idle();
		tap(withText(root, "Terms and conditions"));
		Intent terms = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		// The terms open through ACTION_VIEW on a URL ending in /terms.rbml.
		assertTrue(terms.getDataString().endsWith("/terms.rbml"));

		// the listed artist was never fetched from its own feed: the detail loads it unless "Never"
		tap(withText(artists.getWindow().getDecorView(), "Wren Hollis"));
		next(artists);
		// The test tells that the Never choice held back the fetch by the latest dialog not being
		// a ProgressDialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void bannersCountOrdAndTourAddsItsSection() {
		Activity artists = tab("Artists");
		tap(withText(artists.getWindow().getDecorView(), "Wren Hollis"));
		ArtistDetailView detail = next(artists);
		// The first banner carries ord=1 and the tour screen's banner opened next carries ord=2,
		// so each new banner raises the value by one.
		assertTrue(ad(detail).contains("sec2=AD_ZONE_PLACEHOLDER;app=wap;env=live;deck=offdeck;sz=300x50;ord=1\""));
		withText(detail.getWindow().getDecorView(), "Tour").performClick();
		Activity tour = next(detail);
		// The tour screen adds /tour/ to the path and a sec3=tour section to the same parameter
		// list.
		assertTrue(ad(tour).contains("/tour/;sec0=android;sec1=apps;sec2=AD_ZONE_PLACEHOLDER;sec3=tour;app=wap"));
		assertTrue(ad(tour).contains(";ord=2\""));
	}

	@Test
	public void ordWrapsAfter255() throws Exception {
		Activity a = Robolectric.buildActivity(ControllerActivity.class).setup().get();
		// Mode 0 is MODE_PRIVATE, which replaces any earlier contents of ord.txt.
		try (OutputStream out = a.openFileOutput("ord.txt", 0)) {
			// write(int) stores the single byte 255.
			out.write(255);
		}
		BannerAd ad = new BannerAd(a);
		// The id must be R.id.banner because ad() finds the banner by that id.
		ad.setId(R.id.banner);
		a.setContentView(ad);
		shadowOf(Looper.getMainLooper()).idle();
		// After 255 the banner shows ord=1, not 256 or 0.
		assertTrue(ad(a).contains(";ord=1\""));
	}
}
