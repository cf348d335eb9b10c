/*
 * Receives JsonAsyncTask results: the parsed value, or the error, which may be null.
 */
package com.syrario.utilities;

public interface JsonAsyncTaskDelegate 
{
	void onJsonAsyncTaskSuccess(JsonAsyncTask task, Object o);
	void onJsonAsyncTaskFailed(JsonAsyncTask task, Throwable e);
}
