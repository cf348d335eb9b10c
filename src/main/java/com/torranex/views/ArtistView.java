/*
 * Shows one artist's page in a frame that stays hidden until setArtist fills it. setArtist fills
 * in the artist image, a favorite toggle, two tables of tappable featured cells for articles and
 * photos, a related-artists grid and a row of section buttons tinted with the artist's color.
 * Section buttons go through onClick, which opens a screen by class name and passes the artist as
 * an extra. Featured cells go through the listener field, which picks a detail screen from the
 * class of the item tagged on the cell. Flipping the toggle writes the favorite flag into the
 * artist and saves it to the application's database, so setArtist must run before any click or
 * toggle can reach the handlers.
 */
package com.torranex.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torranex.datahandler.Artist;
import com.torranex.datahandler.DataBaseHelper;
import com.torranex.datahandler.DataObject;
import com.torranex.datahandler.Flipbook;
import com.torranex.datahandler.NewsItem;
import com.mirivan.CMTInsider.MTVApplication;
import com.mirivan.CMTInsider.R;
import com.mycompany.android.ui.URLBitmapDrawable;
import com.mycompany.android.ui.URLImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ArtistView extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Set by setArtist and read by onClick, onCheckedChanged and the cell listener.
	 */
	Artist artist;
	/**
	 * Featured photos of the current artist; FeaturedCell.setPhotos indexes into this list, so it
	 * must be assigned before photo cells are built.
	 */
	ArrayList<Flipbook> photoArray;

	/**
	 * The view starts hidden, and its image shows the placeholder with no URL until setArtist
	 * supplies one.
	 */
	public ArtistView(Context mContext) {
		super(mContext);
		this.setVisibility(View.GONE);

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added as the frame's only child, so findViewById on
		// this frame reaches the layout's views.
		View v = inflater.inflate(R.layout.artistview, null);

		URLImageView image = (URLImageView)v.findViewById(R.id.artistimage);
		image.setPlaceHolder(R.drawable.thumb_placeholder);
		image.setURL(null);

		this.addView(v);
	}
	
	/**
	 * Inflation constructor used when the view is declared in XML; it performs the same setup as
	 * the one above.
	 */
	public ArtistView(Context mContext, AttributeSet attrs)
	{
		super(mContext, attrs);
		this.setVisibility(View.GONE);

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.artistview, null);

		URLImageView image = (URLImageView)v.findViewById(R.id.artistimage);
		image.setPlaceHolder(R.drawable.thumb_placeholder);
		image.setURL(null);

		this.addView(v);
	}
	
	
	/**
	 * A row in a featured table: a thumbnail on the left, then a type icon, a type label and a
	 * date across the top, the title under them, and a dotted divider along the bottom edge.
	 */
	private class FeaturedCell extends RelativeLayout {

		TextView _date;
		URLImageView _image;
		TextView _title;
		TextView _type;
		ImageView _typeimg;

		public FeaturedCell(Context mContext) {
			super(mContext);
			_createUI(mContext);
		}
		
		/**
		 * The thumbnail size is given in density-independent units and truncated to whole pixels.
		 * At density 1.5, 70 by 53 becomes 105 by 79, since 79.5 is cut to 79.
		 */
		private void _createUI(Context m) {
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

			this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			_image = new URLImageView(m);
			LayoutParams params = new LayoutParams((int) (70 * metrics.density),(int) (53 * metrics.density));
			params.setMargins(5, 5, 5, 10);
			_image.setLayoutParams(params);
			// These ids only need to be unique within this cell, because the RIGHT_OF and BELOW
			// rules below refer to siblings by id.
			_image.setId(100);
			_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			_image.setPlaceHolder(R.drawable.cmt_news_temp);
			this.addView(_image);

			_typeimg = new URLImageView(m);
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RIGHT_OF, _image.getId());
			params.setMargins(0, 5, 5, 0);
			_typeimg.setLayoutParams(params);
			_typeimg.setId(104);
			this.addView(_typeimg);

			_type = new TextView(m);
			_type.setTypeface(Typeface.DEFAULT_BOLD);
			_type.setTextColor(getResources().getColor(R.color.cmtbluetext));

			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RIGHT_OF, _typeimg.getId());
			params.setMargins(0, 0, 10, 0);
			_type.setLayoutParams(params);
			_type.setTextSize(12);
			_type.setId(103);
			this.addView(_type);

			_date = new TextView(m);
			_date.setTypeface(Typeface.DEFAULT_BOLD);
			_date.setTextColor(Color.BLACK);
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RIGHT_OF, _type.getId());
			_date.setLayoutParams(params);
			_date.setId(101);
			_date.setTextSize(12);
			this.addView(_date);

			_title = new TextView(m);
			_title.setTextColor(Color.BLACK);
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RIGHT_OF, _image.getId());
			params.addRule(BELOW, _date.getId());
			params.setMargins(0, 10, 0, 10);
			_title.setLayoutParams(params);
			_title.setId(102);
			this.addView(_title);
			
			ImageView divider = new ImageView(m);
			params = new LayoutParams(LayoutParams.FILL_PARENT,
										LayoutParams.WRAP_CONTENT);
			divider.setImageResource(R.drawable.img_dotted_line_horz);
			divider.setScaleType(ImageView.ScaleType.FIT_XY);
			// A nonzero subject switches on a boolean rule, so the divider sits on the cell's
			// bottom edge.
			params.addRule(ALIGN_PARENT_BOTTOM, 1);
			divider.setLayoutParams(params);
			addView(divider);

		}

		/**
		 * Fills the cell from the item's keyed info. The type text gets " |" appended to separate
		 * it from the date that follows.
		 */
		public void display(int index, DataObject item) {
			_image.setVisibility(View.VISIBLE);
			_title.setVisibility(View.VISIBLE);
			_date.setVisibility(View.VISIBLE);
			
			
			_type.setText(item.requestInfo("type") + " |");

			// compareTo returns 0 only on an exact, case-sensitive match, so any type other than
			// "News" gets the photo icon.
			if(item.requestInfo("type").compareTo("News") == 0)
				_typeimg.setImageResource(R.drawable.icon_sml_news);
			else
				_typeimg.setImageResource(R.drawable.icon_sml_photo);
			
			if (item.checkInfo("thumb_url")) {
				String useThis = "http://media.example/uri/mgid:file:http:shared:"
						+ "%s?width=%d&height=%d&crop=true";
				// Width and height come from the layout params, so a cell that has not been laid out
				// yet requests its real size. The source URL is sent without its scheme.
				String url = String.format(
						useThis,
						item.requestInfo("thumb_url").replace(
								"http://", ""), _image.getLayoutParams().width,
						_image.getLayoutParams().height);

				_image.setURL(url);

			} else {
				// With no thumb_url, the URL is cleared and the image falls back to its
				// placeholder.
				_image.setURL(null);
			}

			// fromHtml followed by toString strips markup and decodes entities, so the title shows
			// as plain text.
			_title.setText(Html.fromHtml(item.requestInfo("title")).toString());
			String strdate = item.requestInfo("pubdate");
			try {

				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// Swapping the T for a space lets a yyyy-MM-ddTHH:mm:ss value parse with this
				// space-separated pattern. A missing or unparsable pubdate is caught below and
				// leaves the date text unset.
				Date date = dateFormat.parse(strdate.replace("T", " "));

				SimpleDateFormat pretty = new SimpleDateFormat("MM/dd/yy");

				// Flipbook items read "Premiered", every other item reads "Posted", and the date
				// is shown as month/day/two-digit year.
				if (item.getClass() == Flipbook.class)
					_date.setText("Premiered " + pretty.format(date));
				else
					_date.setText("Posted " + pretty.format(date));
			} catch (Exception e) {

			}

		}
		
		/**
		 * Sets the thumbnail straight from the photoArray entry at index, wrapped in a drawable
		 * that shows the placeholder while the thumb image loads.
		 */
		public void setPhotos(int index)
		{
			_image.setVisibility(View.VISIBLE);
			Flipbook item = photoArray.get(index);
			_image.setImageDrawable(new URLBitmapDrawable(R.drawable.thumb_placeholder, item.getThumbImage(), getContext()));
		}

	}
	
	/**
	 * Makes the view visible and fills it from the artist. Both tables are emptied before rows are
	 * added, so a later call for another artist replaces the rows instead of appending to them.
	 */
	public void setArtist(Artist inArtist)
    {
    	this.setVisibility(View.VISIBLE);
    	artist = inArtist;
    	
    	URLImageView image = (URLImageView)findViewById(R.id.artistimage);
    	image.setURL(artist.requestInfo("large_thumb"));
    	
    	ToggleButton btn = (ToggleButton)findViewById(R.id.artistfav);
    	// A missing flag is stored as "0" on the artist itself, so the parse below always has a
    	// value. A non-numeric value would make Integer.valueOf throw.
    	if(!artist.checkInfo("is_favorite"))
    		artist.add("is_favorite", "0");
    	
    	// On the first call the checked state is set before the listener is attached, so filling
    	// the view does not trigger a save. On later calls the listener is already attached.
    	btn.setChecked(Integer.valueOf(artist.requestInfo("is_favorite")) == 1);
    	btn.setOnCheckedChangeListener(this);
    	
    	TableLayout table = (TableLayout)findViewById(R.id.newstable);
    	ArrayList<DataObject> arr = artist.getFeaturedArticles();
    	
    	table.removeAllViews();
    	for (int i = 0; i < arr.size(); i++) {
			// Each cell is wrapped in a white LinearLayout row. Its tag carries the item, which
			// the listener reads to choose a detail screen.
			FeaturedCell cell = new FeaturedCell(getContext());
			cell.display(i, arr.get(i));
			LinearLayout r = new LinearLayout(getContext());
			cell.setBackgroundResource(R.drawable.blankbutton);
			r.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			cell.setFocusable(true);
			cell.setOnClickListener(listener);
			cell.setTag(arr.get(i));
			cell.setClickable(true);
			r.addView(cell);
			r.setBackgroundColor(Color.WHITE);
			table.addView(r);
		}
    	
    	TableLayout photoTable = (TableLayout)findViewById(R.id.photostable);
    	photoArray = artist.getFeaturedPhotos();
    	
    	photoTable.removeAllViews();
    	for (int i = 0; i < photoArray.size(); i++) {
			FeaturedCell cell = new FeaturedCell(getContext());
			// setPhotos reads photoArray, which was assigned just above; display then sets the
			// type, title and date from the same item.
			cell.setPhotos(i);
			cell.display(i, photoArray.get(i));
			LinearLayout r = new LinearLayout(getContext());
			cell.setBackgroundResource(R.drawable.blankbutton);
			r.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			cell.setFocusable(true);
			cell.setOnClickListener(listener);
			cell.setTag(photoArray.get(i));
			cell.setClickable(true);
			r.addView(cell);
			r.setBackgroundColor(Color.WHITE);
			photoTable.addView(r);
		}
    	
    	TextView text = (TextView)findViewById(R.id.artistname);
    	text.setText(artist.requestInfo("name"));
    	
    	RelatedGrid related = (RelatedGrid)findViewById(R.id.relatedinfo);
    	// The related grid gets its title and the artist's related list, and is refreshed
    	// separately through update.
    	related.setGrid("Related Artists", artist.getRelatedArtist());
    	
    	Button videoButton =  (Button)findViewById(R.id.artistvideo);
		// MULTIPLY tints each button's background by the artist's color, so white areas take on
		// that color and darker areas stay darker.
		videoButton.getBackground().setColorFilter(artist.getColor(), PorterDuff.Mode.MULTIPLY);
		videoButton.setOnClickListener(this);
		
		Button newsButton =  (Button)findViewById(R.id.artistnews);
		newsButton.getBackground().setColorFilter(artist.getColor(), PorterDuff.Mode.MULTIPLY);
		newsButton.setOnClickListener(this);
		
		Button photosButton =  (Button)findViewById(R.id.artistphotos);
		photosButton.getBackground().setColorFilter(artist.getColor(), PorterDuff.Mode.MULTIPLY);
		photosButton.setOnClickListener(this);
		
		Button lyricsButton =  (Button)findViewById(R.id.artistlyrics);
		lyricsButton.getBackground().setColorFilter(artist.getColor(), PorterDuff.Mode.MULTIPLY);
		lyricsButton.setOnClickListener(this);
		
		Button audioButton =  (Button)findViewById(R.id.artistaudio);
		audioButton.getBackground().setColorFilter(artist.getColor(), PorterDuff.Mode.MULTIPLY);
		audioButton.setOnClickListener(this);
		
		Button tourButton =  (Button)findViewById(R.id.artisttour);
		tourButton.getBackground().setColorFilter(artist.getColor(), PorterDuff.Mode.MULTIPLY);
		tourButton.setOnClickListener(this);
		
		Button bioButton =  (Button)findViewById(R.id.artistbio);
		bioButton.getBackground().setColorFilter(artist.getColor(), PorterDuff.Mode.MULTIPLY);
		bioButton.setOnClickListener(this);
    }

	/**
	 * Every intent carries the artist as an extra. Ids without a case reach default and start
	 * nothing.
	 */
	@Override
	public void onClick(View arg0) {
		Intent i = new Intent();
		i.putExtra("artist", artist);
		
		switch (arg0.getId()) {
		case R.id.artistnews:
			i.setClassName("com.mirivan.CMTInsider", "com.mirivan.CMTInsider.ArtistNewsView");
			getContext().startActivity(i);
			break;
		case R.id.artistvideo:
			i.setClassName("com.mirivan.CMTInsider", "com.mirivan.CMTInsider.ArtistVideos");
			getContext().startActivity(i);
			break;
		case R.id.artistphotos:
			i.setClassName("com.mirivan.CMTInsider", "com.mirivan.CMTInsider.ArtistPictures");
			getContext().startActivity(i);
			break;
		case R.id.artistaudio:
			i.setClassName("com.mirivan.CMTInsider", "com.mirivan.CMTInsider.ArtistAudio");
			getContext().startActivity(i);
			break;
		case R.id.artisttour:
			i.setClassName("com.mirivan.CMTInsider", "com.mirivan.CMTInsider.ArtistTourDates");
			getContext().startActivity(i);
			break;
		case R.id.artistbio:
			i.setClassName("com.mirivan.CMTInsider", "com.mirivan.CMTInsider.BioView");
			getContext().startActivity(i);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Stores "1" or "0" as the favorite flag, marks the application's favorites as dirty and saves
	 * the artist under its artist_unique_id. The application is reached through an Activity cast
	 * of the context, so this view must live in an Activity.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (isChecked)
		{
			artist.add("is_favorite", "1");
		}
		else
		{
			artist.add("is_favorite", "0");
		}

		MTVApplication app = (MTVApplication)((Activity)getContext()).getApplication();
		app.favoritesDirty = true;
		DataBaseHelper dbh = app.getDataBase();
		artist.saveToDb(artist.requestInfo("artist_unique_id"), dbh);
	}
	
	/**
	 * Refreshes only the related grid; the tables and buttons keep what setArtist last put in
	 * them.
	 */
	public void update()
	{
		RelatedGrid related = (RelatedGrid)findViewById(R.id.relatedinfo);
    	related.update();
	}
	
	/**
	 * Picks a detail screen by exact class, so a subclass of NewsItem or Flipbook matches neither
	 * branch and opens nothing. Only the photo screen is also given the artist.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DataObject d = (DataObject) v.getTag();
			if (d.getClass() == NewsItem.class) {
				Intent i = new Intent();
				i.setClassName("com.mirivan.CMTInsider", "com.mirivan.CMTInsider.NewsDetailView");
				i.putExtra("newsitem", d);
				getContext().startActivity(i);
			}
			else if(d.getClass() == Flipbook.class){
				Intent i = new Intent();
				i.setClassName("com.mirivan.CMTInsider", "com.mirivan.CMTInsider.ArtistPhotosDetailView");
				i.putExtra("flipbook", d);
				i.putExtra("artist", artist);
				getContext().startActivity(i);
			}
		}
		
	};
}
