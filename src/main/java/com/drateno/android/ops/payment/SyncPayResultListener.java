package com.drateno.android.ops.payment;

/**
 * Answer of an order query or submit: what to do with the polling, and the server's reply.
 */
public interface SyncPayResultListener {
	/**
	 * message is the raw reply on success, and on failure the server's error text or null.
	 */
	void callBack(QueryResult queryResult, String message);
}
