package com.drateno.onlineconfig;

/**
 * Gets the online configuration: code 0 with new or cached data, 10 with the cached data when the
 * server has nothing newer, -1 when nothing could be read.
 */
public interface Yodo1OnlineConfigListener {
	/**
	 * Codes 0 and 10 both carry usable JSON; only -1 means there is none.
	 */
	void getDataFinish(int code, String json);
}
