package com.mirivan.CMTInsider;

import android.app.Application;

import com.torranex.datahandler.DataBaseHelper;
import com.torranex.datahandler.Related;
import com.torranex.datahandler.Updater;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds the artist database for every screen and starts the artist catalogue update in the
 * background when the application starts.
 */
public class MTVApplication extends Application
{
	/**
	 * Set when a favourite is toggled, so the favourites list reloads.
	 */
	public boolean favoritesDirty = false;

	private DataBaseHelper dbh = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		Thread update = new Thread()
		{
			public void run()
			{
				Updater.updateNewArtist(MTVApplication.this);
			}
		};
		update.setDaemon(true);
		update.start();
	}

	/**
	 * The database, copied from the asset on first use and open.
	 */
	public synchronized DataBaseHelper getDataBase()
	{
		if(dbh == null)
		{
			dbh = new DataBaseHelper(this);
			try
			{
				dbh.createDataBase();
			}
			catch(IOException e)
			{
				throw new Error("Error creating database", e);
			}
		}
		// a caller may have cleared the context (NewsDetailView does)
		dbh.setContext(this);
		dbh.openDataBase();
		return dbh;
	}

	/**
	 * The artists of a DataBaseHelper.getFilters id. Only -2, "Your Faves", is asked for; any other
	 * id gives an empty list.
	 */
	public ArrayList<Related> getDataType(int type)
	{
		if(type == -2)
		{
			return getDataBase().getFavArtist();
		}
		return new ArrayList<Related>();
	}
}
