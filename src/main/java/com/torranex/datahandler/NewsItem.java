package com.torranex.datahandler;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A news article from a feed item or a featured row, keyed on unique_id. Related artists come from
 * the relatedArtists/relatedArtist id="..." elements of the detail feed.
 */
public class NewsItem extends DataObject
{
	private ArrayList<Related> relatedartists = new ArrayList<Related>();

	public NewsItem(Node item, String table)
	{
		super(item);
		tablename = table;
		queryid = "unique_id";
	}

	public NewsItem(Cursor source)
	{
		super(source);
		tablename = "artist_featured_articles";
		queryid = "unique_id";
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public NewsItem createFromParcel(Parcel in) {
			return new NewsItem(in);
		}

		public NewsItem[] newArray(int size) {
			return new NewsItem[size];
		}
	};

	private NewsItem(Parcel in)
	{
		super(in);
		int count = in.readInt();
		for(int i = 0; i < count; i++)
		{
			relatedartists.add((Artist) in.readParcelable(Artist.class.getClassLoader()));
		}
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeInt(relatedartists.size());
		for(int i = 0; i < relatedartists.size(); i++)
		{
			dest.writeParcelable((Artist) relatedartists.get(i), flags);
		}
	}

	/**
	 * Merges the item's values into this one and replaces the related artists with the ones it
	 * names, each filled from its database row when there is one.
	 */
	public void parseNode(Node item, DataBaseHelper dbh)
	{
		readNode(item);
		NodeList related = ((Element) item).getElementsByTagName("relatedArtist");
		if(related.getLength() == 0)
		{
			return;
		}
		relatedartists = new ArrayList<Related>();
		for(int i = 0; i < related.getLength(); i++)
		{
			Node id = related.item(i).getAttributes().getNamedItem("id");
			if(id == null)
			{
				continue;
			}
			Artist a = new Artist();
			Node name = related.item(i).getAttributes().getNamedItem("name");
			if(name != null)
			{
				a.add("name", name.getNodeValue());
			}
			a.add("artist_unique_id", id.getNodeValue());
			if(dbh != null && dbh.getDB() != null)
			{
				a.getObject(id.getNodeValue(), dbh);
			}
			relatedartists.add(a);
		}
	}

	public ArrayList<Related> getRelatedArtists()
	{
		return relatedartists;
	}

	/**
	 * thumb_url, else image, else thumbnail; empty when the item has none.
	 */
	public String getThumbImage()
	{
		return checkInfo("thumb_url") ? map.get("thumb_url") : ( checkInfo("image") ? map.get("image") : ( checkInfo("thumbnail") ? map.get("thumbnail") : "" ) );
	}
}
