package com.mirivan.CMTInsider;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.torranex.datahandler.DataBaseHelper;
import com.torranex.datahandler.GlobalEnum;
import com.torranex.datahandler.Tweet;
import com.torranex.views.TweetCell;
import com.mycompany.android.ui.MediaHandler;
import com.mycompany.android.ui.MediaHandlerDelegate;
import com.mycompany.concurrent.WorkQueue;
import com.mycompany.http.HttpRequest;

import java.net.URL;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Loads two feeds at start, official and recommended. FEED selects which list the adapter and
 * share() read.
 */
public class Twitter extends ControllerActivity implements View.OnClickListener,MediaHandlerDelegate {

	private static final String CMT_FEED_URL = "http://tweetriver.com/ExampleDeveloper/cmtinsiderofficial.xml";
	private static final String ARTIST_FEED_URL = "http://tweetriver.com/ExampleDeveloper/cmtinsiderrecommended.xml";
	private static final int CMT_FEED = 0;
	private static final int ARTIST_FEED = 1;
	ArrayList<Tweet> cmtTweets = new ArrayList<Tweet>();
	/**
	 * Holds the recommended feed (ARTIST_FEED); cmtTweets holds the official one.
	 */
	ArrayList<Tweet> tweets = new ArrayList<Tweet>();
	private int FEED = CMT_FEED;
	private Tweet tweet;
	private boolean reply = false;
	
	@Override
	protected void progressRunnableComplete() {
		if (!isFinishing()) {
			// The list is shown when either feed has tweets; setList handles an empty current feed.
			if (cmtTweets.size() > 0 || tweets.size() > 0) {
				setList();
			} else {
				error("No tweets available");
			}
		}
	}

	public void setList() {
		ListView listview = (ListView) findViewById(R.id.ListView01);
		// The list view may be gone if an error view replaced the content, so the layout is set
		// again.
		if (listview == null) {
			setContent(R.layout.twitterlist);
			listview = (ListView) findViewById(R.id.ListView01);
		}

		if (FEED == CMT_FEED) {
			if (cmtTweets.size() == 0) {
				error("No tweets available");
			}
		} else if (FEED == ARTIST_FEED) {
			if (tweets.size() == 0) {
				error("No tweets available");
			}
		}
		// The adapter checks FEED on every call, so notifying it is enough to switch feeds.
		if (listview.getAdapter() != null) {
			((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
		} else {
			listview.setAdapter(new TweetAdapter());
			// A transparent cache hint stops the list turning black while scrolling over a
			// non-default background.
			listview.setCacheColorHint(0);
			listview.setDividerHeight(1);
			listview.setDivider(getResources().getDrawable(
					R.drawable.img_dotted_line_horz));
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					share(position);
					
				}
				
			});
		}

	}
	
	/**
	 * The position indexes whichever feed is current. The chosen tweet is kept in a field because
	 * the share callbacks read it later.
	 */
	public void share(int position){
		if (FEED == CMT_FEED) {
			tweet = cmtTweets.get(position);
		} else {
			tweet = tweets.get(position);
		}
		String[] shareType = {"Reply","Retweet"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true)
			   .setTitle("Share")  
			   .setItems(shareType, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				        	   // Item 0 is "Reply"; any other item is "Retweet".
				        	   if(which == 0){
				        		   reply = true;
				        	   }else{
				        		   reply = false;
				        	   }
				               doShare();
				           }
			   });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * tweet and reply must already be set when this runs.
	 */
	public void doShare(){
		MediaHandler m = new MediaHandler(this);
		m.shareTwitter(this);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.twitterlist);

		FLURRY_EVENT = "Twitter Tab";
		type = TWITTER_ACTIVITY;

		((Button) findViewById(R.id.official)).setSelected(true);
		((Button) findViewById(R.id.official)).setOnClickListener(this);
		((Button) findViewById(R.id.recommended)).setOnClickListener(this);

		progressRunnable(new Runnable() {
			public void run() {
				getTweets();

			}
		}, "Loading. Please Wait...", false);
	}

	/**
	 * Runs inside progressRunnable. RUNNABLE_STATE is RUNNABLE_FAILED when offline or on any failure
	 * and RUNNABLE_SUCCESS on success. The feeds are fetched in order, so a failure on the second
	 * keeps the first feed's tweets. Lists are appended to, never cleared.
	 */
	public void getTweets() {

		if (!DataBaseHelper.isOnline(this)) {
			RUNNABLE_STATE = RUNNABLE_FAILED;
		} else {
			try {
				HttpRequest req = new HttpRequest(new URL(CMT_FEED_URL));

				Document rssDoc = req.AutoXMLNoWrite();
				int i;
				// Each <status> element becomes one Tweet.
				NodeList items = rssDoc.getElementsByTagName("status");

				for (i = 0; i < items.getLength(); i++) {
					Tweet status = new Tweet(items.item(i));
					cmtTweets.add(status);
				}

				HttpRequest artistReq = new HttpRequest(new URL(ARTIST_FEED_URL));

				Document artistDoc = artistReq.AutoXMLNoWrite();
				items = artistDoc.getElementsByTagName("status");

				for (i = 0; i < items.getLength(); i++) {
					Tweet status = new Tweet(items.item(i));
					tweets.add(status);
				}
				RUNNABLE_STATE = RUNNABLE_SUCCESS;
			} catch (Throwable t) {
				RUNNABLE_STATE = RUNNABLE_FAILED;
			}
		}
	}

	private class TweetAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (FEED == CMT_FEED) {
				return cmtTweets.size();
			} else if (FEED == ARTIST_FEED) {
				return tweets.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (FEED == CMT_FEED) {
				return cmtTweets.get(position);
			} else if (FEED == ARTIST_FEED) {
				return tweets.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TweetCell tweetCell;
			// Recycled rows are reused; otherwise a new TweetCell is created.
			if (convertView == null) {
				tweetCell = new TweetCell(parent.getContext());
			} else {
				tweetCell = (TweetCell) convertView;

			}
			if (FEED == CMT_FEED) {
				tweetCell.display(cmtTweets.get(position));
			} else if (FEED == ARTIST_FEED) {
				tweetCell.display(tweets.get(position));
			}
			return tweetCell;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.official:
			((Button) v).setSelected(true);
			((Button) findViewById(R.id.recommended)).setSelected(false);
			WorkQueue.getInstance().empty();
			FEED = CMT_FEED;
			setList();
			break;
		case R.id.recommended:
			((Button) v).setSelected(true);
			((Button) findViewById(R.id.official)).setSelected(false);
			WorkQueue.getInstance().empty();
			FEED = ARTIST_FEED;
			setList();
			break;
		}

	}

	@Override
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
			// A reply gives "@name". A retweet gives "RT @name text", e.g. "RT @cmt Hello".
			if(reply){
				ret = "@"+tweet.getUser().requestInfo("screen_name");
			}else{
				ret = "RT @"+tweet.getUser().requestInfo("screen_name")+" "+tweet.requestInfo("text");
			}
			break;
		}

		return ret;
	}

	@Override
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
			if(reply){
				ret = "@"+tweet.getUser().requestInfo("screen_name");
			}else{
				ret = "RT @"+tweet.getUser().requestInfo("screen_name")+" "+tweet.requestInfo("text");
			}
			break;
		}

		return ret;
	}

}
