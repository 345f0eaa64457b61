/*
 * HTTP verbs that HttpRequest maps to Apache request classes.
 */
package com.bridador.http;

public enum ERequestMethod {
	POST,
	GET,
	DELETE,
	PUT;
}
