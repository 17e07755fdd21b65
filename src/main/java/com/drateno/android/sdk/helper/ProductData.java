/*
 * Holds one catalogue product plus the order fields inherited from ChannelPayInfo.
 * Yodo1ProductFactory keeps the catalogue entries and hands out copy() results, so build() never
 * returns the shared instance.
 */
package com.drateno.android.sdk.helper;

import com.drateno.sdk.adapter.entity.ChannelPayInfo;

/**
 * A product of the catalogue, and the order made for it; extras holds the pay channel's result.
 */
public class ProductData extends ChannelPayInfo {

	/**
	 * Set by the pay flow, not by the catalogue; copy() does not carry it over.
	 */
	private String extras;

	public ProductData(String productId) {
		setProductId(productId);
	}

	/**
	 * A fresh copy of the catalogue's product; an unknown id throws.
	 */
	public static ProductData build(String productId) {
		ProductData productData = Yodo1ProductFactory.getInstance().getProductData(productId);
		if (productData == null) {
			throw new IllegalArgumentException("unknown product " + productId);
		}
		return productData;
	}

	/**
	 * Copies only the catalogue fields; the order id, pay time and extras are not copied, so a
	 * copy starts without the order data.
	 */
	ProductData copy() {
		ProductData copy = new ProductData(getProductId());
		copy.setProductName(getProductName());
		copy.setProductDesc(getProductDesc());
		copy.setProductPrice(getProductPrice());
		copy.setPriceDisplay(getPriceDisplay());
		copy.setCurrency(getCurrency());
		copy.setCoin(getCoin());
		copy.setDiscount(getDiscount());
		copy.setIsRepeated(isRepeated());
		copy.setChannelFid(getChannelFid());
		return copy;
	}

	public String getExtras() {
		return extras;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}

	/**
	 * Leaves out the description, price display, coin, discount and extras.
	 */
	@Override
	public String toString() {
		return "ProductData{productId=" + getProductId() + ", productName=" + getProductName() + ", productPrice=" + getProductPrice()
				+ ", currency=" + getCurrency() + ", isRepeated=" + isRepeated() + ", channelFid=" + getChannelFid() + ", orderId=" + getOrderId() + "}";
	}
}
