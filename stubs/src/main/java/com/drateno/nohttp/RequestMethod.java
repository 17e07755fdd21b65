/*
 * Stand-in for NoHttp's RequestMethod (com.drateno.nohttp).
 */
package com.drateno.nohttp;

public enum RequestMethod {
	/**
	 * Only GET and POST, unlike NoHttp.
	 */
	GET, POST
}
