/*
 * Drives the Twitter tab and the tweet detail screen against the served feed data. It checks the
 * rows, their dates under the default and a German locale, the link spans and avatars, and what
 * Reply, Retweet and the detail menu hand to a share target. Before each test, two apps are
 * registered as takers of plain-text sends, so a chooser lists them. The helpers pick the Twitter
 * client from that chooser, so share and chooseTwitter depend on that setup.
 */
package com.mirivan.CMTInsider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mycompany.http.HttpRequest;
import com.torranex.datahandler.Tweet;

import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

public class TwitterTest extends AppTest {

	/** Installed share targets: a Twitter client and a messaging app. */
	@Before
	public void apps() {
		target("com.twitter.android", "com.twitter.android.PostActivity");
		target("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
	}

	/**
	 * Registers an activity with an ACTION_SEND filter in the default category for text/plain, so
	 * the package manager lists it when resolving a plain-text share intent.
	 */
	static void target(String pkg, String cls) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName c = new ComponentName(pkg, cls);
		pm.addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			f.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			// A well-formed literal such as text/plain does not throw; wrapping the checked
			// exception keeps it out of the helper's signature.
			throw new AssertionError(e);
		}
		pm.addIntentFilterForActivity(c, f);
	}

	/** Picks item i of the latest list dialog; returns the dialog's list. */
	static ListView pick(int i) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = d.getListView();
		shadowOf(d).clickOnItem(i);
		return list;
	}

	/** Picks the Twitter client in the latest chooser; returns how many targets it offered. */
	static int chooseTwitter() {
		ListAdapter targets = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		// Picks every entry whose activity class name contains twitter. The count returned is the
		// chooser's whole list: 2 when both registered apps accept the intent, 1 when only the
		// Twitter client does.
		for (int i = 0; i < targets.getCount(); i++)
			if (((ResolveInfo) targets.getItem(i)).activityInfo.name.contains("twitter"))
				pick(i);
		return targets.getCount();
	}

	/** The text the Twitter tab hands on for row 0 of the shown feed after Reply (0) or Retweet (1). */
	static String share(Twitter t, int choice) {
		ListView rows = (ListView) t.findViewById(R.id.ListView01);
		// Clicking row 0 opens a list dialog of actions; pick(choice) selects Reply or Retweet
		// there, which leads on to the share-target chooser.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		pick(choice);
		// Only the Twitter client is offered for a row's Reply or Retweet, unlike the detail
		// screen's menu share, where the messaging app appears too.
		assertEquals(1, chooseTwitter());
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.twitter.android.PostActivity", sent.getComponent().getClassName());
		return sent.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void twitterTabShowsFeedsAndReplies() {
		Twitter t = (Twitter) tab("Twitter");
		ListView rows = (ListView) t.findViewById(R.id.ListView01);
		assertEquals(3, rows.getAdapter().getCount());
		assertTrue(texts(rows.getChildAt(0)).containsAll(java.util.Arrays.asList("countrybeat", "Tue, Mar 22")));
		TextView text = (TextView) rows.getChildAt(0).findViewById(103);
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
		ImageView avatar = (ImageView) rows.getChildAt(0).findViewById(100);
		// The avatar arrives after the row is shown, so the test polls until the drawable holds a
		// bitmap 48 pixels wide.
		waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 48);

		t.findViewById(R.id.recommended).performClick();
		waitFor(() -> true);
		assertNotNull(withText(rows, "Louisville, see you June 10! Tickets on sale Friday."));
		// Reply on the recommended feed's first row hands on only the author's handle, with no
		// trailing space.
		assertEquals("@wrenhollis", share(t, 0));
	}

	@Test
	@Config(qualifiers = "de")
	public void tweetDatesShowUnderAGermanDevice() {
		ListView rows = (ListView) tab("Twitter").findViewById(R.id.ListView01);
		// Under the de qualifier the date takes German weekday and month names, while the same row
		// reads Tue, Mar 22 under the default locale.
		assertEquals("Di., März 22", ((TextView) rows.getChildAt(0).findViewById(101)).getText().toString());
		// The adapter's item is the Tweet itself, so it can be put straight into the intent as the
		// detail screen's extra.
		Intent detail = new Intent(RuntimeEnvironment.getApplication(), TweetDetailActivity.class).putExtra("tweet", (Tweet) rows.getAdapter().getItem(0));
		TextView date = Robolectric.buildActivity(TweetDetailActivity.class, detail).setup().get().findViewById(R.id.date);
		assertEquals("Di., März 22", date.getText().toString());
	}

	@Test
	public void retweetQuotesTheTweet() {
		Twitter t = (Twitter) tab("Twitter");
		assertEquals("RT @countrybeat Wren Hollis just announced a 20-city summer tour! http://www.example.com/news/n112",
				share(t, 1));
	}

	@Test
	public void tweetDetailShowsTheTweetAndReplies() throws Exception {
		// Builds the extra from the first status of the official feed as served, without going
		// through the Twitter tab.
		Tweet tweet = new Tweet(new HttpRequest(new URL("http://tweetriver.com/x/official.xml")).AutoXMLNoWrite()
				.getElementsByTagName("status").item(0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TweetDetailActivity.class).putExtra("tweet", tweet);
		TweetDetailActivity d = Robolectric.buildActivity(TweetDetailActivity.class, intent).setup().get();
		assertEquals("Country Beat News", ((TextView) d.findViewById(R.id.author)).getText().toString());
		assertEquals("Tue, Mar 22", ((TextView) d.findViewById(R.id.date)).getText().toString());
		TextView text = (TextView) d.findViewById(R.id.content);
		assertEquals("http://www.example.com/news/n112",
				((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].getURL());

		// Menu id 666 shares a reply: the text handed on is the author's handle followed by a
		// space, and the chooser offers both registered apps.
		shadowOf(d).clickMenuItem(666);
		assertEquals(2, chooseTwitter());
		Intent sent = shadowOf(d).getNextStartedActivity();
		assertEquals("com.twitter.android.PostActivity", sent.getComponent().getClassName());
		assertEquals("@countrybeat ", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void officialTweetsShowWhenTheRecommendedFeedIsEmpty() throws Exception {
		// Replaces the recommended feed with an empty element in the data the server reads. (?s)
		// lets .*? cross line breaks, and the lazy match stops at the first closing feed tag, so
		// only that feed is emptied.
		dataWith("tweets.xml", "(?s)<feed name=\"recommended\">.*?</feed>", "<feed name=\"recommended\"/>");
		try {
			Twitter t = Robolectric.buildActivity(Twitter.class).setup().get();
			loaded(t);
			// Three rows, the same count the default feed shows, means the tab fell back to the
			// official feed.
			assertEquals(3, ((ListView) t.findViewById(R.id.ListView01)).getAdapter().getCount());
		} finally {
			System.clearProperty("stubs.data");
		}
	}
}
