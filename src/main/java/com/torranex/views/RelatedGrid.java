/*
 * A frame that stays hidden until it gets a non-empty list of Related items, then shows them in an
 * inflated GridView under an optional title. setGrid attaches the adapter and click listener and
 * makes the GridView tall enough for every row. onMeasure recomputes that height from the screen
 * width, using its own column sizes, each time the view is measured. Both keep the result in
 * height, so layout params change only when the computed height changes. Tapping an Artist opens
 * its detail screen, and update refreshes the cells in place.
 */
package com.torranex.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torranex.datahandler.Artist;
import com.torranex.datahandler.Related;
import com.mirivan.CMTInsider.R;

import java.util.ArrayList;

public class RelatedGrid extends FrameLayout implements AdapterView.OnItemClickListener
{
	/**
	 * Shared with the adapter and the click handler; stays null until setGrid gets a non-empty
	 * list, which onMeasure and update check for.
	 */
	ArrayList<Related> relateditems;
	
	/**
	 * Last height given to the GridView, 0 until first computed; comparing against it keeps
	 * setLayoutParams, which requests a new layout, from running on every measure pass.
	 */
	int height = 0;
	
	public RelatedGrid(Context mContext)
	{
		super(mContext);
		
		// Hidden and taking no space until setGrid has items to show.
		setVisibility(FrameLayout.GONE);
		

		View v = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.relatedgrid, null);
		
		addView(v);
	}
	
	public RelatedGrid(Context mContext, AttributeSet attrs)
	{
		super(mContext, attrs);
		
		setVisibility(FrameLayout.GONE); 
		View v = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.relatedgrid, null);
		
		addView(v);
	}
	
	public void setGrid(String title, ArrayList<Related> arr)
	{
		// A null or empty list returns before anything changes, so the frame stays hidden on a
		// first call and any earlier list stays in place.
		if(arr == null || arr.size() == 0)
			return;
		
		setVisibility(FrameLayout.VISIBLE);
		
		relateditems = arr;
		
		if(title != null) {
			((TextView)findViewById(R.id.relatedtitle)).setText(title);
			((TextView)findViewById(R.id.relatedtitle)).setVisibility(VISIBLE);
		} else
			((TextView)findViewById(R.id.relatedtitle)).setVisibility(INVISIBLE);
		GridView grid = (GridView)findViewById(R.id.relatedgrid);
		grid.setAdapter(new RelatedGridAdapter());
		grid.setOnItemClickListener(this);
		
		// getContext is cast to Activity, so this view must be created with an Activity context.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int availableSpace = metrics.widthPixels;
		int requestedHorizontalSpacing = (int)(8 *metrics.density);
		int requestedColumnWidth = (int)(96 *metrics.density);
    	// Example at density 1.0 and width 320: columns = (320+8)/(96+8) = 3, so 7 items give
    	// ceil(7/3) = 3 rows and a height of 3*104 + 3*8 = 336 pixels.
    	int numColumns = (availableSpace+requestedHorizontalSpacing) / (requestedColumnWidth+requestedHorizontalSpacing);
    	
    	int rows =  (int) Math.ceil(((double)relateditems.size()) / numColumns);
    	
    	
    	int newheight = (int) (rows * (104 * metrics.density));
    	newheight += (int)(rows * (8 * metrics.density));
    	
    	if(newheight != height)
    	{
    		height = newheight;
    		grid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
    	}
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		
		// Uses the full screen width, not the width passed in widthMeasureSpec.
		int width = metrics.widthPixels;
	   	
	   	if(relateditems != null)
    	{
	   		GridView grid = (GridView)findViewById(R.id.relatedgrid);
	   		
	   		int availableSpace = width;
	   		int requestedHorizontalSpacing = (int)(4 *metrics.density);
	   		int requestedColumnWidth = (int)(72 *metrics.density);
	    	// Example at density 1.0 and width 320: columns = (320+4)/(72+4) = 4, so 7 items give
	    	// 2 rows and a height of 2*94 + 2*4 = 196 pixels.
	    	int numColumns = (availableSpace+requestedHorizontalSpacing) / (requestedColumnWidth+requestedHorizontalSpacing);
	    	
	    	int rows =  (int) Math.ceil(((double)relateditems.size()) / numColumns);
	    	
	    	int newheight = (int) (rows * (94 * metrics.density));
	    	newheight += (int)(rows * (4 * metrics.density));
	    	
	    	if(newheight != height)
	    	{
	    		height = newheight;
	    		
		    	// Reuses the params already on the grid and changes only their height.
		    	ViewGroup.LayoutParams lp = grid.getLayoutParams();
		    	lp.height = height;
	    		grid.setLayoutParams(lp);
	    	}
    	}
	   	
	   	// The height is changed before super.onMeasure, so this pass already measures with it.
	   	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
	private class RelatedGridAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return relateditems.size();
		}

		@Override
		public Object getItem(int position)
		{
			// getItem wraps the position with a modulo, while getView indexes relateditems
			// directly.
			return relateditems.get(position % relateditems.size());
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			GridThumb thumb = null;
			// A recycled TextView is not reused; any other convertView is cast to GridThumb.
			if (convertView != null && convertView.getClass() == TextView.class)
				convertView = null;

			if (convertView == null)
				thumb = new GridThumb(parent.getContext());
			else
				thumb = (GridThumb) convertView;
			
			thumb.display(relateditems.get(position), position);
			return thumb;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		Related item = relateditems.get( arg2 );
    	
    	// getClass is compared exactly, so only plain Artist items open details; subclasses and
    	// other Related types do nothing when tapped.
    	if(item.getClass() == Artist.class)
    	{
	    	Intent intent = new Intent();
	        // Targets the detail activity by package and class name, with the tapped Artist as the
	        // "artist" extra.
	        intent.setClassName("com.mirivan.CMTInsider", "com.mirivan.CMTInsider.ArtistDetailView");
	        intent.putExtra("artist", (Artist)item);
	        getContext().startActivity(intent);
    	}
	}

	/**
	 * Refreshes cells from relateditems in place; does nothing before setGrid has stored a list.
	 */
	public void update()
	{
		if(relateditems != null)
		{
			GridView grid = (GridView)findViewById(R.id.relatedgrid);
			BaseAdapter adapter = (BaseAdapter)grid.getAdapter();
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
