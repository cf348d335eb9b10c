/*
 * Shows the photos of one flipbook, passed in the launching intent, either as a cover-flow gallery
 * or as a grid, switching between them with two toggle buttons or the options menu. onCreate
 * starts a background load through progressRunnable that runs getImages, which fetches the
 * flipbook feed, turns each "item" element into an image in images and records success or failure
 * in RUNNABLE_STATE. progressRunnableComplete then builds the gallery at current. setGrid and
 * setCoverFlow both replace the content, empty the shared WorkQueue and give their view id 666,
 * which onResume looks up to refresh whichever view is showing.
 */
package com.mirivan.CMTInsider;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.torranex.datahandler.Artist;
import com.torranex.datahandler.DataBaseHelper;
import com.torranex.datahandler.Flipbook;
import com.torranex.datahandler.FlipbookImages;
import com.torranex.views.PhotoGrid;
import com.mycompany.activities.PhotoInterface;
import com.mycompany.android.ui.CoverFlow;
import com.mycompany.android.ui.ImageAdapter;
import com.mycompany.concurrent.WorkQueue;
import com.mycompany.http.HttpRequest;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ArtistPhotosDetailView extends ControllerActivity implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * These two values serve both as the options-menu item ids and as the values of VIEW_TYPE.
	 * This lets onOptionsItemSelected and onPrepareOptionsMenu switch on either one.
	 */
	public static final int GRID_VIEW = 0;
	public static final int GALLERY_VIEW = 1;

	private static final String INTENT_CURRENT = "current";
	Artist artist;
	Flipbook flipbook;
	ArrayList<PhotoInterface> images = new ArrayList<PhotoInterface>();

	/**
	 * This is the position the cover flow selects once its adapter is set. It is written by
	 * setGrid and setCoverFlow, and it is restored from saved state under the "current" key.
	 */
	public int current = 0;
	public int VIEW_TYPE = GRID_VIEW;

	/**
	 * The %s is filled with the flipbook's guid, unique_id or id, whichever is found first.
	 */
	static final String FLIPBOOK_FEED_URL = "http://feeds.example/dynamicfeeds/dispatch.htm?feed=508&fid=%s&orgId=10";
	private ImageAdapter mImageAdapter;
	private CoverFlow coverflow;

	@Override
	protected void progressRunnableComplete() {
		// No view is built if the activity is already closing when the load finishes.
		if (!isFinishing()) {

			setCoverFlow(this.current);

		}
	}

	/**
	 * Replaces the content with a PhotoGrid over the loaded images, sized to fill the screen above
	 * the banner view, and records grid mode.
	 */
	public void setGrid(int position) {

		this.current = position;
		VIEW_TYPE = GRID_VIEW;
		WorkQueue.getInstance().empty();
		PhotoGrid grid = new PhotoGrid(this);
		grid.setImages(images);
		setContent(R.layout.basicadview);
		// This is the same id the cover flow gets, so onResume can find whichever view is current
		// with a single lookup.
		grid.setId(666);
		grid.setSelectedPosition(position);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.ABOVE, R.id.banner);

		grid.setLayoutParams(params);
		ViewGroup group = (ViewGroup) findViewById(R.id.basicview);
		group.addView(grid);

	}

	public void setCoverFlow(int position) {

		this.current = position;
		VIEW_TYPE = GALLERY_VIEW;
		WorkQueue.getInstance().empty();

		setContent(R.layout.coverflow);

		coverflow = (CoverFlow) findViewById(R.id.coverflow);
		// A tap opens ArtistPhotoDetail with the whole image list and the tapped index as "Slot".
		coverflow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				Intent i = new Intent();
				i.setClassName("com.mirivan.CMTInsider",
						"com.mirivan.CMTInsider.ArtistPhotoDetail");
				i.putParcelableArrayListExtra("LIST_OF_IMAGES", images);
				i.putExtra("Slot", arg2);
				startActivity(i);
			}
		});
		coverflow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The selected image's caption is parsed as HTML into the imagename text view;
				// when nothing is selected, that text is cleared.
				PhotoInterface photo = images.get(arg2);

				TextView cap = (TextView) findViewById(R.id.imagename);

				cap.setText(Html.fromHtml(photo.getCaption()));

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				((TextView) findViewById(R.id.imagename)).setText("");
			}

		});
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		coverflow.setNextFocusLeftId(0);
		coverflow.setNextFocusRightId(0);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int orientation = display.getOrientation();
		// The negative spacing makes neighbouring items overlap. Rotation 0 gets -30 and any other
		// rotation gets -35.
		coverflow.setSpacing(orientation == Surface.ROTATION_0 ? -30 : -35);
		coverflow.setId(666);
		coverflow.setAnimationDuration(1000);
		mImageAdapter = new ImageAdapter(this, this.coverflow, images);
		// The adapter and selection are set in a runnable posted to the cover flow, so they run
		// later from the UI thread's queue rather than inside this call.
		coverflow.post(new Runnable() {

			@Override
			public void run() {
				coverflow.setAdapter(mImageAdapter);
				coverflow.setSelection(current);
			}

		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both extras come from the intent ArtistPictures builds. getImages and onResume
		// dereference flipbook, so it must be present.
		artist = getIntent().getParcelableExtra("artist");
		flipbook = getIntent().getParcelableExtra("flipbook");

		setHeader(R.layout.photoheader);
		// The result is left in images and RUNNABLE_STATE for progressRunnableComplete.
		this.progressRunnable(new Runnable() {

			@Override
			public void run()

			{
				getImages();
			}

		}, "Loading. Please Wait...", false);

		ToggleButton option01 = ((ToggleButton) findViewById(R.id.Option01));
		option01.setOnCheckedChangeListener(this);
		// The gallery toggle starts checked and disabled because the gallery is the first view.
		// Only the other toggle can be pressed.
		ToggleButton option03 = ((ToggleButton) findViewById(R.id.Option03));
		option03.setChecked(true);
		option03.setEnabled(false);
		option03.setOnCheckedChangeListener(this);
	}

	protected void getImages() {
		if (!DataBaseHelper.isOnline(this)) {
			this.RUNNABLE_STATE = RUNNABLE_FAILED;

		} else {
			try {
				String id = "";
				// The guid is preferred, then unique_id, then id. If none exists, id stays empty
				// and the URL carries "fid=&orgId=10".
				if (flipbook.checkInfo("guid")) {
					id = flipbook.requestInfo("guid");
				} else if (flipbook.checkInfo("unique_id")) {
					id = flipbook.requestInfo("unique_id");
				} else if (flipbook.checkInfo("id")) {
					id = flipbook.requestInfo("id");
				}
				String url = String.format(FLIPBOOK_FEED_URL, id);
				HttpRequest req = new HttpRequest(new URL(url));
				Document doc = req.AutoXMLNoWrite();
				NodeList items = doc.getElementsByTagName("item");
				// A new list replaces the old one, so a repeated load does not duplicate items. A
				// parse that fails part way keeps the items added so far.
				this.images = new ArrayList<PhotoInterface>();
				for (int i = 0; i < items.getLength(); i++) {
					FlipbookImages image = new FlipbookImages(items.item(i));
					this.images.add(image);
				}
				// The state is RUNNABLE_SUCCESS only after a full parse. Being offline or any throwable
				// sets it to RUNNABLE_FAILED.
				this.RUNNABLE_STATE = RUNNABLE_SUCCESS;
			} catch (Throwable e) {
				this.RUNNABLE_STATE = RUNNABLE_FAILED;
				e.printStackTrace();

			}

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a button becoming checked acts. The setChecked(false) on the other button re-enters
		// this listener with isChecked false and is ignored. For example, pressing Option01
		// disables it, re-enables and unchecks Option03, and shows the grid.
		if (isChecked) {
			ToggleButton option01 = (ToggleButton) findViewById(R.id.Option01);
			ToggleButton option03 = (ToggleButton) findViewById(R.id.Option03);
			switch (buttonView.getId()) {
			case R.id.Option01:
				option01.setEnabled(false);
				option03.setEnabled(true);
				option03.setChecked(false);
				// Switching views always starts at the first photo, not at current.
				this.setGrid(0);
				break;
			case R.id.Option03:
				option03.setEnabled(false);
				option01.setEnabled(true);
				option01.setChecked(false);
				this.setCoverFlow(0);
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Logs a "Flipbook" analytics event with the name and the id, chosen by the same guid,
		// unique_id, id order as getImages.
		HashMap<String, String> map = new HashMap<String, String>();
		String id = "";
		if (flipbook.checkInfo("guid")) {
			id = flipbook.requestInfo("guid");
		} else if (flipbook.checkInfo("unique_id")) {
			id = flipbook.requestInfo("unique_id");
		} else if (flipbook.checkInfo("id")) {
			id = flipbook.requestInfo("id");
		}
		map.put("flipbook_name", flipbook.requestInfo("name"));
		map.put("flipbook_id", id);
		FlurryAgent.onEvent("Flipbook", map);
		// This returns the cover flow or the grid, whichever was built last. It is null before the
		// load has built either one. The class check chooses how to refresh it.
		View v = findViewById(666);
		if (v != null) {
			if (v.getClass() == CoverFlow.class) {
				BaseAdapter adapter = (BaseAdapter) ((CoverFlow) v)
						.getAdapter();
				adapter.notifyDataSetChanged();
			} else {
				((PhotoGrid) v).reload();
			}

		}

	}

	/**
	 * Menu items switch views by checking the matching toggle. That fires onCheckedChanged, which
	 * rebuilds the content.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case GRID_VIEW:
			VIEW_TYPE = GRID_VIEW;
			((ToggleButton) findViewById(R.id.Option01)).setChecked(true);
			handled = true;
			break;

		case GALLERY_VIEW:
			VIEW_TYPE = GALLERY_VIEW;
			((ToggleButton) findViewById(R.id.Option03)).setChecked(true);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		switch (VIEW_TYPE) {
		case GRID_VIEW:
			// Item 0 is Grid and item 1 is Gallery, in the order onCreateOptionsMenu adds them.
			// The item for the current view is disabled.
			menu.getItem(0).setEnabled(false);
			menu.getItem(1).setEnabled(true);
			break;
		case GALLERY_VIEW:
			menu.getItem(0).setEnabled(true);
			menu.getItem(1).setEnabled(false);
			break;

		default:
			break;
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, GRID_VIEW, 0, "Grid");
		menu.add(0, GALLERY_VIEW, 1, "Gallery");

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// mImageAdapter stays null until setCoverFlow has run.
		if (mImageAdapter != null) {
			mImageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Hook method called by Android to restore this Activity's saved state.
	 * 
	 * @param savedInstanceState
	 *            The Bundle from which the Activity restores its state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The restored position takes effect when progressRunnableComplete calls
		// setCoverFlow(current).
		this.current = savedInstanceState.getInt(INTENT_CURRENT);
	}

	/**
	 * Hook method called to save Activity's state.
	 * 
	 * @param outState
	 *            The Bundle into which you can add elements representing your
	 *            Activity's state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the cover flow's selection, or 0 if the gallery was never built.
		outState.putInt(INTENT_CURRENT,
				coverflow != null ? coverflow.getSelectedItemPosition() : 0);
	}
}
