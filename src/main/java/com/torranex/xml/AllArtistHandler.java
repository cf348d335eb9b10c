package com.torranex.xml;

import android.database.sqlite.SQLiteDatabase;

import com.torranex.datahandler.Artist;
import com.torranex.datahandler.DataBaseHelper;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stores each artist element of the all-artists feed in the artists table, as Artist.parseAndUpdate
 * reads one: attribute id as artist_unique_id, other attributes and the text of child elements
 * under their own names. Rows are written in transactions of BATCH artists.
 */
public class AllArtistHandler extends DefaultHandler
{
	private static final int BATCH = 100;
	private DataBaseHelper dbh;
	private ArrayList<Artist> pending = new ArrayList<Artist>();
	private Artist artist = null;
	private int depth = 0;
	private StringBuilder text = new StringBuilder();

	public AllArtistHandler(DataBaseHelper dbh)
	{
		this.dbh = dbh;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		if(artist == null)
		{
			if(qName.compareTo("artist") == 0)
			{
				artist = new Artist();
				depth = 0;
				for(int i = 0; i < attributes.getLength(); i++)
				{
					String name = attributes.getQName(i);
					artist.add(name.compareTo("id") == 0 ? "artist_unique_id" : name, attributes.getValue(i));
				}
			}
			return;
		}
		depth++;
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		if(artist != null && depth == 1)
		{
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		if(artist == null)
		{
			return;
		}
		if(depth == 0)
		{
			if(artist.checkInfo("artist_unique_id"))
			{
				pending.add(artist);
			}
			artist = null;
			if(pending.size() >= BATCH)
			{
				flush();
			}
			return;
		}
		if(depth == 1 && text.toString().trim().length() > 0)
		{
			artist.add(qName.trim(), text.toString());
		}
		text.setLength(0);
		depth--;
	}

	@Override
	public void endDocument()
	{
		flush();
	}

	private void flush()
	{
		if(pending.size() == 0)
		{
			return;
		}
		SQLiteDatabase db = dbh.getDB();
		db.beginTransaction();
		try
		{
			for(Artist a : pending)
			{
				a.saveToDb(a.requestInfo("artist_unique_id"), dbh);
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
			pending.clear();
		}
	}

	/**
	 * Drops what an unfinished parse left and lets go of the database.
	 */
	public void cleanup()
	{
		pending.clear();
		artist = null;
		dbh = null;
	}
}
