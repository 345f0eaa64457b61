/*
 * Receives a request's outcome under the caller's id; a failure carries no response.
 */
package com.bridador.http;

public interface HttpCallback {
	
	public void onSucceedHttpRequest(Integer id, HttpResponse response);
	public void onFailedHttpRequest(Integer id);	
}
