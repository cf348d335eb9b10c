package com.mirivan.CMTInsider;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.torranex.datahandler.Artist;
import com.torranex.datahandler.DataBaseHelper;
import com.torranex.datahandler.DataWaitDelegate;
import com.torranex.datahandler.Track;
import com.mycompany.http.HttpRequest;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Activity for viewing Artist Audio Clips
 */

public class ArtistAudio extends ControllerActivity  implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, DataWaitDelegate{

	/**
	 * Rhapsody XML Audio Feed
	 * @CONSTANT AUDIO_FEED_URL
	 */
	public static final String AUDIO_FEED_URL = "http://direct.rhapsody.com/metadata/data/getTopTracksForArtist.xml?developerKey=YOUR_DEVELOPER_KEY&filterRightsKey=512&cobrandId=YOUR_COBRAND_ID&start=0&end=25&artistId=Art.";
		
	/**
	 * Method type 1 equals get tracks
	 * @NUMBER METHOD_TYPE
	 */
	private int METHOD_TYPE = 0;
	
    private static final int GET_AUDIO = 1;
	
	/**
	 * Artist Object
	 * @OBJECT artist
	 */
	Artist artist;
	
	int CURRENT_POSITION = 0;
	
	/**
	 * List of Track Objects
	 * @LIST tracks
	 */
	ArrayList<Track> tracks = new ArrayList<Track>();
	
	private MediaPlayer mp;
	/**
	 * Index of the row whose clip is loading or playing, or -1 when none. It drives the pause icon
	 * in AudioCell.display and stops the countdown in StartTimer.
	 */
	private int mSongPlaying=-1; 
	TrackListAdapter trackListAdapter;
	public static final int MAX_TRACKS = 200;
	
	/**
	 * onCreate function
	 * @BUNDLE savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setTitle("Audio Clips");
		setContent(R.layout.artistaudio);
		FLURRY_EVENT = "Artist Audio Clips";
		artist = getIntent().getParcelableExtra("artist");
		
		View t = findViewById(R.id.rhapsody);
		
		t.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.rhapsody"));
				startActivity(browserIntent);
			}
		});
		
		// getTracks runs under the progress dialog, and progressRunnableComplete then builds the
		// list.
		progressRunnable(new Runnable() {
			public void run() {
				getTracks();
			} 
		}, "Loading. Please Wait...",false);
		
	}
	
	/* (non-Javadoc)
	 * @see com.mirivan.CMTInsider.ControllerActivity#progressRunnableComplete()
	 */
	@Override
	protected void progressRunnableComplete() {

		if(!isFinishing()) {
			// getTracks sets this to GET_AUDIO even when offline, so the list is still built and may be
			// empty.
			if(METHOD_TYPE==GET_AUDIO) {
				setList();
			} 
			
		} 
	
		
	}
	
	/**
	 * Fill in the list
	 */
	public void setList() {
		
		ListView lv = (ListView) findViewById(R.id.ListView01);		
		
		
		// If the list is not in the current content, the layout is set again so the adapter has a
		// view to attach to.
		if(lv==null) {
			setContent(R.layout.artistaudio);
			lv = (ListView) findViewById(R.id.ListView01);
		}
		
		trackListAdapter = new TrackListAdapter();
		
		// A transparent cache hint keeps the row background visible while the list scrolls.
		lv.setCacheColorHint(0x00000000);
		lv.setAdapter(trackListAdapter);
		lv.setSelector(R.drawable.listbackground);
		lv.setDividerHeight(1);
		lv.setDivider(getResources().getDrawable(R.drawable.img_dotted_line_horz));
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Track current = tracks.get(position);
				
				// A track without a sampleURL is fetched first. onDataSuccess then calls
				// TrackClicked for it.
				if(current.checkInfo("sampleURL")) { //If there is a sample URL then it has been fetched, so play the song
					TrackClicked(view,position);
				} else { //You need to fetch a sample song
					fetch(current);
				}
								
			}
		});
		
		
	}
	
	/**
	 * Fetch Song
	 */
	public void fetch(Track current) {
		// The dialog cannot be cancelled. onDataSuccess dismisses it.
		progress = ProgressDialog.show(this, "", 
                "Loading. Please wait...", true, false);
		progress.show();
		current.FetchSampleURL(this,current.requestInfo("trackId"));
	}
	
	/**
	 * Set what to do when a track is clicked: stop the playing song or play the clicked one
	 * @param view clicked row
	 * @param position index of the track
	 */
	public void TrackClicked(View view, int position) {
		

		
		// While a clip plays, tapping any row stops playback rather than switching songs. Removing
		// StartTimer ends the countdown.
		if(mp!=null && mp.isPlaying()) {
			mp.stop();	
			tracks.get(mSongPlaying).add("time", "30");
			ListView lv = (ListView) findViewById(R.id.ListView01);
			((BaseAdapter)lv.getAdapter()).notifyDataSetChanged();
			mSongPlaying=-1;
			mHandler.removeCallbacks(StartTimer);
		} else {
			
			// This is set before preparing so the timer and the rows know which track is active.
			mSongPlaying = position;
			Track entry = tracks.get(position);
		
			getSampleURL(entry);
					
			String sampleURL = entry.requestInfo("sampleURL");
					
			// The song is posted to the handler, so playback starts after this method returns.
			mHandler.post(new PlaySong(sampleURL));
		}
		
	}
	
	/**
	 * Request the playback info for a track and log the response
	 * @param entry Track to request
	 */
	public void getSampleURL(Track entry) {
		Log.v("track",entry.toString());
		try { 
			URL soundURL = new URL("http://playback.rhapsody.com/track.json?trackId="+entry.requestInfo("trackId"));
			
			
         HttpRequest s = new HttpRequest(soundURL);
         s.conn.addRequestProperty("pcode", "YOUR_PCODE");
         s.conn.setRequestMethod("POST");
         
         s.conn.setUseCaches(false);
         s.conn.setDoOutput(false);
         s.conn.setDoInput(true);
         
         // The response is only logged, and any failure is ignored.
         Log.v("RETURN",s.AutoPlainCustom());
		 } catch(Throwable t) {
		 }
		
	}
	
	/**
	 * Get tracks for Artist
	 */
	protected void getTracks() {
		
		// This is set before the online check so completion always rebuilds the list.
		METHOD_TYPE = GET_AUDIO;
		if (!DataBaseHelper.isOnline(this)) {
			RUNNABLE_STATE = RUNNABLE_FAILED;
		} else {
			
			try { 
						
	         // The rhapsodyID is appended to the feed URL, which already asks for entries 0 to 25.
	         HttpRequest s = new HttpRequest(new URL(AUDIO_FEED_URL+artist.requestInfo("rhapsodyID")));
	         
	         Document root = s.AutoXMLNoWrite();
	         
	         NodeList items = root.getElementsByTagName("e");		 			 
			 // The list is replaced, not cleared. A failure partway through leaves the tracks
			 // parsed so far.
			 tracks = new ArrayList<Track>();
			 
			 for(int i=0;i<items.getLength();i++) {
				 Track track = new Track(items.item(i));
				 Log.v("TRACK",track.toString());
				 // Every track starts its countdown at 30 seconds, shown as ":30".
				 track.add("time", "30");
				 tracks.add(track);
			 }
			 
			 RUNNABLE_STATE = RUNNABLE_SUCCESS; 
			 		
			
	 		} catch(Throwable t) {
	 			RUNNABLE_STATE = RUNNABLE_FAILED; 
	 			t.printStackTrace();
	 		}
		}
		
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Each step has its own try, so a null or idle player does not skip the later steps. The
		// null reference makes PlaySong create a fresh player.
		try { mp.stop(); } catch(Exception e) {e.printStackTrace(); }		
		try { 
		mp.reset(); } catch(Exception e) {e.printStackTrace(); }
		try { 
		mp.release(); } catch(Exception e) {e.printStackTrace(); }
		mp=null;
		// Playback has stopped, so the countdown ends and the row reads ":30" again.
		mHandler.removeCallbacks(StartTimer);
		if(mSongPlaying>=0) {
			tracks.get(mSongPlaying).add("time", "30");
			mSongPlaying=-1;
			trackListAdapter.notifyDataSetChanged();
		}
		
	}
	
	
	/**
	 * Create new MediaPlayer object
	 */
	public void createPlayer() {
		mp= new MediaPlayer();
		mp.setOnCompletionListener(this);
		mp.setOnPreparedListener(this);
		mp.setOnErrorListener(this);
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	
	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		
		
		try {
			// reset returns the player to idle so it can take a new data source.
			mp.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(mSongPlaying>=0) {
			tracks.get(mSongPlaying).add("time", "30");
		}
		ListView lv = (ListView) findViewById(R.id.ListView01);
		((BaseAdapter)lv.getAdapter()).notifyDataSetChanged();
		mSongPlaying=-1;
		
	}

	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
	 */
	@Override
	public void onPrepared(MediaPlayer arg0) {
		// The first tick is one second after start. Each tick takes one off "time", for example
		// "30" becomes "29".
		mHandler.postDelayed(StartTimer, 1000);
		mp.start();
	}

	/**
	 * Start timer to count down
	 */
	private Runnable StartTimer = new Runnable() {
		public void run() {
			// After stop or completion this is -1, so the timer stops rescheduling itself.
			if(mSongPlaying>=0) {
				String time = tracks.get(mSongPlaying).requestInfo("time");
				int count = Integer.parseInt(time);
				tracks.get(mSongPlaying).add("time", ""+(count-1));
				ListView lv = (ListView) findViewById(R.id.ListView01);
				((BaseAdapter)lv.getAdapter()).notifyDataSetChanged();
				mHandler.postDelayed(this, 1000);
			}
		   }
	};
	
	/**
	 * Class to play an audio file
	 *
     */
	private class PlaySong implements Runnable {
		
		String songURL;
		
		/**
		 * Constructor
		 * @param URL string to play
		 */
		public PlaySong(String URL) {
			songURL = URL;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			
			// On a null player these calls throw and are caught, and then a new player is created.
			try { mp.stop(); } catch(Exception e) {e.printStackTrace(); }
			try { mp.reset(); } catch(Exception e) {e.printStackTrace(); }
			if(mp==null) {
				createPlayer();
			}
			
			try {mp.reset();} catch(Exception e) {e.printStackTrace(); }
			try {mp.setAudioStreamType(AudioManager.STREAM_MUSIC);} catch(Exception e) {e.printStackTrace(); }
			try {
					// setDataSource needs an idle player, which the earlier reset ensures.
					mp.setDataSource(songURL);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			try {
				// Preparation is asynchronous. onPrepared starts playback and the countdown.
				mp.prepareAsync();
			} catch(Exception e) {
				e.printStackTrace();
				// Nothing will play, so the row goes back to its play icon and ":30".
				onCompletion(mp);
			}
									
		}
		
		
		
	}

	class AudioCell extends RelativeLayout implements View.OnClickListener{

		Button _buyMP;
		TextView _title;
		TextView _player;

		int currentPosition;
		
		public AudioCell(Context context) {
			super(context);
			
			_createUI(context);
			
		}
		
		private void _createUI(Context c) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			_player = new TextView(c);
			// These ids anchor the title with RIGHT_OF 100 and LEFT_OF 101, between the play icon
			// and the buy button.
			_player.setId(100);
			_player.setBackgroundResource(R.drawable.playbtn);
			_player.setText(":30");
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.CENTER_VERTICAL,1);
			_player.setLayoutParams(params1);
			this.addView(_player);
			
			_buyMP = new Button(c);
			_buyMP.setText("Buy MP3");
			_buyMP.setTextColor(Color.BLACK);
			RelativeLayout.LayoutParams buyMPlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			buyMPlParams.addRule(RelativeLayout.CENTER_VERTICAL,1);
			buyMPlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,1);
			_buyMP.setLayoutParams(buyMPlParams);
			_buyMP.setId(101);
			// A focusable button in a row would stop row taps from reaching onItemClick.
			_buyMP.setFocusable(false);
			this.addView(_buyMP);
			_buyMP.setOnClickListener(this);
			
			
			_title = new TextView(c);
			_title.setTextColor(Color.BLACK);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, (int) (44 * metrics.density));
			titleParams.addRule(RelativeLayout.CENTER_VERTICAL,1);
			titleParams.addRule(RelativeLayout.RIGHT_OF,100);
			titleParams.addRule(RelativeLayout.LEFT_OF,101);
			titleParams.setMargins(10, 10, 0, 10);
			_title.setGravity(Gravity.CENTER_VERTICAL);
			_title.setLayoutParams(titleParams);
			_title.setId(102);
			this.addView(_title);
			
			
			
		}
		
		
		public void setPlayPause(int id) {
			_player.setBackgroundResource(id);
		}
		
		/**
		 * Display this info in the view on screen
		 * @param position Track object to display
		 */
		public void display(int position) {
			
			_title.setText(tracks.get(position).requestInfo("name"));
			// The tag carries the row position to onClick.
			_buyMP.setTag(Integer.valueOf(position));
			if(mSongPlaying == position) {
				_player.setBackgroundResource(R.drawable.pausebtn);
			} else {
				_player.setBackgroundResource(R.drawable.playbtn);
			}
			_player.setText(":"+tracks.get(position).requestInfo("time"));
		}

		@Override
		public void onClick(View v) {
			int position = ((Integer)v.getTag()).intValue();
			
			FlurryAgent.onEvent("Artist Audio Clips - Buy MP3");
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			String url = "http://www.amazon.com/s/ref=nb_sb_noss?url=search-alias%3Ddigital-music&field-keywords=";
			// The names are URL-encoded, so "Some Artist" becomes "Some+Artist" and "&" becomes "%26".
			url = url+URLEncoder.encode(artist.requestInfo("name"));
			url = url+"+"+URLEncoder.encode(tracks.get(position).requestInfo("name"));
			url = url+"&x=0&y=0";
			browserIntent.setData(Uri.parse(url));
			startActivity(browserIntent);
			
			
		}
	}

	/**
	 * Adapter that shows the tracks as AudioCell rows
	 */
	private class TrackListAdapter extends BaseAdapter {

		
		
		AudioCell cell;
		

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {			
			return tracks.size();
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return tracks.get(position);
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled TextView is dropped. Only an AudioCell is reused.
			if (convertView != null && convertView.getClass()==TextView.class) {
				convertView = null;
			}

			if (convertView == null) {
				cell = new AudioCell(parent.getContext());
			} else {
				
				cell = (AudioCell)convertView;
			
			}
			
			cell.display(position);
			
			return cell;

		}
		
	}

	





	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion, which resets the player and the
		// row.
		return false;
	}


	/* (non-Javadoc)
	 * @see com.torranex.datahandler.DataWaitDelegate#onDataSuccess(java.lang.Object)
	 */
	@Override
	public void onDataSuccess(Object obj) {
		Track entry = (Track)obj;
		int mpos = tracks.indexOf(entry);
		trackListAdapter.notifyDataSetChanged();
		
		if(progress!=null) {
			progress.dismiss();
		}
		
		// The fetched track now has a sampleURL, so this plays it; after a failed fetch it has none,
		// and PlaySong puts the row back. The view argument is not used.
		TrackClicked(null,mpos);
		
		
		
	}

	

}
