/*
 * Lists videos from a fixed XML feed, one thumbnail and title per row, and opens the VideoPlayer
 * activity for a tapped row. onCreate runs getVideos on a worker thread through progressRunnable.
 * getVideos parses every item element into a VideoData and assigns a new videos list. On success,
 * progressRunnableComplete builds the list on the UI thread. The adapter reads the videos field on
 * every call, so it serves whichever list getVideos assigned last.
 */
package com.mirivan.CMTInsider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranex.datahandler.Artist;
import com.torranex.datahandler.DataBaseHelper;
import com.torranex.datahandler.VideoData;
import com.mycompany.android.ui.URLImageView;
import com.mycompany.http.HttpRequest;

import java.net.URL;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ArtistVideos extends ControllerActivity
{
	public static final String VIDEO_FEED_URL = "http://partners.example/feeds/videos/full.xml" ;
	public static final int MAX_VIDEOS = 200 ;
	Artist artist ;
	ArrayList<VideoData> videos = new ArrayList<VideoData>() ;
	/**
	 * Only reached on success; failures show the base class's connection-error dialog instead.
	 */
	protected void progressRunnableComplete()//Set up the list when after updating
	{
		if (!isFinishing())
		setList() ;
	}
    public void setList()
    {
    	//Set up the list adapter
    	ListView listview = (ListView)findViewById(R.id.ListView01) ;
    	// The content frame may hold another layout, such as the one error() installs, so the list
    	// layout is inflated again before use.
    	if (listview==null)
    	{
    		setContent(R.layout.bloglist) ;
    		listview = (ListView)findViewById(R.id.ListView01) ;
    	}
	    listview.setAdapter(new VideoListAdapter()) ;
		listview.setSelector(R.drawable.blankbutton) ;
		listview.setDividerHeight(1) ;
  		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
  			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
  			{
  				Intent i = new Intent() ;
	  			i.setClassName("com.mirivan.CMTInsider", "com.mirivan.CMTInsider.VideoPlayer") ;
	  			// The item's media:content value goes to VideoPlayer under the "Package" key. The
	  			// position maps straight into videos because this adapter has no extra rows.
	  			i.putExtra("Package",videos.get(position).requestInfo("media:content")) ;
	  			startActivity(i) ;
  			}     
		}) ;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTitle("Videos") ;
		setContent(R.layout.bloglist) ;
		artist = getIntent().getParcelableExtra("artist") ;
		// Not cancelable: backing out of the progress dialog closes this activity.
		progressRunnable(new Runnable() {
          	public void run()
          	{
        		getVideos() ;
          	}
          }, "Loading. Please Wait...", false) ;
	}
	
	/**
	 * Runs on the worker thread and reports only through RUNNABLE_STATE. Being offline, or any
	 * error thrown while fetching or parsing, gives RUNNABLE_FAILED.
	 */
	protected void getVideos()
	{
		if(!DataBaseHelper.isOnline(this))
    	{
    		RUNNABLE_STATE = ControllerActivity.RUNNABLE_FAILED ;
    	}
    	else
    	{
			try
			{
				HttpRequest req = new HttpRequest(new URL(VIDEO_FEED_URL)) ;
				Document d = req.AutoXMLNoWrite() ;
				NodeList items = d.getElementsByTagName("item") ;
				// Items go into a fresh list. The adapter that reads it is only created in
				// setList, after the work has succeeded.
				videos = new ArrayList<VideoData>() ;
				for (int i=0;i<items.getLength();i++)
				{
					VideoData video = new VideoData(items.item(i)) ;
					videos.add(video) ;
				}
				RUNNABLE_STATE = ControllerActivity.RUNNABLE_SUCCESS ;
			}
			catch(Throwable t)
			{
				RUNNABLE_STATE = ControllerActivity.RUNNABLE_FAILED ;
				t.printStackTrace() ;
			}
    	}
	}

	class VideoCell extends RelativeLayout
	{
		URLImageView _image ;
		TextView _title ;
		public VideoCell(Context mContext) {
			super(mContext);
			_createUI(mContext) ;
		}
		private void _createUI(Context m) 
		{
			// The thumbnail is 70x53 density-independent pixels converted to pixels. For example,
			// at density 1.5 it becomes 105x79, because the int cast truncates 79.5.
			DisplayMetrics metrics = new DisplayMetrics() ;
			getWindowManager().getDefaultDisplay().getMetrics(metrics) ;
			_image = new URLImageView(m) ;
			LayoutParams params = new LayoutParams(
    				(int) (70*metrics.density), 
    				(int) (53*metrics.density)) ;
    params.setMargins(5, 5, 5, 10) ;
    _image.setLayoutParams(params) ;
    _image.setId(100) ;
    _image.setPlaceHolder(R.drawable.thumb_placeholder) ;
    addView(_image) ;
    
    
			_title = new TextView(m) ;
			_title.setTextColor(Color.WHITE);
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) ;
			params.addRule(RelativeLayout.RIGHT_OF, _image.getId()) ;
			// The title sits right of the thumbnail (id 100) and is centred vertically in the row.
			params.addRule(RelativeLayout.CENTER_VERTICAL,1) ;
			params.setMargins(0, 10, 0, 10) ;
			_title.setLayoutParams(params) ;
			_title.setId(102) ;
			addView(_title) ;
		}
		public void display(int index)
		{
			// Rows alternate backgrounds: even positions grey, odd positions black. Each call sets
			// the background, so recycled cells are never left with the wrong colour.
			if (index%2==0)
				setBackgroundResource(R.drawable.altrowgrey) ;
			else
				setBackgroundResource(R.drawable.altrowblack) ;
			VideoData item  = videos.get(index) ;
			// The feed title is parsed as HTML and turned into plain text, so tags and entities
			// don't show literally.
			_title.setText(Html.fromHtml(item.requestInfo("title")).toString()) ;
			_image.setURL(item.requestInfo("media:thumbnail")) ;
		}
	}

	private class VideoListAdapter extends BaseAdapter
    {
		public int getCount() {
			return videos.size() ;
		}

		public Object getItem(int position) {
			return videos.get(position) ; 
		}

		public long getItemId(int position) {
			return position ;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{ 
			// A recycled TextView cannot be cast to VideoCell, so it is discarded and a new cell
			// is built.
			if (convertView!=null&&convertView.getClass()==TextView.class)
			convertView = null ;
			VideoCell cell = null ;
			if (convertView==null)	
				cell = new VideoCell(parent.getContext()) ;
			else
				cell = (VideoCell) convertView ;
			cell.display(position) ;
			return cell;
		}
    }
}
