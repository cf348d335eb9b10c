/*
 * Takes the URL from the "Package" extra and, on a background thread, requests it with redirects
 * disabled, keeping the response's "location" header as the video address. The thread then posts
 * the start runnable to mHandler. That runnable opens the address in an external ACTION_VIEW
 * activity and finishes, or shows a toast and finishes when no address was found. mVideoView is
 * looked up in onStart and cleared in onStop, and the pause, resume and prepared callbacks use it.
 */
package com.mirivan.CMTInsider;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.mycompany.http.HttpRequest;

import java.net.URL;

public class VideoPlayer extends Activity implements OnPreparedListener, OnCompletionListener {
	VideoView mVideoView;
	String videourl;
	Handler mHandler = new Handler();
	MediaController controller;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The title feature is requested before setContentView, which Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		
		setContentView(R.layout.videoplayer);
		
		videourl = getIntent().getStringExtra("Package");
        // resolve the redirect to find the actual video location
        Thread th = new Thread() 		
        {
        	public void run() { 
        		try {
					HttpRequest req = new HttpRequest(new URL(videourl));
					// With redirects off, the response carries the redirect target in its
					// "location" header instead of the followed content.
					req.conn.setInstanceFollowRedirects(false);
					req.conn.connect();
					// For a response with no "location" header this becomes null, which the start
					// runnable treats as a failure.
					videourl = req.conn.getHeaderField("location");
					req.conn.disconnect();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				mHandler.post(start);
        	}
        };
        th.start();

	}
	
	/**
	 * Binds the in-activity VideoView to this activity's prepared and completion callbacks; it
	 * does nothing before onStart or after onStop.
	 */
	public void start() {
		if (mVideoView != null) {
			mVideoView.setVideoPath(videourl);
			mVideoView.setOnPreparedListener(this);
			mVideoView.setOnCompletionListener(this);  
		}
	}
	
	/**
	 * Runs on the thread that created mHandler, the one constructing the activity, so it may touch
	 * the UI and start activities.
	 */
	Runnable start = new Runnable() { public void run() { 
		if (!isFinishing()) { 
			if (videourl == null || videourl.length() == 0) { 
				Toast.makeText(VideoPlayer.this, "Unable to load videos. Please try again later.", Toast.LENGTH_SHORT).show();
			    VideoPlayer.this.finish();
		    } else { 
			    Intent i = new Intent(Intent.ACTION_VIEW); 
			    i.setData(Uri.parse(videourl)); 
			    startActivity(i); 
			    VideoPlayer.this.finish(); 
		    } 
		}
	}};
	
	@Override
	public void onStart() {
		// Looked up before super.onStart so onResume and onPause find the view.
		mVideoView = (VideoView) findViewById(R.id.VideoView);
		super.onStart();
	}
	
	@Override
	public void onResume() {
		mVideoView.setVisibility(View.VISIBLE);
		if (mVideoView.isPlaying())
			mVideoView.pause();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		mVideoView.setVisibility(View.GONE);
		super.onPause();
	}
	
	@Override
	public void onStop() {
		// Cleared here, so the start method does nothing after the activity stops.
		mVideoView = null;
		super.onStop();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// so that the text doesn't appear until video is running.
		findViewById(R.id.Progress).setVisibility(View.GONE);
		mVideoView.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Playback ending closes the player.
		finish();
	}
}
