package com.drateno.android.ops.payment;

/**
 * Report of an order that was not paid (sent as JSON, field names as keys).
 */
public class ReportOrderBean {
	/**
	 * Sent through Gson, so field names are the JSON keys and unset fields are left out.
	 * statusCode goes as a string.
	 */
	private String channelCode;
	private String orderId;
	private String extra;
	private String statusCode;
	private String statusMsg;

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}
}
