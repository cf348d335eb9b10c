package com.mirivan.CMTInsider;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import com.torranex.datahandler.DataBaseHelper;
import com.torranex.datahandler.Related;
import com.torranex.views.ArtistList;

import java.util.ArrayList;

/**
 * Searches artists page by page from the local database and appends each page to results.
 * artistItemStart and searchMore carry the paging state between loads.
 */
public class SearchActivity extends ControllerActivity {
	
	
    /**
     * This is the page size. A page shorter than this is taken as the last one.
     */
    final static int kNumArtistItems = 25;
	ArrayList<Related> results = null;
	/**
	 * This is the offset of the next page. It advances by the rows actually returned, not by the
	 * page size.
	 */
	int artistItemStart;
	boolean searchMore = true;
	String currentQuery = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Search");

        FLURRY_EVENT = "Artist Search";
        setContent(R.layout.search);
        
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        // Only ACTION_SEARCH intents start a load. Any other intent leaves the screen as it is.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
          currentQuery = intent.getStringExtra(SearchManager.QUERY);
          // A new search starts paging over with a new list, as checkQuery does.
          artistItemStart = 0;
          searchMore = true;
          results = null;
          
          progressRunnable(new Runnable() {
				public void run() {
					loadQuery(currentQuery);
				}
			}, "Loading. Please wait...", true);
        }
      }
     
      @Override
      protected void onNewIntent(Intent intent) {
        // Stored so that later getIntent() calls see the newest search rather than the launch
        // intent.
        setIntent(intent);
        handleIntent(intent);
      }

	@Override
	protected void progressRunnableComplete() {
		if(!isFinishing()){
			// The results list exists only in the searchview layout, so the first completed load
			// swaps layouts.
			ArtistList list = (ArtistList) findViewById(R.id.artistlist);
			if (list == null) {
				setContent(R.layout.searchview);
				list = (ArtistList) findViewById(R.id.artistlist);
			}
			// The list offers a further page until a short page has arrived.
			list.setSearchMore(searchMore);
			list.setListMore(results);
			if (results.size() == 0) {
				error("No artist to load");
			}
		}
		
		
	}
	
	/**
	 * A blank or whitespace-only query is ignored. Otherwise paging restarts at offset 0 for the
	 * new query.
	 */
	public void checkQuery(String query) {
    	if (query.trim().compareTo("") != 0) {
    		currentQuery = query;
    		artistItemStart = 0;
            searchMore = true;
            // Dropping results makes loadQuery start a fresh list instead of appending to the old
            // query's results.
            if(results!=null){
	  			results.clear();
	  			results = null;
	  		}
  			clear();
            progressRunnable(new Runnable() {
				public void run() {
					loadQuery(currentQuery);
				}
			}, "Loading. Please wait...", true);
    	}
    }
    
	public void clear(){
    	ArtistList list = (ArtistList) findViewById(R.id.artistlist);
    	list.setListMore(null);
    }
    
    /**
     * With 25 per page, the first call fetches rows 0–24 and sets the offset to 25. If the next
     * call returns 10 rows, the offset becomes 35 and searchMore becomes false.
     */
    public void loadQuery(String query){
    	DataBaseHelper dbh = getApp().getDataBase();
		dbh.openDataBase();
		ArrayList<Related> page = dbh.doArtistSearch(query, artistItemStart,kNumArtistItems);
		artistItemStart += page.size();
		if(page.size() < kNumArtistItems){
			searchMore = false;
		}
		if(results == null){
			results = page;
		}else{
			results.addAll(page);
		}
    }
    
    /**
     * Loads the next page of the same query from the current offset.
     */
    public void searchMore(){
    	progressRunnable(new Runnable() {
			public void run() {
				loadQuery(currentQuery);
			}
		}, "Loading. Please wait...", true);
    }
}
