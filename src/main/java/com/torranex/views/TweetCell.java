/*
 * A row that shows one tweet: avatar on the left, date at top right, author between them, and up
 * to four lines of text below the author. _createUI builds the views in code once per cell, and
 * display fills them from a Tweet, so a reused cell can be refilled by calling display again. The
 * views are placed by RelativeLayout rules that refer to one another through the fixed ids 100 to
 * 103.
 */
package com.torranex.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranex.datahandler.Tweet;
import com.mirivan.CMTInsider.R;
import com.mycompany.android.ui.URLImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TweetCell extends RelativeLayout
{	
	TextView _author, _content, _date;
	URLImageView _image;
	
	public TweetCell(Context mContext)
	{
		super(mContext);
		_createUI(mContext);
	}
		
	private void _createUI(Context m)
	{
		setPadding(5,0,5,0);

		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		
		setPadding(0, 0, 0, 10);
		
		_image = new URLImageView(m);
		// The avatar is 65 dp square, scaled by density, while its margins of 10 are raw pixels.
		RelativeLayout.LayoutParams iLayoutParams = new RelativeLayout.LayoutParams((int)(65*metrics.density), (int)(65*metrics.density));
		iLayoutParams.setMargins(10, 10, 10, 10);
		_image.setPadding(1,1,1,1);
		_image.setLayoutParams(iLayoutParams);
		_image.setPlaceHolder(R.drawable.cmt_news_temp);
		_image.setId(100);
		addView(_image);
		
		_date = new TextView(m);
		RelativeLayout.LayoutParams dLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// ALIGN_PARENT_RIGHT with 1 turns the rule on; the date lines up with the avatar's top
		// through id 100.
		dLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		dLayoutParams.addRule(RelativeLayout.ALIGN_TOP, 100);
		_date.setTextColor(Color.WHITE);
		_date.setLayoutParams(dLayoutParams);
		_date.setId(101);
		addView(_date);
		
		_author = new TextView(m);
		_author.setTypeface(Typeface.DEFAULT_BOLD);
		_author.setTextColor(Color.rgb(51, 51, 51));
		_author.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams aLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		aLayoutParams.addRule(RelativeLayout.RIGHT_OF, 100);
		// RIGHT_OF the avatar and LEFT_OF the date, on one line, so a long screen name is cut off
		// between them.
		aLayoutParams.addRule(RelativeLayout.LEFT_OF, 101);
		aLayoutParams.addRule(RelativeLayout.ALIGN_TOP, 100);
		_author.setLayoutParams(aLayoutParams);
		_author.setId(102);
		_author.setMaxLines(1);
		addView(_author);
		
		_content = new TextView(m);
		RelativeLayout.LayoutParams cLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cLayoutParams.addRule(RelativeLayout.RIGHT_OF, 100);
		// Sits below the author (id 102) and right of the avatar, at most four lines.
		cLayoutParams.addRule(RelativeLayout.BELOW, 102);
		_content.setLayoutParams(cLayoutParams);
		_content.setId(103);
		_content.setMaxLines(4);
		_content.setTextColor(Color.BLACK);
		_content.setTextColor(Color.WHITE);
		// With linksClickable false, Linkify in display colours links but does not install a link
		// movement method, so taps on the text are not taken by the links.
		_content.setLinksClickable(false);
		_content.setLinkTextColor(Color.argb(255, 25, 185, 196));
		addView(_content);
	}
	
	public void display(Tweet tweet)
	{
		String useThis = "http://images.example/uri/mgid:file:http:shared:%s?width=%d&height=%d&crop=true";
		// The avatar's size comes from its layout params, as getWidth and getHeight are 0 until
		// the cell has been laid out.
		String url = String.format(useThis, tweet.getUser().requestInfo("profile_image_url").replace("http://", ""), _image.getLayoutParams().width, _image.getLayoutParams().height);
		
		_image.setURL(url);
		
		Log.v("Tweet", tweet.getUser().toString());
		_author.setText(tweet.getUser().requestInfo("screen_name"));
		
		// Parses the created_at form, for example "Wed Aug 27 13:08:45 +0000 2008", which
		// titleFormat then renders as "Wed, Aug 27" in the device's default locale and time zone.
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		SimpleDateFormat titleFormat;
		String rep="";
		
		// If created_at is missing or doesn't match, the exception is swallowed and the date text
		// is left empty.
		try
		{
			Date date = format.parse(tweet.requestInfo("created_at"));
			titleFormat = new SimpleDateFormat("EEE, MMM dd");
			rep = titleFormat.format(date);
		}
			
		catch(Throwable t){}
		
		_date.setText(rep);

		_content.setText(tweet.requestInfo("text"));
        // Linkify.ALL marks web addresses, email addresses, phone numbers and map addresses found
        // in the text.
        Linkify.addLinks(_content, Linkify.ALL);
	}
	
}
