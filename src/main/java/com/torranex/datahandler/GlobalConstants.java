package com.torranex.datahandler;

public class GlobalConstants
{
  public static final String MTVArtist_DB = "CMTartists.sqlite"; // name of your database
  public static final String MTVArtist_TEMP = "CMTartists.jpg"; // name of local db file
  public static final String CMTArtist_DB = "CMTartists.sqlite"; // name of your database
  public static final String CMTArtist_TEMP = "CMTartists.jpg"; // name of local db file
  public static final String PACKAGE_NAME = "com.mirivan.CMTInsider";
	
  public static String kArtistCacheDays = "artist_cache_days";
  public static String kLastTopArtistGetDateKey = "TopArtistGetDate";
  public static String kItemFilterKey = "DefaultFilter";
}
