/*
 * Configures the shared CST launcher activity for the CMT Insider app. Each override hands the
 * base class one setting: the bundled and remote feed, the Flurry key, the ticker, gallery, dialog
 * and toast colors and styles, the splash images, and the package and class of the activity to
 * open next. The activity is locked to portrait when it is created. When it is destroyed, it
 * starts the cache update task and C2DM auto-registration before the base class's own teardown.
 */
package com.mirivan.CMTInsider;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;

import com.mirivan.android.c2dm.C2DMessaging;
import com.mirivan.android.cst.base.AbstractCstActivity;
import com.mirivan.android.cst.base.util.ICstConfig;

/**
 * Main activity of CMT Insider application.
 */
public class Main extends AbstractCstActivity 
	implements 	ICstConfig.Ticker, ICstConfig.Gallery, ICstConfig.Dialog, ICstConfig.Toast, ICstConfig.SplashScreen, ICstConfig.UpdateBannersChacheButton {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set right after the base onCreate has run, so the activity stays portrait
		// whatever way the device is held.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
	public int getDefaultFeed() {
		return R.xml.cst_feed;
	}

	@Override
	public String getRemoteFeedUrl() {
		return getString(R.string.cst_feed_url);
	}

	@Override
	public String getFlurryKey() {
		return getString(R.string.flurry_key);
	}

	@Override
	public int getTickerTopColor() {
		// Android color ints are ARGB, so the top byte 0xa2 (162 of 255) makes this white about
		// 64% opaque. The same alpha in getFadingColor gives black at that opacity.
		return 0xa2ffffff;
	}

	@Override
	public int getGalleryBackgroundColor() {
		// Alpha 0xb0 is 176 of 255, which gives white about 69% opaque.
		return 0xb0ffffff;
	}

	@Override
	public int getAppDialogBackground() {
		return Color.WHITE;
	}

	@Override
	public int getAppDialogButtonColor() {
		// Alpha 0xff makes this color fully opaque.
		return 0xff375d04;
	}

	@Override
	public int getFadingColor() {
		return 0xa2000000;
	}

	@Override
	public int getGalleryItemPortraitTextStyle() {
		return R.style.GalleryItemPortraitLabel;
	}

	@Override
	public int getGalleryItemLandscapeTextStyle() {
		return R.style.GalleryItemLandscapeLabel;
	}

	@Override
	public int getTickerTextStyle() {
		return R.style.TickerText;
	}

	@Override
	public int getAppDialogTextStyle() {
		return R.style.DialogText;
	}

	@Override
	public int getAppDialogButtonTextStyle() {
		return R.style.DialogButtonText;
	}

	@Override
	public int getToastTextStyle() {
		return R.style.ToastText;
	}

	@Override
	public int getToastBGColor() {
		return Color.WHITE;
	}
	
	@Override
	public int getAfterGaleryAnimationFinishedImage() {
		return R.drawable.cst_maincontinue;
	}

	@Override
	public int getBeforeGaleryAnimationFinishedImage() {
		return R.drawable.cst_main;
	}
	
	@Override
	public String getMainApplicationActivityClassName() {
		return "com.mirivan.CMTInsider.TabController";
	}
	
	@Override
	public String getMainApplicationPackageName() {
		return "com.mirivan.CMTInsider";
	}

	@Override
	public int getUpdateBunnersCacheButtonBGColor() {
		return Color.WHITE;
	}

	@Override
	public String getUpdateBunnersCacheButtonText() {
		// No text is supplied here. This goes together with showUpdateBannersCacheButton returning
		// false.
		return null;
	}

	@Override
	public int getUpdateBunnersCacheButtonTextStyle() {
		return R.style.UpdateBannersCacheButtonText;
	}

	@Override
	public boolean showUpdateBannersCacheButton() {
		return false;
	}

	@Override
	public int getIfYouLikeTextImageResourceId() {
		return R.drawable.cst_ifyoulikecmt_text;
	}

	@Override
	public boolean showIfYouLikeTextAsImage() {
		// Returning true selects the drawable from getIfYouLikeTextImageResourceId rather than
		// plain text.
		return true;
	}

	@Override
	public Align getTickerAlign() {
		return Align.LEFT;
	}
	
	@Override
	protected void onDestroy() {
		// Both calls run before super.onDestroy, while the base class has not yet done its own
		// teardown.
		startCacheUpdateTask();
		C2DMessaging.autoRegistering(this);
		super.onDestroy();
	}
}
