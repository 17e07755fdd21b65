/*
 * Carries an order-id request. PaymentHelper.generatOrderId turns it into JSON with Gson, so each
 * field name is the key sent. Unset fields stay null, and Gson's default leaves them out.
 */
package com.drateno.android.ops.payment;

/**
 * Request for a new order id (sent as JSON, field names as keys).
 */
public class GeneratorOrderBean {
	private String appKey;
	private String channelCode;
	private String productId;
	private String productName;
	private String uid;
	private String yid;

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setYid(String yid) {
		this.yid = yid;
	}
}
