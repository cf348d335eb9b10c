// Stand-in for the cross-promotion splash library's base activity: shows the splash images, then opens the main application activity.
package com.mirivan.android.cst.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.mirivan.android.cst.base.util.ICstConfig;

/**
 * Shows the "before" splash image, then after a short while the "after" image, which is the
 * continue control: a tap opens the activity the subclass names and closes this one. The
 * cross-promotion gallery, ticker and banners of the real library are not rebuilt.
 */
public abstract class AbstractCstActivity extends Activity implements ICstConfig.SplashScreen {
	private static final String TAG = "AbstractCstActivity";

	/**
	 * How long the "before" image stays before the continue image replaces it.
	 */
	private static final long CONTINUE_DELAY_MS = 2000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private ImageView mSplash;

	private final Runnable mShowContinue = new Runnable() {
		public void run() {
			mSplash.setImageResource(getAfterGaleryAnimationFinishedImage());
			mSplash.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClassName(getMainApplicationPackageName(), getMainApplicationActivityClassName());
					startActivity(intent);
					finish();
				}
			});
		}
	};

	/**
	 * The feed bundled as an xml resource.
	 */
	public abstract int getDefaultFeed();

	public abstract String getRemoteFeedUrl();

	public abstract String getFlurryKey();

	public abstract String getMainApplicationPackageName();

	public abstract String getMainApplicationActivityClassName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSplash = new ImageView(this);
		mSplash.setImageResource(getBeforeGaleryAnimationFinishedImage());
		setContentView(mSplash);
		mHandler.postDelayed(mShowContinue, CONTINUE_DELAY_MS);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getFlurryKey());
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mShowContinue);
		super.onDestroy();
	}

	/**
	 * The real library refreshes its banner cache from the remote feed here; that cache is not
	 * rebuilt, so this only logs the call.
	 */
	public void startCacheUpdateTask() {
		Log.i(TAG, "cache update requested for " + getRemoteFeedUrl());
	}
}
