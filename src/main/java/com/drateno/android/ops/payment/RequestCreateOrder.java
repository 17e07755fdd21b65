/*
 * Holds the parameters of an order-creation request. PaymentHelper.netCreateOrder turns it into
 * JSON with Gson and posts it to order/create, so each field's name is the key the server gets,
 * and renaming a field changes the request. String fields left unset stay null, and Gson's default
 * drops them from the body.
 */
package com.drateno.android.ops.payment;

/**
 * Request to create an order with a pay channel (sent as JSON, field names as keys); extra is the
 * pay adapter's channel parameters.
 */
public class RequestCreateOrder {
	private String orderId;
	private String itemId;
	/**
	 * The amount is kept as text and sent exactly as the caller wrote it, with no number
	 * formatting or rounding. productCount below works the same way.
	 */
	private String money;
	/**
	 * The underscore is part of the key here and in game_type and channel_version. Their setters
	 * keep the same spelling.
	 */
	private String game_extra;
	private String productName;
	private String currency;
	/**
	 * productType is the only primitive field. Unlike the strings it is never null, so it is
	 * always sent, as 0 when no one sets it.
	 */
	private int productType;
	private String uid;
	private String ucId;
	private String yid;
	private String playerId;
	private String appKey;
	private String regionCode;
	private String channelCode;
	private String publishChannelCode;
	/**
	 * deviceid is all lower case, unlike deviceInfo further down. Each goes out under its own
	 * spelling as a separate key.
	 */
	private String deviceid;
	private String nickname;
	private String gameVersion;
	private String gameName;
	private String extra;
	private String productDesc;
	private String productCount;
	private String gameBundleId;
	private String sdkType;
	private String sdkVersion;
	private String paymentChannelVersion;
	private String channelItemCode;
	private String game_type;
	private String channel_version;
	private String deviceInfo;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setGame_extra(String game_extra) {
		this.game_extra = game_extra;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUcId(String ucId) {
		this.ucId = ucId;
	}

	public void setYid(String yid) {
		this.yid = yid;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public void setPublishChannelCode(String publishChannelCode) {
		this.publishChannelCode = publishChannelCode;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setProductCount(String productCount) {
		this.productCount = productCount;
	}

	public void setGameBundleId(String gameBundleId) {
		this.gameBundleId = gameBundleId;
	}

	public void setSdkType(String sdkType) {
		this.sdkType = sdkType;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public void setPaymentChannelVersion(String paymentChannelVersion) {
		this.paymentChannelVersion = paymentChannelVersion;
	}

	public void setChannelItemCode(String channelItemCode) {
		this.channelItemCode = channelItemCode;
	}

	public void setGame_type(String game_type) {
		this.game_type = game_type;
	}

	public void setChannel_version(String channel_version) {
		this.channel_version = channel_version;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
}
