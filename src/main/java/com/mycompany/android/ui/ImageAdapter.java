package com.mycompany.android.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.mirivan.CMTInsider.R;
import com.mycompany.activities.PhotoInterface;

import java.util.ArrayList;

/**
 * One picture per photo for a CoverFlow. Items are squares half the screen's shorter side.
 */
public class ImageAdapter extends BaseAdapter {

	Context context;
	CoverFlow coverFlow;
	ArrayList<PhotoInterface> images;

	public ImageAdapter(Context context, CoverFlow coverFlow, ArrayList<PhotoInterface> images) {
		this.context = context;
		this.coverFlow = coverFlow;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		URLImageView image;
		if (convertView instanceof URLImageView) {
			image = (URLImageView) convertView;
		} else {
			image = new URLImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setPlaceHolder(R.drawable.placeholder_large);
		}
		// The cover flow's own size is not known yet when its first item is measured, so the
		// screen sets the size.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int size = Math.min(metrics.widthPixels, metrics.heightPixels) / 2;
		image.setLayoutParams(new Gallery.LayoutParams(size, size));
		image.setURL(images.get(position).getImageLarge());
		return image;
	}
}
