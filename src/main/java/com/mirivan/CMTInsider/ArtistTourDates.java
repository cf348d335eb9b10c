/*
 * Shows an artist's upcoming concert dates in a list. onCreate first shows an empty list, which
 * holds only the trailing logo row. It then runs getTours on a background thread through the base
 * class's progressRunnable. getTours queries the event search feed by artist name and collects the
 * events into fetched. On success the base class posts progressRunnableComplete to the UI thread,
 * which moves fetched into tourdates and rebuilds the list. The adapter always reports one row
 * more than there are dates, and TourDateCell draws that last row as a tappable logo that opens
 * the event site.
 */
package com.mirivan.CMTInsider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranex.datahandler.Artist;
import com.torranex.datahandler.DataBaseHelper;
import com.torranex.datahandler.TourDate;
import com.torranex.views.BannerAd;
import com.mycompany.http.HttpRequest;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ArtistTourDates extends ControllerActivity
{
	/**
	 * getTours fills the %s with the URL-encoded artist name, so a name with spaces or ampersands
	 * stays a single query value.
	 */
	public static final String TOUR_FEED_URL = "http://api.eventful.com/rest/events/search?app_key=YOUR_EVENTFUL_APP_KEY&q=performer:%s" ;
	Artist artist ;
	/**
	 * These are the rows the adapter shows. The list is only added to in progressRunnableComplete,
	 * which runs on the UI thread, so the list never changes under the adapter from the worker.
	 */
	ArrayList<TourDate> tourdates = new ArrayList<TourDate>() ;
	ArrayList<TourDate> fetched = new ArrayList<TourDate>() ; // the worker's dates, moved to the shown list on the UI thread
	/**
	 * Runs on the UI thread, and only after getTours set RUNNABLE_SUCCESS. When no events with a
	 * venue came back, the list is not rebuilt, so the logo-only list from onCreate stays.
	 */
	protected void progressRunnableComplete()
	{
		if (!isFinishing())
		{
			tourdates.addAll(fetched) ;
			if (tourdates.size()>0)
			setList() ;
		}
	}
    public void setList()
    {
    	ListView listview = (ListView)findViewById(R.id.ListView01) ;
		if (listview.getAdapter()!=null)
		{
			((BaseAdapter)listview.getAdapter()).notifyDataSetChanged() ;
		}
	    // A fresh adapter is set on every call. It reads tourdates directly, so the new row count
	    // (dates plus one) takes effect at once.
	    listview.setAdapter(new TourDateListAdapter()) ;
		listview.setSelector(R.drawable.blankbutton) ;
		listview.setDividerHeight(1) ;
		listview.setDivider(getResources().getDrawable(R.drawable.img_dotted_line_horz)) ;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Tour Dates") ;
		setContent(R.layout.tourlist) ;
		FLURRY_EVENT = "Artist Tour Dates" ;
		// The artist is a Parcelable passed under "artist". getTours reads its name, so if the
		// extra is missing the fetch throws and ends as a failure.
		artist = getIntent().getParcelableExtra("artist") ;
		// Set up before loading so the logo row shows even if no dates arrive.
		setList() ;
		BannerAd bd = (BannerAd) findViewById(R.id.banner) ;
		bd.addSection("tour") ;
		// Not cancelable: backing out of the progress dialog closes this activity instead of
		// leaving the load running in the background.
		progressRunnable(new Runnable() {
          	public void run()
          	{
        		getTours() ;
          	}
          }, "Loading. Please Wait...", false) ;
	}
	
	/**
	 * Runs on the worker thread. It only fills fetched and sets RUNNABLE_STATE, and
	 * progressRunnable reads that state to choose between progressRunnableComplete and the
	 * connection-error dialog. Views and tourdates are left for the UI thread.
	 */
	protected void getTours()
	{
		if(!DataBaseHelper.isOnline(this))
    	{
    		RUNNABLE_STATE = ControllerActivity.RUNNABLE_FAILED ;
    	}
    	else
    	{
			try
			{
				String url = String.format(TOUR_FEED_URL, URLEncoder.encode(artist.requestInfo("name"))) ;
				HttpRequest req = new HttpRequest(new URL(url)) ;
				Document d = req.AutoXMLNoWrite() ;
				NodeList items = d.getElementsByTagName("event") ;
				for (int i=0;i<items.getLength();i++)
				{
					TourDate tour = new TourDate(items.item(i)) ;
					// Events without a venue name are dropped, so every date row has a venue line.
					if (tour.checkInfo("venue_name"))
					fetched.add(tour) ;
				}
				RUNNABLE_STATE = ControllerActivity.RUNNABLE_SUCCESS ;
			}
			catch(Throwable t)
			{
				// Any failure, such as a bad response or a missing artist, is reported as a
				// connection error. Events already put into fetched are never moved to the shown
				// list, because only the success path does that.
				RUNNABLE_STATE = ControllerActivity.RUNNABLE_FAILED ;
				t.printStackTrace() ;
			}
    	}
	}
	/**
	 * One list row. It builds its views once, and display(index) switches the row between a date
	 * row and the logo row. Because cells are recycled, each branch resets the visibility of every
	 * view.
	 */
	class TourDateCell extends RelativeLayout implements View.OnClickListener
	{
		TextView _date ;
		TextView _location ;
		TextView _venue ;
		ImageView _eventful ;
		public TourDateCell(Context mContext) {
			super(mContext);
			_createUI(mContext) ;
		}
		private void _createUI(Context m) 
		{
			_date = new TextView(m) ;
			_date.setTextColor(Color.BLACK) ;
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) ;
			params.setMargins(15, 5, 30, 0) ;
			_date.setLayoutParams(params) ;
			_date.setTypeface(null, Typeface.ITALIC) ;
			// Fixed ids let the RelativeLayout rules refer to siblings: the location sits right of
			// the date (101), and the venue lines up under the location (102).
			_date.setId(101) ;
			addView(_date) ;
			
			_location = new TextView(m) ;
			_location.setTextColor(ArtistTourDates.this.getResources().getColor(R.color.cmtbluetext)) ;
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) ;
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1) ;
			params.addRule(RelativeLayout.RIGHT_OF,101) ;
			params.setMargins(0, 5, 0, 0) ;
			_location.setLayoutParams(params) ;
			_location.setTypeface(Typeface.DEFAULT_BOLD) ;
			_location.setId(102) ;
			addView(_location) ;

			_venue = new TextView(m) ;
			_venue.setTextColor(ArtistTourDates.this.getResources().getColor(R.color.cmtbluetext)) ;
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) ;
			params.addRule(RelativeLayout.ALIGN_LEFT,102) ;
			params.addRule(RelativeLayout.ALIGN_RIGHT,102) ;
			params.addRule(RelativeLayout.BELOW,102) ;
			_venue.setLayoutParams(params) ;
			_venue.setId(105) ;
			addView(_venue) ;
		
		_eventful = new ImageView(m) ;
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) ;
		params.addRule(RelativeLayout.CENTER_IN_PARENT,1) ;
		_eventful.setLayoutParams(params) ;
		_eventful.setImageResource(R.drawable.btn_eventful) ;
		// Only the logo has a click listener, so date rows respond to no taps.
		_eventful.setOnClickListener(this) ;
		addView(_eventful) ;
		}
		public void display(int index)
		{
			// The position one past the last date is the logo row. For example, with 3 dates,
			// positions 0 to 2 show dates and position 3 shows the logo.
			if (index==tourdates.size())
			{
				_eventful.setVisibility(View.VISIBLE) ;
				setBackgroundColor(Color.TRANSPARENT) ;
				_date.setVisibility(View.GONE) ;
				_location.setVisibility(View.GONE) ;
				_venue.setVisibility(View.GONE) ;
			}
			else
			{
				_eventful.setVisibility(View.GONE) ;
				_date.setVisibility(View.VISIBLE) ;
				_location.setVisibility(View.VISIBLE) ;
				_venue.setVisibility(View.VISIBLE) ;
			// The grey background is set only on date rows; the logo row clears it.
			setBackgroundColor(Color.rgb(241, 242, 242)) ;
			TourDate item  = tourdates.get(index) ;
			// Keeps only the text before the first space of start_time, which is the date part of
			// a date-and-time value.
			_date.setText(item.requestInfo("start_time").split(" ")[0]) ;
			// Shows the city alone, or "city, region" when region_abbr is present.
			_location.setText(item.requestInfo("city_name")+(item.checkInfo("region_abbr")?", "+item.requestInfo("region_abbr"):"")) ;
			_venue.setText(item.requestInfo("venue_name")) ;
			}
		}
		public void onClick(View v)
		{
			Intent i = new Intent(Intent.ACTION_VIEW) ;
			i.setData(Uri.parse("http://eventful.com")) ;
			startActivity(i) ;
		}
	} 
 	private class TourDateListAdapter extends BaseAdapter
    {
		public int getCount() {
			// The extra row is the logo, so the count is 1 even when there are no dates.
			return tourdates.size()+1 ;
		}
		public Object getItem(int position) {
			// The logo row has no TourDate behind it, so it returns null.
			return position==tourdates.size()?null:tourdates.get(position) ; 
		}
		public long getItemId(int position) {
			return position ;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			TourDateCell cell = null ;
			// Every row is a TourDateCell, so any recycled view can be cast back and redrawn.
			if (convertView==null)	
				cell = new TourDateCell(parent.getContext()) ;
			else
				cell = (TourDateCell) convertView ;
			cell.display(position) ;
			return cell;
		}
    }
}
