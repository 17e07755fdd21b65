package com.eldatec.libs.support;

import java.util.Map;

/**
 * Set by the app to add its own data to every new ticket.
 */
public interface SupportMetaDataProvider
{
	/**
	 * Fills the given empty map; it is sent with the ticket as JSON.
	 */
	void onTicketExtraDataRequested(Map<String, Object> metaData);
}
