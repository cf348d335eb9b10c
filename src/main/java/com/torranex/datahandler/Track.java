/*
 * Fetches a track's sample URL asynchronously. FetchSampleURL stores the delegate and sends a POST
 * request with the track id and a pcode header. On HTTP success, a JsonAsyncTask parses the body,
 * and on JSON success data.sampleUrl is stored under sampleURL in the inherited map. HTTP failure,
 * JSON failure and JSON success all end by calling onDataSuccess, so the delegate must check
 * whether sampleURL was set.
 */
package com.torranex.datahandler;

import android.util.Log;

import com.syrario.utilities.HttpAsyncTask;
import com.syrario.utilities.HttpAsyncTaskDelegate;
import com.syrario.utilities.JsonAsyncTask;
import com.syrario.utilities.JsonAsyncTaskDelegate;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;
import org.w3c.dom.Node;

public class Track extends DataObject
 implements HttpAsyncTaskDelegate, JsonAsyncTaskDelegate{
  public Track(Node item){
    super(item);
    this.queryid = "id";
    this.tablename = "tweet";
  }

  /**
   * Set by FetchSampleURL; the callbacks use it without a null check, so FetchSampleURL must run
   * before any task reports back.
   */
  DataWaitDelegate mCallBack;
  public void FetchSampleURL(DataWaitDelegate d, String trackId)
  {
    mCallBack = d;
    
    String url = "http://playback.rhapsody.com/track.json?trackId=%s";
    url = String.format(url, trackId);
    HttpAsyncTask httpRequest = new HttpAsyncTask(url, "POST");
    Header[] headers = new Header[]{ new BasicHeader("pcode", "viacom_l4m") };
    httpRequest.setHeaders(headers);
    httpRequest.setDelegate(this);
    httpRequest.execute();
  }
  
  @Override
  public void onHttpAsyncTaskComplete(HttpAsyncTask httpRequest) 
  {
  }

  @Override
  public void onHttpAsyncTaskFail(HttpAsyncTask httpRequest, Throwable throwable)
  {
    mCallBack.onDataSuccess(this);
  }
	
  @Override
  public void onHttpAsyncTaskSuccess(HttpAsyncTask httpRequest, String response)   
  {
	Log.v("RESPONSE", response);
    JsonAsyncTask jsonTask = new JsonAsyncTask();
    jsonTask.setDelegate(this);
    jsonTask.execute(response);
  }  
    
  @Override
  public void onJsonAsyncTaskFailed(JsonAsyncTask request, Throwable throwable) {
    mCallBack.onDataSuccess(this);
  }
  
  @Override
  public void onJsonAsyncTaskSuccess(JsonAsyncTask request, Object response) 
  {
    try
    {
      JSONObject jResponse = (JSONObject) response;
      // If the data object or its sampleUrl field is missing, this throws and the error is only
      // printed, leaving sampleURL unset while the callback below still fires.
      String url = jResponse.getJSONObject("data").getString("sampleUrl");
      map.put("sampleURL", url);
    }
    catch (Exception e)
	{
      e.printStackTrace();
    }
    mCallBack.onDataSuccess(this);
  }
}
