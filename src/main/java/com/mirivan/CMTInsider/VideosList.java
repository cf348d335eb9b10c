/*
 * Builds the videos tab: a large featured thumbnail plus one button per entry in features, stacked
 * in portrait and split side by side in landscape. onCreate seeds features with five built-in
 * title and feed pairs. onResume builds the view and, while neither vid nor event is set, runs
 * getTopVideo through progressRunnable. getTopVideo may replace features from the features feed
 * and keeps the first event. When that event has no usable image, it calls requestVideo to take
 * the first item of the exclusives feed as vid. progressRunnableComplete and
 * onConfigurationChanged rebuild the view, and checkVid points the thumbnail at vid's or event's
 * image. Tapping the thumbnail plays vid or opens the event link; tapping a button opens VideoList
 * for that feature.
 */
package com.mirivan.CMTInsider;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.flurry.android.FlurryAgent;
import com.torranex.datahandler.DataBaseHelper;
import com.torranex.datahandler.Features;
import com.torranex.datahandler.VideoData;
import com.mycompany.android.ui.URLImageView;
import com.mycompany.http.HttpRequest;

import java.net.URL;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class VideosList extends ControllerActivity implements android.view.View.OnClickListener {

	/**
	 * Paired with urls by index; onCreate reads urls[i] for every index of types, so the arrays
	 * must stay the same length.
	 */
	String[] types = { "CMT Exclusives", "Wrap Up", "Web Buzzz", "Top 20 Countdown", "Southern Fried Flicks" };
	String[] urls = {
			"http://feeds.example/dextr/partner/wireless/cmt/exclusivevideos/full.xml",
			"http://feeds.example/dextr/partner/wireless/cmt/wrapup/full.xml",
			"http://feeds.example/dextr/partner/wireless/cmt/webbuzz/full.xml",
			"http://feeds.example/dextr/partner/wireless/cmt/top20feed/full.xml",
			"http://feeds.example/dextr/partner/wireless/cmt/sff/full.xml"
	};
	ArrayList<Features> features = new ArrayList<Features>();
	private static String FEATURES_URL = "http://feeds.example/dynamicfeeds/service1/dispatch.htm/dextr_lite?feed=feature_list_feed&platform_promo_set_id=54233";
	private static String EVENT_URL = "http://feeds.example/dynamicfeeds/service1/dispatch.htm/dextr_lite?feed=event_list_feed&platform_promo_set_id=54235";
	String image_URL;
	/**
	 * Given to the thumbnail in both layouts so checkVid and onClick can find it and tell it apart
	 * from the buttons.
	 */
	private static final int BIG_THUMBNAIL_ID = 345;
	private static final String CMT_EXCLUSIVE = "CMT Exclusiive";
	private static final String CMT_MUSIC = "CMT Music";
	String click_URL;
	Features event;
	
	@Override
	protected void progressRunnableComplete() {
		if (!this.isFinishing()) {
			setContent(setupUI());
			checkVid();
		}
	}
	
	public void checkVid() {
		// vid wins over event when both are set.
		if (vid != null) {
			URLImageView image = (URLImageView) findViewById(BIG_THUMBNAIL_ID);
			image.setURL(vid.requestInfo("media:thumbnail"));
		} else if (event != null) {
			URLImageView image  = (URLImageView) findViewById(BIG_THUMBNAIL_ID);
			image.setURL(event.requestInfo("image_url"));	
		}
	}
	
	/**
	 * First item of the exclusives feed, set only by requestVideo.
	 */
	VideoData vid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Features feature;
		for (int i = 0; i < types.length; i++) {
			feature = new Features();
			feature.add("title", types[i]);
			feature.add("feed_url", urls[i]);
			features.add(feature);		
		}
		FLURRY_EVENT = "Videos Tab";
		SEARCHABLE = true;
	this.type = VIDEOS_ACTIVITY;
	this.setTitle("Videos");
	}
	protected void getTopVideo() {
		if (!DataBaseHelper.isOnline(this)) {
			RUNNABLE_STATE = RUNNABLE_FAILED;
		} else {
			Document doc;
			try {
			
				HttpRequest req = new HttpRequest(new URL(FEATURES_URL));
				doc = req.AutoXMLNoWrite();
				NodeList items = doc.getElementsByTagName("feature");
				
				
				// The built-in list is cleared only when the feed has at least one feature, so an
				// empty feed keeps the defaults; three features with one untitled leave two
				// buttons.
				if (items.getLength() > 0)
					features.clear();
				Features feature;
				for (int i = 0; i < items.getLength(); i++) {
					feature = new Features(items.item(i));
					if (feature.requestInfo("title") != null) {
						features.add(feature);						
					}
				}
				
				req = new HttpRequest(new URL(EVENT_URL));
				doc = req.AutoXMLNoWrite();
				items = doc.getElementsByTagName("event");
				// The i < 1 bound keeps only the first event.
				for (int i = 0; i < items.getLength() && i < 1; i++) {
					event = new Features(items.item(i));
				}
				
				
				// The exclusives video is fetched only when there is no event, or its "image_url"
				// is missing or empty.
				if (event == null) {
					requestVideo();
				} else if (!event.checkInfo("image_url")) {
					requestVideo();
				} else if (event.requestInfo("image_url").compareTo("") == 0) {
					requestVideo();
				}
				// Stays RUNNABLE_SUCCESS even if requestVideo failed, because it handles its own errors.
				RUNNABLE_STATE = RUNNABLE_SUCCESS;
				
			} catch (Throwable e) {
				RUNNABLE_STATE = RUNNABLE_FAILED;
				e.printStackTrace();
			}
		}
	} 
	public void requestVideo() {
		Document doc;
		Features excFeature = null;
		try {
			for (Features feature : features) {
				if (feature.requestInfo("title").equals("CMT Exclusives")) {	
					excFeature = feature;
					break;
				}
			}
			if (excFeature != null) {
				HttpRequest req = new HttpRequest(new URL(excFeature.requestInfo("feed_url")));
				doc = req.AutoXMLNoWrite();
				
				NodeList items = doc.getElementsByTagName("item");
				
				if (items.getLength() > 0)
					vid = new VideoData(items.item(0));
				
				// Removed even when the feed had no items, so the exclusives entry shows as the
				// thumbnail rather than as a button.
				features.remove(excFeature);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public int getScreenOrientation()
	{
		Display display = getWindowManager().getDefaultDisplay();
		int orientation;
		// a square screen counts as portrait
		if(display.getWidth()==display.getHeight())
			orientation = Configuration.ORIENTATION_PORTRAIT;
		else 
			if(display.getWidth() < display.getHeight())
				orientation = Configuration.ORIENTATION_PORTRAIT;
			else 
				orientation = Configuration.ORIENTATION_LANDSCAPE;
		return orientation;
	}

	
	public View setupUI() {
		if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			return portraitUI();
		} else {
			return landscapeUI();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setContent(setupUI());
		// Loads only while nothing is featured, so coming back to the tab after a successful load
		// does not fetch again.
		if (vid == null && event == null) { 
			progressRunnable(new Runnable() { public void run() { getTopVideo(); } }, "Loading. Please Wait...", true);
		}
		checkVid();
	}
	
	public View landscapeUI() {  // weights
		ScrollView s = new ScrollView(this);
		LinearLayout l = new LinearLayout(this);
		l.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
		l.setOrientation(LinearLayout.HORIZONTAL);
  		URLImageView image = new URLImageView(this);	
		image.setBackgroundResource(R.drawable.blankbutton);
		image.setPlaceHolder(R.drawable.placeholder_large);
		image.doFit = true;
		image.setImageResource(R.drawable.placeholder_large);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		 // Both halves get weight 0.5, splitting the width equally between the thumbnail and the
		 // button column.
		 params.weight = .5f;
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setId(BIG_THUMBNAIL_ID);
		image.setOnClickListener(this);
		l.addView(image);
		LinearLayout l2 = new LinearLayout(this);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		 params.weight = .5f;
		l2.setLayoutParams(params);
		l2.setOrientation(LinearLayout.VERTICAL);
		l.addView(l2);
		Button b;
		for (int i = 0; i < features.size(); i ++) {
				b = new Button(this);
				b.setBackgroundResource(R.drawable.whitebutton);
				b.setText(features.get(i).requestInfo("title"));			
				b.setTextSize(20.0f);
				b.setTextColor(Color.WHITE);
				b.setTypeface(Typeface.DEFAULT_BOLD);
				b.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				b.setPadding(10,10,10,10);
				// The tag is the index into features that onClick reads back, so buttons must be
				// rebuilt whenever features changes, as progressRunnableComplete does.
				b.setTag(Integer.valueOf(i));
				b.setOnClickListener(this);
				b.getBackground().setColorFilter(Color.rgb(61,198,208), PorterDuff.Mode.MULTIPLY);
				l2.addView(b);
			}
		s.addView(l);
		return s;
	}
	
	public View portraitUI() {
		// Same content as landscapeUI, but stacked in one vertical column with the thumbnail
		// filling the width.
		ScrollView s = new ScrollView(this);
		LinearLayout l = new LinearLayout(this);
		l.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
		l.setOrientation(LinearLayout.VERTICAL);
		URLImageView image = new URLImageView(this);
		image.setBackgroundResource(R.drawable.blankbutton);
		image.setPlaceHolder(R.drawable.placeholder_large);
		image.setImageResource(R.drawable.placeholder_large);
		image.doFit = true;
   		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setId(BIG_THUMBNAIL_ID);
		image.setOnClickListener(this);
		l.addView(image);
		Button b;
		for (int i = 0; i < features.size(); i ++) {
			b = new Button(this);
			b.setBackgroundResource(R.drawable.whitebutton);
			b.setText(features.get(i).requestInfo("title"));			
			b.setTextSize(20.0f);
			b.setTextColor(Color.WHITE);
			b.setTypeface(Typeface.DEFAULT_BOLD);
			b.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			b.setPadding(10,10,10,10);
			b.setTag(Integer.valueOf(i));
			b.setOnClickListener(this);
			b.getBackground().setColorFilter(Color.rgb(61,198,208), PorterDuff.Mode.MULTIPLY);
			l.addView(b);
		}
		s.addView(l);

		return s;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == BIG_THUMBNAIL_ID) {
			if (vid != null) {
			    Intent i = new Intent();
			    i.setClassName("com.mirivan.CMTInsider", "com.mirivan.CMTInsider.VideoPlayer");
			    i.putExtra("Package", vid.requestInfo("media:content"));
			    startActivity(i);
			    FlurryAgent.onEvent(CMT_EXCLUSIVE);

			} else if (event != null) {
				// With no "jump_url", tapping the event thumbnail does nothing.
				if (event.requestInfo("jump_url") != null) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(event.requestInfo("jump_url")));
					startActivity(i);
				}
			}
		} else {
		boolean isExc = false;
		String title = features.get(((Integer)v.getTag())).requestInfo("title");
		if (title != null)
			if (title.equals("CMT Music")) {
				FlurryAgent.onEvent(CMT_MUSIC);
			}
		// isExc is never changed, so every button opens VideoList.
		if (!isExc) {
			Intent i = new Intent(this, VideoList.class);
			i.putExtra("FEED", features.get(((Integer)v.getTag())).requestInfo("feed_url"));
			// The button's title becomes VideoList's videoType label.
			i.putExtra("TYPE", title);
			startActivity(i);
		}}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilt because the layout depends on orientation; checkVid then reloads the image,
		// since the new thumbnail starts with the placeholder.
		setContent(setupUI());
		checkVid();		
	}
}
