/*
 * Holds a constant cache directory path and the list of share destinations.
 */
package com.torranex.datahandler;

public class GlobalEnum
{	
  public static final String URI_CACHE_BASE = "data/data/com.mirivan.CMTInsider/cache/";
  public enum ShareType {
    MMS, FACEBOOK, TWITTER, EMAIL, OTHER;
  }
}
