/*
 * Holds a response's body text, status code and reason phrase, exposed through getters only.
 */
package com.bridador.http;

public class HttpResponse {
	private String entity;
	private int statusCode;
	private String reasonPhrase;
	
	public HttpResponse(String entity, int statusCode, String reasonPhrase) {
		this.entity = entity;
		this.statusCode = statusCode;
		this.reasonPhrase = reasonPhrase;
	}
	
	/**
	 * Leaves the reason phrase null; HttpRequest uses this constructor with status -1 when there
	 * is no response.
	 */
	public HttpResponse(String entity, int statusCode) {
		this.entity = entity;
		this.statusCode = statusCode;
	}	
	
	public String getEntity() {
		return entity;
	}

	public int getStatusCode() {
		return statusCode;
	}
	
	public String getReasonPhrase() {
		return reasonPhrase;
	}
}
