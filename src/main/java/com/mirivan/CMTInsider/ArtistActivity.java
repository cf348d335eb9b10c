/*
 * Loads artists for this tab and shows them as a grid or as a list. onCreate reads the TYPE intent
 * extra to pick favourites or the top-artist feed, puts the grid in place, and hands setup to
 * progressRunnable. setup fills the shared artists list and sets RUNNABLE_STATE.
 * progressRunnableComplete then gives the list to both views and shows a message when it is empty.
 * onResume reloads favourites when getApp().favoritesDirty is set and retries a feed that is still
 * empty, and the toggle buttons and options menu switch between the two modes.
 */
package com.mirivan.CMTInsider;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.torranex.datahandler.Artist;
import com.torranex.datahandler.DataBaseHelper;
import com.torranex.datahandler.Related;
import com.torranex.views.ArtistGrid;
import com.torranex.views.ArtistList;
import com.mycompany.concurrent.WorkQueue;
import com.mycompany.http.HttpRequest;

import java.net.URL;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Artists tab. Shows the top-artist feed, or the user's favourites when TYPE is "FAVES", as a grid
 * or a list. Results are collected in artists.
 */
public class ArtistActivity extends ControllerActivity implements CompoundButton.OnCheckedChangeListener
{
	/**
	 * Both views are built in onCreate and always receive the same artists list, so switching
	 * modes only changes which one is the content.
	 */
	ArtistGrid grid; 
	ArtistList list;
	/**
	 * Taken from the intent extra; "FAVES" selects favourites and any other value selects the
	 * top-artist feed.
	 */
	String TYPE;
	
	public static String TOP_ARTIST_FEED_URL = "http://feeds.example/partner/wireless/topartist/full.xml";
	
	public static final int GRID_VIEW = 0;
	public static final int LIST_VIEW = 1;
	public static final int OBR_VIEW = 2;
	
	/**
	 * Read by progressRunnableComplete and onPrepareOptionsMenu to tell which view is showing;
	 * only GRID_VIEW and LIST_VIEW are handled there.
	 */
	public int VIEW_TYPE = GRID_VIEW;
	
	ArrayList<Related> artists = new ArrayList<Related>();
	
	@Override
    public void onDestroy()
    {
    	grid = null;
    	list = null;
    	
    	super.onDestroy();
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // Defaults for the feed tab; the FAVES branch below overwrites FLURRY_EVENT and type.
        FLURRY_EVENT = "Artists Tab";
    	SEARCHABLE = true;
    	type = ARTIST_ACTIVITY;
    	
    	setHeader(R.layout.artistheader);
		
		setTitle("Artists");
        
		TYPE = getIntent().getStringExtra("TYPE");
		
		if(TYPE.compareTo("FAVES") == 0)
		{
			FLURRY_EVENT = "Profile Tab";
			
			setHeader(R.layout.artistheader);
			
			type = FAVES_ACTIVITY;
		}

		// Grid is the starting mode, so its button starts checked and disabled; a disabled button
		// can't be pressed to uncheck itself, so one mode always stays selected.
		ToggleButton option01 = (ToggleButton) findViewById(R.id.Option01);
		option01.setChecked(true);
		option01.setEnabled(false);
		option01.setOnCheckedChangeListener(this);
		
		ToggleButton option02 = (ToggleButton) findViewById(R.id.Option02);
		option02.setOnCheckedChangeListener(this);
		
		ToggleButton option03 = (ToggleButton) findViewById(R.id.Option03);
		option03.setOnCheckedChangeListener(this);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		grid = new ArtistGrid(ArtistActivity.this);
		list = new ArtistList(ArtistActivity.this);
		
		VIEW_TYPE = GRID_VIEW;
		setContent(grid);
		
		// setup runs inside the Runnable handed to progressRunnable, after the grid is already the
		// content.
		progressRunnable(new Runnable()
		{
			public void run()
			{
				setup();
			}
		}, "Loading. Please wait...", true);
    }
    
	@Override
	protected void progressRunnableComplete()
	{
		// Returns early if the activity is closing, since onDestroy may already have set grid and
		// list to null.
		if(isFinishing())
			return;

		// Both views get the list whatever the current mode, so a later toggle shows current data
		// without another load.
		grid.setGrid(null, artists);
		list.setList(artists, null, null);
		switch(VIEW_TYPE)
		{
			case GRID_VIEW:
				// setContent is called only when the view isn't attached yet, so finishing a
				// reload doesn't add the visible view again.
				if(grid.getParent() == null)
					setContent(grid);
				break;
			case LIST_VIEW:
				if(list.getParent() == null)
					setContent(list);
				break;
		}
		
		// A null list and an empty list give the same message: instructions for favourites, a
		// short notice for the feed.
		if(artists != null)
		{
			if(artists.size() == 0)
			{
				if(TYPE.compareTo("FAVES") == 0)
					error("Your favorite artist list is empty!\n\nTo add an artist as a favorite, go to the artist and click the Heart in the top-right of the artists picture.");
				else
					error("No Artist found");
			}
		}
		else
		{
			if(TYPE.compareTo("FAVES") == 0)
				error("Your favorite artist list is empty!\n\nTo add an artist as a favorite, go to the artist and click the Heart in the top-right of the artists picture.");
			else
				error("No Artist found");
		}
	}
    
	/**
	 * Sets RUNNABLE_STATE to RUNNABLE_SUCCESS when data is loaded, or to RUNNABLE_FAILED when
	 * offline or the fetch fails.
	 */
	public void setup()
	{
		if(TYPE.compareTo("FAVES") == 0)
		{
			// Favourites replace artists, but feed artists are appended to it. onResume reruns the
			// feed path only while artists is empty, so entries are not doubled.
			artists = getApp().getDataType(-2);
			RUNNABLE_STATE = RUNNABLE_SUCCESS;
		}
		else if(!DataBaseHelper.isOnline(this))
		{
			RUNNABLE_STATE = RUNNABLE_FAILED;
		}
		else
		{
			// The same database helper is passed to every Artist parsed below.
			DataBaseHelper dbh = getApp().getDataBase();
			
			try
			{
				HttpRequest req = new HttpRequest(new URL(TOP_ARTIST_FEED_URL));
				
				// getElementsByTagName returns every "artist" element at any depth, in document
				// order, so nesting inside the feed doesn't change what is read.
				NodeList items = req.AutoXMLNoWrite().getElementsByTagName("artist");
				
				// If an exception is thrown partway through, the artists already added stay in
				// artists and the state is still RUNNABLE_FAILED.
				for(int q = 0; q < items.getLength(); q++)
				{
					Node node = items.item(q);
					
					Artist artist = new Artist();
					artist.parseAndUpdateSummary(node, dbh, false);
					
					artists.add(artist);
				}
				
				RUNNABLE_STATE = RUNNABLE_SUCCESS;
			}
			catch(Throwable t)
			{
				t.printStackTrace();
				RUNNABLE_STATE = RUNNABLE_FAILED;
			}
		}
	}
	
	@Override
    public void onResume()
    {
    	super.onResume();
    	
    	// Favourites are reloaded only after they have been marked changed; an unchanged
    	// favourites list isn't fetched again on resume.
    	if(TYPE.compareTo("FAVES") == 0 && getApp().favoritesDirty)
    	{
    		progressRunnable(new Runnable()
    		{
    			public void run()
    			{
    				setup();
    			}
    		}, "Loading. Please wait...", true);
    	}
    	
    	// Retries the feed while its list is still empty, unless RUNNABLE_STATE is RUNNABLE_RUNNING.
    	if(TYPE.compareTo("FAVES") != 0 && artists.size() == 0 && RUNNABLE_STATE != RUNNABLE_RUNNING)
    	{
    		progressRunnable(new Runnable()
    		{
    			public void run()
    			{
    				setup();
    			}
    		}, "Loading. Please wait...", true);
    	}
    	
    	// Both views reload whenever favoritesDirty is set, in either tab, whether or not setup
    	// was started above.
    	if(getApp().favoritesDirty)
    	{
    		grid.reload();
    		list.reload();
    	}
    }
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Passes a null Bundle to the two-argument overload.
		return onCreateDialog(id, null);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Only a newly checked button acts; the setChecked(false) calls below fire this listener
		// again with isChecked false, which is ignored, so the calls don't recurse.
		if (isChecked)
		{
			ToggleButton option01 = (ToggleButton) findViewById(R.id.Option01);
			ToggleButton option02 = (ToggleButton) findViewById(R.id.Option02);
			ToggleButton option03 = (ToggleButton) findViewById(R.id.Option03);

			switch(buttonView.getId())
			{
				case R.id.Option01:
					// WorkQueue's shared instance is emptied before each mode swap.
					WorkQueue.getInstance().empty();
					
					option01.setEnabled(false);
					
					option02.setEnabled(true);
					option03.setEnabled(true);
					option02.setChecked(false);
					option03.setChecked(false);
					
					setContent(grid);
					VIEW_TYPE = GRID_VIEW;
					break;
				case R.id.Option02:
					WorkQueue.getInstance().empty();
					
					option02.setEnabled(false);
					
					option01.setEnabled(true);
					option03.setEnabled(true);
					option01.setChecked(false);
					option03.setChecked(false);
					
					setContent(list);
					VIEW_TYPE = LIST_VIEW;
					break;
			}
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 0: // Grid View
				WorkQueue.getInstance().empty();
				((ToggleButton) findViewById(R.id.Option01)).setChecked(true);
				VIEW_TYPE = GRID_VIEW;
				FlurryAgent.onEvent("Artists Grid View");
				return true;
			case 1: // List View
				WorkQueue.getInstance().empty();
				((ToggleButton) findViewById(R.id.Option02)).setChecked(true);
				VIEW_TYPE = LIST_VIEW;
				FlurryAgent.onEvent("Artists List View");
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// getItem(0) and getItem(1) are indexes; they match Grid and List only because
		// onCreateOptionsMenu adds them with orders 0 and 1.
		switch(VIEW_TYPE)
		{
			case GRID_VIEW:
				menu.getItem(0).setEnabled(false);
				menu.getItem(1).setEnabled(true);
				break;
			case LIST_VIEW:
				menu.getItem(0).setEnabled(true);
				menu.getItem(1).setEnabled(false);
				break;
		}
        return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, 0, 0, "Grid");
	    menu.add(0, 1, 1, "List");
	    
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected boolean shouldDisplayError()
	{
		// Whether an error is shown depends only on artists being empty.
		return artists.size() <= 0;
	}
}
