/*
 * Callbacks the payment flow reports to; UnityYodo1Payment implements each one and forwards it to
 * Unity as JSON, tagged with a result type from 2001 to 2008.
 */
package com.drateno.android.sdk.callback;

import com.drateno.android.sdk.constants.PayType;
import com.drateno.android.sdk.helper.ProductData;

import java.util.List;

/**
 * Results of the payment calls, for the game.
 */
public interface Yodo1PurchaseListener {

	void purchased(int code, String orderId, ProductData productData, PayType payType);

	void queryProductInfo(int code, List<ProductData> products);

	void queryMissOrder(int code, List<ProductData> products);

	void restorePurchased(int code, List<ProductData> products);

	void inAppVerifyPurchased(int code, List<ProductData> products);

	/**
	 * serverTime is passed through beside the list and reaches Unity as "serverTime".
	 */
	void querySubscriptions(int code, long serverTime, List<ProductData> subscriptions);

	void sendGoods(int code, String message);

	void sendGoodsFail(int code, String message);
}
