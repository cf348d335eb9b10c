/*
 * Walks the photo galleries: the Photos tab's paged list, a flipbook's gallery and grid modes, the
 * single-photo screen that swipes between pictures, and its share action. show() scrolls a row
 * into view and waits until the visible thumbnails hold bitmaps, and click() taps that row.
 * caption() waits for the caption view to hold a given text. fling() sends a six-event horizontal
 * swipe to the photo screen's gesture view and then idles the looper so the change of photo
 * happens.
 */
package com.mirivan.CMTInsider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class PhotosTest extends AppTest {

	@Test
	public void photosTabOpensFlipbookPhotoSwipesAndShares() {
		PhotosListView list = (PhotosListView) tab("Photos");
		ListView rows = (ListView) list.findViewById(R.id.ListView01);
		assertEquals(10, rows.getCount()); // the untitled flipbook on the first page is not listed
		show(rows, 0, "Wren Hollis Live in Louisville");
		// Row 9 is Load More, so the first page lists nine photos.
		click(rows, 9, "Load More Photos...");
		loaded(list);
		// Twelve rows with Load More gone: the second page added three photos and ended the list.
		assertEquals(12, rows.getCount());
		show(rows, 11, "Rusty Pike Then and Now");
		assertNull(withText(rows, "Load More Photos..."));
		shadowOf(list).clickMenuItem(ControllerActivity.REFRESHABLE_ACTIVITY);
		// The refresh counts as done only when no runnable or progress dialog is pending and the
		// list is back to its first ten rows.
		waitFor(() -> list.runnable == null && list.progress == null && rows.getCount() == 10);

		click(rows, 0, "Wren Hollis Live in Louisville");
		Intent open = shadowOf(list).getNextStartedActivity();
		// The detail is built from the captured intent so the test keeps its controller for the
		// save and restore below.
		ActivityController<ArtistPhotosDetailView> c = Robolectric.buildActivity(ArtistPhotosDetailView.class, open).setup();
		ArtistPhotosDetailView book = c.get();
		loaded(book);
		caption(book, "Wren Hollis Live in Louisville, photo 1");
		shadowOf(book).clickMenuItem(ArtistPhotosDetailView.GRID_VIEW);
		assertNotNull(book.findViewById(R.id.gridview));
		shadowOf(book).clickMenuItem(ArtistPhotosDetailView.GALLERY_VIEW);
		assertNull(book.findViewById(R.id.gridview));
		AdapterView<?> flow = (AdapterView<?>) book.findViewById(666);
		waitFor(() -> flow.getAdapter() != null);
		// Selecting index 1 moves the flipbook to photo 2, as the caption shows.
		flow.setSelection(1);
		caption(book, "Wren Hollis Live in Louisville, photo 2");
		Bundle saved = new Bundle();
		// Saving state, tearing the activity down and rebuilding it from the bundle must keep
		// photo 2 selected.
		c.saveInstanceState(saved).pause().stop().destroy();
		book = Robolectric.buildActivity(ArtistPhotosDetailView.class, open).setup(saved).get();
		loaded(book);
		caption(book, "Wren Hollis Live in Louisville, photo 2");

		AdapterView<?> flow2 = (AdapterView<?>) book.findViewById(666);
		// Tapping the selected gallery item at position 1 opens the single-photo screen on photo
		// 2.
		flow2.performItemClick(flow2.getSelectedView(), 1, 1);
		ArtistPhotoDetail photo = next(book);
		caption(photo, "Wren Hollis Live in Louisville, photo 2");
		// A 400-pixel-wide bitmap means the photo has loaded before any swipe.
		waitFor(() -> width(photo.image) == 400);
		// A leftward swipe from x=400 to x=100 moves forward one photo; the two rightward swipes
		// that follow go back from 3 through 2 to 1.
		fling(photo, 400, 100);
		caption(photo, "Wren Hollis Live in Louisville, photo 3");
		fling(photo, 100, 400);
		fling(photo, 100, 400);
		caption(photo, "Wren Hollis Live in Louisville, photo 1");

		ResolveInfo mms = new ResolveInfo();
		mms.activityInfo = new ActivityInfo();
		mms.activityInfo.name = "com.android.mms.ui.ComposeMessageActivity";
		mms.activityInfo.packageName = "com.android.mms";
		mms.activityInfo.applicationInfo = new ApplicationInfo();
		mms.activityInfo.applicationInfo.packageName = "com.android.mms";
		mms.nonLocalizedLabel = "Messaging";
		shadowOf(photo.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain"), mms);
		shadowOf(photo).clickMenuItem(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent send = shadowOf(photo).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.android.mms", send.getComponent().getPackageName());
		// The shared text is the caption, a space and the photo's image URL.
		assertEquals("Wren Hollis Live in Louisville, photo 1 http://images.example/photos/photo1.jpg",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void gridTapOpensThatPhotoAndFlingAtLastPhotoStays() {
		PhotosListView list = (PhotosListView) tab("Photos");
		click((ListView) list.findViewById(R.id.ListView01), 2, "Della Mayfield Backstage");
		ArtistPhotosDetailView book = next(list);
		loaded(book);
		shadowOf(book).clickMenuItem(ArtistPhotosDetailView.GRID_VIEW);
		GridView grid = (GridView) book.findViewById(R.id.gridview);
		// Waits for the grid to lay out three children before tapping the third.
		waitFor(() -> grid.getChildCount() == 3);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		ArtistPhotoDetail photo = next(book);
		caption(photo, "Della Mayfield Backstage, photo 3");
		fling(photo, 400, 100);
		// At the last photo a forward swipe changes nothing; the name is read directly because
		// caption() would only wait.
		assertEquals("Della Mayfield Backstage, photo 3", photo.name.getText().toString());
		fling(photo, 100, 400);
		caption(photo, "Della Mayfield Backstage, photo 2");
	}

	static int width(View v) {
		// Anything but a bitmap drawable yields -1, so an empty view never matches a wanted width.
		Object d = ((ImageView) v).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	/**
	 * Scrolls the row into view and returns it, checking it shows the text, once the shown rows'
	 * thumbnails have come (so no picture relayouts the list while a page loads).
	 */
	static View show(ListView rows, int position, String text) {
		rows.setSelection(position);
		waitFor(() -> withText(rows, text) != null);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View thumb = rows.getChildAt(i).findViewById(100);
			// The lambda captures each row's own thumb, so every wait checks that row's image;
			// hidden thumbnails pass at once.
			waitFor(() -> thumb.getVisibility() != View.VISIBLE || width(thumb) == 140);
		}
		// Child indexes count from the first visible row, so the adapter position is shifted by
		// getFirstVisiblePosition.
		View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
		assertNotNull(withText(row, text));
		return row;
	}

	static void click(ListView rows, int position, String text) {
		rows.performItemClick(show(rows, position, text), position, position);
	}

	static void caption(android.app.Activity a, String text) {
		waitFor(() -> withText(a.findViewById(R.id.imagename), text) != null);
	}

	static void fling(ArtistPhotoDetail a, float fromX, float toX) {
		// All events share the down time t and are 10 ms apart, so the detector sees one gesture
		// lasting 50 ms.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 5; i++) {
			// Event 0 is the press, 5 the release and 1 to 4 are moves; x steps evenly in fifths
			// while y stays 200, so 400 to 100 gives 400, 340, 280, 220, 160, 100.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			a.gestures.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, fromX + (toX - fromX) * i / 5, 200, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
