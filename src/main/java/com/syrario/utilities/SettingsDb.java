/*
 * Wraps one SharedPreferences file in static helpers; the file is opened in private mode on first
 * access and cached. setContext, and setPreferencesName if it is used, must come before the first
 * read or write, because later name changes do not replace the cached instance. Getters return the
 * stored value or the given default. Setters commit one key at a time and return commit's result.
 * Coordinates are stored as two int keys.
 */
package com.syrario.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SettingsDb manages sharedPreferences
 */
public class SettingsDb
{
	public static final String LOGTAG = "SettingsDb";
	
	protected static Context mContext = null;
	protected static SharedPreferences sSharedPreferences = null;
	protected static String mPreferencesName = "Settings";

	protected SharedPreferences settings = null;
	

	public static void setContext(Context context)
	{
		mContext = context;
	}
	
	public static void setPreferencesName(String preferencesName)
	{
		mPreferencesName = preferencesName;
	}

	public static SharedPreferences getSettings()
	{
		if(sSharedPreferences == null)
		{
			// A null mContext at this point throws a NullPointerException.
			sSharedPreferences = mContext.getSharedPreferences(mPreferencesName, Context.MODE_PRIVATE);
		}
		return sSharedPreferences;
	}

	public static String getSettingString(String key, String defValue)
	{
		return getSettings().getString(key, defValue);
	}

	public static boolean getSettingBoolean(String key, boolean defValue)
	{
		return getSettings().getBoolean(key, defValue);
	}

	public static int getSettingInt(String key, int defValue)
	{
		return getSettings().getInt(key, defValue);
	}

	public static long getSettingLong(String key, long defValue)
	{
		return getSettings().getLong(key, defValue);
	}

	public static boolean setSettingString(String key, String value)
	{
		SharedPreferences.Editor settingsEditor = getSettings().edit();
		settingsEditor.putString(key, value);
		// commit writes synchronously and returns true only if the write succeeded.
		return settingsEditor.commit();
	}

	public static boolean setSettingBoolean(String key, boolean value)
	{
		SharedPreferences.Editor settingsEditor = getSettings().edit();
		settingsEditor.putBoolean(key, value);
		return settingsEditor.commit();
	}

	public static boolean setSettingInt(String key, int value)
	{
		SharedPreferences.Editor settingsEditor = getSettings().edit();
		settingsEditor.putInt(key, value);
		return settingsEditor.commit();
	}

	public static boolean setSettingLong(String key, long value)
	{
		SharedPreferences.Editor settingsEditor = getSettings().edit();
		settingsEditor.putLong(key, value);
		return settingsEditor.commit();		
	}

	public static Coordinate getSettingCoordinate(String key,
			Coordinate defValue) 
	{
		// For key "home", the parts are stored under "[home][x]" and "[home][y]".
		int x = SettingsDb.getSettingInt(String.format("[%s][x]", key), -1);
		int y = SettingsDb.getSettingInt(String.format("[%s][y]", key), -1);
		// The default is returned only when both parts read -1. A stored (-1,-1) reads back as
		// defValue, while x=-1 and y=5 gives Coordinate(-1,5).
		if (x == -1 && y == -1) return defValue;
		else return new Coordinate(x,y);
	}

	public static void setSettingCoordinate(String key, Coordinate value) 
	{
		// The two parts are committed separately, so a failed second commit leaves only x updated.
		SettingsDb.setSettingInt(String.format("[%s][x]", key), value.getX());
		SettingsDb.setSettingInt(String.format("[%s][y]", key), value.getY());
	}
}
