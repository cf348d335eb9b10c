/*
 * Opens the first top artist's audio screen before each test and drives its clip list. A tap
 * fetches a track's sample url unless the track already holds one. The media player shadow plays a
 * registered clip, and advancing looper time moves the countdown shown in each row.
 */
package com.mirivan.CMTInsider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import stubs.StandInServer;

/** Audio clips of an artist, opened from the detail screen's Audio button; Robolectric's media player plays the samples. */
public class ArtistAudioTest extends AppTest {

	static final String SAMPLE = "http://playback.rhapsody.com/files/sample.mp3";

	ArtistAudio audio;
	ListView lv;

	@Before
	public void open() {
		// Registers the sample as a 30000 ms clip with no preparation delay, which is why rows
		// start at :30.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SAMPLE), new ShadowMediaPlayer.MediaInfo(30000, 0));
		audio = ArtistSectionsTest.section(0, R.id.artistaudio);
		lv = (ListView) audio.findViewById(R.id.ListView01);
	}

	void tap(int i) {
		lv.performItemClick(lv.getChildAt(i), i, i);
	}

	/** Lets the player and the countdown run for ms; the list shows a tick a frame after it. */
	static void play(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	String time(int i) {
		return texts(lv.getChildAt(i)).get(0);
	}

	@Test
	public void tapFetchesAndPlaysWithCountdownAndTapAgainStops() {
		assertEquals("[:30, Buy MP3, Gravel and Grace]", texts(lv.getChildAt(0)).toString());
		tap(0);
		waitFor(() -> audio.tracks.get(0).checkInfo("sampleURL"));
		assertEquals(SAMPLE, audio.tracks.get(0).requestInfo("sampleURL"));
		// 27500 ms remain after 2500 ms and the row must read :28, so partial seconds round up.
		play(2500);
		assertEquals(":28", time(0));
		tap(1); // a tap on another row fetches its sample, then stops the playing one, which reads ":30" again
		waitFor(() -> ":30".equals(time(0)));
		assertEquals(":30", time(1));
	}

	@Test
	public void pauseStopsTheClipAndItsCountdown() {
		tap(0);
		waitFor(() -> audio.tracks.get(0).checkInfo("sampleURL"));
		play(2500);
		// After onPause, a further 2000 ms must leave the row at :30 with the play drawable again.
		audio.onPause();
		play(2000);
		assertEquals(":30", time(0));
		assertEquals(R.drawable.playbtn, shadowOf(lv.getChildAt(0).findViewById(100).getBackground()).getCreatedFromResId());
	}

	@Test
	public void trackWithItsSampleUrlPlaysWithoutFetch() {
		// With sampleURL already set, the tap plays at once: 1500 ms gives :29, and no new dialog
		// appears.
		audio.tracks.get(1).add("sampleURL", SAMPLE);
		Dialog before = ShadowDialog.getLatestDialog();
		tap(1);
		play(1500);
		assertEquals(":29", time(1));
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void failedSampleFetchClosesItsDialog() throws Exception {
		// Two failure paths, a bad track answer and then a stopped server, must each dismiss the
		// progress dialog; the finally restarts the server for later tests.
		audio.tracks.get(0).add("trackId", "none"); // answered with an error text, not the track's JSON
		tap(0);
		waitFor(() -> !audio.progress.isShowing());
		StandInServer.stop();
		try {
			tap(1);
			waitFor(() -> !audio.progress.isShowing());
		} finally {
			StandInServer.start();
		}
	}

	@Test
	public void buyAndLogoOpenTheStores() {
		lv.getChildAt(1).findViewById(101).performClick();
		Intent i = shadowOf(audio).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The buy button's search terms join the artist and track words with +.
		assertTrue(i.getDataString(), i.getDataString().contains("field-keywords=Wren+Hollis+Kentucky+Morning&"));
		audio.findViewById(R.id.rhapsody).performClick();
		assertEquals("https://market.android.com/details?id=com.rhapsody", shadowOf(audio).getNextStartedActivity().getDataString());
	}
}
