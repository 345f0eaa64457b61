/*
 * Builds and sends one HTTP call with the Apache client. The Apache request object is created from
 * the method at construction and collects headers directly. The URL, query parameters, form
 * parameters and string body are kept here until applyRequestConfig copies them onto the request
 * when a send begins. execute sends on an AsyncTask and reports to the callback afterwards, while
 * executeNoThread sends and reports on the calling thread, both with one-second connection and
 * socket timeouts.
 */
package com.bridador.http;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import com.bridador.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class HttpRequest {

	public static String JSON_APPLICATION = "application/json";
	public static String TEXT_PLAIN = "text/plain";
	public static String FORM_URLENCODED = "application/x-www-form-urlencoded";

	private ERequestMethod method;
	private String url;
	/**
	 * Kept only for getEntity and logging; it stays null for methods that cannot carry a body.
	 */
	private String entity;

	private HttpRequestBase request;

	private List<BasicNameValuePair> paramEntity;
	/**
	 * Query parameters in insertion order; one key may carry several values and may repeat.
	 */
	private List<Pair<String, List<String>>> paramUrl;

	public HttpRequest(ERequestMethod name) throws MethodNotSupportedException {
		this.method = name;
		url = "";
		paramEntity = new ArrayList<BasicNameValuePair>();
		paramUrl = new ArrayList<Pair<String, List<String>>>();
		request = createRequestBase(name);
	}

	public ERequestMethod getMethod() {
		return method;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url+buildQueryString();
	}

	/**
	 * setHeader replaces any header of the same name, so repeated calls keep only the last value.
	 */
	public void addHeader(String name, String value) {
		request.setHeader(name, value);
	}

	public void removeHeader(String name) {
		request.removeHeaders(name);
	}

	public Header[] getHeader(String name) {
		return request.getHeaders(name);
	}

	public String getEntity() {
		return entity;
	}

	public Header[] getAllHeader() {
		return this.request.getAllHeaders();
	}
	
	public void setAcceptHeader(String contentType) {
		request.setHeader("Accept", contentType);
	}

	public void setContentType(String contentType) {
		request.setHeader("Content-type", contentType);
	}
	
	/**
	 * Stores the caller's list itself, so later add and remove calls change that list.
	 */
	public void setParamEntity(List<BasicNameValuePair> params) {
		paramEntity = params;
	}
	
	public List<BasicNameValuePair> getParamEntity() {
		return paramEntity;
	}

	public void addParamEntity(String name, String value) {
		paramEntity.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Removes only the first pair with this name. The break is needed because continuing the
	 * for-each after remove would throw ConcurrentModificationException.
	 */
	public void removeParamEntity(String name) {	
		for(BasicNameValuePair pair : paramEntity) {
			if(pair.getName().equals(name)) {
				paramEntity.remove(pair);
				break;
			}
		}
	}
	
	/**
	 * Ignored for GET and DELETE. A non-empty form parameter list replaces this body when the
	 * request is sent.
	 */
	public void setEntity(String entity) throws UnsupportedEncodingException {
		if(request instanceof HttpEntityEnclosingRequestBase) {
			this.entity = entity;
			((HttpEntityEnclosingRequestBase) request).setEntity(new StringEntity(entity, "UTF-8"));
		}
	}

	/**
	 * Clears the form parameters and resets the body to an empty string; for GET and DELETE only
	 * the parameters are cleared.
	 */
	public void removeAllParamEntity() throws UnsupportedEncodingException {
		paramEntity.clear();		
		setEntity("");
	}

	public void addParamUrl(String key, String value) {
		addParamUrl(key, new String[]{value});
	}
	
	/**
	 * Repeated keys are kept as separate pairs, so adding "a" twice gives "a=1&a=2".
	 */
	public void addParamUrl(String key, String ... value) {		
		paramUrl.add(new Pair<String, List<String>>(key, Arrays.asList(value)));			
	}

	public void removeParamUrl(String name) {	
		for(Pair<String, List<String>> pair : paramUrl) {
			if(pair.first.equals(name)) {
				paramUrl.remove(pair);
				break;
			}
		}
	}
	
	public void removeAllParamUrl() {
		paramUrl.clear();	
	}

	/**
	 * The URI and form body are applied before the task starts, so a malformed URL or an encoding
	 * error reaches the callback synchronously on the calling thread. Each call starts a new
	 * SendTask.
	 */
	@SuppressWarnings("unused")
	public void execute(Integer id, HttpCallback callback)  {
		try {
			applyRequestConfig();
			new SendTask(id, callback).execute(this);
			
		} catch (URISyntaxException e) {
			Logger.e(e.getCause()+": "+e.getMessage());		
			if(callback!=null) {
				callback.onFailedHttpRequest(id);
			}
		} catch (UnsupportedEncodingException e) {
			Logger.e(e.getCause()+": "+e.getMessage());		
			if(callback!=null) {
				callback.onFailedHttpRequest(id);
			}
		}
	}
	
	/**
	 * Blocks the calling thread for the whole exchange; a malformed URL, an encoding error or an
	 * IO error is logged and reported as failure.
	 */
	public void executeNoThread(Integer id, HttpCallback callback)  {
		try {		
			applyRequestConfig();	
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, 1000);
			
			DefaultHttpClient client = new DefaultHttpClient(httpParameters);
			
			// Null here only means the request was aborted before sending.
			HttpResponse response = execute(client);
			if(callback!=null) {
				if(response==null) {
					callback.onFailedHttpRequest(id);
				} else {
					callback.onSucceedHttpRequest(id, response);
				}
			}
		} catch (URISyntaxException e) {
			Logger.e(e.getCause()+": "+e.getMessage());		
			if(callback!=null) {
				callback.onFailedHttpRequest(id);
			}
		} catch (UnsupportedEncodingException e) {
			Logger.e(e.getCause()+": "+e.getMessage());		
			if(callback!=null) {
				callback.onFailedHttpRequest(id);
			}
		} catch (IOException e) {
			Logger.e(e.getCause()+": "+e.getMessage());		
			if(callback!=null) {
				callback.onFailedHttpRequest(id);
			}
		}
	}	

	@SuppressWarnings("unused")
	public HttpResponse execute(HttpClient client) throws IOException {
		HttpResponse output = null;
		if(!request.isAborted()) {
			org.apache.http.HttpResponse response;
			response = client.execute(request);
			
			if(response==null) {
				output = new HttpResponse("", -1);
			} else {
				output = new HttpResponse(response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity()), response.getStatusLine().getStatusCode(), 
					response.getStatusLine().getReasonPhrase());
			}
		}
		return output;
	}
	
	/**
	 * After abort, later sends return null and are reported as failures.
	 */
	public void abort() {
		request.abort();
	}
	
	private HttpRequestBase createRequestBase(ERequestMethod name) throws MethodNotSupportedException {
		HttpRequestBase requestBase;

		switch(name) {
			case DELETE : requestBase = new HttpDelete(); break;
			case POST : requestBase = new HttpPost(); break;
			case PUT : requestBase = new HttpPut(); break;
			case GET : requestBase = new HttpGet(); break;
			default : throw new MethodNotSupportedException("This type of request is not available");
		}		
		return requestBase;
	}

	/**
	 * Runs on every send, so the URI reflects the current URL and query parameters. The form
	 * entity is set only for POST and PUT with at least one parameter, and it then replaces any
	 * string body from setEntity.
	 */
	private void applyRequestConfig() throws URISyntaxException, UnsupportedEncodingException {
		URI uri = new URI(getUrl());
		request.setURI(uri);
		
		if((paramEntity.size()>0) && (request instanceof HttpEntityEnclosingRequestBase)) {
			((HttpEntityEnclosingRequestBase) request).setEntity(new UrlEncodedFormEntity(paramEntity,HTTP.UTF_8));
		}
	}

	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	private class SendTask extends AsyncTask<HttpRequest, Void, HttpResponse> {
		private HttpCallback callback;
		private Integer id;
		
		public SendTask(Integer id, HttpCallback callback) {
			this.callback = callback;
			this.id = id;
		}
		
		@Override
		protected HttpResponse doInBackground(HttpRequest... params) {
			return sendRequest(params);
		}
		
		@Override
		protected void onPostExecute(HttpResponse result) {
			deliverResponse(result);			
		}

		/**
		 * Renames the worker thread to "HttpTask" for the log and restores the old name in
		 * finally. Only the first request is sent, and an IOException leaves the response null.
		 */
		protected HttpResponse sendRequest(HttpRequest... requests) {
			String previusName = Thread.currentThread().getName();
			Thread.currentThread().setName("HttpTask");
			
			HttpResponse response = null;
			if(requests.length>=1) {
				try {					
					HttpRequest request = requests[0];
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, 1000);
					HttpConnectionParams.setSoTimeout(httpParameters, 1000);
					
					DefaultHttpClient client = new DefaultHttpClient(httpParameters);
					
					Logger.v("[SEND REQUEST][id = "+id+"] : "+request.getUrl()+" "+request.getMethod()+" "+request.getEntity());
					
					response = request.execute(client);
				} catch (IOException e) {
					e.printStackTrace();
					Logger.printStacktrace(e);
				} finally {
					Thread.currentThread().setName(previusName);
				}
			}
			return response;
		}

		/**
		 * Runs on the main thread through onPostExecute. Any non-null response counts as success,
		 * including 4xx and 5xx statuses, so callers must check the status code.
		 */
		protected void deliverResponse(HttpResponse response) {
			if(callback!=null) {
				if(response==null) {
					callback.onFailedHttpRequest(id);
				} else {
					callback.onSucceedHttpRequest(id, response);
				}
			}
		}
	}
	
	/**
	 * Returns an empty string when there are no query parameters, so getUrl yields the bare URL.
	 */
	private String buildQueryString() {
		StringBuilder strB = new StringBuilder();
		
		Boolean isFirst = true;
		
		for(Pair<String, List<String>> pair : paramUrl) {
			if(isFirst) {
				strB.append("?");
			} else {
				strB.append("&");
			}
			
			strB.append(pair.first).append(("="));
			
			// Values of one parameter are joined with commas
			boolean isFirstValue = true;
			for(String value : pair.second) {
				if(isFirstValue) {
					strB.append(value);
				} else {
					strB.append(",").append(value);
				}
				isFirstValue = false;
			}		
			isFirst = false;
		}		
		
		return strB.toString();
	}
}
