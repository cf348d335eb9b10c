/*
 * Tracks a list of push artist ids and which one is current. The list starts empty, so the
 * constructor always seeds it with one fixed id. That id becomes curPushArtistID, and
 * numOfPushArtists returns 1 unless the package-visible list is changed later.
 */
package com.torranex.datahandler;

import android.content.Context;

import java.util.ArrayList;

public class MTVPushArtistHandler
{
  ArrayList<Long> pushArtistArray = new ArrayList<Long>();
  public long curPushArtistID;

  public MTVPushArtistHandler(Context mContext)
  {
   if (pushArtistArray.size() == 0)
   {
	 pushArtistArray.add(510062L);
   }
   
   curPushArtistID = pushArtistArray.get(0);

  }

  public boolean isCurrentPushArtist(long inArtistID)
  {
    return (inArtistID==curPushArtistID);
  }

  public boolean isPushArtist(long inArtistID)
  {
    return (pushArtistArray.contains(inArtistID)); 
  }

  public int numOfPushArtists() 
  {
    return pushArtistArray.size();
  }

  public Long pushArtistAtIndex(int index)
  {
 	return pushArtistArray.get(index); 
  }

}
