/*
 * Shows a paginated list of photo flipbooks read from an XML feed, with a trailing "Load More
 * Photos..." row while the feed may hold more. A load runs getFlipbooks through progressRunnable
 * from ControllerActivity. getFlipbooks leaves its result in fetched and fetchedMore, and
 * progressRunnableComplete copies them into flipbooks and moreFlipbooksAvailable before setList
 * shows the list. FlipbookListAdapter and FlipbookCell read flipbooks and moreFlipbooksAvailable
 * directly, so the extra row and the position checks change together whenever those two fields
 * change. The start field carries the feed offset from one page load to the next.
 */
package com.mirivan.CMTInsider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranex.datahandler.DataBaseHelper;
import com.torranex.datahandler.Flipbook;
import com.mycompany.android.ui.URLImageView;
import com.mycompany.http.HttpRequest;

import java.net.URL;
import java.util.ArrayList;

import org.w3c.dom.NodeList;

public class PhotosListView extends ControllerActivity {

	public static final String FLIPBOOK_FEED_URL = "http://feeds.example/service1/dispatch.htm?feed=flipbook_list_paginated&orgID=10&start=%d&size=%d";
	public static final int MAX_FLIPBOOKS = 200;
	
	ArrayList<Flipbook> flipbooks = new ArrayList<Flipbook>();
	/**
	 * Feed offset of the next page to request; getFlipbooks resets it on refresh and advances it
	 * by one per received item.
	 */
	int start = 0;
	/**
	 * Page size sent to the feed, also the threshold for deciding whether another page may exist.
	 */
	private int kNumFlipbooks = 10;
	 /**
	  * While true, the adapter adds one extra row at position flipbooks.size() and a click on it
	  * loads the next page.
	  */
	 private boolean moreFlipbooksAvailable = true;
	// the worker's list and flag, taken over by the shown list on the UI thread
	private ArrayList<Flipbook> fetched;
	private boolean fetchedMore;
	
	@Override
	protected void progressRunnableComplete() {

		// Skips the update once the activity is closing, so no views are touched after it goes
		// away.
		if(!isFinishing()) {
			flipbooks = fetched;
			moreFlipbooksAvailable = fetchedMore;
	     	if(flipbooks.size() > 0){
				setList();
			} else {
		    	error("No photos available for this artist");
			}
		}
	}
	
	
	
	/**
	 * Inflates the list layout if the ListView is missing, then either refreshes the existing
	 * adapter or installs a new one.
	 */
	public void setList(){

		ListView listview = (ListView) findViewById(R.id.ListView01);
		
		if(listview == null){
			setContent(R.layout.bloglist);
			listview = (ListView) findViewById(R.id.ListView01);
		
		}
		
		// Only a list grown past one page with an adapter already in place is just notified. For
		// example, a first page of 10 gives 10 > 10 false, so a new adapter is set; a second page
		// brings the list to 20 and only triggers notifyDataSetChanged.
		if(flipbooks.size() > kNumFlipbooks && listview.getAdapter() != null){

			((BaseAdapter)listview.getAdapter()).notifyDataSetChanged();
			
			
		} else {
			listview.setCacheColorHint(Color.TRANSPARENT);		// for when scrolling, don't want black cache color
			listview.setAdapter(new FlipbookListAdapter());
			listview.setSelector(R.drawable.listbackground);
			listview.setDividerHeight(1);
			listview.setDivider(getResources().getDrawable(R.drawable.img_dotted_line_horz));
			listview.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> ad, View v, final int position, long id) {
					if(moreFlipbooksAvailable){
						// the extra last row loads the next page
						if(position == flipbooks.size()){
							progressRunnable(new Runnable() { public void run() { getFlipbooks(false); }}, "Loading. Please Wait...", true);
						} else {

							// Regular rows open the detail activity with the chosen Flipbook as
							// the "flipbook" extra.
							Flipbook c = (Flipbook)ad.getItemAtPosition(position);
							Intent i = new Intent();
							i.setClassName("com.mirivan.CMTInsider", "com.mirivan.CMTInsider.ArtistPhotosDetailView");
							i.putExtra("flipbook",c);

							startActivity(i);
						}
					} else {
						Flipbook c = (Flipbook)ad.getItemAtPosition(position);
						Intent i = new Intent();
						i.setClassName("com.mirivan.CMTInsider", "com.mirivan.CMTInsider.ArtistPhotosDetailView");
						i.putExtra("flipbook",c);

						startActivity(i);
					}
				}
			});
		}
	}
	
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base-class flags are set before the first load starts; that load uses refresh=true
		// so it begins at offset 0.
		super.onCreate(savedInstanceState);
		
		FLURRY_EVENT = "Photos Tab";
		setTitle("Photos");
		SEARCHABLE = true;
		type = PHOTOS_ACTIVITY;
		setContent(R.layout.bloglist);
		REFRESHABLE = true;
		progressRunnable(new Runnable() { public void run() { getFlipbooks(true); }}, "Loading. Please Wait...", true);
	
	}	
	
	/**
	 * Runs as the progressRunnable task and reports its outcome only through RUNNABLE_STATE,
	 * fetched and fetchedMore.
	 */
	protected void getFlipbooks(boolean refresh){
		if (!DataBaseHelper.isOnline(this)) {

			RUNNABLE_STATE = RUNNABLE_FAILED;
		} else {
			try {
					// The page is built apart from the shown list, which a failed load leaves as
					// it was; a refresh starts a new list.
					ArrayList<Flipbook> page = new ArrayList<Flipbook>(flipbooks);
					if(refresh){
						start = 0;
						page = new ArrayList<Flipbook>();
					}
					
						
						// start is the offset of the next page and kNumFlipbooks its size, e.g.
						// start=10&size=10 for the second page.
						String url = String.format(FLIPBOOK_FEED_URL, start, kNumFlipbooks);
						HttpRequest req = new HttpRequest(new URL(url));
						NodeList items = req.AutoXMLNoWrite().getElementsByTagName("item");
						
						// a full page means there may be more to load
						if(items.getLength() >= kNumFlipbooks)
							fetchedMore = true;
						else 
							fetchedMore = false;
						
							// start advances for every item the feed sent, so the next page follows
							// this one; only items that pass the title check are listed.
							for(int i = 0; i< items.getLength(); i++){
							// Every feed item is counted in start, even one whose title check
							// fails, so the offset tracks the feed rather than the list.
							Flipbook flipbook = new Flipbook( items.item(i), "flipbooks" );
							start ++;
							if( flipbook.checkInfo("title")){
								page.add(flipbook);
						}
					}
					// The shown list is replaced only later, in progressRunnableComplete.
					fetched = page;
			
					
					RUNNABLE_STATE = RUNNABLE_SUCCESS;


			}catch (Throwable e) {
				RUNNABLE_STATE = RUNNABLE_FAILED;
				e.printStackTrace();
			}
		}
	}
	
	public void onResume(){

		super.onResume();
		// Rebuilds the list through setList when items are loaded but the ListView is no longer
		// present, such as after onLowMemory cleared the views.
		if(flipbooks != null)
			if(flipbooks.size() > 0){
				ListView listview = (ListView) findViewById(R.id.ListView01);
				if(listview == null)
					setList();
			}
	}
	public void onLowMemory(){
		Log.v("ArtistPictures", "onLowMemory");
		super.onLowMemory();
		// Memory is released only while the activity is paused, by detaching the adapter and
		// clearing the views.
		if(STATE == STATE_PAUSED){
			ListView listview = (ListView) findViewById(R.id.ListView01);
			if(listview != null){
				listview.setAdapter(null);
				RemoveAllViews();
			}
		}
	}
	
	protected void refresh(){
		progressRunnable(new Runnable() { public void run() { getFlipbooks(true); }}, "Loading. Please wait...", true);
	}

	@Override
	protected boolean shouldDisplayError() {
		// An empty list is the only case where an error is to be shown.
		return flipbooks.size() <= 0;
	}
	
	/**
	 * Adds one trailing "load more" row while moreFlipbooksAvailable is true, so position
	 * flipbooks.size() is never a Flipbook and getItem returns null for it.
	 */
	private class FlipbookListAdapter extends BaseAdapter {
		 
        @Override
        public int getCount() {
                // For example, 10 items with more available give 11 rows, the last being the
                // load-more row.
                return moreFlipbooksAvailable?flipbooks.size() + 1:flipbooks.size();
        }
 
        @Override
        public Object getItem(int position) {
                // The load-more position gives null, so callers must not cast it and use it as a
                // Flipbook.
                return moreFlipbooksAvailable?((position == flipbooks.size())?null:flipbooks.get(position)):flipbooks.get(position);
        }
 
        @Override
        public long getItemId(int position) {
                return position;
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
     		FlipbookCell cell;
     		
     		
     		// Every row view comes from this method, so a recycled convertView is always a
     		// FlipbookCell and can be reused for either row kind.
     		if (convertView == null) {
                cell = new FlipbookCell(parent.getContext());

    		} else {
    			cell = (FlipbookCell) convertView;
    		}
    		
    		cell.display(position);
    		
            return cell;
        }

	}
	
	/**
	 * Row view that holds both layouts, a thumbnail with a title and a load-more label, and shows
	 * one of them depending on the index passed to display.
	 */
	class FlipbookCell extends RelativeLayout {

		TextView _title;
		TextView _loadmore;
		URLImageView _image;

		public FlipbookCell(Context mContext) {
			super(mContext);
			_createUI(mContext);
		}

		private void _createUI(Context m) {
			
			_loadmore = new TextView(m);
			_loadmore.setText("Load More Photos...");
			_loadmore.setTypeface(Typeface.DEFAULT_BOLD);
			_loadmore.setGravity(Gravity.CENTER);
			_loadmore.setTextColor(getResources().getColor(R.color.cmtbluetext));
			LayoutParams params2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			_loadmore.setPadding(0, 20, 0, 20);
			_loadmore.setLayoutParams(params2);
			_loadmore.setVisibility(View.GONE);
			addView(_loadmore);
			

			DisplayMetrics metrics = new DisplayMetrics();
 			getWindowManager().getDefaultDisplay().getMetrics(metrics);
 			
			// set up image
			_image = new URLImageView(m);
			

			// Thumbnail size is 70x53 dp converted to pixels, e.g. density 1.5 gives 105x79 after
			// truncation; the margins stay in raw pixels.
			LayoutParams params = new LayoutParams((int) (70 * metrics.density), (int) (53 * metrics.density));
			params.setMargins(5, 5, 5, 10);
			_image.setLayoutParams(params);
			
	
			// The title's RIGHT_OF rule refers to this id, so the two ids must stay in step.
			_image.setId(100);
			_image.setBackgroundColor(Color.TRANSPARENT);	
			_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			_image.setPlaceHolder(R.drawable.thumb_placeholder);
			addView(_image);

			_title = new TextView(m);
			
			_title.setTypeface(Typeface.DEFAULT_BOLD);
			_title.setTextColor(getResources().getColor(R.color.cmtbluetext));
			LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.RIGHT_OF, _image.getId());
			params1.setMargins(0, 10, 0, 10);
			_title.setLayoutParams(params1);
			_title.setId(102);
			addView(_title);
		}

		public void display(int index) {
			// The index equal to the list size is the load-more row, matching the extra position
			// the adapter adds.
			if(index == flipbooks.size()){
				_image.setVisibility(View.GONE);
				_title.setVisibility(View.GONE);

				_loadmore.setVisibility(View.VISIBLE);
			} else {
				_loadmore.setVisibility(View.GONE);
				_image.setVisibility(View.VISIBLE);
				_title.setVisibility(View.VISIBLE);
				
				Flipbook item = flipbooks.get(index);
				
	 			DisplayMetrics metrics = new DisplayMetrics();
	 			getWindowManager().getDefaultDisplay().getMetrics(metrics);
	 			String useThis = "http://images.example/uri/mgid:file:http:shared:%s?width=%d";
	 			
				String url = String.format(useThis, item
						.requestInfo("image").replace("http://", ""), (int) (70 * metrics.density));
				Log.v("URL", url);
				_image.setURL(url);
	
				// Html.fromHtml decodes any markup or entities in the title, and toString keeps
				// only the plain text.
				_title.setText(Html.fromHtml(item.requestInfo("title"))
						.toString());
			}

		}
	}
	
	


}
