package com.drateno.android.sdk.unity;

import com.drateno.android.sdk.callback.Yodo1PurchaseListener;
import com.drateno.android.sdk.constants.PayType;
import com.drateno.android.sdk.helper.ProductData;
import com.drateno.android.sdk.helper.Yodo1PayHelper;
import com.drateno.sdk.kit.YLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unity bridge for payment calls. As in UnityYodo1UserAccount, one game object and callback name
 * are kept, and every reply is JSON with a "resulType": 2001 pay, 2002 product info, 2003 restore,
 * 2004 missed orders, 2005 subscriptions, 2006 in-app verify, 2007 send goods, 2008 send goods
 * failed; "code" is the SDK's result code and "data" the product or the products. The calls run
 * on UnityYodo1SDK's current activity.
 */
public class UnityYodo1Payment {

	private static final int RESULT_PAY = 2001;
	private static final int RESULT_PRODUCT_INFO = 2002;
	private static final int RESULT_RESTORE = 2003;
	private static final int RESULT_MISS_ORDER = 2004;
	private static final int RESULT_SUBSCRIPTIONS = 2005;
	private static final int RESULT_IN_APP_VERIFY = 2006;
	private static final int RESULT_SEND_GOODS = 2007;
	private static final int RESULT_SEND_GOODS_FAIL = 2008;

	private static UnityYodo1Payment instance = null;

	/**
	 * Set by every call and read by every reply, so a reply goes to the target of the latest call,
	 * even one made for another request.
	 */
	private static String gameObjcetName = null;
	private static String callbackName = null;

	private UnityYodo1Payment() {
		// The listener is registered once, when the first getInstance builds the bridge, with the
		// activity current then.
		Yodo1PayHelper.getInstance().init(UnityYodo1SDK.getActivity(), new Yodo1PurchaseListener() {
			@Override
			public void purchased(int code, String orderId, ProductData productData, PayType payType) {
				// A missing payType is sent as 0 and a missing product as an empty object.
				reply(RESULT_PAY, code, "orderId", orderId, "payType", payType == null ? 0 : payType.val(),
						"data", productData == null ? new JSONObject() : product(productData));
			}

			@Override
			public void queryProductInfo(int code, List<ProductData> products) {
				reply(RESULT_PRODUCT_INFO, code, "data", products(products));
			}

			@Override
			public void queryMissOrder(int code, List<ProductData> products) {
				reply(RESULT_MISS_ORDER, code, "data", products(products));
			}

			@Override
			public void restorePurchased(int code, List<ProductData> products) {
				reply(RESULT_RESTORE, code, "data", products(products));
			}

			@Override
			public void inAppVerifyPurchased(int code, List<ProductData> products) {
				reply(RESULT_IN_APP_VERIFY, code, "data", products(products));
			}

			@Override
			public void querySubscriptions(int code, long serverTime, List<ProductData> subscriptions) {
				reply(RESULT_SUBSCRIPTIONS, code, "serverTime", serverTime, "data", products(subscriptions));
			}

			@Override
			public void sendGoods(int code, String message) {
				reply(RESULT_SEND_GOODS, code, "message", message);
			}

			@Override
			public void sendGoodsFail(int code, String message) {
				reply(RESULT_SEND_GOODS_FAIL, code, "message", message);
			}
		});
	}

	public static UnityYodo1Payment getInstance() {
		if (instance == null) {
			instance = new UnityYodo1Payment();
		}
		return instance;
	}

	/**
	 * payType is a PayType value (1 WeChat Pay, 2 Alipay, 3 the channel); any other value lets the
	 * player choose among the available pay types.
	 */
	public static void pay(String productId, int payType, String extra, String gameObjcet, String callback) {
		YLog.i("Yodo1SDK, Unity call Android --- pay " + productId + ", payType = " + payType);
		setTarget(gameObjcet, callback);
		List<PayType> payTypes = new ArrayList<>();
		// Example: payType 2 gives [alipay]; 0 or 9 gives an empty list, which lets the player
		// choose.
		for (PayType type : PayType.values()) {
			if (type.val() == payType) {
				payTypes.add(type);
			}
		}
		// These static calls do not build the bridge; getInstance must have run for the listener
		// to be set.
		Yodo1PayHelper.getInstance().pay(UnityYodo1SDK.getActivity(), payTypes, productId, 0, extra, true);
	}

	/**
	 * An empty productId asks for every product.
	 */
	public static void requestProductInfo(String productId, String gameObjcet, String callback) {
		setTarget(gameObjcet, callback);
		Yodo1PayHelper.getInstance().requestProductInfo(UnityYodo1SDK.getActivity(), productId);
	}

	/**
	 * A channel that cannot restore purchases is answered at once with code 0.
	 */
	public static void restorePurchase(String gameObjcet, String callback) {
		setTarget(gameObjcet, callback);
		if (!Yodo1PayHelper.getInstance().restorePurchase(UnityYodo1SDK.getActivity())) {
			// products(null) gives an empty array for data.
			reply(RESULT_RESTORE, 0, "data", products(null));
		}
	}

	public static void queryMissOrder(String gameObjcet, String callback) {
		setTarget(gameObjcet, callback);
		Yodo1PayHelper.getInstance().queryMissOrder(UnityYodo1SDK.getActivity());
	}

	public static void querySubscriptions(String gameObjcet, String callback) {
		setTarget(gameObjcet, callback);
		Yodo1PayHelper.getInstance().querySubscriptions(UnityYodo1SDK.getActivity());
	}

	public static void inAppVerify(String gameObjcet, String callback) {
		setTarget(gameObjcet, callback);
		Yodo1PayHelper.getInstance().inAppVerify(UnityYodo1SDK.getActivity());
	}

	/**
	 * The game got the goods of these orders (ids separated by commas).
	 */
	public static void sendGoods(String orderIds, String gameObjcet, String callback) {
		setTarget(gameObjcet, callback);
		// split drops trailing empty strings: "a,b," gives [a, b], "a,,b" gives [a, "", b]; a null
		// orderIds throws.
		String[] orders = orderIds.split(",");
		// Receipt is tracked before the goods are confirmed to the pay helper.
		Yodo1PayHelper.getInstance().trackOrderReceived(orders);
		Yodo1PayHelper.getInstance().sendGoods(orders);
	}

	/**
	 * The game could not hand out the goods of these orders (ids separated by commas).
	 */
	public static void sendGoodsFail(String orderIds, String gameObjcet, String callback) {
		setTarget(gameObjcet, callback);
		Yodo1PayHelper.getInstance().sendGoodsFail(orderIds.split(","));
	}

	private static void setTarget(String gameObjcet, String callback) {
		gameObjcetName = gameObjcet;
		callbackName = callback;
	}

	/**
	 * Sends Unity the reply: resulType, code, then the given keys and values.
	 */
	private static void reply(int resulType, int code, Object... keyValues) {
		// JSONObject(Map) drops null values, so a missing orderId or extras is absent from the
		// JSON rather than null.
		Map<String, Object> map = new LinkedHashMap<>();
		// The key is spelled resulType; the receiving side must use the same spelling.
		map.put("resulType", resulType);
		map.put("code", code);
		// keyValues alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		UnityYodo1SDK.unitySendMessage(gameObjcetName, callbackName, new JSONObject(map).toString());
	}

	private static JSONArray products(List<ProductData> products) {
		JSONArray array = new JSONArray();
		// A null list becomes an empty array, never null.
		if (products != null) {
			for (ProductData productData : products) {
				array.put(product(productData));
			}
		}
		return array;
	}

	private static JSONObject product(ProductData productData) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("productId", productData.getProductId());
		map.put("productName", productData.getProductName());
		map.put("productDesc", productData.getProductDesc());
		map.put("productPrice", productData.getProductPrice());
		map.put("priceDisplay", productData.getPriceDisplay());
		map.put("currency", productData.getCurrency());
		map.put("coin", productData.getCoin());
		map.put("isRepeated", productData.isRepeated());
		map.put("channelFid", productData.getChannelFid());
		map.put("orderId", productData.getOrderId());
		map.put("extras", productData.getExtras());
		map.put("paytime", productData.getPaytime());
		map.put("expiresTime", productData.getexpiresTime());
		map.put("autoRenewing", productData.isAutoRenewing());
		return new JSONObject(map);
	}
}
