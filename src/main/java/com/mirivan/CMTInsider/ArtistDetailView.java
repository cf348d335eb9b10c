/*
 * Shows one artist read from the local database and refreshes it in the background once the stored
 * record is older than a user-set number of days. onCreate fills the ArtistView straight from the
 * database, then updateArtistIfNecessary may start update through progressRunnable; refresh starts
 * the same update on request. When that background work ends, progressRunnableComplete reloads the
 * artist from the database and hands it to the view again, so updated data appears. onResume asks
 * the view to update and logs an analytics event with the artist's name and id.
 */
package com.mirivan.CMTInsider;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;
import com.torranex.datahandler.Artist;
import com.torranex.datahandler.GlobalConstants;
import com.torranex.datahandler.Updater;
import com.torranex.views.ArtistView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Activity class for the view of an Artist Object
 * It loads the artist from the database and updates it when the cache is stale
 */
public class ArtistDetailView extends ControllerActivity {
	
	/**
	 * Object to pass between Activities
	 */
	Artist pushArtist;
	
	
	/* (non-Javadoc)
	 * @see com.mirivan.CMTInsider.ControllerActivity#shouldFinish()
	 */
	@Override
	protected boolean shouldFinish() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.mirivan.CMTInsider.ControllerActivity#shouldDisplayError()
	 */
	@Override
	protected boolean shouldDisplayError() {
		return false;
	}
	
	
	protected void progressRunnableComplete() {
		
		if(!isFinishing()) {
			
			// The layout is set again only when the artist view is missing, and it uses
			// artistdetail, not the artistdetailad layout that onCreate sets.
			if(findViewById(R.id.artistview)==null) {
				setContent(R.layout.artistdetail);
			}
			
			// Reading the database again picks up whatever update wrote, so the view shows the
			// fresh record.
			pushArtist.getArtist( getApp().getDataBase() );
			
			((ArtistView) findViewById(R.id.artistview)).setArtist(pushArtist);
		}
	}
	
	/**
	 * Create Activity
	 * @BUNDLE savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);			
			
		REFRESHABLE = true;
			
			pushArtist = getIntent().getParcelableExtra("artist");
						
			// getArtist fills pushArtist from the database before the title and the view read its
			// fields.
			pushArtist.getArtist( getApp().getDataBase() );
			
			setTitle(pushArtist.requestInfo("name"));
			
			setContent(R.layout.artistdetailad);
			((ArtistView) findViewById(R.id.artistview)).setArtist(pushArtist);


            updateArtistIfNecessary();
	}

    public void updateArtistIfNecessary() {

        SharedPreferences mprefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // The setting is stored as a string and defaults to 10 days. It must parse as an integer,
        // because parseInt sits outside the try below. A negative value turns automatic updates
        // off, and 0 updates on every open.
        String userArtistCacheDaysString = mprefs.getString(GlobalConstants.kArtistCacheDays, "10");
        int userArtistCacheDays = Integer.parseInt(userArtistCacheDaysString);

        if(userArtistCacheDays > -1) {

            if(userArtistCacheDays == 0){
                progressRunnable(new Runnable() {
                    public void run() {
                        update();
                    }
                }, "Loading. Please wait...", true);
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date cur  = new Date();


                try {

                    long MILLSECS_PER_DAY = 24 * 60 * 60 * 1000;

                    Date last;

                    if(pushArtist.checkInfo("modify_date")){
                        last = dateFormat.parse(pushArtist.requestInfo("modify_date"));
                    } else {
                        // Without a modify_date, the age is measured from this fixed past date.
                        last = dateFormat.parse("2010-02-01 12:00:00");
                    }

                    // Integer division drops partial days. A record 9.9 days old gives 9, so with
                    // the default of 10 no update starts; at 10 or more days one does.
                    long deltadays = (cur.getTime() - last.getTime() ) / (MILLSECS_PER_DAY);

                    if(deltadays >= userArtistCacheDays) {
                        progressRunnable(new Runnable() {
                            public void run() {
                                update();
                            }
                        }, "Loading. Please wait...", true);
                    }

                } catch (Exception e) {
                    // A date that fails to parse is only logged, and no update starts.
                    e.printStackTrace();
                }
            }
        }


    }

	public void update() {
		// This runs inside the runnable given to progressRunnable, both from
		// updateArtistIfNecessary and from refresh.
		Updater.updateArtist(pushArtist,this, true);
        // Success is reported to ControllerActivity after the update.
        RUNNABLE_STATE = RUNNABLE_SUCCESS;
	}
	
	/**
	 * Refresh whenever this is activated
	 */
	public void onResume() {
		super.onResume();
		((ArtistView) findViewById(R.id.artistview)).update();
		
		// These keys and values go with the Artist Detail analytics event.
		HashMap params = new HashMap();
		params.put("artist_name", pushArtist.requestInfo("name"));
		params.put("artist_id", pushArtist.requestInfo("artist_unique_id"));
		FlurryAgent.onEvent("Artist Detail",params);
	}
	
	/* (non-Javadoc)
	 * @see com.mirivan.CMTInsider.ControllerActivity#refresh()
	 */
	protected void refresh() {
		progressRunnable(new Runnable() {
			public void run() {
				update();
			}
		}, "Loading. Please wait...", true);
	}
	

}
