/*
 * Builds one list row in code: a fixed-size thumbnail on the left, a bold title vertically centred
 * to its right, and a dotted divider stretched along the bottom. The constructor lays out the
 * three children once. display is then called for each item the row shows, so a recycled row only
 * swaps its thumbnail URL, title and background.
 */
package com.torranex.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranex.datahandler.Related;
import com.mirivan.CMTInsider.R;
import com.mycompany.android.ui.URLImageView;

class ArtistCell extends RelativeLayout {
	
	URLImageView _image;
	TextView _text;
	
	public ArtistCell(Context context) {
		super(context);
		_createUI(context);
	}
	
	private void _createUI(Context m) {
		// The context is cast to Activity to read the display density, so this row can only be
		// built with an Activity context; any other Context throws ClassCastException here.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)m).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		_image = new URLImageView(m);
		_image.setPlaceHolder(R.drawable.thumb_placeholder);
		_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		// The size is 70 by 53 density-independent units turned into pixels, so at density 2.0 it
		// is 140 by 106 px. The margins below are raw pixels and are not scaled.
		LayoutParams imageParams = new LayoutParams((int)(70f*metrics.density),(int)(53f*metrics.density));
		imageParams.setMargins(4, 4, 4, 4);
		_image.setLayoutParams(imageParams);
		// The fixed id lets the title's RIGHT_OF rule below anchor to the thumbnail.
		_image.setId(100);
		addView(_image);
		
		
		_text = new TextView(m);
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.RIGHT_OF,100);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL,1);
		_text.setLayoutParams(textParams);
		_text.setTextColor(Color.rgb(61, 198, 208));
		_text.setTypeface(Typeface.DEFAULT_BOLD);
		addView(_text);
		
		ImageView divider = new ImageView(m);
		LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		divider.setImageResource(R.drawable.img_dotted_line_horz);
		divider.setScaleType(ImageView.ScaleType.FIT_XY);
		dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,1);
		divider.setLayoutParams(dividerParams);
		addView(divider);
		
	}
	
	public void display(Related item, int index) {
		this.setBackgroundColor(Color.rgb(241, 242, 242));
		if(item == null || item.getThumbImage() == null) {
			_image.setURL(null);
		} else {
			String useThis = "http://thumbs.example/uri/mgid:file:http:shared:%s?width=%d&height=%d&crop=true";
		    // The thumbnail's scheme is stripped and the rest goes into the template with the
		    // image view's pixel size from its layout params, known before the first layout.
		    String url = String.format(useThis, item.getThumbImage().replace("http://", ""), _image.getLayoutParams().width,_image.getLayoutParams().height);
		    _image.setURL(url);
		}
		_text.setText(item == null ? null : item.getTitle());
	}
	
}
