/*
 * Default payment behaviour a channel adapter extends, overriding only what its SDK supports.
 * Queries with a boolean result report lack of support through that result, while pay,
 * querySubscriptions and inAppPurchasesVerify answer only through their callback.
 */
package com.drateno.sdk.adapter.function;

import android.app.Activity;

import com.drateno.sdk.adapter.callback.ChannelSDKCallback;
import com.drateno.sdk.adapter.callback.ChannelSDKRequestProductCallback;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.entity.User;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A channel's payment functions. The defaults support nothing: a method with a boolean result
 * returns false ("not supported" or "not held"), one without answers its callback with status 0,
 * and pay fails with error 204 (pay type not supported).
 */
public class PayAdapterBase {

	public void pay(Activity activity, ChannelPayInfo payInfo, Element payElement, String extraParam, User user, ChannelSDKCallback callback) {
		// A null callback is allowed here and makes the unsupported pay silent.
		if (callback != null) {
			callback.onResult(0, 204, "pay not supported");
		}
	}

	public String[] getPayPermissions() {
		// An empty array means the default needs no runtime permission before paying.
		return new String[0];
	}

	public String getSdkMode(Activity activity) {
		// The string defaults return "" rather than null, so callers can use them without a null
		// check.
		return "";
	}

	public String getChannelVersion(Activity activity) {
		return "";
	}

	public String createOrderId(Activity activity) {
		return "";
	}

	public String createOrderExtra(ChannelPayInfo payInfo, User user) {
		return "";
	}

	public boolean createOrderByOpsCallback(int resultCode, String msg, Activity activity, ChannelPayInfo payInfo, Element payElement, String extraParam, User user) {
		return false;
	}

	public boolean queryOrderByOpsCallback(int resultCode, String msg, Activity activity, ChannelPayInfo payInfo, Element payElement, String extraParam, User user) {
		return false;
	}

	public boolean needQueryOrder(Activity activity) {
		return false;
	}

	public boolean needVerifyOrder(Activity activity) {
		return false;
	}

	public boolean requestProductInfo(Activity activity, List<Element> products, ChannelSDKRequestProductCallback callback) {
		return false;
	}

	public boolean restorePurchases(Activity activity, List<Element> products, ChannelSDKRequestProductCallback callback) {
		return false;
	}

	public boolean queryMissOrder(Activity activity, ChannelSDKRequestProductCallback callback) {
		return false;
	}

	/**
	 * Unlike pay, the callback is used without a null check, so callers must pass one; it is
	 * answered at once, on the caller's thread, with status 0 and no data.
	 */
	public void querySubscriptions(Activity activity, List<Element> products, ChannelSDKRequestProductCallback callback) {
		callback.onResult(0, null);
	}

	public void inAppPurchasesVerify(Activity activity, List<Element> products, ChannelSDKRequestProductCallback callback) {
		callback.onResult(0, null);
	}
}
