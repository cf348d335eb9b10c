package com.mycompany.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mycompany.concurrent.WorkQueue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * ImageView that shows a placeholder, then the picture at a URL. The picture is downloaded and
 * decoded on the WorkQueue and set on the UI thread; a newer URL or a stop drops an older result.
 */
public class URLImageView extends ImageView {

	static final int TIMEOUT = 20000;

	/**
	 * When true the view takes the width it is given and a height that keeps the picture's
	 * aspect ratio.
	 */
	public boolean doFit = false;

	int placeHolder = 0;
	String url;
	boolean shown = false;
	ProgressBar progressBar;
	Loader loader;
	final Handler handler = new Handler(Looper.getMainLooper());

	public URLImageView(Context context) {
		super(context);
	}

	public URLImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shown at once when no URL is set, and whenever a URL is loading or has failed.
	 */
	public void setPlaceHolder(int resId) {
		placeHolder = resId;
		if (url == null)
			setImageResource(resId);
	}

	/**
	 * The bar is shown while a load runs and hidden when it ends; null detaches it.
	 */
	public void setProgressBar(ProgressBar bar) {
		progressBar = bar;
		showProgress(loader != null);
	}

	/**
	 * A URL already shown is kept. null after a URL shows the placeholder; null on a view that
	 * never had a URL leaves whatever it shows.
	 */
	public void setURL(String inURL) {
		if (inURL != null && inURL.equals(url) && shown)
			return;
		stopRequest();
		boolean hadURL = url != null;
		url = inURL;
		shown = false;
		if (url != null || hadURL) {
			if (placeHolder != 0)
				setImageResource(placeHolder);
			else
				setImageDrawable(null);
		}
		if (url != null) {
			loader = new Loader(url);
			WorkQueue.getInstance().execute(loader);
		}
		showProgress(loader != null);
	}

	/**
	 * Takes the pending load off the queue; if it has already started, its result is dropped.
	 */
	public void stopRequest() {
		if (loader != null) {
			loader.cancelled = true;
			WorkQueue.getInstance().remove(loader);
			loader = null;
		}
		showProgress(false);
	}

	/**
	 * As stopRequest, and also breaks off a download in progress so its worker is free at once.
	 */
	public void stopLoading() {
		Loader running = loader;
		stopRequest();
		if (running != null)
			running.abort();
	}

	void showProgress(boolean on) {
		if (progressBar != null)
			progressBar.setVisibility(on ? View.VISIBLE : View.GONE);
	}

	/**
	 * Runs on the UI thread. Only the view's current loader may set its picture.
	 */
	void loaded(Loader from, Bitmap bmp) {
		if (from != loader)
			return;
		loader = null;
		showProgress(false);
		if (bmp != null) {
			shown = true;
			setImageBitmap(bmp);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable d = getDrawable();
		if (doFit && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			int width = getMeasuredWidth();
			int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
			setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
		}
	}

	/**
	 * Reads and decodes the picture from an opened connection; null when it is not a picture.
	 */
	static Bitmap download(URLConnection conn) throws IOException {
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		InputStream in = conn.getInputStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	class Loader implements Runnable {
		final String src;
		volatile boolean cancelled = false;
		volatile HttpURLConnection conn;

		Loader(String src) {
			this.src = src;
		}

		@Override
		public void run() {
			if (cancelled)
				return;
			Bitmap bmp = null;
			try {
				conn = (HttpURLConnection) new URL(src).openConnection();
				bmp = download(conn);
			} catch (Throwable e) {
				// A failed load leaves the placeholder showing.
			}
			final Bitmap result = bmp;
			handler.post(new Runnable() {
				@Override
				public void run() {
					loaded(Loader.this, result);
				}
			});
		}

		void abort() {
			cancelled = true;
			HttpURLConnection c = conn;
			if (c != null)
				c.disconnect();
		}
	}
}
