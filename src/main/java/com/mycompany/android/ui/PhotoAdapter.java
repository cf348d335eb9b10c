package com.mycompany.android.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.mirivan.CMTInsider.R;
import com.mycompany.activities.PhotoInterface;

import java.util.ArrayList;

/**
 * One thumbnail per photo for a GridView. The cells are built in code, so the layout resource
 * given to the constructor is not used.
 */
public class PhotoAdapter extends ArrayAdapter<PhotoInterface> {

	public PhotoAdapter(Context context, int resource, ArrayList<PhotoInterface> photos) {
		super(context, resource, photos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		URLImageView image;
		if (convertView instanceof URLImageView) {
			image = (URLImageView) convertView;
		} else {
			image = new URLImageView(getContext());
			// Cells fill their column and are 90dp high.
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					(int) (90 * getContext().getResources().getDisplayMetrics().density)));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setPlaceHolder(R.drawable.thumb_placeholder);
		}
		image.setURL(getItem(position).getImageThumb());
		return image;
	}
}
