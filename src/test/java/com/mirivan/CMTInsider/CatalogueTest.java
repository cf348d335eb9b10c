/*
 * Checks the artist catalogue update that the application starts by itself. updated() waits until
 * the default preferences hold LASTARTISTUPDATE, and both tests call it first so they run against
 * a finished update. The first test checks the recorded day and the stored artists; the second
 * backdates the record by nine days and checks that a further update leaves it as it is.
 */
package com.mirivan.CMTInsider;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torranex.datahandler.Artist;
import com.torranex.datahandler.Related;
import com.torranex.datahandler.Updater;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CatalogueTest extends AppTest {

	/**
	 * Day precision only, so the comparison with the stored date ignores the time of day.
	 */
	static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

	/** Waits for the update the application starts, returning the preferences it records in. */
	static SharedPreferences updated() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		waitFor(() -> p.contains("LASTARTISTUPDATE"));
		return p;
	}

	@Test
	public void startStoresAllArtistsAndRecordsToday() {
		SharedPreferences p = updated();
		assertEquals(DAY.format(Calendar.getInstance().getTime()), p.getString("LASTARTISTUPDATE", null));
		MTVApplication app = (MTVApplication) RuntimeEnvironment.getApplication();
		// With a limit of 100, a result of 30 is not capped by the limit.
		assertEquals(30, app.getDataBase().doArtistSearch("", 0, 100).size());
		ArrayList<Related> found = app.getDataBase().doArtistSearch("Rosanna", 0, 25);
		assertEquals("2026", ((Artist) found.get(0)).requestInfo("artist_unique_id"));
	}

	@Test
	public void updateWithinTenDaysSkipsTheFetch() {
		SharedPreferences p = updated();
		Calendar nineDaysAgo = Calendar.getInstance();
		nineDaysAgo.add(Calendar.DAY_OF_MONTH, -9);
		String recent = DAY.format(nineDaysAgo.getTime());
		// commit() writes at once, so updateNewArtist reads the backdated day; nine days falls
		// inside the ten days the test name gives.
		p.edit().putString("LASTARTISTUPDATE", recent).commit();
		Updater.updateNewArtist(RuntimeEnvironment.getApplication());
		assertEquals(recent, p.getString("LASTARTISTUPDATE", null));
	}
}
