/*
 * Hosts a grid of related items, inflated from a layout resource. setGrid must run first: it
 * stores the list and installs an adapter whose cells are GridThumb views. A tap on an artist
 * entry opens a detail screen. reload asks that adapter to redraw after the list changes in place.
 */
package com.torranex.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.torranex.datahandler.Artist;
import com.torranex.datahandler.Related;
import com.mirivan.CMTInsider.R;

import java.util.ArrayList;

public class ArtistGrid extends FrameLayout implements AdapterView.OnItemClickListener {

	ArrayList<Related> relateditems;
	int height = 0;
	int MULTI = 1;
	
	public ArtistGrid(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.artistgrid, null);
		addView(v);
	}
	public ArtistGrid(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.artistgrid, null);
		addView(v);
	}
	
	public void setGrid(String title, ArrayList<Related> arr) {
		// A null list becomes an empty one, so the adapter's size calls never see null.
		relateditems = (arr == null) ? new ArrayList<Related>() : arr;
		GridView grid = (GridView) findViewById(R.id.relatedgrid);
		grid.setAdapter(new RelatedGridAdapter());
		grid.setOnItemClickListener(this);
		grid.setBackgroundColor(android.graphics.Color.WHITE);
	}
	
	private class RelatedGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// MULTI repeats the list that many times. With an empty list the count is 0, so the
			// modulo in getItem and getView is never reached with a zero divisor.
			return relateditems.size() * MULTI;
		}

		@Override
		public Object getItem(int position) {
			// The modulo maps a repeated position back into the list: with 5 items and MULTI 2,
			// position 7 shows item 2.
			return relateditems.get(position%relateditems.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridThumb thumb;
			if (convertView == null) {
				thumb = new GridThumb(parent.getContext());
			} else {
				thumb = (GridThumb) convertView;
			}
			
			thumb.display(relateditems.get(position%relateditems.size()),position);

			return thumb;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Related item = relateditems.get(position);
		// Only entries whose runtime class is exactly Artist, not a subclass, open the detail
		// activity, which is named by explicit package and class.
		if(item.getClass() == Artist.class) {
			Intent i = new Intent();
			i.setClassName("com.mirivan.CMTInsider","com.mirivan.CMTInsider.ArtistDetailView");
			i.putExtra("artist", (Artist) item);
			getContext().startActivity(i);
		}

	}
	
	public void reload() {
		GridView grid = (GridView) findViewById(R.id.relatedgrid);
		// Any failure, such as a null adapter before setGrid has run, is swallowed, so an early
		// call has no effect.
		try{((BaseAdapter)grid.getAdapter() ).notifyDataSetChanged();} catch(Throwable t) {}
	}

}
