package com.drateno.android.ops.payment;

import com.drateno.android.ops.net.HttpStringListener;
import com.drateno.android.ops.net.Yodo1HttpManage;
import com.drateno.android.ops.utils.Yodo1OpsCallback;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1PropertiesUtils;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The payment backend: every call POSTs a JSON body to payment_base_url (from the configuration)
 * plus the call's path. An order's status on the server: 0 created, 1 paid, 2 closed unpaid,
 * 3 paid and handed to the game, 4 goods sent, 5 goods not sent.
 */
public class PaymentHelper {
	private static final String KEY_BASE_URL = "payment_base_url";
	private static final PaymentHelper instance = new PaymentHelper();
	/**
	 * One Gson is shared by all calls, for both writing request beans and reading the
	 * missed-orders reply.
	 */
	private final Gson gson = new Gson();

	public static PaymentHelper getInstance() {
		return instance;
	}

	/**
	 * The bean's Gson output is the whole body, with no keys added here.
	 */
	public void generatOrderId(GeneratorOrderBean bean, Yodo1OpsCallback callback) {
		post("order/id", gson.toJson(bean), opsListener("generatOrderId", callback));
	}

	/**
	 * On success the callback gets the whole reply, which carries the channel's order fields
	 * (prepayid for WeChat, payString or error for Alipay, orderNumber, privateKey, publicKey).
	 */
	public void netCreateOrder(RequestCreateOrder order, Yodo1OpsCallback callback) {
		post("order/create", gson.toJson(order), opsListener("netCreateOrder", callback));
	}

	/**
	 * The reply is turned into a QueryResult by queryListener.
	 */
	public void netQueryPayResult(String orderId, String extras, SyncPayResultListener listener) {
		netQueryPayResult(orderId, extras, queryListener("netQueryPayResult", listener));
	}

	/**
	 * The reply carries the order's status; an order the server does not know fails with code 10.
	 */
	public void netQueryPayResult(String orderId, String extras, HttpStringListener listener) {
		post("order/query", orderBody(orderId, extras), listener);
	}

	public void netSubmitLocalOrder(String orderId, String extras, SyncPayResultListener listener) {
		post("order/submit", orderBody(orderId, extras), queryListener("netSubmitLocalOrder", listener));
	}

	/**
	 * A field that cannot be put is logged and left out, and the request is still sent.
	 */
	public void queryMissOrdersV2(String uid, String appKey, String regionCode, String channelCode, final QeryMissOrderResultListener listener) {
		JSONObject body = new JSONObject();
		try {
			body.put("uid", uid);
			body.put("appKey", appKey);
			body.put("regionCode", regionCode);
			body.put("channelCode", channelCode);
		} catch (Exception e) {
			YLog.d("PaymentHelper", e);
		}
		post("order/missed", body.toString(), new HttpStringListener("queryMissOrdersV2") {
			@Override
			public void onSuccess(int code, String msg, JSONObject jObject) {
				// The raw reply is parsed a second time with Gson. A reply without a data array
				// gives a null list, not an empty one.
				listener.onSuccess(code, msg, gson.fromJson(msg, QueryMissOrders.class));
			}

			@Override
			public void onFailure(int code, String error_msg) {
				listener.onFail(code, error_msg);
			}
		});
	}

	public void netSendGoodsOver(List<String> orderIds, Yodo1OpsCallback callback) {
		post("order/sendGoods", ordersBody(orderIds), opsListener("netSendGoodsOver", callback));
	}

	public void netSendGoodsFail(List<String> orderIds, Yodo1OpsCallback callback) {
		post("order/sendGoodsFail", ordersBody(orderIds), opsListener("netSendGoodsFail", callback));
	}

	/**
	 * Tells the server that the game got these paid orders.
	 */
	public void syncOrderStatusForSdk(String[] orderIds, Yodo1OpsCallback callback) {
		// A null array throws NullPointerException here, before post's try, so it reaches the
		// caller.
		post("order/sync", ordersBody(Arrays.asList(orderIds)), opsListener("syncOrderStatusForSdk", callback));
	}

	public void reportOrderStatus(ReportOrderBean bean, Yodo1OpsCallback callback) {
		post("order/report", gson.toJson(bean), opsListener("reportOrderStatus", callback));
	}

	/**
	 * Any exception while building or sending reaches the listener as onFailure with code 0 and a
	 * null message, which queryListener treats as NET_ERROR.
	 */
	private void post(String path, String body, HttpStringListener listener) {
		try {
			// Paths here have no leading '/', so the configured base URL has to end with one. A
			// missing value gives "null" plus the path.
			String url = Yodo1PropertiesUtils.getInstance().getBasicConfigValue(KEY_BASE_URL) + path;
			// The body string is parsed back into a JSONObject. A body that is not a JSON object
			// fails here and goes to the catch.
			Yodo1HttpManage.getInstance().post(url, new JSONObject(body), listener);
		} catch (Exception e) {
			YLog.e("PaymentHelper, " + path, e);
			listener.onFailure(0, null);
		}
	}

	/**
	 * A null orderId or extras leaves that key out of the body.
	 */
	private static String orderBody(String orderId, String extras) {
		JSONObject body = new JSONObject();
		try {
			body.put("orderId", orderId);
			body.put("extras", extras);
		} catch (Exception e) {
			YLog.d("PaymentHelper", e);
		}
		return body.toString();
	}

	private static String ordersBody(List<String> orderIds) {
		JSONObject body = new JSONObject();
		try {
			body.put("orderIds", new JSONArray(orderIds));
		} catch (Exception e) {
			YLog.d("PaymentHelper", e);
		}
		return body.toString();
	}

	/**
	 * Success gives the reply; failure the server's message (null when there was no reply).
	 */
	private static HttpStringListener opsListener(String name, final Yodo1OpsCallback callback) {
		return new HttpStringListener(name) {
			@Override
			public void onSuccess(int code, String msg, JSONObject jObject) {
				// A null callback means the result is dropped.
				if (callback != null) {
					// msg is the raw reply body.
					callback.onResult(Yodo1OpsCallback.ResultCode.Success, msg);
				}
			}

			@Override
			public void onFailure(int code, String error_msg) {
				if (callback != null) {
					// error_msg is null when the failure came from post's catch.
					callback.onResult(Yodo1OpsCallback.ResultCode.Failed, error_msg);
				}
			}
		};
	}

	/**
	 * Status 1 is paid, 3 to 9 paid and already handed on, 2 closed, any other not paid yet; a
	 * server error (such as 10, unknown order) is unknown, no reply (0 or 10102) a network error.
	 */
	private static HttpStringListener queryListener(String name, final SyncPayResultListener listener) {
		return new HttpStringListener(name) {
			@Override
			public void onSuccess(int code, String msg, JSONObject jObject) {
				// optInt gives 0 when status is missing or not a number, so such a reply reads as
				// not paid yet.
				int status = jObject.optInt("status");
				// The default covers 0, negatives and 10 and above, so all of them keep polling.
				QueryResult result = QueryResult.CONTINUE_LOOP;
				if (status == 1) {
					result = QueryResult.STOP_LOOP_SUCCESSFUL;
				} else if (status >= 3 && status <= 9) {
					result = QueryResult.STOP_LOOP_SUCCESSFUL_SYNCHRO;
				} else if (status == 2) {
					result = QueryResult.STOP_LOOP_FAILED;
				}
				// msg is the raw reply, passed on for the caller's own parsing.
				listener.callBack(result, msg);
			}

			@Override
			public void onFailure(int code, String error_msg) {
				// Code 0 comes from post's local failure and 10102 from a missing or non-JSON
				// reply. Any other code is the server's own.
				listener.callBack(code == 0 || code == 10102 ? QueryResult.NET_ERROR : QueryResult.STOP_LOOP_UNKNOWN, error_msg);
			}
		};
	}
}
