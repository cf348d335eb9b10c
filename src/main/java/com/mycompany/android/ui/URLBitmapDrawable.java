package com.mycompany.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.mycompany.concurrent.WorkQueue;

import java.net.URL;

/**
 * Drawable that draws a placeholder until the picture at a URL has been fetched on the WorkQueue,
 * then draws the picture. stopRequest drops a load not yet finished.
 */
public class URLBitmapDrawable extends Drawable {

	final Resources res;
	final Handler handler = new Handler(Looper.getMainLooper());
	Drawable current;
	Runnable request;
	volatile boolean cancelled = false;

	public URLBitmapDrawable(int placeholder, final String url, Context context) {
		res = context.getResources();
		current = res.getDrawable(placeholder);
		if (url != null) {
			request = new Runnable() {
				@Override
				public void run() {
					if (cancelled)
						return;
					try {
						final Bitmap bmp = URLImageView.download(new URL(url).openConnection());
						if (bmp != null)
							handler.post(new Runnable() {
								@Override
								public void run() {
									show(bmp);
								}
							});
					} catch (Throwable e) {
						// A failed load leaves the placeholder.
					}
				}
			};
			WorkQueue.getInstance().execute(request);
		}
	}

	public void stopRequest() {
		cancelled = true;
		if (request != null)
			WorkQueue.getInstance().remove(request);
	}

	/**
	 * Runs on the UI thread. The owning view sees the new size through invalidateSelf.
	 */
	void show(Bitmap bmp) {
		if (cancelled)
			return;
		Drawable d = new BitmapDrawable(res, bmp);
		d.setBounds(getBounds());
		d.setAlpha(current.getAlpha());
		d.setColorFilter(current.getColorFilter());
		current = d;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		current.draw(canvas);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		current.setBounds(bounds);
	}

	@Override
	public int getIntrinsicWidth() {
		return current.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return current.getIntrinsicHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		current.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		current.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return current.getOpacity();
	}
}
