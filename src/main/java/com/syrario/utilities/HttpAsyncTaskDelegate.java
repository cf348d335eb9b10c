package com.syrario.utilities;

/**
 * Delegate interface receiving the response on success
 *
 */
public interface HttpAsyncTaskDelegate 
{
	/**
	 * HttpAsyncTask calls success or fail, then always complete, on the UI thread.
	 */
	void onHttpAsyncTaskSuccess(HttpAsyncTask task, String response_text);
	void onHttpAsyncTaskFail(HttpAsyncTask task, Throwable throwable);
	void onHttpAsyncTaskComplete(HttpAsyncTask task);
}
