package com.mirivan.CMTInsider;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.torranex.datahandler.GlobalEnum;
import com.torranex.datahandler.Tweet;
import com.mycompany.android.ui.MediaHandler;
import com.mycompany.android.ui.MediaHandlerDelegate;
import com.mycompany.android.ui.URLImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows one tweet passed as the "tweet" extra, and supplies the share subject and text for the
 * Reply menu item.
 */
public class TweetDetailActivity extends ControllerActivity implements
		MediaHandlerDelegate {

	/**
	 * Request code matched in onActivityResult.
	 */
	private static final int POST_ACTIVITY = 2;
	Tweet tweet;
	private int added = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "tweet" extra is required; without it, the next line throws.
		tweet = getIntent().getParcelableExtra("tweet");
		setTitle(tweet.requestInfo("author_name"));
		setContent(R.layout.tweetdetail);

		URLImageView _image = (URLImageView) findViewById(R.id.image);
		TextView _author = (TextView) findViewById(R.id.author);
		TextView _date = (TextView) findViewById(R.id.date);
		TextView _content = (TextView) findViewById(R.id.content);

		_image.setURL(tweet.getUser().requestInfo("profile_image_url"));
		_author.setText(tweet.getUser().requestInfo("name"));
		_author.setTypeface(Typeface.DEFAULT_BOLD);
		_author.setTextColor(Color.BLACK);

		// Parses the created_at form, e.g. "Wed Aug 27 13:08:45 +0000 2008", and shows it as "Wed,
		// Aug 27". The feed's day and month names are English; the shown date uses the default
		// locale. Any parse failure leaves the date empty.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		String timeString = "";
		try {
			Date date = dateFormat.parse(tweet.requestInfo("created_at"));
			SimpleDateFormat pretty = new SimpleDateFormat("EEE, MMM dd");
			timeString = pretty.format(date);
		} catch (Throwable t) {
		}

		_date.setText(timeString);
		_content.setText(tweet.requestInfo("text"));
		      _content.setTextColor(Color.BLACK);
				_content.setMovementMethod(LinkMovementMethod.getInstance());
				_content.setLinksClickable(true);
				_content.setLinkTextColor(Color.BLUE);
				// The movement method is set first, so the links added here respond to taps.
				Linkify.addLinks(_content, Linkify.ALL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case POST_ACTIVITY:
			// Adds the "added" extra of this activity's own launch intent, defaulting to 1, to a
			// running total. That total is returned to the caller on every successful post.
			if (resultCode == Activity.RESULT_OK) {
				added += getIntent().getIntExtra("added", 1);
				Intent intent = new Intent();
				intent.putExtra("added", added);
				setResult(Activity.RESULT_OK, intent);
			}

			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item id 666 is matched in onOptionsItemSelected.
		menu.add(0, 666, 0, "Reply").setIcon(
				R.drawable.ic_menu_compose);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 666:
			MediaHandler m = new MediaHandler(this);
			m.share(this);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	public String getExtraSubject(GlobalEnum.ShareType type) {
		String ret = "";
		switch (type) {
		case EMAIL:
			ret = "CMT Insider for Android Tweet";
			break;
		case FACEBOOK:
			ret = tweet.requestInfo("text");
			break;
		case MMS:
			ret = tweet.requestInfo("text");
			break;
		case OTHER:
			ret = "CMT Insider for Android Tweet";
			break;
		case TWITTER:
			// For Twitter, subject and text are both "@name " so the post starts as a reply.
			ret = "@" + tweet.getUser().requestInfo("screen_name") + " ";
			
			break;
		}

		return ret;
	}

	public String getExtraText(GlobalEnum.ShareType type) {
		String ret = "";

		switch (type) {
		case EMAIL:
			ret = tweet.requestInfo("text");
			break;
		case FACEBOOK:
			ret = tweet.requestInfo("text");
			break;
		case MMS:
			ret = tweet.requestInfo("text");
			break;
		case OTHER:
			ret = tweet.requestInfo("text");
			break;
		case TWITTER:
			ret = "@" + tweet.getUser().requestInfo("screen_name") + " ";
			break;
		}

		return ret;
	}

}
