package com.torranex.datahandler;

import android.graphics.Color;

public class GlobalFunctions
{
	/**
	 * "1bb9c4" (or "#1bb9c4") gives that opaque colour.
	 */
	public static int getColorFromHexString(String hex)
	{
		return Color.parseColor(hex.startsWith("#") ? hex : "#" + hex);
	}
}
