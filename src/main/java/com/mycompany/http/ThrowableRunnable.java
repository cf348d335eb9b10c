package com.mycompany.http;

/**
 * A Runnable whose run() does nothing by default.
 */
public class ThrowableRunnable implements Runnable
{
	/**
	 * Subclasses override this; the base run() does nothing when called.
	 */
	@Override
	public void run() 
	{
		
	}
}
