/*
 * Provides access to a prepackaged SQLite artist database. createDataBase copies the bundled asset
 * into the app's database path when no openable file exists there, openDataBase then keeps one
 * shared read/write handle in myDB, and close releases it. Methods that use getDB or myDB
 * (getArtistList, doArtistSearch, getMTVPushArtist, getGenreId, eraseTable, addTopArtist, addTable
 * and the appstate methods) need openDataBase to have run first. getTopArtist, getFavArtist,
 * getPushArtist, getFilters, isFav and getSortedArtistDataGenere instead open and close their own
 * connection on each call. Static helpers map image URLs to hashed cache file names and report
 * network connectivity.
 */
package com.torranex.datahandler;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class DataBaseHelper extends SQLiteOpenHelper
{
  /**
   * Asset file name that copyDataBase reads; it is static and public, so every instance shares it
   * and the constructor reassigns it.
   */
  public static String TEMP_NAME = GlobalConstants.CMTArtist_TEMP;
  /**
   * Database file name used for every path this class builds through getDBPath, and passed to
   * SQLiteOpenHelper as its database name.
   */
  public static String DB_NAME = GlobalConstants.CMTArtist_DB;
  boolean done = false;
  
  /**
   * Shared handle opened by openDataBase and set back to null by close; while it is null, isOpen
   * reports false.
   */
  private SQLiteDatabase myDB; 
  /**
   * Used for assets, database paths and system services; setContext can replace it after
   * construction.
   */
  private Context myContext;
    
  /**
   * Constructor
   * Takes and keeps a reference of the passed context in order to create connection.
   */
  public DataBaseHelper(Context context) 
  {     
	// Version 1 with no cursor factory; because onCreate and onUpgrade are empty, the helper
	// builds no schema itself and all content comes from the copied asset.
	super(context, DB_NAME, null, 1);
	// Re-reads the same constants into the static fields after the super call, which has already
	// used DB_NAME's current value.
	TEMP_NAME = GlobalConstants.CMTArtist_TEMP;
	DB_NAME = GlobalConstants.CMTArtist_DB;
	this.myContext = context;
  }    
  
  public void setContext( Context n ){
      this.myContext = n;
  }
	
  /**
   * Creates a empty database on the system and rewrites it with your own database.
   */
  public void createDataBase() throws IOException
  {
    // Existence is judged by whether the file can be opened read-only, not merely by whether it is
    // present.
    boolean dbExist = checkDataBase();
    if( !dbExist )
    {
      // Opening through the helper makes it create the database file in the app's database
      // directory, so the FileOutputStream in copyDataBase has an existing location to write to.
      this.getReadableDatabase();
      try 
      {
        copyDataBase();
      }
      catch(IOException e) 
      {
        e.printStackTrace();
        // A copy failure is rethrown as an unchecked Error, so callers never see the IOException
        // that createDataBase declares.
        throw new Error("Error copying database");
      }
    }
  }
     
   /**
    * Check if the database already exist to avoid re-copying the file each time you open the application.
    * @return true if it exists, false if it doesn't
    */
  private boolean checkDataBase()
  {
    SQLiteDatabase checkDB = null;
    String myPath = getDBPath(DB_NAME);
    try 
    {         
      // A missing or unreadable file throws SQLiteException here; it is swallowed, leaving checkDB
      // null so the method returns false.
      checkDB = SQLiteDatabase.openDatabase( myPath, null, SQLiteDatabase.OPEN_READONLY);
    } catch(SQLiteException e) {}   
        
    boolean exists = false;
    if(checkDB != null)
    {
      checkDB.close();
      exists = true;
    }
    return exists;
  }
    
  /**
   * Resolves a name to an absolute path in the app's database directory; every database open in
   * this class builds its path this way.
   */
  public String getDBPath(String dbName){ return myContext.getDatabasePath(dbName).getAbsolutePath(); }
    
  /**
   * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
   * This is done by transferring bytestream.
   */
  private void copyDataBase() throws IOException
  {    
    // Open your local db as the input stream      
    InputStream myInput = myContext.getAssets().open(TEMP_NAME); 
    // Path to the just created empty db
    String outFileName = getDBPath(DB_NAME);
    // Open the empty db as the output stream
    OutputStream myOutput = new FileOutputStream( outFileName );   
    // transfer bytes from the input file to the output file
    byte[] buffer = new byte[1024];
    int length = 0;
    // read returns -1 at end of stream; each chunk of up to 1024 bytes is written exactly as
    // received, so the output is a byte-for-byte copy of the asset.
    while((length = myInput.read(buffer)) > 0)
    {
      myOutput.write(buffer, 0, length);
    } 
    // Close the streams
    myOutput.flush();
    myOutput.close();
    myInput.close();
  }
	
  /**
   * Left empty because the schema arrives with the copied asset rather than being created here.
   */
  @Override
  public void onCreate(SQLiteDatabase db) 
  {
  }
  
  /**
   * Left empty, so a version change runs no migration.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
  {	
  }
    
 /**
  * Open the database that allows for read/write access
  * @throws SQLException
  */
 public synchronized void openDataBase() throws SQLException{ 
   // Opens at most once and keeps the existing handle on later calls. NO_LOCALIZED_COLLATORS opens
   // read/write without the create flag, so the file must already exist, which means
   // createDataBase has to run first.
   if( myDB == null ){
     String myPath = getDBPath(DB_NAME);
     myDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
   }
 }
   
 @Override
 public synchronized void close() 
 {    
   // Closes the shared handle and clears it so a later openDataBase reopens it, then lets the
   // superclass close the handle it opened during createDataBase.
   if( myDB != null ){
     myDB.close();
     myDB = null;
   }
   super.close();  
 }
    
 public boolean isOpen(){ return (myDB == null) ? false : myDB.isOpen(); };
 public SQLiteDatabase getDB(){ return myDB; }
 /**
  * Creates the appstate name/value table. The SQLiteException thrown when the table already exists
  * is ignored, so repeated calls do not fail.
  */
 public void addTable(){
    try {
      String sql = "CREATE TABLE appstate(name text, value text, td int)";
      myDB.execSQL(sql);
    } catch (SQLiteException e) {}
  }
	
  public void setAppStateForDevice(){
    Log.v("DB Helper","Insert into appstate");  
    TelephonyManager mTelephonyMgr = (TelephonyManager)myContext.getSystemService(Context.TELEPHONY_SERVICE);
    // Stores the device identifier under the name deviceToken with td 1; getAppStateForKey reads
    // it back.
    String sql = "INSERT INTO appstate (name,value,td) VALUES ('deviceToken', '"+ mTelephonyMgr.getDeviceId() +"', 1)";
    myDB.execSQL(sql);
  }
	
  /**
   * Returns a map with keys name, value and td for the row of that name with the largest td; limit
   * 1 means the loop runs at most once. An empty map means no row matched or the query failed, for
   * example because appstate does not exist.
   */
  public Hashtable<String, String> getAppStateForKey(String key) {
    Hashtable<String, String> map = new Hashtable<String, String>();
    String sql = "select name,value,td from appstate where name=? order by td desc limit 1";
	Cursor cursor=null;
	try{
      cursor = myDB.rawQuery(sql, new String[]{ String.valueOf(key) });
      while (cursor.moveToNext()){
        map.put("name", cursor.getString(0));
        map.put("value", cursor.getString(1));
        map.put("td", String.valueOf(cursor.getInt(2)));
      }
      cursor.close();
	}
	catch( SQLiteException e) {}	
    return map; 
  }
	
  /**
   * Checks only that a file exists at the path, not its contents or age.
   */
  public static boolean isImageCached(String path, Context context)
  {
	File file = new File(path);
	return file.exists();
  }
	
  public static String localPathForUrl(String url)
  {
	if (url == null) return null;
	String[] parts = url.split("\\.");
	String ext = "jpg";
	if (parts.length > 0)
	ext = parts[parts.length - 1];
	// Joins a fixed cache directory with the URL's MD5 hex digest and its extension;
	// localFileForUrl builds the same name without the directory.
	return "/data/data/com.ncm.movienight/cache/" + md5(url) + "." + ext;
  }
		
  /**
   * Hex-encodes the MD5 digest of the string's bytes in the platform default charset; returns the
   * empty string if MD5 is unavailable.
   */
  private static String md5(String s)
  {
	String digest = "";
	try
	{
      MessageDigest digester = MessageDigest.getInstance("MD5");
      digester.update(s.getBytes());
      byte[] bytes = digester.digest();
      StringBuffer hexString = new StringBuffer();
      for (int i = 0; i < bytes.length; i++)
      {
	    // Masking with 0xFF turns the signed byte into 0..255, so a byte such as -1 appends ff
	    // rather than ffffffff.
	    hexString.append(Integer.toHexString(0xFF & bytes[i]));
      }
      digest = hexString.toString();
	}
	catch (NoSuchAlgorithmException ex)
	{
      ex.printStackTrace();
	}
	return digest;
  }
	
  public static String localFileForUrl(String url)
  {
    if (url == null) return null;
	String[] parts = url.split("\\.");
	String ext = "jpg";
	if (parts.length > 0)
	ext = parts[parts.length - 1];
	// Same hashed name as localPathForUrl, without the cache directory prefix.
	return md5(url) + "." + ext;
  }

  public static boolean isOnline(Context context)
  {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  	// Returns false when there is no active network, and otherwise whether that network is
  	// connected.
  	return (cm.getActiveNetworkInfo() == null) ? false : cm.getActiveNetworkInfo().isConnected(); 
  }

  /**
   * Fills three maps supplied by the caller, all keyed by genre_id: the artists in each genre, the
   * number of artists per first-letter bucket, and the buckets in the order first seen. Rows are
   * sorted by genre and then by name ignoring case, so each genre's bucket list comes out
   * alphabetical. Uses the shared handle from openDataBase.
   */
  public void getArtistList( HashMap<String, ArrayList<Related>> sortedArtistDataGenre,
		                     HashMap<String, HashMap<String, Integer>> sortedArtistDataGenreCounts,
		                     HashMap<String, ArrayList<String>> sortedArtistDataGenreAlpha) {
    // get the database
    SQLiteDatabase db = getDB();
    
    // make the sql query
    String sql = "SELECT * FROM artists ORDER BY genre_id, name COLLATE NOCASE";
  	  
    // do the query on the db
    Cursor cursor = db.rawQuery(sql, null);
  
    // parse the cursor
    while (cursor.moveToNext())
    {	  
      // create an artist object out of current row in the cursor
      Artist artist = new Artist(cursor);

      // Get the genre value
      String genre = artist.requestInfo("genre_id");
    	   	
      // get the letter value
      int firstletter = artist.requestInfo("name").toLowerCase().charAt(0);
      // Characters that sort below 'a' after lowercasing, such as digits and punctuation, go to
      // bucket 35, which is '#'. Every other character keeps itself, so "Zac" gives 'z' and "3
      // Doors" gives '#'.
      firstletter = firstletter - 97;
      if (firstletter < 0) firstletter = 35; else firstletter = firstletter + 97;
      String lettervalue = String.valueOf((char)firstletter);
    	
      // do we already have data stored with the given genre as the key
      if (sortedArtistDataGenre.containsKey(genre))
      {
    	// get the elements we need
        ArrayList<Related> arr = sortedArtistDataGenre.get(genre);
    	HashMap<String, Integer> counts = sortedArtistDataGenreCounts.get(genre);
    	ArrayList<String> order = sortedArtistDataGenreAlpha.get(genre);
    	    
        // do updates
        arr.add(artist);
        // A letter not yet seen in this genre is appended to order, so order holds each letter
        // only once.
        if (counts.containsKey(lettervalue))
        {
          Integer val = counts.get(lettervalue);
          val = val + 1;
          counts.put(lettervalue, val);
        }
        else
    	{
          Integer val = 1;
          counts.put(lettervalue, val);
          order.add(lettervalue);
        }
      }
      else
      {
        // create new elements
        ArrayList<Related> arr = new ArrayList<Related>();
        arr.add(artist);
        sortedArtistDataGenre.put(genre, arr);
        
        HashMap<String, Integer> counts = new HashMap<String, Integer>();
        Integer val = 1;
        counts.put(lettervalue, val);
        sortedArtistDataGenreCounts.put(genre, counts);
        
        ArrayList<String> order = new ArrayList<String>();
        order.add(lettervalue);
        sortedArtistDataGenreAlpha.put(genre, order);
      }
    }
      
    // close the cursor
    cursor.close();
  }
    
  /**
   * Opens its own read/write connection, separate from myDB, and returns artists in top_artists.id
   * order. The inner join leaves out any top_artists id that has no row in artists.
   */
  public ArrayList<Related> getTopArtist() {
	ArrayList<Related> arr = new ArrayList<Related>();
    String myPath = getDBPath(DB_NAME);
    String sql = "SELECT a.* from artists a JOIN top_artists ta ON a.artist_unique_id = ta.artist_unique_id ORDER BY ta.id";
    SQLiteDatabase db = SQLiteDatabase.openDatabase( myPath, null, SQLiteDatabase.OPEN_READWRITE);
    Cursor cursor = db.rawQuery(sql, null);
    
    while (cursor.moveToNext()){
      Artist artist = new Artist(cursor);
      arr.add(artist);		
    }
    cursor.close();
    db.close();
    return arr;
  }

  public ArrayList<Related> getFavArtist() {
    ArrayList<Related> arr = new ArrayList<Related>();
    String myPath = getDBPath(DB_NAME);
    // Favorites are rows whose is_favorite equals '1', sorted by name using SQLite's default
    // case-sensitive collation.
    String sql = "SELECT * from artists WHERE is_favorite='1' ORDER BY name";
    SQLiteDatabase db = SQLiteDatabase.openDatabase( myPath, null, SQLiteDatabase.OPEN_READWRITE);
    Cursor cursor = db.rawQuery(sql, null);
    while (cursor.moveToNext()){
      Artist artist = new Artist(cursor);
      arr.add(artist);			
    }
    cursor.close();
    db.close();
    return arr;
  }
  
  /**
   * Builds each artist from its id alone and passes the id and this connection to getObject, so db
   * is closed only after the loop ends. Results are ordered by PushArtist date, newest first.
   */
  public ArrayList<Related> getPushArtist(){
    ArrayList<Related> arr = new ArrayList<Related>();
    String myPath = getDBPath(DB_NAME);
    String sql = "SELECT artistId from PushArtist ORDER BY date desc";
    SQLiteDatabase db = SQLiteDatabase.openDatabase( myPath, null, SQLiteDatabase.OPEN_READWRITE);
    Cursor cursor = db.rawQuery(sql, null);
    while(cursor.moveToNext()){
      Artist artist = new Artist();
      artist.add("artist_unique_id", cursor.getString(0));
      artist.getObject(artist.requestInfo("artist_unique_id"), db);
      arr.add(artist);
    }
    cursor.close();
    db.close();          
    return arr; 
  }
  
  /**
   * Returns three fixed entries with ids -1, -2 and -4, followed by each selectable genre in
   * display_order. Every entry is a map with genreId and genreName.
   */
  public ArrayList<HashMap<String, String>> getFilters() {
    ArrayList<HashMap<String, String>> filters = new ArrayList<HashMap<String, String>>();
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("genreId", "-1");
    map.put("genreName", "Most Popular Artists");
    filters.add(map);
    
    HashMap<String, String> faveMap = new HashMap<String, String>();
    faveMap.put("genreId", "-2");
    faveMap.put("genreName", "Your Faves");
    filters.add(faveMap);
    
    HashMap<String, String> pushMap = new HashMap<String, String>();
    pushMap.put("genreId", "-4");
    pushMap.put("genreName", "PUSH Artists");
    filters.add(pushMap);
    
    String myPath = getDBPath(DB_NAME);
    SQLiteDatabase db = SQLiteDatabase.openDatabase( myPath, null, SQLiteDatabase.OPEN_READWRITE);
    String sql = "Select id,name from genre WHERE selectable=1 order by display_order";
    Cursor cursor = db.rawQuery(sql, null);
    while (cursor.moveToNext()){
      HashMap<String, String> genreMap = new HashMap<String, String>();
      genreMap.put("genreId",   cursor.getString(0));
      genreMap.put("genreName", cursor.getString(1));
      filters.add(genreMap);
    }
    cursor.close();
    db.close(); 
    return filters;
  }
  
  
  
  public ArrayList<Related> doArtistSearch(String query, int start, int num){	
    ArrayList<Related> arr = new ArrayList<Related>();
    SQLiteDatabase db = getDB();
    // start and num become LIMIT offset,count, so start 20 and num 10 returns matches 21 to 30 in
    // name order. The query is bound as %query%, so it matches anywhere in the name, and SQLite's
    // LIKE ignores ASCII case. Uses the shared handle.
    String sql = "SELECT * FROM artists WHERE name LIKE ? ORDER BY name LIMIT "+start+","+num;
    Cursor cursor = db.rawQuery(sql, new String[]{ "%"+query+"%" });
    while (cursor.moveToNext()){
      Artist artist = new Artist(cursor);
      arr.add(artist);
	}
    cursor.close();
	return arr;
  }
      
  /**
   * True only when the last matching row's is_favorite parses to 1. A null or non-numeric value,
   * or no matching row, gives false.
   */
  public boolean isFav(String id){
    boolean ret = false;
    String myPath = getDBPath(DB_NAME);
    SQLiteDatabase db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    String sql = "Select is_favorite from artists WHERE artist_unique_id=?";
    Cursor cursor = db.rawQuery(sql, new String[]{ String.valueOf(id) });
    while (cursor.moveToNext()){
      try{ ret = (Integer.parseInt(cursor.getString(0)) == 1); }catch(Throwable e){ ret = false; }
    }
	cursor.close();
	db.close();
	return ret;		
  }

  /**
   * Builds one genre's data the same way getArtistList does, but over its own connection and into
   * new collections.
   */
  public ArrayList<Object> getSortedArtistDataGenere( String genreId, ArrayList<Related> sortedArtistDataGenre,
		  										      HashMap<String, Integer> sortedArtistDataGenreCounts,
		  										      ArrayList<String>  sortedArtistDataGenreAlpha )
  {
    ArrayList<Related> genreArtists = new ArrayList<Related>();
    HashMap<String, Integer> genreCounts = new HashMap<String, Integer>();
    ArrayList<String> genreAlpha = new ArrayList<String>();
  
    SQLiteDatabase db = SQLiteDatabase.openDatabase(getDBPath(DB_NAME), null, SQLiteDatabase.OPEN_READWRITE);
    
    // make the sql query
    String sql = "SELECT * FROM artists where genre_id=? ORDER BY name COLLATE NOCASE";
  	  
    // do the query on the db
    Cursor cursor = db.rawQuery(sql, new String[]{ String.valueOf(genreId) });
  
    // parse the cursor
    while (cursor.moveToNext()){
      // create an artist object out of current row in the cursor
      Artist artist = new Artist(cursor);
        	
      // get the letter value
      int firstletter = artist.requestInfo("name").toLowerCase().charAt(0);
      // Same bucketing as getArtistList: characters below 'a' map to '#' and the rest keep their
      // lowercase form.
      firstletter = firstletter - 97;
      if (firstletter < 0) firstletter = 35; else firstletter = firstletter + 97;
      String lettervalue = String.valueOf((char)firstletter);
    	    	
      // do updates      
      genreArtists.add(artist);
      if (genreCounts.containsKey(lettervalue)){
    	Integer val = genreCounts.get(lettervalue);
    	val = val + 1;
    	genreCounts.put(lettervalue, val);
   	  }else{
        Integer val = 1;
        genreCounts.put(lettervalue, val);
        genreAlpha.add(lettervalue);
      }
    }

    cursor.close();
    db.close();
    // The result always has exactly three elements in fixed positions: artists, letter counts,
    // letter order. Callers must cast each element by its position.
    ArrayList<Object> arr = new ArrayList<Object>();
    arr.add(genreArtists);
    arr.add(genreCounts);
    arr.add(genreAlpha);
    return arr;
  }
  
  /**
   * Returns PushArtist ids, newest first, as longs. Any failure, such as a non-numeric id or no
   * open shared handle, ends the read and returns the ids collected so far.
   */
  public ArrayList<Long> getMTVPushArtist(){
    ArrayList<Long> arr = new ArrayList<Long>();
    try
    {
      String sql = "select artistId from PushArtist order by date desc";
      Cursor cursor = getDB().rawQuery(sql, null);
      while( cursor.moveToNext() ){
        arr.add(Long.parseLong(cursor.getString(0))); 
      }
      cursor.close();
    }
    catch(Throwable e){}
	return arr;
  }
	
  public void eraseTable(String tableName) {
    // Deletes every row but keeps the table. tableName is concatenated into the statement, so it
    // must be an actual table name; errors are only printed.
    String sql = "delete from " + tableName;
    try {
      SQLiteDatabase db = getDB();
      db.execSQL(sql);
    }catch (Throwable e) {
      e.printStackTrace();
    }
}
	
  /**
   * Returns the id of the last row whose name matches exactly, or the empty string when no row
   * matches.
   */
  public String getGenreId(String genreName){
    String ret = "";
    String sql = "Select id from genre where name=?";
    Cursor cursor = getDB().rawQuery(sql, new String[]{ String.valueOf(genreName) });
    while (cursor.moveToNext()){
      ret = cursor.getString(0);
    }
    cursor.close();
    return ret;
  }

  /**
   * Adds a top_artists row for the id; failures, such as no open shared handle, are printed and
   * ignored.
   */
  public void addTopArtist(String unique_id) {
    String sql = "insert into top_artists (artist_unique_id) values (?)";
    try {
	  SQLiteDatabase db = getDB();
	  db.execSQL(sql, new Object[]{ String.valueOf(unique_id) });
	}catch (Throwable e) {
	  e.printStackTrace();
	} 
  }

}
