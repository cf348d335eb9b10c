package com.torranex.datahandler;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Node;

/**
 * A photo gallery from a feed element or a featured row, keyed on unique_id.
 */
public class Flipbook extends DataObject
{
	public Flipbook(Node item, String table)
	{
		super(item);
		tablename = table;
		queryid = "unique_id";
	}

	public Flipbook(Cursor source)
	{
		super(source);
		tablename = "artist_featured_articles";
		queryid = "unique_id";
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Flipbook createFromParcel(Parcel in) {
			return new Flipbook(in);
		}

		public Flipbook[] newArray(int size) {
			return new Flipbook[size];
		}
	};

	private Flipbook(Parcel in)
	{
		super(in);
	}

	/**
	 * thumb_url, else image, else thumbnail; empty when the flipbook has none.
	 */
	public String getThumbImage()
	{
		return checkInfo("thumb_url") ? map.get("thumb_url") : ( checkInfo("image") ? map.get("image") : ( checkInfo("thumbnail") ? map.get("thumbnail") : "" ) );
	}
}
