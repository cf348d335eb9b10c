/*
 * Wraps a GridView taken from an inflated layout. setImages installs an adapter over the given
 * list, plus a click handler that opens the photo detail screen with the whole list and the tapped
 * position. reload, setSelectedPosition and getSelectedItemPosition all act on that same grid.
 */
package com.torranex.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.mirivan.CMTInsider.ArtistPhotoDetail;
import com.mirivan.CMTInsider.R;
import com.mycompany.activities.PhotoInterface;
import com.mycompany.android.ui.PhotoAdapter;

import java.util.ArrayList;

public class PhotoGrid extends FrameLayout {

	public PhotoGrid(Context mContext, AttributeSet attrs) {
		super(mContext, attrs);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.photogrid, null);
		this.addView(v);
	}
	
	public PhotoGrid(Context mContext) {
		super(mContext);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.photogrid, null);
		this.addView(v);
	}
	
	/**
	 * media is final so the click handler can capture it. The adapter and the intent share that
	 * same list, so reload can refresh the grid after the list changes.
	 */
	public void setImages(final ArrayList<PhotoInterface> media)
	{
		GridView gv = (GridView) findViewById(R.id.gridview);
		gv.setAdapter(new PhotoAdapter(getContext(), 0, media));

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				Intent i = new Intent(PhotoGrid.this.getContext(), ArtistPhotoDetail.class);
				i.putParcelableArrayListExtra("LIST_OF_IMAGES", media);
				// arg2 is the tapped position in the adapter, passed as "Slot" so the detail
				// screen knows which image in the list to start on.
				i.putExtra("Slot", arg2);
				PhotoGrid.this.getContext().startActivity(i);

			}

		});
	}
	
	public void reload()
	{
		GridView gv = (GridView) findViewById(R.id.gridview);
		
		// Nothing happens before setImages has set an adapter; after that, the adapter is cast to
		// BaseAdapter to notify it of changes.
		if (gv.getAdapter() != null)
			((BaseAdapter)gv.getAdapter()).notifyDataSetChanged();
	}

	public void setSelectedPosition(int position)
	{
		GridView gv = (GridView) findViewById(R.id.gridview);
		gv.setSelection(position);
	}
	
	public int getSelectedItemPosition()
	{
		GridView gv = (GridView) findViewById(R.id.gridview);
		// Returns AdapterView.INVALID_POSITION (-1) when no item is selected.
		return gv.getSelectedItemPosition();
	}
}
