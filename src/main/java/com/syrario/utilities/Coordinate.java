package com.syrario.utilities;

/**
 * A point with integer x and y, as SettingsDb stores it.
 */
public class Coordinate
{
	private int x;
	private int y;

	public Coordinate(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}
}
