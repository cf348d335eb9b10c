/*
 * Callback interface for asynchronous loads; Track calls onDataSuccess after both successes and
 * failures.
 */
package com.torranex.datahandler;

public interface DataWaitDelegate{
  public void onDataSuccess(Object obj);
}
