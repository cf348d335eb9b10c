/*
 * Shows a banner ad in a WebView. On its first layout it builds an HTML link around an image,
 * where both URLs carry the same counter and the same section segments. The counter is kept in a
 * private file, and the sections come from addSection. The load runs once per instance, so
 * sections must be added before that first layout.
 */
package com.torranex.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.mirivan.CMTInsider.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class BannerAd extends FrameLayout {

	final String kSiteServer = "AD_SITE_ID_PLACEHOLDER";
	final String kZone = "AD_ZONE_PLACEHOLDER";

	/**
	 * Guards onLayout so that loadWebView runs only on the first layout.
	 */
	boolean first = true;
	
	/**
	 * Order matters here: each entry becomes both a path segment and a numbered sec key in the ad
	 * URLs.
	 */
	ArrayList<String> sections = new ArrayList<String>();

	public BannerAd(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.banner, this);

		WebView web = (WebView) findViewById(R.id.WebView01);
		web.setBackgroundColor(Color.DKGRAY);
		web.setHorizontalScrollBarEnabled(false);
		web.setVerticalScrollBarEnabled(false);
	}
	
	public BannerAd(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.banner, this);

		WebView web = (WebView) findViewById(R.id.WebView01);
		web.setBackgroundColor(Color.DKGRAY);
		web.setHorizontalScrollBarEnabled(false);
		web.setVerticalScrollBarEnabled(false);
	}
	
	public void loadWebView() {
		int ord = 1;

		// The ord value cycles from 1 to 255 and is kept in a private file between loads
		try {
			FileInputStream fis = this.getContext().openFileInput("ord.txt");
			// read returns a single byte from 0 to 255, and write(int) keeps only the low byte.
			// Wrapping after 255 therefore keeps the stored value the same as the one read back
			// next time.
			ord = fis.read();
			ord++;
			if (ord > 255)
				ord = 1;
			fis.close();
			FileOutputStream fos = this.getContext().openFileOutput(
					"ord.txt", Context.MODE_PRIVATE);
			fos.write(ord);
			fos.flush();
			fos.close();
		} catch (Throwable T) {
			ord = 1;
			try {
				FileOutputStream fos = this.getContext().openFileOutput(
						"ord.txt", Context.MODE_PRIVATE);
				fos.write(ord);
				fos.flush();
				fos.close();
			} catch (Throwable T1) {
				T1.printStackTrace();
			}
		}

		WebView web = (WebView) this.findViewById(R.id.WebView01);
		
		DisplayMetrics m = new DisplayMetrics();
		((Activity) this.getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(m);
		String size = "300x50";

		// The two URLs differ only in their first path segment: "ad" is used as the image source
		// and "jump" as the link target. With sections a and b, the path gains "a/b/" and the keys
		// gain ";sec3=a;sec4=b".
		String sz1 = String
				.format("http://ad.doubleclick.net/%s/%s/wap/offdeck/android/apps/%s/%s;sec0=android;sec1=apps;sec2=%s%s;app=wap;env=live;deck=offdeck;sz=%s;ord=%d",
						"ad", kSiteServer, kZone, getSections(), kZone, getSecs(), size, ord);
		String sz2 = String
				.format("http://ad.doubleclick.net/%s/%s/wap/offdeck/android/apps/%s/%s;sec0=android;sec1=apps;sec2=%s%s;app=wap;env=live;deck=offdeck;sz=%s;ord=%d",
						"jump", kSiteServer, kZone, getSections(), kZone, getSecs(), size, ord);
		String html = String
				.format("<html><head></head><body align=\"center\"><a href=\"%s\"><img src=\"%s\"></img></a></body></html>",
						sz2, sz1);

		web.loadDataWithBaseURL("http://ad.doubleclick.net", html, "text/html",
				"UTF-8-charset", "");
	}

	/**
	 * Numbering starts at 3 because sec0, sec1 and sec2 are already fixed in the URL template. For
	 * example, three sections give sec3, sec4 and sec5.
	 */
	private String getSecs()
	{
		String ret = "";
		
		int sec = 3;
		for (int i = 0; i < sections.size(); i++) {
			ret += ";sec"+sec+"="+sections.get(i);
			sec++;
		}
		
		return ret;
		
	}
	
	/**
	 * Each section is followed by a slash, so an empty list adds nothing to the path.
	 */
	private String getSections()
	{
		String ret = "";
		
		for (int i = 0; i < sections.size(); i++) {
			ret += sections.get(i)+"/";
		}
		
		return ret;
		
	}
	
	
	/**
	 * Loading here instead of in the constructor lets sections added after construction appear in
	 * the URLs, as long as they are added before the first layout.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		if (first)
		{
			first = false;
			loadWebView();
		}
		
		super.onLayout(changed, left, top, right, bottom);
	}
	
	public void addSection(String string)
	{
		sections.add(string);
	}
}
