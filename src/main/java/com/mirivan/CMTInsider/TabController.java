package com.mirivan.CMTInsider;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * Hosts six tabs, each backed by its own activity.
 */
public class TabController extends TabActivity {

	/**
	 * The order must match the order in which tabs are added below, because setTabColor indexes
	 * this array by tab position. A seventh tab would go past the end of the array.
	 */
	int[] tabIcons = new int[] { R.drawable.menuartist, R.drawable.menusearch,
			R.drawable.menumtv, R.drawable.menublog, R.drawable.menutwitter,
			R.drawable.menunews };

	public void onCreate(Bundle savedInstanceState) {

		// The window format is set before super.onCreate, so the window is configured before any
		// content is built.
		getWindow().setFormat(android.graphics.PixelFormat.RGBA_8888);

		super.onCreate(savedInstanceState);

		showtabs();

	}

	public void showtabs() {
		setContentView(R.layout.tabactivity);

		TabHost tabHost = getTabHost();
		TabWidget tabWidget = tabHost.getTabWidget();
		

		// The strip methods are missing on older platform levels. Catching Throwable also catches
		// the resulting NoSuchMethodError, so tab setup continues without strips.
		try {
			tabWidget.setStripEnabled(false);
			tabWidget.setRightStripDrawable(R.drawable.menuline);
			tabWidget.setLeftStripDrawable(R.drawable.menuline);
		} catch (Throwable e) {

		}

		// Tab for Videos
		TabHost.TabSpec videosspec;
		Intent videosIntent;
		videosIntent = new Intent().setClass(this, VideosList.class);
		videosIntent.putExtra("Tab", 1);

		videosspec = tabHost.newTabSpec("Videos").setIndicator("Videos")
				.setContent(videosIntent);
		tabHost.addTab(videosspec);

		// Tab for Artists
		TabHost.TabSpec artistsspec;
		Intent artistsIntent;
		// The same activity class backs this tab and "My Profile"; only the TYPE extra differs,
		// "TOP" versus "FAVES".
		artistsIntent = new Intent().setClass(this, ArtistActivity.class);
		artistsIntent.putExtra("TYPE", "TOP");
		artistsspec = tabHost.newTabSpec("Artists").setIndicator("Artists")
				.setContent(artistsIntent);
		tabHost.addTab(artistsspec);

		// Tab for News
		TabHost.TabSpec newsspec;
		Intent newsIntent;
		newsIntent = new Intent().setClass(this, NewsView.class);
		newsspec = tabHost.newTabSpec("News").setIndicator("News")
				.setContent(newsIntent);
		tabHost.addTab(newsspec);

		// Tab for Photos
		TabHost.TabSpec photosspec;
		Intent photosIntent;
		photosIntent  = new Intent().setClass(this, PhotosListView.class);
		photosspec = tabHost.newTabSpec("Photos").setIndicator("Photos", null)
				.setContent(photosIntent);

		tabHost.addTab(photosspec);

		// Tab for Twitter
		TabHost.TabSpec twitterspec;
		Intent twitterIntent;
		twitterIntent = new Intent().setClass(this, Twitter.class);
		twitterspec = tabHost.newTabSpec("Twitter").setIndicator("Twitter")
				.setContent(twitterIntent);
		tabHost.addTab(twitterspec);

		// Tab for Profile
		TabHost.TabSpec mySpec;
		Intent myProfileIntent;
		myProfileIntent = new Intent().setClass(this, ArtistActivity.class);
		myProfileIntent.putExtra("TYPE", "FAVES");
		mySpec = tabHost.newTabSpec("My Profile").setIndicator("My Profile")
				.setContent(myProfileIntent);
		tabHost.addTab(mySpec);

		// Tab 0 is Videos, the first tab added.
		tabHost.setCurrentTab(0);
		// This must run after all tabs are added, since it walks the widget's current children.
		setTabColor(tabHost);
	}

	public void setTabColor(TabHost tabhost) {
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {

			tabhost.getTabWidget().getChildAt(i)
					.setBackgroundResource(tabIcons[i]);
			TextView t = (TextView) this.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			t.setTextColor(getResources()
					.getColorStateList(R.color.tab_text_color));
			float scale = getResources().getDisplayMetrics().density;
			// setTextSize(float) takes sp. At density 1.5 this gives 12.
			t.setTextSize(8 * scale);

		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The search item opens search. If no search UI starts, the superclass handles the item.
		case ControllerActivity.SEARCHABLE_ACTIVITY:
			if (!onSearchRequested()) {
				return super.onOptionsItemSelected(item);
			} else {
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	public boolean onSearchRequested() {
		return super.onSearchRequested();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		TabHost tabHost = getTabHost();
		TabWidget tabWidget = tabHost.getTabWidget();
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tabWidget.setLayoutParams(params);

		} else {
			ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tabWidget.setLayoutParams(params);

		}
		

	
		tabWidget.forceLayout();
		tabWidget.requestLayout();
		tabWidget.invalidate();
		

		tabHost.forceLayout();
		tabHost.requestLayout();
		tabHost.invalidate();

		findViewById(R.id.tabscroll).forceLayout();
		findViewById(R.id.tabscroll).requestLayout();
		findViewById(R.id.tabscroll).invalidate();

	}
}
