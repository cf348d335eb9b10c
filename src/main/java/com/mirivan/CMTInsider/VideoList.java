/*
 * Shows a scrolling list of videos parsed from an XML feed whose URL and type label come from the
 * launching Intent's "FEED" and "TYPE" extras. Both onCreate and refresh hand getVideos to
 * progressRunnable. getVideos builds one VideoData per "item" element into fetched and sets
 * RUNNABLE_STATE. progressRunnableComplete then moves fetched into videos and rebuilds the
 * ListView through setList. VideoListAdapter reads videos directly, each row is a VideoCell, and
 * tapping a row opens VideoPlayer with that item's "media:content" value.
 */
package com.mirivan.CMTInsider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranex.datahandler.DataBaseHelper;
import com.torranex.datahandler.VideoData;
import com.mycompany.android.ui.URLImageView;
import com.mycompany.http.HttpRequest;

import java.net.URL;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class VideoList extends ControllerActivity {
	public static final int MAX_VIDEOS = 200;
	/**
	 * Set once in onCreate from the "FEED" extra and read by every getVideos run, including
	 * refreshes.
	 */
	public String VIDEO_FEED_URL;
	/**
	 * The list the adapter and VideoCell.display index into; each position must stay valid while
	 * the ListView shows this adapter.
	 */
	ArrayList<VideoData> videos = new ArrayList<VideoData>();
	// the worker's list, taken over by the shown list on the UI thread
	private ArrayList<VideoData> fetched;
	/**
	 * From the "TYPE" extra; every row shows it after a fixed prefix in its bold type label.
	 */
	String videoType;
	
	@Override
	protected void progressRunnableComplete() {
		// Nothing is rebuilt once the activity is finishing, so a load that ends after the user
		// leaves touches no views.
		if (!isFinishing()) {
			videos = fetched;
			setList();
		}
	}
	
	public void setList() {
		ListView listview = (ListView) findViewById(R.id.ListView01);
		// If the current content has no ListView01, the layout is set again so the second lookup
		// finds the list.
		if (listview == null) {
			setContent(R.layout.bloglistad);
			listview = (ListView) findViewById(R.id.ListView01);
		}
		listview.setCacheColorHint(0);
		// A new adapter on each call makes the list re-read videos after progressRunnableComplete
		// replaces it.
		listview.setAdapter(new VideoListAdapter());
		listview.setSelector(R.drawable.listbackground);
		listview.setDividerHeight(1);
		listview.setDivider(getResources().getDrawable(R.drawable.img_dotted_line_horz));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent();
		        i.setClassName("com.mirivan.CMTInsider", "com.mirivan.CMTInsider.VideoPlayer");
		        // The "Package" key is the extra VideoPlayer reads as the URL it resolves and
		        // opens.
		        i.putExtra("Package", videos.get(position).requestInfo("media:content"));
		        startActivity(i);
			}
		});		
	}

		
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("Videos");
		REFRESHABLE = true;
		this.setContent(R.layout.bloglistad);
		VIDEO_FEED_URL = getIntent().getStringExtra("FEED");
		videoType = getIntent().getStringExtra("TYPE");
		progressRunnable(new Runnable() { public void run() { getVideos(); }}, "Loading. Please Wait...", false);
		
	}
	/**
	 * Runs through progressRunnable. RUNNABLE_STATE ends as RUNNABLE_FAILED when offline or on any
	 * failure, and RUNNABLE_SUCCESS on success.
	 */
	protected void getVideos() {
		// No request is made when offline; the run just reports failure.
		if (!DataBaseHelper.isOnline(this)) {
			RUNNABLE_STATE = RUNNABLE_FAILED;
		} else {
			Document doc;
			try {
				HttpRequest req = new HttpRequest(new URL(VIDEO_FEED_URL));
				doc = req.AutoXMLNoWrite();
				NodeList items = doc.getElementsByTagName("item");
				// A fresh list per load, so a refresh replaces the rows instead of appending. A
				// failure midway keeps the rows shown.
				ArrayList<VideoData> page = new ArrayList<VideoData>();
				VideoData video;
				// Items are kept in feed order with no cap on how many.
				for (int i = 0; i < items.getLength(); i++) {
					video = new VideoData(items.item(i));
					page.add(video);
				}
				// Assigned only after every item parsed, so a parse failure never leaves a partial
				// list in fetched.
				fetched = page;
				
				RUNNABLE_STATE = RUNNABLE_SUCCESS;
			
			} catch (Throwable e) {
				RUNNABLE_STATE = RUNNABLE_FAILED;
				e.printStackTrace();
			}
		}
	}

	
	@Override
	protected void refresh() {
		// Same load as onCreate, differing only in the message text and the final flag.
		progressRunnable(new Runnable() { public void run() { getVideos(); }}, "Loading. Please wait...", true);
	}
	
	private class VideoListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoCell cell;
			// The cast holds because this adapter's getView only ever returns VideoCell instances,
			// so recycled views are always cells.
			if (convertView == null)
				cell = new VideoCell(parent.getContext());
			else 
				cell = (VideoCell) convertView;
			
			cell.display(position);
			return cell;
		}
	}

	
	
	class VideoCell extends RelativeLayout {
		URLImageView _image;
		TextView _title;
		TextView _type;
		
		public VideoCell(Context mContext) {
			super(mContext);
			_createUI(mContext);
		}
		
		private void _createUI(Context context) {
			DisplayMetrics metrics = new DisplayMetrics();
			// Density scales the thumbnail from 70x53 dp: at density 1.5 it is 105 by 79 pixels,
			// since 53 * 1.5 = 79.5 is truncated by the int cast.
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
			 _image = new URLImageView(context);
			 _image.setBackgroundColor(Color.BLACK);
			 LayoutParams params = new LayoutParams((int)(70 * metrics.density), (int)(53 * metrics.density));
			 // Margins here are raw pixels and are not scaled by density.
			 params.setMargins(5, 5, 5, 10);
	 		 _image.setLayoutParams(params);
	 		 // Ids 100 to 104 let the RelativeLayout rules chain the views: icon right of the
	 		 // image, label right of the icon, type right of the label, all top-aligned with the
	 		 // image, and the title right of the image below the type.
	 		 _image.setId(100);
	 		 _image.setPlaceHolder(R.drawable.thumb_placeholder);
			 addView(_image);
			 
			 ImageView icon = new ImageView(context);
			 params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			 params.addRule(RIGHT_OF, _image.getId());
			 params.addRule(ALIGN_TOP, 100);
			 params.setMargins(10, 0, 10, 0);
			 icon.setImageResource(R.drawable.videothumbicon);
			 icon.setLayoutParams(params);		
			 icon.setId(101);
			 addView(icon);
			 
			 TextView label = new TextView(context);
			 params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			 params.addRule(ALIGN_TOP, 100);
			 params.addRule(RIGHT_OF, 101);
			 label.setLayoutParams(params);
			 label.setId(102);
			 label.setText("Videos |");
			 label.setTextColor(getResources().getColor(R.color.cmtbluetext));
			 addView(label);
			 
			 _type = new TextView(context);
			 params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			 params.addRule(RIGHT_OF, 102);
			 params.addRule(ALIGN_TOP, 100);
			 params.setMargins(10, 0, 10, 0);
	 		 _type.setTextColor(Color.BLACK);
	 		 _type.setTypeface(Typeface.DEFAULT_BOLD);
	 		 _type.setLayoutParams(params);
	 		 _type.setId(103);
			 addView(_type);

			 _title = new TextView(context);
	 		 _title.setTextColor(Color.BLACK);
	 		 _title.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
	 		 _title.setTextSize(12.0f);
	 		 params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			 params.addRule(RIGHT_OF, _image.getId());
	 		 params.addRule(BELOW, 103);
			 params.setMargins(10, 10, 10, 0);
			 _title.setLayoutParams(params);
			 _title.setId(104);
			 addView(_title);
		}

		public void display(int index) {
			VideoData item = videos.get(index);
			// fromHtml followed by toString turns entities and tags in the feed title into plain
			// text.
			_title.setText(Html.fromHtml(item.requestInfo("title")).toString());
			_image.setURL(item.requestInfo("media:thumbnail"));
			_type.setText("CMT "+videoType);
		}
	}

}
