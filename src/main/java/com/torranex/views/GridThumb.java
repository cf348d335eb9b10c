/*
 * One tile of a related grid: a cropped thumbnail over a colored title strip, plus a favorite star
 * in the bottom-right corner that starts hidden. display can be called again on the same tile. It
 * stops any image request still pending for the old item, sets a new thumbnail URL sized to the
 * tile's current width, and colors the strip by the item's position.
 */
package com.torranex.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranex.datahandler.GlobalFunctions;
import com.torranex.datahandler.Related;
import com.mirivan.CMTInsider.R;
import com.mycompany.android.ui.URLBitmapDrawable;
import com.mycompany.android.ui.URLImageView;

class GridThumb extends RelativeLayout {
	
	URLImageView _image;
	TextView _text;
	ImageView _isFav;

	Related _item;

	int _color = Color.rgb(80, 80, 80);
	
	/**
	 * The strip color cycles through these eight hex values by position. For example, position 10
	 * gives index 10 % 8 = 2, which is "eb6824".
	 */
	String [] colors = {"1bb9c4", "4b3925", "eb6824", "d0b77e", "eb6824", "d0b77e", "1bb9c4", "4b3925"};

	public GridThumb(Context mContext) {
		super(mContext);
		_createUI(mContext);
	}

	private void _createUI(Context m) {

		// The context is cast to Activity to read the display density, so the tile must be created
		// with an Activity.
		DisplayMetrics metrics = new DisplayMetrics();

		((Activity) m).getWindowManager().getDefaultDisplay().getMetrics(
				metrics);

		_image = new URLImageView(m);
		_image.setPlaceHolder(R.drawable.thumb_placeholder);
		_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		// The image is 62 density-independent units tall, and the text strip of 32 units sits
		// below it through the BELOW rule on id 100.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, (int)(62 * metrics.density));

		_image.setLayoutParams(params);
		_image.setId(100);

		this.addView(_image);

		_text = new TextView(m);

		params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				(int)(32 * metrics.density));
		params.addRule(RelativeLayout.BELOW, 100);

		_text.setLayoutParams(params);
		_text.setTextColor(Color.WHITE);
		// The size passed is 8 times the density; for example, 12 at density 1.5.
		_text.setTextSize(8 * metrics.density);
		_text.setPadding(3, 0, 3, 0);
		_text.setTypeface(Typeface.DEFAULT_BOLD);
		this.addView(_text);
		
		_isFav = new URLImageView(m);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);

		_isFav.setLayoutParams(params);
		_isFav.setBackgroundResource(R.drawable.smfavstarbg);
		_isFav.setImageResource(R.drawable.smfavstarstar);
		_isFav.setId(103);

		_isFav.setVisibility(View.GONE);

		this.addView(_isFav);
	}

	public void display(Related item, int position) {
		_item = item;
		
		// Both the current drawable's request (when it is a URLBitmapDrawable) and the view's own
		// request are stopped before a new URL is set.
		if (_image.getDrawable() != null
				&& _image.getDrawable().getClass() == URLBitmapDrawable.class)
			((URLBitmapDrawable)_image.getDrawable()).stopRequest();
		
		_image.stopRequest();
		
		if (_item.getThumbImage() != null) {
			// The width comes from getWidth, which is 0 until the tile has been laid out.
			String useThis = "http://media.example/uri/mgid:file:http:shared:" + "%s?width=%d";
			String url = String.format(useThis, _item.getThumbImage()
					.replace("http://", ""), _image.getWidth());
			
			_image.setURL(url);
		}
		else
		{
			_image.setURL(null);
		}

		_text.setText(item.getTitle());
		// The star is hidden on every display call, so a reused tile never keeps a star from an
		// earlier item.
		_isFav.setVisibility(View.GONE);

		_text.setBackgroundColor(GlobalFunctions.getColorFromHexString(colors[position % colors.length]));
	}
}
