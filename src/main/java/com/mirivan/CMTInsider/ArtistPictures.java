/*
 * Lists an artist's flipbooks and opens the tapped one in ArtistPhotosDetailView, passing the
 * flipbook and artist as extras. onCreate loads the feed for the artist's artist_unique_id in the
 * background through progressRunnable. getFlipbooks parses each "flipbook" element into flipbooks
 * and sets RUNNABLE_STATE. progressRunnableComplete then shows the list, or an error if nothing
 * was loaded. FlipbookListAdapter and FlipbookCell read the shared flipbooks list by position.
 * onLowMemory drops the list views while paused, and onResume rebuilds them from the kept data.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranex.datahandler.Artist;
import com.torranex.datahandler.DataBaseHelper;
import com.torranex.datahandler.Flipbook;
import com.mycompany.android.ui.URLImageView;
import com.mycompany.http.HttpRequest;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ArtistPictures extends ControllerActivity {
	public static final int MAX_FLIPBOOKS = 200;
	Artist artist;

	ArrayList<Flipbook> flipbooks = new ArrayList<Flipbook>();

	/**
	 * The %s is the artist's artist_unique_id.
	 */
	public static final String FLIPBOOK_FEED_URL = "http://feeds.example/dynamicfeeds/dispatch.htm?feed=480&id=%s&orgId=10";

	@Override
	protected void progressRunnableComplete() {
		if (!isFinishing()) {
			// Only a non-empty list is shown. Being offline leaves the list as it was, which is
			// empty on the first load, so the error message appears.
			if (this.flipbooks.size() > 0) {
				setList();
			} else {
				error("No photos available for this artist");
			}

		}

	}

	public void setList() {

		// The existing list view is reused. It is gone after onLowMemory removed the views, and
		// then the bloglist layout is set again.
		ListView listview = (ListView) findViewById(R.id.ListView01);
		if (listview == null) {
			setContent(R.layout.bloglist);
			listview = (ListView) findViewById(R.id.ListView01);
		}
		// A cache colour hint of 0 keeps the list transparent while scrolling over its background.
		listview.setCacheColorHint(0);

		FlipbookListAdapter adapter = new FlipbookListAdapter();

		listview.setAdapter(adapter);
		listview.setSelector(R.drawable.listbackground);
		listview.setDividerHeight(1);
		listview.setDivider(this.getResources().getDrawable(
				R.drawable.img_dotted_line_horz));

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The tapped Flipbook and this artist become the "flipbook" and "artist" extras
				// that ArtistPhotosDetailView reads in onCreate.
				Flipbook c = (Flipbook) arg0.getItemAtPosition(arg2);
				Intent i = new Intent();
				i.setClassName("com.mirivan.CMTInsider",
						"com.mirivan.CMTInsider.ArtistPhotosDetailView");
				i.putExtra("flipbook", c);
				i.putExtra("artist", artist);
				startActivity(i);
			}

		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("Photos");
		setContent(R.layout.bloglist);
		this.FLURRY_EVENT = "Artist Photos";
		artist = getIntent().getParcelableExtra("artist");
		this.progressRunnable(new Runnable() {

			public void run()

			{
				getFlipbooks(true);
			}

		}, "Loading. Please Wait...", false);
	}

	protected void getFlipbooks(boolean refresh) {

		if (!DataBaseHelper.isOnline(this)) {
			this.RUNNABLE_STATE = RUNNABLE_FAILED;

		} else {
			// The list is replaced before the request, so a failure part way leaves only the
			// entries parsed so far.
			this.flipbooks = new ArrayList<Flipbook>();
			try {

				String url = String.format(FLIPBOOK_FEED_URL,
						artist.requestInfo("artist_unique_id"));
				HttpRequest req = new HttpRequest(new URL(url));
				Document doc = req.AutoXMLNoWrite();
				NodeList items = doc.getElementsByTagName("flipbook");

				for (int i = 0; i < items.getLength(); i++) {
					Flipbook flipbook = new Flipbook(items.item(i), "flipbooks");
					this.flipbooks.add(flipbook);

				}
				this.RUNNABLE_STATE = RUNNABLE_SUCCESS;
			} catch (Throwable e) {
				this.RUNNABLE_STATE = RUNNABLE_FAILED;
				e.printStackTrace();

			}

		}
	}

	public void onResume() {

		super.onResume();

		// Rebuilds the list when data is loaded but the list view has gone, as happens after
		// onLowMemory.
		if (flipbooks != null && flipbooks.size() > 0) {
			ListView listview = (ListView) findViewById(R.id.ListView01);
			if (listview == null) {
				setList();

			}

		}

	}

	@Override
	public void onLowMemory() {
		Log.v("ArtistPictures", "onLowMemory");
		super.onLowMemory();
		// Only while paused are the adapter detached and the views removed, so a visible screen is
		// left alone. onResume restores it from the flipbooks that are kept.
		if (this.STATE == STATE_PAUSED) {
			ListView listview = (ListView) findViewById(R.id.ListView01);
			if (listview != null) {
				listview.setAdapter(null);
				RemoveAllViews();
			}

		}
	}

	private class FlipbookListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return flipbooks.size();
		}

		@Override
		public Object getItem(int position) {
			return flipbooks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position; // doesn't matter
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FlipbookCell cell;

			// Rows are recycled. Any convertView comes from this adapter, so the cast to
			// FlipbookCell holds, and display rebinds it to the new position.
			if (convertView == null) {
				cell = new FlipbookCell(parent.getContext());

			} else {
				cell = (FlipbookCell) convertView;
			}

			cell.display(position);
			return cell;
		}
	}

	class FlipbookCell extends RelativeLayout {

		
		public FlipbookCell(Context mContext) {
			
			super(mContext);
			_createUI(mContext);
		}

		TextView _date;
		URLImageView _image;
		TextView _title;

		private void _createUI(Context m) {
			
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			_image = new URLImageView(m);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) (70 * metrics.density), (int) (53 * metrics.density));
			params.setMargins(5, 5, 5, 10);
			_image.setLayoutParams(params);
			// Fixed ids 100 to 102 let the date and title be placed with RIGHT_OF and BELOW rules
			// relative to their siblings.
			_image.setId(100);
			_image.setBackgroundColor(Color.TRANSPARENT);
			_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			_image.setPlaceHolder(R.drawable.thumb_placeholder);
			addView(_image);

			_date = new TextView(m);
			_date.setTextColor(Color.BLACK);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.RIGHT_OF, _image.getId());
			_date.setLayoutParams(params1);
			_date.setId(101);
			_date.setTextSize(12);
			addView(_date);

			_title = new TextView(m);
			_title.setTypeface(Typeface.DEFAULT_BOLD);
			_title.setTextColor(getResources().getColor(R.color.cmtbluetext));
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.RIGHT_OF, _image.getId());
			params2.addRule(RelativeLayout.BELOW, _date.getId());
			params2.setMargins(0, 10, 0, 10);
			_title.setLayoutParams(params2);
			_title.setId(102);
			addView(_title);

		}

		public void display(int index) {
			_image.setVisibility(View.VISIBLE);
			_title.setVisibility(View.VISIBLE);
			_date.setVisibility(View.VISIBLE);
			Flipbook item = flipbooks.get(index);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			final String useThis = "http://images.example/uri/mgid:file:http:shared:%s?width=%d";

			String url = String.format(useThis, item.getThumbImage().replace(
					"http://", ""), (int) (70 * metrics.density));
			Log.v("URL", url);
			_image.setURL(url);
			// The title may hold HTML markup or entities. fromHtml followed by toString leaves
			// plain text.
			_title.setText(Html.fromHtml(item.requestInfo("title")).toString());
			String strdate = item.requestInfo("pubdate");
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				// A value with a T between the date and the time is turned into the
				// space-separated pattern above. It is shown as MM/dd/yy after "Premiered ".
				Date date = dateFormat.parse(strdate.replace("T", " "));

				SimpleDateFormat pretty = new SimpleDateFormat("MM/dd/yy");
				// On a parse failure or a missing pubdate, the date text is cleared.
				_date.setText("Premiered " + pretty.format(date));
			} catch (Exception e) {
				_date.setText("");
			}

		}

	}
}
