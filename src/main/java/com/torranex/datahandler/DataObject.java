package com.torranex.datahandler;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A row of named string values, read from a feed element, a cursor row or a parcel, and saved to
 * the table tablename keyed on the column queryid.
 */
public class DataObject implements Parcelable
{
	protected HashMap<String, String> map = new HashMap<String, String>();
	protected String tablename = "";
	protected String queryid = "id";

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public DataObject createFromParcel(Parcel in) {
			return new DataObject(in);
		}

		public DataObject[] newArray(int size) {
			return new DataObject[size];
		}
	};

	public DataObject()
	{
	}

	/**
	 * Every non-null column of the cursor's current row, under the column's name.
	 */
	public DataObject(Cursor source)
	{
		readCursor(source);
	}

	/**
	 * Attributes under their own names, then each child element whose content is text or CDATA
	 * under the child's name (blank values are skipped).
	 */
	public DataObject(Node entry)
	{
		readNode(entry);
	}

	protected DataObject(Parcel in)
	{
		tablename = in.readString();
		queryid = in.readString();
		int count = in.readInt();
		for(int i = 0; i < count; i++)
		{
			String key = in.readString();
			String value = in.readString();
			map.put(key, value);
		}
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(tablename);
		dest.writeString(queryid);
		dest.writeInt(map.size());
		for(String key : map.keySet())
		{
			dest.writeString(key);
			dest.writeString(map.get(key));
		}
	}

	protected void readCursor(Cursor source)
	{
		for(int i = 0; i < source.getColumnCount(); i++)
		{
			if(source.isNull(i) || source.getType(i) == Cursor.FIELD_TYPE_BLOB)
			{
				continue;
			}
			map.put(source.getColumnName(i), source.getString(i));
		}
	}

	protected void readNode(Node entry)
	{
		NamedNodeMap attr = entry.getAttributes();
		if(attr != null)
		{
			for(int i = 0; i < attr.getLength(); i++)
			{
				Node info = attr.item(i);
				map.put(info.getNodeName(), info.getNodeValue());
			}
		}
		NodeList kids = entry.getChildNodes();
		for(int i = 0; i < kids.getLength(); i++)
		{
			Node kid = kids.item(i);
			if(kid.getNodeType() != Node.ELEMENT_NODE || !kid.hasChildNodes())
			{
				continue;
			}
			short first = kid.getFirstChild().getNodeType();
			if(first != Node.TEXT_NODE && first != Node.CDATA_SECTION_NODE)
			{
				continue;
			}
			String value = getText(kid);
			if(value.trim().length() > 0)
			{
				map.put(kid.getNodeName().trim(), value);
			}
		}
	}

	/**
	 * The url attribute of each element below entry that has one, under the element's name (the
	 * first of a name is kept), as MRSS media:content and media:thumbnail give their URLs.
	 */
	protected void readUrls(Node entry)
	{
		NodeList kids = entry.getChildNodes();
		for(int i = 0; i < kids.getLength(); i++)
		{
			Node kid = kids.item(i);
			if(kid.getNodeType() != Node.ELEMENT_NODE)
			{
				continue;
			}
			Node url = kid.getAttributes().getNamedItem("url");
			if(url != null && !map.containsKey(kid.getNodeName()))
			{
				map.put(kid.getNodeName(), url.getNodeValue());
			}
			readUrls(kid);
		}
	}

	/**
	 * The text and CDATA content directly inside node, joined.
	 */
	public static String getText(Node node)
	{
		StringBuilder value = new StringBuilder();
		NodeList parts = node.getChildNodes();
		for(int i = 0; i < parts.getLength(); i++)
		{
			Node part = parts.item(i);
			if((part.getNodeType() == Node.TEXT_NODE || part.getNodeType() == Node.CDATA_SECTION_NODE) && part.getNodeValue() != null)
			{
				value.append(part.getNodeValue());
			}
		}
		return value.toString();
	}

	public void add(String key, String value)
	{
		map.put(key, value);
	}

	public void remove(String key)
	{
		map.remove(key);
	}

	/**
	 * The value under key, or null when there is none.
	 */
	public String requestInfo(String key)
	{
		return map.get(key);
	}

	public boolean checkInfo(String key)
	{
		return map.get(key) != null;
	}

	/**
	 * Loads the row of tablename whose queryid column equals id into this object.
	 */
	public void getObject(String id, DataBaseHelper dbh)
	{
		getObject(id, dbh.getDB());
	}

	public void getObject(String id, SQLiteDatabase db)
	{
		if(id == null)
		{
			return;
		}
		Cursor cursor = db.query(tablename, null, queryid + "=?", new String[]{ id }, null, null, null, "1");
		if(cursor.moveToFirst())
		{
			readCursor(cursor);
		}
		cursor.close();
	}

	/**
	 * Updates the row of tablename whose queryid column equals id from the values of the columns
	 * the table has, or inserts it when there is no such row.
	 */
	public void saveToDb(String id, DataBaseHelper dbh)
	{
		SQLiteDatabase db = dbh.getDB();
		Cursor cursor = db.query(tablename, null, null, null, null, null, null, "0");
		List<String> columns = Arrays.asList(cursor.getColumnNames());
		cursor.close();
		ContentValues values = new ContentValues();
		for(String key : map.keySet())
		{
			if(columns.contains(key))
			{
				values.put(key, map.get(key));
			}
		}
		if(id != null)
		{
			values.put(queryid, id);
		}
		int rows = 0;
		if(id != null)
		{
			rows = db.update(tablename, values, queryid + "=?", new String[]{ id });
		}
		if(rows == 0)
		{
			db.insert(tablename, null, values);
		}
	}

	public String toString()
	{
		return tablename + " " + map.toString();
	}
}
