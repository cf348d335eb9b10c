// Stand-in for the cross-promotion splash library's configuration interfaces: only the settings Main gives.
package com.mirivan.android.cst.base.util;

/**
 * The settings a cross-promotion splash activity gives, one interface per part of the screen.
 * The stand-in reads only SplashScreen; the gallery, ticker, dialog, toast and banner cache
 * button of the real library are not rebuilt.
 */
public interface ICstConfig {

	interface Ticker {
		enum Align {
			LEFT, CENTER, RIGHT
		}

		int getTickerTopColor();

		int getTickerTextStyle();

		Align getTickerAlign();
	}

	interface Gallery {
		int getGalleryBackgroundColor();

		int getFadingColor();

		int getGalleryItemPortraitTextStyle();

		int getGalleryItemLandscapeTextStyle();

		int getIfYouLikeTextImageResourceId();

		boolean showIfYouLikeTextAsImage();
	}

	interface Dialog {
		int getAppDialogBackground();

		int getAppDialogButtonColor();

		int getAppDialogTextStyle();

		int getAppDialogButtonTextStyle();
	}

	interface Toast {
		int getToastTextStyle();

		int getToastBGColor();
	}

	/**
	 * Drawables shown before and after the gallery animation; the "after" one is the continue
	 * control.
	 */
	interface SplashScreen {
		int getBeforeGaleryAnimationFinishedImage();

		int getAfterGaleryAnimationFinishedImage();
	}

	interface UpdateBannersChacheButton {
		int getUpdateBunnersCacheButtonBGColor();

		String getUpdateBunnersCacheButtonText();

		int getUpdateBunnersCacheButtonTextStyle();

		boolean showUpdateBannersCacheButton();
	}
}
