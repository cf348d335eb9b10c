/*
 * Parses the first string passed to execute into one JSON value on a background thread and gives
 * it to a JsonAsyncTaskDelegate on the UI thread. The value is a JSONObject, JSONArray, String,
 * Boolean, Number or JSONObject.NULL, as returned by JSONTokener.nextValue.
 */
package com.syrario.utilities;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Parses a JSON string in the background
 *
 */
public class JsonAsyncTask extends AsyncTask<String, Integer, Object>
{
	public static final String LOGTAG = "JsonAsyncTask";
	
	private boolean mLoggingEnabled = false;
	private JsonAsyncTaskDelegate mDelegate = null;
	private Throwable mError = null;
	private boolean mSuccess = false;
	
	public JsonAsyncTask()
	{
		
	}
	
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}
	
	@Override
	protected Object doInBackground(String...params)
	{
		Object v = null;
		try
		{
			mSuccess = false;
			mError = null;
			// With no argument mSuccess stays false and mError stays null, so the delegate's
			// failure callback receives null.
			if (params.length == 0)
			{
				v = null;
			}
			else
			{
				// Only the first value is read, so any trailing text is ignored.
				v = new JSONTokener(params[0]).nextValue();
				mSuccess = true;
			}
		}
		catch (JSONException e)
		{
			mError = e;
			e.printStackTrace();
			if (mLoggingEnabled) Log.e(LOGTAG, "Json parse fail", e);
		}
		return v;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		if (mDelegate != null)
		{
			// The branch depends on mSuccess, not on result, because a parsed JSON null still
			// counts as success.
			if (mSuccess)
				mDelegate.onJsonAsyncTaskSuccess(this, result);
			else
				mDelegate.onJsonAsyncTaskFailed(this, mError);
		}
		super.onPostExecute(result);
	}
	
	public void setLoggingEnabled(boolean loggingEnabled)
	{
		mLoggingEnabled = loggingEnabled;
	}
	
	public void setDelegate(JsonAsyncTaskDelegate delegate)
	{
		mDelegate = delegate;
	}
}
