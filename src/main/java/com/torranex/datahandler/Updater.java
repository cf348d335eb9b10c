/*
 * Refreshes artist data in the local database from remote XML feeds. updateArtist fetches one
 * artist's feed by artist_unique_id and passes each artist node, with the app's DataBaseHelper, to
 * Artist.parseAndUpdate. updateNewArtist reloads the full artist feed through a SAX handler at
 * most once per ten days, tracking the last run as a date in the default SharedPreferences. Both
 * do nothing when offline, and both print or swallow any errors.
 */
package com.torranex.datahandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torranex.xml.AllArtistHandler;
import com.mirivan.CMTInsider.ControllerActivity;
import com.mirivan.CMTInsider.MTVApplication;
import com.mycompany.http.HttpRequest;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Updater
{
  // feed URLs
  public static  String ARTIST_FEED_URL = "http://partners.mtvnservices.com/dynamicfeeds/dispatch.htm?feed=480&imageTypes=Cmt%20Artist%20Photos&height=250&width=430&orgId=10&id=";
  public static  String TOP_ARTIST_FEED_URL = "http://partners.mtvnservices.com/dextr/partner/wireless/cmt/topartist/full.xml";
  public static  String PUSH_ARTIST_FEED_URL = "http://dextr.mtvnservices.com/partner/wireless/iphone/mtv/push/push_artists_static.xml";
  public static  String ALL_ARTIST_FEED_URL = "http://partners.mtvnservices.com/dextr/partner/wireless/cmt/artists/base/full.xml";

  public static  void updateArtist(Artist updateArtist, Context mContext, boolean shouldUpdate)
  {
    DataBaseHelper dbh;
    try
    {
      // The context may be the controller activity or the application itself; if this cast fails,
      // the catch falls back to casting the context to the application.
      dbh = ((ControllerActivity) mContext).getApp().getDataBase(); 
    }
    catch (Throwable e)
   {
     dbh = ((MTVApplication) mContext).getDataBase(); 
   }
    
   if (DataBaseHelper.isOnline(mContext))
   {
     try
     {
       HttpRequest req = new HttpRequest(new URL(ARTIST_FEED_URL + updateArtist.requestInfo("artist_unique_id")));
       // Only artist elements in the response are processed; if there are none, nothing is
       // updated.
       NodeList items = req.AutoXMLNoWrite().getElementsByTagName("artist");
       // update each node returned
       for (int i=0; i < items.getLength(); i++)
       {
         Node n = items.item(i);
         updateArtist.parseAndUpdate(n, dbh, shouldUpdate);
       }
     }
     catch (Throwable e)
     {
       e.printStackTrace();
     }
   }

 }
 
 public static void updateNewArtist(Context mContext)
  {

	  if (DataBaseHelper.isOnline(mContext) )
	  {

		  DataBaseHelper dbh;
		  dbh = ((MTVApplication) mContext).getDataBase(); 

		  try{
			  
	          SharedPreferences mprefs=PreferenceManager.getDefaultSharedPreferences(mContext);
	         
	          // get a date object for -> now and last
	          Date today = new Date(); // now
	          SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	          // With no stored date, an early default is used so that the first run's difference
	          // is large enough to start a download.
	          String lastUpdate = mprefs.getString("LASTARTISTUPDATE", "2010-01-07");
	          // convert the string value to a date object
	          Date lastUpdateDate = dateFormat.parse(lastUpdate);
	          
	          // get the difference in days between last and now
	          // get the difference between the two times
			  long diff = today.getTime() - lastUpdateDate.getTime();
			  // Whole days elapsed, truncated: 9 days and 23 hours counts as 9, so a refresh waits
			  // until the tenth full day.
			  long diffDays = diff / 1000 / 60 / 60 / 24;
          
	          if (diffDays >= 10 )
       	      {
	            HttpRequest req = new HttpRequest(new URL(ALL_ARTIST_FEED_URL));
	            req.setTimeOut(60000);

	        	AllArtistHandler handler = new AllArtistHandler( dbh );
	        	req.AutoXMLSAXNoWrite( handler );
	        	handler.cleanup();  
	        	
		        SharedPreferences.Editor edit = mprefs.edit();
		        // The date is saved only after the feed is parsed without throwing, so a failed
		        // download is tried again on the next call.
		        edit.putString("LASTARTISTUPDATE", dateFormat.format(today));  // update last check
		        edit.commit();
    		  }
	 
       }catch (Throwable e){} 
   }
 }
}
