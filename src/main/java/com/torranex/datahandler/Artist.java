/*
 * Represents one artist record stored in the artists table and keyed by artist_unique_id, with its
 * fields kept in the inherited map. parseAndUpdate and parseAndUpdateSummary fill that map from an
 * XML entry and save it. The full parse can also replace the artist's related_artists links and,
 * when update is set, its artist_featured_articles rows. getArtist goes the other way: it reloads
 * the base fields, then the related artists, up to two news items and up to two photo flipbooks.
 * Parceling carries the base data plus the related artists only. The thumbnail getters choose
 * among three size slots, each with its own fallback order.
 */
package com.torranex.datahandler;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.CDATASection;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Artist extends DataObject implements Related{
	public static final String FLIPBOOK_FEED_URL = "http://partners.example/dynamicfeeds/dispatch.htm?feed=480&id=%s&orgId=10";
	/**
	 * Each parse entry point sets this before thumbnails are read, because saveImage uses it to
	 * route thumbnails whose size is not listed.
	 */
	private boolean fullParse = false;
	/**
	 * Starts false and is set to true only by parseAndUpdateSummary. Nothing shown resets it, so
	 * it stays true for this object's lifetime.
	 */
	private boolean keepFirstLarge = false;
	private ArrayList<Related> relatedartist = new ArrayList<Related>();
	/**
	 * After parseFeatured this list holds both NewsItem and Flipbook objects, tagged by their type
	 * value. After getNewsItems it holds NewsItem rows.
	 */
	private ArrayList<DataObject> newsitems = new ArrayList<DataObject>();
	private ArrayList<Flipbook> photoitems = new ArrayList<Flipbook>();
	/**
	 * Each constructor, including the parcel one, sets the same table name and key column.
	 */
	public Artist(){
		super();
		tablename = "artists";
		queryid = "artist_unique_id";
	}
	
	public Artist(Cursor source){
		super(source);
		tablename = "artists";
		queryid = "artist_unique_id";
	}
	
	/**
	 * Android finds this creator by its field name CREATOR when it rebuilds Artist objects from a
	 * Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
	    public Artist createFromParcel(Parcel in) {
	        return new Artist(in);
	    }

	    public Artist[] newArray(int size) {
	        return new Artist[size];
	    }
	};
	
	/**
	 * Reads must follow the order writeToParcel uses: base data, then a count, then that many
	 * Artist parcelables. A null list was written as a count of 0, so it comes back as an empty
	 * list.
	 */
	private Artist(Parcel in){
		super(in);
		tablename = "artists";
		queryid = "artist_unique_id";
		int count = in.readInt();
		relatedartist = new ArrayList<Related>();
		for(int i = 0; i < count; i++){
			// Artist's class loader is passed so that the nested Artist parcelables can be
			// rebuilt.
			relatedartist.add((Artist) in.readParcelable(Artist.class.getClassLoader()));
		}
	}
	
	public void writeToParcel(Parcel dest, int flags){
		super.writeToParcel(dest,flags);
		// A count is always written, so the reader never has to tell a missing list from an empty
		// one.
		if(relatedartist==null){
			dest.writeInt(0);
		}
		else{
			dest.writeInt(relatedartist.size());
			for(int i = 0; i < relatedartist.size(); i++){
				dest.writeParcelable((Artist) relatedartist.get(i), Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

			}
		}
	}
	public String getTitle(){
		return map.get("name");
	}
	
	/**
	 * Needs artist_unique_id already in the map, because that id drives every query that follows.
	 * The base fields load first, then each list is replaced with a fresh one before its loader
	 * runs. Without the reset, repeated calls would append duplicates.
	 */
	public void getArtist(DataBaseHelper dbh){
        Log.v("CHECKING",this.toString());
		super.getObject(map.get("artist_unique_id"), dbh);
        Log.v("GOT",this.toString());
		relatedartist = new ArrayList<Related>();
		loadRelatedArtist(dbh);
		newsitems = new ArrayList<DataObject>();
		photoitems = new ArrayList<Flipbook>();
		getNewsItems(dbh);
		getPhotos(dbh);
	}
	
	/**
	 * Rows come back newest first by pubdate, so the News cap keeps the latest ones. For example,
	 * with four News rows the two most recent are kept.
	 */
	private void getNewsItems(DataBaseHelper dbh){
		int ncount = 0;
		int fcount = 0;
		
		String artistId = map.get("artist_unique_id");
		// without an id no row can match
		if(artistId == null){
			return;
		}
		String sql = "Select * from artist_featured_articles where artist_id=? order by pubdate desc";
		Cursor cursor = dbh.getDB().rawQuery(sql, new String[]{artistId});
		while(cursor.moveToNext()){
			if(cursor.getString(cursor.getColumnIndex("type")).compareTo("News")==0 && ncount < 2){
				NewsItem n = new NewsItem(cursor);
				newsitems.add(n);
				ncount++;
			}
			else if(cursor.getString(cursor.getColumnIndex("type")).compareTo("Photos")==0 && fcount < 0){
				Flipbook n = new Flipbook(cursor);
				newsitems.add(n);
				fcount++;

			}
		}
		
		cursor.close();
	}
	
	/**
	 * The query already limits rows to Photos and has no ORDER BY. The first two rows SQLite
	 * returns become photoitems.
	 */
	private void getPhotos(DataBaseHelper dbh){
		int fcount = 0;
		String artistId = map.get("artist_unique_id");
		// without an id no row can match
		if(artistId == null){
			return;
		}
		String sql = "Select * from artist_featured_articles where type=\"Photos\" and artist_id=?";
		Cursor cursor = dbh.getDB().rawQuery(sql, new String[]{artistId});
		while(cursor.moveToNext()){
			if(cursor.getString(cursor.getColumnIndex("type")).compareTo("Photos")==0 && fcount < 2){
				Flipbook n = new Flipbook(cursor);
				photoitems.add(n);
				fcount++;
			}
		}
		
		cursor.close();
	}
	
	/**
	 * Adds one Artist per related id. Each one is loaded only through getObject, so its own
	 * related, news and photo lists stay empty.
	 */
	public void loadRelatedArtist(DataBaseHelper dbh){
		String artistId = map.get("artist_unique_id");
		// without an id no row can match
		if(artistId == null){
			return;
		}
		String sql = "Select related_artist_id from related_artists where artist_id=?";
		Cursor cursor = dbh.getDB().rawQuery(sql, new String[]{artistId});
		while(cursor.moveToNext()){
			Artist a = new Artist();
			String id = cursor.getString(0);
			a.add("artist_unique_id", id);
			// queryid is set both before and after getObject so the key column is artist_unique_id
			// whatever getObject leaves behind.
			a.queryid = "artist_unique_id";
			a.getObject(id, dbh);
			a.queryid = "artist_unique_id";
			relatedartist.add(a);
		}
		cursor.close();
	}
	
	/**
	 * Returns the live list, so changes by the caller change this artist.
	 */
	public ArrayList<Related> getRelatedArtist(){
		return relatedartist;
	}
	
	/**
	 * Prefers the small thumbnail, then medium, then large. Returns null when none of the three is
	 * present.
	 */
	public String getThumbImage(){
		return map.containsKey("small_thumb") ? map.get("small_thumb") : ( map.containsKey("medium_thumb") ? map.get("medium_thumb") : map.get("large_thumb") );
	}

	/**
	 * Attribute "id" is stored as artist_unique_id and every other attribute under its own name.
	 * Setting fullParse to true makes thumbnails of unlisted sizes fill large_thumb only when it is
	 * still empty. arr stays null when no relatedArtists element is present, so the stored related
	 * links are then left untouched.
	 */
	public void parseAndUpdate(Node entry, DataBaseHelper dbh, boolean update){
		fullParse = true;
		NamedNodeMap attr = entry.getAttributes();
		// Stays null unless a relatedArtists child is seen. If there are several, the last one
		// wins.
		ArrayList<Artist> arr = null;
		for(int i=0; i<attr.getLength(); i++){
			Node info = attr.item(i);
			// The XML id attribute is stored under the table's key column, so saveToDb and getId
			// find it.
			if(info.getNodeName().compareTo("id") == 0){
				this.map.put("artist_unique_id", info.getNodeValue());
			}
			else{
				this.map.put(info.getNodeName(), info.getNodeValue());
			}
		}
		
		NodeList kids = entry.getChildNodes();
		
		for(int i=0; i<kids.getLength(); i++){
			
			Node kid = kids.item(i);
			if(kid==null){
				continue;
			}
			else if(kid.hasChildNodes()==false){
				continue;
			}
			else if(kid.getFirstChild().getNodeType()==Node.TEXT_NODE || kid.getFirstChild().getNodeType()==Node.CDATA_SECTION_NODE){
				String value = "";
					for(int ic = 0; ic < kid.getChildNodes().getLength(); ic++){
						if(kid.getChildNodes().item(ic).getNodeType() == Node.CDATA_SECTION_NODE){
							CDATASection s = (CDATASection) kid.getChildNodes().item(ic);
							if(s.getNodeValue() != null){
								value += s.getNodeValue();
							}
						}
						else{
							if(kid.getChildNodes().item(ic).getNodeValue() != null){
								value += kid.getChildNodes().item(ic).getNodeValue();
							}
						}
					}
					if(value != null && value.trim().compareTo("")!= 0){
						this.map.put(kid.getNodeName().trim(), value);
					}
			}
			
			// Dispatch runs whether or not the text branch ran, so element-only children such as
			// thumbnails still reach their parsers.
			if(kid.getNodeName().compareTo("thumbnails")==0){
				parseThumbnails(kid);
			}
			else if(kid.getNodeName().compareTo("relatedArtists")==0){
				arr = parseRelatedArtist(kid,dbh);
			}
			else if(kid.getNodeName().compareTo("featured")==0){
				parseFeatured(kid);
			}
			else if(kid.getNodeName().compareTo("genres")==0){
				parseGenres(kid);
			}
		}
		
		
		SimpleDateFormat simpledate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date now = new Date();

		String strDateSaved = simpledate.format(now);
		
		// Stamped with the local time on every full parse, before the row is saved.
		map.put("modify_date", strDateSaved);
		
		// With no helper the parse only fills the map. Nothing is written.
		if(dbh != null){
			try{
				// The artist row is saved first, then the related links are replaced, then the
				// featured rows if update is set. The Throwable catch means one failure skips the
				// later steps without reaching the caller. For example, if saveToDb throws, the
				// related links stay as they were.
				this.saveToDb(map.get("artist_unique_id"), dbh);
				updateRelated(dbh,arr);
				if(update){
					updateFeatured(dbh);
				}
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * Lighter parse that reads only attributes, text children and thumbnails. fullParse is false here,
	 * so thumbnails of unlisted sizes go to medium_thumb. keepFirstLarge is set only after the thumbnails
	 * are parsed, so it affects later saveImage calls on this object, not this one.
	 */
	public void parseAndUpdateSummary(Node entry, DataBaseHelper dbh, boolean update){
		fullParse = false;
		NamedNodeMap attr = entry.getAttributes();
		for(int i=0; i<attr.getLength(); i++){
			Node info = attr.item(i);
			if(info.getNodeName().compareTo("id") == 0){
				this.map.put("artist_unique_id", info.getNodeValue());
			}
			else{
				this.map.put(info.getNodeName(), info.getNodeValue());
			}
		}
		
		NodeList kids = entry.getChildNodes();
		
		for(int i=0; i<kids.getLength(); i++){
			
			Node kid = kids.item(i);
			if(kid==null){
				continue;
			}
			else if(kid.hasChildNodes()==false){
				continue;
			}
			else if(kid.getFirstChild().getNodeType()==Node.TEXT_NODE || kid.getFirstChild().getNodeType()==Node.CDATA_SECTION_NODE){
				String value = "";
					for(int ic = 0; ic < kid.getChildNodes().getLength(); ic++){
						if(kid.getChildNodes().item(ic).getNodeType() == Node.CDATA_SECTION_NODE){
							CDATASection s = (CDATASection) kid.getChildNodes().item(ic);
							if(s.getNodeValue() != null){
								value += s.getNodeValue();
							}
						}
						else{
							if(kid.getChildNodes().item(ic).getNodeValue() != null){
								value += kid.getChildNodes().item(ic).getNodeValue();
							}
						}
					}
					if(value != null && value.trim().compareTo("")!= 0){
						this.map.put(kid.getNodeName().trim(), value);
					}
			}
			
			if(kid.getNodeName().compareTo("thumbnails")==0){
				parseThumbnails(kid);
			}
		}
		
		try{
			// Set after the thumbnails are parsed, so only later saveImage calls keep the first
			// large image.
			keepFirstLarge = true;
			this.saveToDb(map.get("artist_unique_id"), dbh);
		}catch(Throwable t){
			t.printStackTrace();
		}
	
	}
	
	/**
	 * Only the text of a genre element marked primary="true" is stored, under genre. A later
	 * primary genre overwrites an earlier one.
	 */
	public void parseGenres(Node genres){
        String value;
		boolean prim = false;
		NodeList kids = genres.getChildNodes();
		for(int i=0; i<kids.getLength(); i++){
			Node genre = kids.item(i);
			
			if(genre==null){
				continue;
			}
			 else{
				// getAttributes gives null for non-element nodes such as whitespace text, so those
				// are passed over here.
				NamedNodeMap attr = genre.getAttributes();
				if(attr != null){
					for(int j = 0; j < attr.getLength(); j++){
						Node info = attr.item(j);
						if(info.getNodeName().compareTo("primary")==0){
							if(info.getNodeValue().compareTo("true")==0){
								prim=true;
							}
						}
					}
				}
				
				 if(genre.hasChildNodes()==false){
				 }
				 else if(!(genre.getFirstChild().getNodeType()==Node.TEXT_NODE || genre.getFirstChild().getNodeType()==Node.CDATA_SECTION_NODE)){
				 }
				 else{
					  value = "";
					 for(int ic = 0; ic < genre.getChildNodes().getLength(); ic++){
						if(genre.getChildNodes().item(ic).getNodeType() == Node.CDATA_SECTION_NODE){
							CDATASection s = (CDATASection) genre.getChildNodes().item(ic);
							if(s.getNodeValue() != null){
								value += s.getNodeValue();
							}
						}
						 else{
							if(genre.getChildNodes().item(ic).getNodeValue() != null){
								value += genre.getChildNodes().item(ic).getNodeValue();
							}
						}
					 }
					// The flag is cleared once used, so the next genre must carry its own primary
					// attribute.
					if(prim){
						prim=false;
						this.map.put("genre", value);
					}
				 }
			 }
		}
	}
	/**
	 * Keeps at most 5 news items and 5 flipbooks, and only those with a title. The loop stops once
	 * both caps are reached. The artist_id and type tags let updateFeatured pick the items to save and let
	 * getNewsItems filter by type. id is renamed to unique_id because saving keys on unique_id.
	 */
	public void parseFeatured(Node featured){
		int newsind = 0;
		int books = 0;
		NodeList kids = featured.getChildNodes();
		// The loop ends at the end of the children or once both counters reach 5. Either cap alone
		// does not end it, because the other type may still be coming.
		for(int i=0; i<kids.getLength() && (newsind<5 || books < 5); i++){
			Node item = kids.item(i);
			String type = item.getNodeName();
			if(type.compareTo("news")==0 && newsind < 5){
				NewsItem n = new NewsItem(item, "artist_featured_articles");
				n.add("artist_id", map.get("artist_unique_id"));
				n.add("type", "News");
				if(n.checkInfo("id")){
					n.add("unique_id", n.requestInfo("id"));
					n.remove("id");
				}
				if(n.checkInfo("title")){
					newsind++;
					this.newsitems.add(n);
				}
			}
			else if(type.compareTo("flipbook")==0 && books < 5){
				Flipbook n = new Flipbook(item, "artist_featured_articles");
				n.add("artist_id", map.get("artist_unique_id"));
				n.add("type", "Photos");
				if(n.checkInfo("id")){
					n.add("unique_id", n.requestInfo("id"));
					n.remove("id");
				}
				Log.v("Flipbook",n.toString());
				if(n.checkInfo("title")){
					books++;
					this.newsitems.add(n);
				}
			}
		}
	}
	
	/**
	 * Deletes every featured row for this artist, then saves each item again by its unique_id. An
	 * empty list therefore clears the artist's featured rows, while a null list leaves them alone.
	 * A failed delete is ignored so the saves still run.
	 */
	public void updateFeatured(DataBaseHelper dbh){
		if(newsitems != null){
			SQLiteDatabase db = dbh.getDB();
			String sql = "delete from artist_featured_articles where artist_id=?";
			try{
				db.execSQL(sql, new Object[]{map.get("artist_unique_id")});
			}
			catch(SQLiteException s){
			}
			
			for(int i = 0; i < newsitems.size(); i++){
				DataObject o = newsitems.get(i);
				if(o.requestInfo("type").compareTo("News")==0){
					Log.v("SAVING NEWS",o.toString());
          			o.saveToDb(o.requestInfo("unique_id"), dbh);
				}
				else if(o.requestInfo("type").compareTo("Photos")==0){
					Log.v("SAVING PHOTO",o.toString());
					o.saveToDb(o.requestInfo("unique_id"), dbh);
				}
			}
		}
	}
	
	/**
	 * A null list means the XML had no relatedArtists element, so the stored links are kept. An
	 * empty list removes them all. Each insert is tried on its own, so one failed insert does not
	 * stop the rest.
	 */
	public void updateRelated(DataBaseHelper dbh,ArrayList<Artist> artists){
		if(artists != null){
			SQLiteDatabase db = dbh.getDB();
			String sql = "delete from related_artists where artist_id=?";
			try{
				db.execSQL(sql, new Object[]{map.get("artist_unique_id")});
			}
			catch(SQLiteException s){
			}
			
			for(int i = 0; i < artists.size();i++){
				sql = "insert into related_artists (artist_id,related_artist_id) values (?,?)";
				try{
					db.execSQL(sql, new Object[]{map.get("artist_unique_id"), artists.get(i).requestInfo("artist_unique_id")});
				}
				catch(SQLiteException s){
				}
			}
		}
	}
	
	/**
	 * Each relatedArtist child becomes a stub Artist that holds only its id, which is all
	 * updateRelated reads. Children with other names, including whitespace text nodes, are
	 * skipped.
	 */
	public ArrayList<Artist> parseRelatedArtist(Node related,DataBaseHelper dbh){
		ArrayList<Artist> arr = new ArrayList<Artist>();
		NodeList kids = related.getChildNodes();
		for(int i=0; i<kids.getLength(); i++){
			Node item = kids.item(i);
			if(item.getNodeName().compareTo("relatedArtist") == 0){
				String id = item.getAttributes().getNamedItem("id").getNodeValue();
				Artist art = new Artist();
				art.add("artist_unique_id", id);
				arr.add(art);
			}
		}
		return arr;
	}
	
	/**
	 * Only children named thumbnail are handed to saveImage, in document order, which matters when
	 * several compete for one slot.
	 */
	public void parseThumbnails(Node thumbnails){
		NodeList kids = thumbnails.getChildNodes();
		for(int i=0; i<kids.getLength(); i++){
			Node item = kids.item(i);
			if(item != null){
				if(item.getNodeName().compareTo("thumbnail")==0){
					saveImage(item);
				}
			}
		}
	}
	
	/**
	 * Sorts one thumbnail into a size slot. With no url it is ignored, and with no width it fills
	 * large_thumb only if that is empty. Otherwise up to 100x100 goes to small, exactly 140x105 to
	 * medium, and at least 281x211 to large. When keepFirstLarge is set the first large wins, otherwise the
	 * last one does. Any other size, e.g. 200x150, goes to large_thumb if empty when fullParse is set,
	 * else to medium_thumb. A width with a missing or non-numeric height makes parseInt throw.
	 */
	public void saveImage(Node thumb){
		// Empty defaults let a missing attribute compare as "" in the checks below.
		String url = "";
        String width = "";
        String height = "";
		NamedNodeMap attributes = thumb.getAttributes();
		for(int j = 0; j < attributes.getLength(); j++){
			Node att = attributes.item(j);
			if(att != null ){
				if(att.getNodeName().compareTo("url") == 0){
					url = att.getNodeValue();
		    	}
		    	if(att.getNodeName().compareTo("width") == 0){
		    		width = att.getNodeValue();
		    	}
		    	if(att.getNodeName().compareTo("height") == 0){
		    		height = att.getNodeValue();
		    	}
			}
		}
		
		if(url.compareTo("")==0){
			
		}
		else if (width.compareTo("")==0){
			if(!map.containsKey("large_thumb")){
				this.map.put("large_thumb", url);
			}
		}
		else{
			int w = Integer.parseInt(width);
			int h = Integer.parseInt(height);
			// For example, 100x80 goes to small, 140x105 to medium, 300x225 to large, and 120x90
			// falls through to the last branch.
			if(w <= 100 && h <= 100){
				this.map.put("small_thumb", url);
			}
			else if(w == 140 && h == 105){
				this.map.put("medium_thumb", url);
			}
			else if(w >= 281 && h >= 211){
				if(keepFirstLarge){
					if(!map.containsKey("large_thumb")){
						this.map.put("large_thumb", url);
					}
				}
				else{
					this.map.put("large_thumb", url);
				}
			}else{
				if(fullParse){
					if(!map.containsKey("large_thumb")){
						this.map.put("large_thumb", url);
					}
				}
				else{
					this.map.put("medium_thumb", url);
				}
			}
		}
	}
	
	/**
	 * Returns the live list, which may mix NewsItem and Flipbook entries.
	 */
	public ArrayList<DataObject> getFeaturedArticles(){
		return newsitems;
	}
	
	public ArrayList<Flipbook> getFeaturedPhotos(){
		return photoitems;
	}
	
	/**
	 * Prefers medium, then small, then large, and gives null when none is present.
	 */
	public String getMediumImage(){
		return map.containsKey("medium_thumb") ? map.get("medium_thumb") : ( map.containsKey("small_thumb") ? map.get("small_thumb") : map.get("large_thumb") );
	}
	
	/**
	 * A missing or non-integer is_favorite gives false. Only a value that parses to 1 gives true.
	 * For example, "1" is true and "2" is false.
	 */
	public boolean isFav(){
		if(!map.containsKey("is_favorite")){
			return false;
		}
		try{
			return Integer.parseInt(map.get("is_favorite")) == 1;
		}catch(Throwable t){
			return false;
		}
	}
	public String getId(){
		return map.get("artist_unique_id");
	}
	/**
	 * Built from the red, green and blue fields, which default to 61, 198 and 208. Same-package
	 * code can change them before this is called.
	 */
	public int getColor() {
		return Color.rgb(red,green,blue);				
	}
	int red = 61;
	int green = 198;
	int blue = 208;
	public void setRelated(Object r) {
		if(r==null){
			relatedartist = new ArrayList<Related>();
		}
	}
}
