/*
 * Base activity for the app's screens. It installs a shared layout with a header bar and a content
 * frame, and subclasses put their own views into the frame with setContent or error.
 * progressRunnable runs a subclass's loading work on a background thread behind a progress dialog,
 * and the work reports its outcome through RUNNABLE_STATE. The thread then posts mUpdateResults or
 * mUpdateError to the UI-thread handler, which dismisses the dialog and calls
 * progressRunnableComplete or progressRunnableError. The type field picks the menu entries and
 * whether the header shows, and the lifecycle methods track STATE, run analytics sessions and
 * events, and empty the shared work queue on pause.
 */
package com.mirivan.CMTInsider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.mycompany.concurrent.WorkQueue;

/*The controller activity handles all of the main activity features 
 * Helps the top level control of the activities*/
public class ControllerActivity extends Activity implements DialogInterface.OnCancelListener
{
	public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY" ;
	/**
	 * These ids also serve as menu item ids, so onOptionsItemSelected maps a chosen item straight
	 * to an activity. REFRESHABLE_ACTIVITY and SEARCHABLE_ACTIVITY are used only as menu ids.
	 */
	public static final int VIDEOS_ACTIVITY = 0 ;//Build in the naming convention for activities
	public static final int ARTIST_ACTIVITY = 1 ;
	public static final int NEWS_ACTIVITY = 2 ;
	public static final int PHOTOS_ACTIVITY = 3 ;
	public static final int SEARCH_ACTIVITY = 4 ;
	public static final int FAVES_ACTIVITY = 7 ;
	public static final int TWITTER_ACTIVITY = 8 ;
	public static final int OTHER_ACTIVITY = 5 ;
	public static final int PREFERENCE_ACTIVITY = 9 ;
	public static final int REFRESHABLE_ACTIVITY = 999 ;
	public static final int SEARCHABLE_ACTIVITY = 998 ;
	
	/**
	 * Outcome codes that background work writes into RUNNABLE_STATE. If the work returns with any
	 * other value still set, the thread counts it as success.
	 */
	public static final int RUNNABLE_SUCCESS = 0 ;
	public static final int RUNNABLE_FAILED = 1 ;
	public static final int RUNNABLE_RUNNING = 2 ;
	
	public static final int STATE_PAUSED = 1 ;
	public static final int STATE_ACTIVE = 2 ;
	public boolean SEARCHABLE = false ;
	public boolean REFRESHABLE = false ;
	public int STATE = 0 ;
	
	/**
	 * Set by the work on the worker thread and read by progressRunnable's thread body right after
	 * the work returns.
	 */
	public int RUNNABLE_STATE = RUNNABLE_RUNNING ;
	
	ProgressDialog progress ; //Dialog for loading data
	Thread runnable ; //Thread for updating main data
	/**
	 * Type-specific menu entries are added only when this is true; it starts false.
	 */
	boolean showingMenu = false ;
	
	public int type = OTHER_ACTIVITY ;
	
	/**
	 * Created along with the activity on the UI thread, so runnables the worker posts here run on
	 * the UI thread, where views may be touched.
	 */
	Handler mHandler = new Handler() ; //Recieve updates from threads tat are running and complete
	public String FLURRY_EVENT = "" ;//Analytics for each data type // Mapped to each activity
	
	Runnable mUpdateResults = new Runnable() //Send results from the runnable thread
	{
		// The dialog is dismissed and forgotten before the hook runs, so a later progressRunnable
		// call can show a new one.
		public void run()
		{
			if (progress!=null)
			{
				progress.dismiss() ;
				progress = null ;
			}
			progressRunnableComplete() ;
		}
	} ;
	Runnable mUpdateError = new Runnable() //Problem in data wait for update
	{
		public void run()
		{
			if (progress!=null)
			{
				progress.dismiss() ;
				progress = null ;
			}
			progressRunnableError() ;
		}
	} ;
	
	public MTVApplication getApp()
	{
		return ((MTVApplication) super.getApplication()) ;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Set before super.onCreate and before any content view, so the window uses a 32-bit
		// format with an alpha channel.
		getWindow().setFormat(PixelFormat.RGBA_8888) ;//Alpha layer
		super.onCreate(savedInstanceState);
		STATE = STATE_ACTIVE ;
		// Every screen shares this layout. The header starts hidden, and doubleCheck in onStart
		// may show it again.
		setContentView(R.layout.toplayer) ;
		((LinearLayout)findViewById(R.id.Header)).setVisibility(View.GONE) ;
	}
	protected void progressRunnableComplete()// Called after the runnable succeeds; expected to be overridden
	{
		if (!isFinishing())
		{
		}
	}
	protected void progressRunnableError()//For proper thread error should have a custom ui dialog
	{
		if (!isFinishing())
		makeDialog("Connection Error","The network seems to be down. Please try again later.") ;
	}
	public void makeDialog(String title , String message)//Method for creating dialog //with statics can be done better
	{
		if (!isFinishing())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this) ;
			builder.setMessage(message).
					setCancelable(true).
					setTitle(title) ;
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel() ;
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	//Set content information on the activiies
	//Title name
	public void setTitle(String Title)
	{
		// The title view is looked up on each call. If it is missing, the exception is swallowed
		// and no title is set.
		try
		{
			((TextView)findViewById(R.id.title)).setText(Title) ;
		}
		catch(Exception e){}
	}
	//Sets content view
	public void setContent(View v)
	{
		// The view fills the content frame and replaces whatever was there, so the frame holds one
		// content view at a time.
		v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT)) ;
		((FrameLayout)findViewById(R.id.ContentView)).removeAllViews() ;
		((FrameLayout)findViewById(R.id.ContentView)).addView(v) ;
	}
	//From resource
	public void setContent(int resource)
	{
		// Inflated without a parent; setContent then gives it layout params for the frame.
		View v = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource,null) ;
		setContent(v) ;
	}
	//Sets headera view
	public void setHeader(View v)
	{
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)) ;
		((LinearLayout)findViewById(R.id.Header)).removeAllViews() ;
		((LinearLayout)findViewById(R.id.Header)).addView(v) ;
	}
	public void setHeader(int resource)
	{
		View v = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource,null) ;
		setHeader(v) ;
	}
	//Starts a progress runnable dialog thread and set to be canceled from user or not
	public void progressRunnable(final Runnable r,String message, boolean cancelable)
	{
		if (!isFinishing())
		{
			// Only one load at a time: if a progress dialog is already up, the call returns
			// without starting new work.
			if (progress==null)
			{
			// The dialog is indeterminate and can always be cancelled with back. The cancelable
			// argument only decides what cancelling does: a non-cancelable load finishes the
			// activity, while a cancelable one goes to onCancel and the work keeps running.
			progress = ProgressDialog.show(this, "", message, true, true) ;
			if (cancelable)
			progress.setOnCancelListener(this) ;
			else
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (progress!=null)
					progress = null ;
					finish() ;	
				}
			}) ;
			}
			else
			return ;
			// Reset before the thread starts, so a SUCCESS or FAILED left from an earlier load is
			// not taken as this load's result.
			RUNNABLE_STATE = RUNNABLE_RUNNING ;
			runnable = new Thread()
			{
	              public void run()
	              {
	            	  try
	            	  {
	            		  r.run() ;
	            		  runnable = null ;
	            		  // Work that never set an outcome, such as a Runnable that simply
	            		  // returns, is treated as success.
	            		  if (!(RUNNABLE_STATE == RUNNABLE_SUCCESS || RUNNABLE_STATE == RUNNABLE_FAILED))
	            		  RUNNABLE_STATE = RUNNABLE_SUCCESS ; 
	            		  if (RUNNABLE_STATE==RUNNABLE_SUCCESS)
	            		  mHandler.post(mUpdateResults) ;
	            		  else
	            		  mHandler.post(mUpdateError) ;
	            	  }
	            	  catch(Throwable t)
	            	  {
	            		  // An exception escaping the work always takes the error path.
	            		  runnable = null ;
	            		  mHandler.post(mUpdateError) ;
	            		  RUNNABLE_STATE = RUNNABLE_RUNNING ;
	            	  }
	              }
	        };
	        runnable.setPriority(Thread.MAX_PRIORITY) ;
	        runnable.start() ;
		}
	}
	//Default error creation
	public void error(String message)
	{
		// Replaces the whole content frame and drops the subclass's views, so code that later
		// looks those views up gets null unless it inflates them again.
		setContent(R.layout.error) ;
		((TextView)findViewById(R.id.errormsg)).setText(message) ;
	}
	
	/**
	 * Posted to mHandler when Refresh is chosen, so refresh runs after the menu callback returns.
	 */
	Runnable refresh = new Runnable()
	{
		public void run()
		{
			refresh() ;
		}
	} ;
	//Could either of set or turn off refresh for the subclass
	protected void refresh()
	{
		//Expected to be over ridden
	}
	public boolean onCreateOptionsMenu(Menu menu)//Creeate main menu items and call super class it
	{
		if (showingMenu)
		{
			switch (type)
			{
				case VIDEOS_ACTIVITY:
					break ;
				case ARTIST_ACTIVITY:
					menu.add(0, NEWS_ACTIVITY, 0, "News").setIcon(R.drawable.naviconnews) ;
					menu.add(0, SEARCH_ACTIVITY, 0, "Search").setIcon(R.drawable.naviconsearch) ;
					break ;
				case NEWS_ACTIVITY:
					menu.add(0, ARTIST_ACTIVITY, 0, "Artist").setIcon(R.drawable.naviconartist) ;
					menu.add(0, SEARCH_ACTIVITY, 0, "Search").setIcon(R.drawable.naviconsearch) ;
					break ;
				case SEARCH_ACTIVITY:
					menu.add(0, ARTIST_ACTIVITY, 0, "Artist").setIcon(R.drawable.naviconartist) ;
					menu.add(0, NEWS_ACTIVITY, 0, "News").setIcon(R.drawable.naviconnews) ;
					break ;
			}
		}
		if (REFRESHABLE)
		menu.add(0, REFRESHABLE_ACTIVITY, 0, "Refresh").setIcon(R.drawable.naviconrefresh) ;
		// Order values 99 and 100 place Search and More after the other entries. More is added on
		// every screen.
		if (SEARCHABLE)
		menu.add(0,SEARCHABLE_ACTIVITY,99,"Search").setIcon(android.R.drawable.ic_menu_search) ;
		menu.add(0, PREFERENCE_ACTIVITY, 100, "More").setIcon(android.R.drawable.ic_menu_preferences) ;
		return super.onCreateOptionsMenu(menu) ;
	}
	public boolean onOptionsItemSelected(MenuItem item)//Similar to creating see onCreateOptionsMenu
	{
		// Search is handled before the switch. If no search starts, the item goes to the default
		// handling.
		if (item.getItemId()==SEARCHABLE_ACTIVITY)
		{
			if (!onSearchRequested())
			return super.onOptionsItemSelected(item) ;
			else
			return true ;
		}
		Intent myIntent = null ;
		switch(item.getItemId())
		{
		case NEWS_ACTIVITY:
			 myIntent = new Intent(this, NewsView.class);
			break ;
		case ARTIST_ACTIVITY:
			 myIntent = new Intent(this, ArtistActivity.class);
			break ;
		case SEARCH_ACTIVITY:
			myIntent = new Intent(this, SearchActivity.class) ;
			break ;
		case PREFERENCE_ACTIVITY:
			myIntent = new Intent(this, SettingsActivity.class) ;
			break ;
		// Refresh starts no activity, so myIntent stays null and the method falls through to the
		// default return.
		case REFRESHABLE_ACTIVITY:
			mHandler.post(refresh) ;
			break ;
		}
		if (myIntent!=null)
		{
			// Brings an existing instance of the target activity to the front instead of stacking
			// a new one.
			myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) ;
			startActivity(myIntent) ;
			return true ;
		}
		return super.onOptionsItemSelected(item) ;
	}
	@Override
	public void onResume() 
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		STATE = STATE_ACTIVE ;
		// A worker reference whose thread has ended is cleared here, together with any progress
		// dialog still showing.
		if (runnable!=null&&!runnable.isAlive())
		{
			runnable = null ;
			if (progress !=null)
			{
				progress.dismiss() ;
				progress = null ;
			}
		}
		// Logs an analytics event on every resume for screens that set FLURRY_EVENT; the default
		// empty string logs nothing.
		if (FLURRY_EVENT.compareTo("")!=0)
		FlurryAgent.onEvent(FLURRY_EVENT) ;
		super.onResume();
	}
	@Override
	public void onStart() 
	{
		// The analytics session runs from onStart to onStop.
		FlurryAgent.onStartSession(this, FLURRY_KEY) ;
		STATE = STATE_ACTIVE ;
		super.onStart();
		doubleCheck() ;
	}
	public void doubleCheck()
	{
		// Runs on every start, after onCreate hid the header. The header is shown only for
		// OTHER_ACTIVITY and FAVES_ACTIVITY, and for OTHER_ACTIVITY its first child stays hidden.
		if (type==OTHER_ACTIVITY||type==FAVES_ACTIVITY)
		{
			((LinearLayout)findViewById(R.id.Header)).setVisibility(View.VISIBLE) ;
			if (FAVES_ACTIVITY!=type)
			((LinearLayout)findViewById(R.id.Header)).getChildAt(0).setVisibility(View.GONE) ;
		}
	}
	
	@Override
	public void onPause() 
	{
		STATE = STATE_PAUSED ;
		WorkQueue.getInstance().empty() ;//Clear all of the work in que so no calls to dead views
		super.onPause();
	}
	@Override
	public void onStop() 
	{
		STATE = STATE_PAUSED ;
		FlurryAgent.onEndSession(this) ;
		super.onStop();
	}
	@Override
	public void onDestroy() 
	{
		STATE = STATE_PAUSED ;
		super.onDestroy();
	}
	public void RemoveAllViews()
	{
		((FrameLayout)findViewById(R.id.ContentView)).removeAllViews() ;
	}

	/**
	 * Used only for progress dialogs started as cancelable. With the defaults, shouldFinish and
	 * shouldDisplayError both return false, so cancelling just forgets the dialog and shows a
	 * toast. The worker keeps running, and its result still arrives through mHandler.
	 */
	public void onCancel(DialogInterface dialog) //Clean up from canceling a progress thread
	{
		if (progress!=null)
		progress = null ;
		if (shouldFinish())
		finish() ;
		else
		{
			if (shouldDisplayError())
			error("Loading") ;
			Toast.makeText(this, "Will continue in the background", Toast.LENGTH_SHORT).show() ;
		}
	}
	/**
	 * Subclasses override this and shouldFinish to change what cancelling a load does.
	 */
	protected boolean shouldDisplayError()
	{
		return false ;
	}
	protected boolean shouldFinish()
	{
		return false ;
	}
	
	@Override
	public boolean onSearchRequested()
	{
		return super.onSearchRequested() ;
	}
}
