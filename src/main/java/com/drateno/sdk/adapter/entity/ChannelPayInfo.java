/*
 * A serializable bean for one order, passed between the channel adapters. It has a getter and
 * setter per field and no checks, so each field holds whatever was last set and starts as null, 0
 * or false. Being Serializable lets it travel in a Bundle or Intent extra.
 */
package com.drateno.sdk.adapter.entity;

import java.io.Serializable;

/**
 * One order as the channel adapters see it. response holds the server's create-order reply.
 */
public class ChannelPayInfo implements Serializable {

	private String orderId;
	private String productId;
	private String productName;
	private String productDesc;
	/**
	 * priceDisplay is a separate string. Nothing here derives it from this number.
	 */
	private double productPrice;
	private String priceDisplay;
	private String currency;
	/**
	 * coin and discount are stored independently of productPrice. Nothing in this class computes
	 * one from another.
	 */
	private int coin;
	private double discount;
	/**
	 * An int, not a boolean. isRepeated() returns it as it is, so callers compare the value
	 * themselves.
	 */
	private int isRepeated;
	private String channelFid;
	private String extra;
	private String response;
	private long paytime;
	private long expiresTime;
	private boolean autoRenewing;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public double getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	public String getPriceDisplay() {
		return priceDisplay;
	}

	public void setPriceDisplay(String priceDisplay) {
		this.priceDisplay = priceDisplay;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public int isRepeated() {
		return isRepeated;
	}

	public void setIsRepeated(int isRepeated) {
		this.isRepeated = isRepeated;
	}

	public String getChannelFid() {
		return channelFid;
	}

	public void setChannelFid(String channelFid) {
		this.channelFid = channelFid;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public long getPaytime() {
		return paytime;
	}

	public void setPaytime(long paytime) {
		this.paytime = paytime;
	}

	/**
	 * Callers must use the names exactly as written, getexpiresTime and setexpiresTime, with a
	 * lowercase e.
	 */
	public long getexpiresTime() {
		return expiresTime;
	}

	public void setexpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public boolean isAutoRenewing() {
		return autoRenewing;
	}

	public void setAutoRenewing(boolean autoRenewing) {
		this.autoRenewing = autoRenewing;
	}
}
