package com.drateno.android.ops.payment;

/**
 * What an order query says: paid (SYNCHRO: paid and already handed to the game or delivered),
 * failed, unknown to the server, no answer, or not paid yet (poll again).
 */
public enum QueryResult {
	/**
	 * queryListener chooses CONTINUE_LOOP for any status it does not recognise, including a
	 * missing one.
	 */
	STOP_LOOP_SUCCESSFUL, STOP_LOOP_SUCCESSFUL_SYNCHRO, STOP_LOOP_FAILED, STOP_LOOP_UNKNOWN, NET_ERROR, CONTINUE_LOOP
}
