/*
 * Routes in-app purchases from the game to the payment channel adapter that a pay type maps to,
 * and turns every outcome into an integer result code for the game's listener. A purchase runs
 * through pay or startPay, then a login if needed, then a server-issued order id and a server-side
 * order creation. After that comes the adapter's own pay call, and finally a server poll or submit
 * that confirms the payment. Each order is also kept as a JSON entry in shared preferences until
 * it settles, so queryMissOrder can later merge server, local and channel records of paid but
 * undelivered orders. One instance holds the listener, the init flag, a pay lock and the order map
 * used for analytics events, and init must succeed before most payment calls do anything.
 */
package com.drateno.android.sdk.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.drateno.android.ops.net.HttpStringListener;
import com.drateno.android.ops.net.Yodo1OPSBuilder;
import com.drateno.android.ops.payment.GeneratorOrderBean;
import com.drateno.android.ops.payment.PaymentHelper;
import com.drateno.android.ops.payment.QeryMissOrderResultListener;
import com.drateno.android.ops.payment.QueryMissOrders;
import com.drateno.android.ops.payment.QueryResult;
import com.drateno.android.ops.payment.ReportOrderBean;
import com.drateno.android.ops.payment.RequestCreateOrder;
import com.drateno.android.ops.payment.SyncPayResultListener;
import com.drateno.android.ops.utils.Yodo1OpsCallback;
import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.callback.Yodo1PurchaseListener;
import com.drateno.android.sdk.constants.PayType;
import com.drateno.android.sdk.open.Yodo1GameUtils;
import com.drateno.android.sdk.open.Yodo1UserCenter;
import com.drateno.android.sdk.utils.RegexUtils;
import com.drateno.android.sdk.utils.YPermissionUtils;
import com.drateno.android.sdk.view.UIUtils;
import com.drateno.android.sdk.view.Yodo1PayActivity;
import com.drateno.sdk.adapter.ChannelAdapterBase;
import com.drateno.sdk.adapter.ChannelAdapterFactory;
import com.drateno.sdk.adapter.callback.ChannelSDKCallback;
import com.drateno.sdk.adapter.callback.ChannelSDKRequestProductCallback;
import com.drateno.sdk.adapter.callback.Yodo1PayViewCallback;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.entity.User;
import com.drateno.sdk.adapter.function.PayAdapterBase;
import com.drateno.sdk.kit.SysUtils;
import com.drateno.sdk.kit.ToastUtils;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1DeviceUtils;
import com.drateno.sdk.kit.Yodo1SdkUtils;
import com.drateno.sdk.kit.Yodo1SharedPreferences;
import com.drateno.sensor.Yodo1Sensor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * The helper is its own Yodo1PurchaseListener: internal code reports results by calling purchased,
 * queryProductInfo and the other callbacks on itself, and those methods forward to the game
 * listener and then add order-status syncing or tracking events.
 */
public
class Yodo1PayHelper implements Yodo1PurchaseListener {
	
	/**
	 * Event names sent to Yodo1Sensor.track by the tracking methods near the end of the class;
	 * each tracking method sends one of them.
	 */
	private static final String SENSOR_ORDER_MISS_ORDER = "order_Pending"; // 漏单
	
	private static final String SENSOR_ORDER_ITEM_RECEIVED = "order_Item_Received"; // 收货
	
	private static final String SENSOR_ORDER_ERROR = "order_Error"; // 错误
	
	private static final String SENSOR_ORDER_REQUEST = "order_Request"; // 点击充值（请求充值）
	
	private static final String SENSOR_ORDER_REPLACE_ORDER="replace_Order";	//替单
	/**
	 * Poll timing for queryOrderByOps: the first query goes out DELAY ms (2000) after the loop
	 * starts, and the timer then fires every PERIOD ms (2500).
	 */
	private static final long PERIOD = 2500;
	private static final long DELAY = 2000;
	/**
	 * Total polling window; the first tick past 60000 ms of elapsed time cancels the timer and
	 * reports Payment_Omissive, which the payment path turns into code 203.
	 */
	private static final long TIMEOUT = 60 * 1000; // 超时时长
	/**
	 * Once 20000 ms have passed, only every second tick sends a query, so the effective interval
	 * grows from 2500 to 5000 ms. Example: ticks land near 2.0, 4.5, ... 19.5, 22.0, 24.5 s; the
	 * 22.0 s tick is skipped, 24.5 s queries, and 27.0 s is skipped.
	 */
	private static final long REMAINDER = 20 * 1000; // 超过该时长后隔次查询
	/**
	 * Limit on STOP_LOOP_UNKNOWN and NET_ERROR replies counted in retryCount; the 51st such reply
	 * ends the loop with Payment_Omissive.
	 */
	private static final int  STOP_LOOP_UNKNOWN_RETRY_MAX_COUNT=50;//停止循环中UNKNOWN状态，可重试最大次数
	
	/**
	 * Fallback for the pay lock: each new lock schedules a one-shot timer that clears isLock after
	 * this many ms, even if hideLoading is never reached.
	 */
	private static final long LOCK_MAX_TIME = 120 * 1000; // 锁的最大时长
	
	/**
	 * Only switches the loading dialog on or off; showLoading and hideLoading take and release the
	 * pay lock whatever this holds.
	 */
	private boolean needShowLoading = true;
	
	/**
	 * Set while an order is in flight. The public pay method returns at once, with no listener
	 * callback, while it is true; startPay does not look at it.
	 */
	private boolean isLock = false;
	
	/**
	 * Time of the first createOrder reply for the current order. It is reset to 0 before each
	 * order, so that first reply always passes the 60-second duplicate check, and any later reply
	 * within 60 s is ignored.
	 */
	private long pay_time = 0;
	
	/**
	 * Shared product catalogue: replaced by requestALLProductInfo, either with channel results or
	 * with Yodo1ProductFactory's list, and read by requestProductInfo.
	 */
	private static List<ProductData> productALLDatas = new ArrayList<>();
	
	/**
	 * Code and SDK version of the channel used by the most recent order. trackOrderCreate writes
	 * them, and saveProductDatatoLocal and the tracking events read them, so they describe the
	 * latest order rather than a stored one.
	 */
	private static String paymentChannelVersion = "";
	private static String paymentChannelCode = ""; //当前支付渠道code
	
	/**
	 * Last errorCode from a channel pay callback, as a string. It is cleared at the start of the
	 * public pay and added to order_Error events when set.
	 */
	private static String channelErrorCode = null;
	
	/**
	 * Maps order id to pay info for orders whose delivery may later be tracked. trackOrderCreate
	 * and the missed-order result add entries, trackOrderReceived removes them, and every access
	 * holds the map's own monitor.
	 */
	private HashMap<String, ChannelPayInfo> orderInfo = new HashMap<>();
	
	//单例
	private Yodo1PayHelper() {
	}
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards; the constructor
	 * is private, so this is the only way to obtain it.
	 */
	public static
	Yodo1PayHelper getInstance () {
		if (instance == null)
			instance = new Yodo1PayHelper ();
		return instance;
	}
	
	//锁
	private
	void lock () {
		// Only an unlocked helper starts a new timer; a second lock while locked changes nothing.
		// unlock clears the flag but does not cancel a timer that is already scheduled.
		if (!isLock) {
			isLock = true;
			Timer lockTimer = new Timer ();
			TimerTask task = new TimerTask () {
				@Override
				public
				void run () {
					YLog.i ("Yodo1PayHelper, payLock, lockTimer unlock ...");
					isLock = false;
				}
			};
			lockTimer.schedule (task, LOCK_MAX_TIME);
			YLog.i ("Yodo1PayHelper, payLock, lockTimer start...");
		}
	}
	
	//解锁
	private
	void unlock () {
		YLog.i ("Yodo1PayHelper, payLock, unlock ...");
		isLock = false;
	}
	
	//当前是否已锁
	
	private
	boolean isLock () {
		return isLock;
	}
	
	private static
	boolean contains ( String[] arr, String targetValue ) {
		// Linear scan with String.equals on each element, stopping at the first match; an empty
		// array yields false.
		boolean targetFlag = false;
		for (String s : arr) {
			if (s.equals (targetValue)) {
				targetFlag = true;
				break;
			}
		}
		return targetFlag;
	}
	
	/**
	 * Set only when Yodo1ProductFactory.init completes without an exception. pay, startPay,
	 * requestProductInfo, restorePurchase, querySubscriptions, inAppVerify, sendGoods and
	 * sendGoodsFail check it first; queryMissOrder does not.
	 */
	private           boolean              isInitSuccess         = false;
	public static     Yodo1PayHelper       instance              = null;
	/**
	 * Game callback given to init; every forwarding method checks it for null, so results produced
	 * before init are dropped.
	 */
	private           Yodo1PurchaseListener listener              = null;
	/**
	 * Count of unknown or network-error poll replies. startPay sets it to 0 before each channel
	 * order, and queryOrderByOps increments it across all ticks of that order.
	 */
	private           int                  retryCount            = 0;         // 重试次数
	
	
	public
	void attachBaseContextApplication ( Application application, Context base ) {
		// Adapters are created here, before the loop, so the first lifecycle call already reaches
		// them; onCreateApplication repeats the same initialisation.
		ChannelAdapterFactory.getInstance ().initChannelAdapters (application);
		for (Map.Entry <String, ChannelAdapterBase> channelAdapterBaseEntry : ChannelAdapterFactory.getInstance ().getAllChannelAdapter ().entrySet ()) {
			if (channelAdapterBaseEntry.getValue () != null)
				channelAdapterBaseEntry.getValue ().getBasicAdapter ().attachBaseContextApplication (application, base);
		}
	}
	
	public
	void onLowMemoryApplication ( Application application ) {
		// Same fan-out as the other lifecycle hooks: each non-null registered adapter receives the
		// call through its basic adapter, in the factory map's iteration order.
		for (Map.Entry <String, ChannelAdapterBase> channelAdapterBaseEntry : ChannelAdapterFactory.getInstance ().getAllChannelAdapter ().entrySet ()) {
			if (channelAdapterBaseEntry.getValue () != null)
				channelAdapterBaseEntry.getValue ().getBasicAdapter ().onLowMemoryApplication (application);
		}
	}
	
	public
	void onTrimMemoryApplication ( Application application, int level ) {
		for (Map.Entry <String, ChannelAdapterBase> channelAdapterBaseEntry : ChannelAdapterFactory.getInstance ().getAllChannelAdapter ().entrySet ()) {
			if (channelAdapterBaseEntry.getValue () != null)
				channelAdapterBaseEntry.getValue ().getBasicAdapter ().onTrimMemoryApplication (application, level);
		}
	}
	
	public
	void onConfigurationChanged ( Application application, Configuration newConfig ) {
		for (Map.Entry <String, ChannelAdapterBase> channelAdapterBaseEntry : ChannelAdapterFactory.getInstance ().getAllChannelAdapter ().entrySet ()) {
			if (channelAdapterBaseEntry.getValue () != null)
				channelAdapterBaseEntry.getValue ().getBasicAdapter ().onConfigurationChanged (application, newConfig);
		}
	}
	
	public
	void onCreateApplication ( Application application ) {
		ChannelAdapterFactory.getInstance ().initChannelAdapters (application);
		for (Map.Entry <String, ChannelAdapterBase> channelAdapterBaseEntry : ChannelAdapterFactory.getInstance ().getAllChannelAdapter ().entrySet ()) {
			if (channelAdapterBaseEntry.getValue () != null)
				channelAdapterBaseEntry.getValue ().getBasicAdapter ().onCreateApplication (application);
		}
	}
	
	
	public
	void onCreate ( Activity activity ) {
		// Besides forwarding onCreate, this logs each adapter's channel code with its SDK version,
		// or a note that none is set.
		for (Map.Entry <String, ChannelAdapterBase> channelAdapterBaseEntry : ChannelAdapterFactory.getInstance ().getAllChannelAdapter ().entrySet ()) {
			if (channelAdapterBaseEntry.getValue () != null) {
				channelAdapterBaseEntry.getValue ().getBasicAdapter ().onCreate (activity);
				// 输出版本记录，记录渠道SDK版本号
				String channelCode  = channelAdapterBaseEntry.getValue ().getChannelCode ();
				String sdkversion = channelAdapterBaseEntry.getValue ().getSDKVersion ();
				if (TextUtils.isEmpty (sdkversion)) {
					YLog.v ("渠道SDK[" + channelCode + "]暂未设置版本号");
				} else {
					YLog.v ("渠道SDK[" + channelCode + "]版本号为: " + sdkversion);
				}
			}
		}
	}
	
	public
	void onResume ( Activity activity ) {
		for (Map.Entry <String, ChannelAdapterBase> channelAdapterBaseEntry : ChannelAdapterFactory.getInstance ().getAllChannelAdapter ().entrySet ()) {
			if (channelAdapterBaseEntry.getValue () != null) {
				channelAdapterBaseEntry.getValue ().getBasicAdapter ().onResume (activity);
			}
		}
	}
	
	public
	void onPause ( Activity activity ) {
		for (Map.Entry <String, ChannelAdapterBase> channelAdapterBaseEntry : ChannelAdapterFactory.getInstance ().getAllChannelAdapter ().entrySet ()) {
			if (channelAdapterBaseEntry.getValue () != null)
				channelAdapterBaseEntry.getValue ().getBasicAdapter ().onPause (activity);
		}
	}
	
	public
	void onDestroy ( Activity activity ) {
		for (Map.Entry <String, ChannelAdapterBase> channelAdapterBaseEntry : ChannelAdapterFactory.getInstance ().getAllChannelAdapter ().entrySet ()) {
			if (channelAdapterBaseEntry.getValue () != null)
				channelAdapterBaseEntry.getValue ().getBasicAdapter ().onDestroy (activity);
		}
	}
	
	public
	void onActivityResult ( Activity activity, int requestCode, int resultCode, Intent data ) {
		// Adapters see the result first. Requests with code 8018 then come from the cashier
		// activity and are turned into a purchased call, but only when a listener exists.
		for (Map.Entry <String, ChannelAdapterBase> channelAdapterBaseEntry : ChannelAdapterFactory.getInstance ().getAllChannelAdapter ().entrySet ()) {
			if (channelAdapterBaseEntry.getValue () != null)
				channelAdapterBaseEntry.getValue ().getBasicAdapter ().onActivityResult (activity, requestCode, resultCode, data);
		}
		final int RESULT_FOR_ACTIVITY_PAY_VIEW = 8018;
		if (requestCode == RESULT_FOR_ACTIVITY_PAY_VIEW && listener != null) {
			// A missing intent and missing extras both count as not paid: code 2, empty order id,
			// no product and no pay type.
			if (data == null) {
				purchased (2, "", null, null);    //未支付
			} else {
				Bundle b = data.getExtras ();
				if (b != null) {
					String  orderId = b.getString ("orderId");
					int     type    = b.getInt ("payType");
					PayType payType = null;
					// The cashier's ALIPAY and WECHAT platform values become PayType.alipay and
					// PayType.wechat; any other value leaves payType null.
					if (type == Yodo1PayViewCallback.Platform.ALIPAY.val ()) {
						payType = PayType.alipay;
					} else if (type == Yodo1PayViewCallback.Platform.WECHAT.val ()) {
						payType = PayType.wechat;
					}
					// Success gives 1, Cancel gives 2, and any other resultCode stays 0. For
					// example, a failed cashier payment reaches the listener as code 0 with its
					// order id.
					int code = 0;
					if (resultCode == Yodo1ResultCallback.ResultCode.Success.value ()) {
						code = 1;    //成功支付
					} else if (resultCode == Yodo1ResultCallback.ResultCode.Cancel.value ()) {
						code = 2;    //未支付
					}
					YLog.i ("yodo1Cashier callback for onActivityResult, code = " + code + ", payType = " + payType);
					purchased (code, orderId, null, payType);
				} else {
					purchased (2, "", null, null);    //未支付
				}
			}
		}
	}
	
	public
	void onNewIntent ( Activity activity, Intent intent ) {
		for (Map.Entry <String, ChannelAdapterBase> channelAdapterBaseEntry : ChannelAdapterFactory.getInstance ().getAllChannelAdapter ().entrySet ()) {
			if (channelAdapterBaseEntry.getValue () != null)
				channelAdapterBaseEntry.getValue ().getBasicAdapter ().onNewIntent (activity, intent);
		}
	}
	
	public
	void onBackPressed ( Activity activity ) {
		for (Map.Entry <String, ChannelAdapterBase> channelAdapterBaseEntry : ChannelAdapterFactory.getInstance ().getAllChannelAdapter ().entrySet ()) {
			if (channelAdapterBaseEntry.getValue () != null)
				channelAdapterBaseEntry.getValue ().getBasicAdapter ().onBackPressed (activity);
		}
	}
	
	public
	void init ( final Activity context, final Yodo1PurchaseListener listener ) {
		YLog.i ("Yodo1PayHelper, init call ...");
		// The listener is stored before parsing, so even when product loading fails, later calls
		// that report code 205 can still reach the game.
		this.listener = listener;
		try {
			Yodo1ProductFactory.getInstance ().init (context);
			isInitSuccess = true;
		} catch (Exception e) {//如果发生异常，说明没有yodo1_payinfo或者格式错误
			e.printStackTrace ();
			YLog.e ("Yodo1Payment, 错误, 解析商品列表失败. 请确认assets是否存在yodo1_payinfo.xml, 并确保格式正确");
		}
	}
	
	
	/**
	 * 选择通道支付
	 * @param productId  商品ID
	 */
	public
	void pay ( final Activity activity, List <PayType> payTypes, String productId, double discount, final String extraParam, boolean isCheckAccount ) {
		YLog.i ("Yodo1PayHelper, startPay call ...");
		YLog.i ("Yodo1PayHelper, startPay 折扣比例 ： " + discount);
		YLog.i ("Yodo1PayHelper, payLock, isLock = " + isLock ());
		// Guards against a second purchase while one holds the lock; the caller gets no callback
		// in that case.
		if (isLock ())
			return;
		// Null or empty means no preference, so the list comes from getPayTypeList: every pay type
		// whose channel code has a registered adapter, except the built-in "Drateno" channel.
		if (payTypes == null || payTypes.size () == 0)//如果该paytypes为空，说明没有特殊要求，使用默认选择支付列表
			payTypes = getPayTypeList (activity);
		
		// Cleared so that an error event for this purchase carries no channel error from an
		// earlier one.
		channelErrorCode = null;
		
		if (!isInitSuccess) {
			YLog.e ("Yodo1PayHelper, 终止执行，警告: 使用支付相关接口前必须先调用init进行初始化!");
			purchased (205, "", null, PayType.channel);
			return;
		}
		try {
			ProductData productData = ProductData.build (productId);
			// A discount of 0 leaves the price unchanged. Otherwise the price becomes price ×
			// discount, converted through its decimal string and rounded half-up to two places.
			// Example: 9.99 × 0.5 gives 4.995, which rounds to 5.0.
			if (discount != 0) {
				double price = productData.getProductPrice ();
				BigDecimal bg = new BigDecimal (price * discount + "").setScale (2, BigDecimal.ROUND_HALF_UP);
				productData.setProductPrice (bg.doubleValue ());
				YLog.i ("Yodo1PayHelper, pay 商品原来价格： " + price);
				YLog.i ("Yodo1PayHelper, pay 商品折扣后价格： " + bg.doubleValue ());
			}
			// With exactly one pay type the chooser is skipped. With more, the chooser activity
			// gets the product, the current orientation, the game extra and the types' int values.
			if (payTypes.size () == 1) {//支付方式只有一个时
				startPay (activity, payTypes.get (0), productData, extraParam);
				return;
			}
			int[] payType_arr = new int[payTypes.size ()];
			for (int i = 0;i < payTypes.size ();i++) {
				payType_arr[i] = payTypes.get (i).val ();
				YLog.i ("payType_arr[i]==" + payType_arr[i]);
			}
			Intent intent = new Intent (activity, Yodo1PayActivity.class);
			Bundle b      = new Bundle ();
			b.putSerializable ("ProductData", productData);
			b.putInt ("orientation", activity.getResources ().getConfiguration ().orientation);
			b.putString ("game_extra", extraParam);
			b.putIntArray ("type", payType_arr);
			intent.putExtras (b);
			activity.startActivity (intent);
		} catch (Exception e) {
			YLog.e ("Yodo1PayHelper", e);
			getInstance ().purchased (0, "", null, PayType.channel);
		}
	}
	
	/**
	 * 选择通道支付
	 * @param activity
	 * @param payType  通道类型
	 * @param productData  商品模型
	 */
	public
	void startPay ( final Activity activity, PayType payType, ProductData productData, String extraParam ) {
		YLog.i ("Yodo1PayHelper, startPay call ..." + payType);
		
		// Same init guard as pay, but here the product and the requested pay type are passed back
		// with code 205.
		if (!isInitSuccess) {
			YLog.e ("Yodo1PayHelper, 终止执行，警告: 使用支付相关接口前必须先调用init进行初始化!");
			purchased (205, "", productData, payType);
			return;
		}
		YLog.i ("Yodo1PayHelper, payType = " + payType + ", extra = " + extraParam + ", product = " + productData.toString ());
		ChannelAdapterBase channelAdapterBase = null;
		// The channel type resolves to the configured channel code, and wechat and alipay resolve
		// to fixed codes. Any other type resolves to an empty string, which leaves the adapter
		// null below.
		String             payChannelCode     = getPayChannelCode (activity, payType);
		// The channel code "Drateno" means the built-in cashier activity instead of a channel
		// adapter; its result comes back through onActivityResult.
		if (payType == PayType.channel && "Drateno".equals (payChannelCode)) {
			//调用Yodo1支付
			YLog.i ("Yodo1PayHelper, 调用Yodo1支付界面 ...");
			Intent intent = new Intent (activity, Yodo1PayActivity.class);
			Bundle b      = new Bundle ();
			// 传入当前屏幕方向
			int orientation = activity.getResources ().getConfiguration ().orientation;
			b.putInt ("orientation", orientation);
			b.putSerializable ("ProductData", productData);
			b.putString ("game_extra", extraParam);
			intent.putExtras (b);
			activity.startActivity (intent);
		} else {
			// 根据支付code获取对应的渠道适配器
			if (!TextUtils.isEmpty (payChannelCode)) {
				channelAdapterBase = ChannelAdapterFactory.getInstance ().getChannelAdapter (payChannelCode);
			}
			// A code with no adapter, or an empty code, shows a toast on the UI thread and reports
			// code 207.
			if (channelAdapterBase == null) {
				YLog.e ("Yodo1PayHelper, 获取支付插件失败, " + "可能该渠道工程没有引入, 当前的支付渠道为 : " + payChannelCode);//该渠道不存在
				activity.runOnUiThread (new Runnable () {
					@Override
					public
					void run () {
						ToastUtils.showToast (activity, "不支持当前运营商支付");
					}
				});
				purchased (207, "", productData, payType);    //不支持
				return;
			}
			PayAdapterBase payAdapter = channelAdapterBase.getPayAdapter ();
			// When the adapter's required permissions are not granted, the purchase stops with
			// code 209 and no order is created.
			if (!YPermissionUtils.requestedPermissions (activity, payAdapter.getPayPermissions ())) {
				purchased (209, "", productData, payType);
				return;
			}
			// The poll retry counter is per order, so it is reset here before the private pay
			// starts a new order.
			retryCount = 0;
			pay (activity, payChannelCode, payAdapter, productData, extraParam, payType);
		}
	}
	
	private
	void pay ( final Activity activity, final String payChannelCode, final PayAdapterBase payAdapter, final ProductData productData, final String extraParam, final PayType payType ) {
		
		// Steps run in sequence through nested callbacks: login if needed, lock and loading
		// dialog, order id from generateOrderIdByOps, server order from placeOrderByOps, then
		// channelPay. A successful login re-enters this method from the start.
		YLog.i ("Yodo1PayHelper, pay call ...");
		// Login happens before showLoading, so a failed login, reported as code 205, leaves the
		// lock untouched.
		if (!Yodo1UserCenter.isLogin ()) {
			YLog.i ("Yodo1PayHelper, not login, callLogin ...");
			callLoginFunction (activity, payChannelCode, new Yodo1ResultCallback () {
				@Override
				public
				void onResult ( ResultCode resultCode, String msg ) {
					YLog.i ("Yodo1PayHelper, pay callback, resultCode = " + resultCode + ", msg = " + msg);
					if (resultCode == ResultCode.Success) {
						Yodo1UserCenter.getUser ().setIsLogin (true);
						pay (activity, payChannelCode, payAdapter, productData, extraParam, payType);
					} else {
						purchased (205, "", productData, payType);    //未登录
					}
				}
			});
			return;
		}
		YLog.i ("Yodo1PayHelper, createOrder in preparing...");
		// Takes the pay lock. Each final branch in the callbacks below calls hideLoading, which
		// releases it; otherwise the lock expires after LOCK_MAX_TIME.
		showLoading (activity);
		
		// Copies the product's fields into the pay info that the server calls and the adapter use;
		// the order id is filled in once the server issues it.
		final ChannelPayInfo channelPayInfo = new ChannelPayInfo ();
		channelPayInfo.setExtra (extraParam);
		channelPayInfo.setIsRepeated (productData.isRepeated ());
		channelPayInfo.setProductId (productData.getProductId ());
		channelPayInfo.setProductName (productData.getProductName ());
		channelPayInfo.setProductDesc (productData.getProductDesc ());
		channelPayInfo.setProductPrice (productData.getProductPrice ());
		channelPayInfo.setCurrency (productData.getCurrency ());
		channelPayInfo.setCoin (productData.getCoin ());
		channelPayInfo.setDiscount (productData.getDiscount ());
		final User channelUser = Yodo1UserCenter.getUser ();
		
		String productCode = productData.getProductId ();
		
		/*
		 * 获取商品配置，设置渠道商品编号
		 */
		final Element payElement = Yodo1ProductFactory.getInstance ().getProductElement (productCode);
		// The channel's item id is read from an attribute named "fid" plus the channel code; for
		// example, code WECHAT reads the attribute fidWECHAT from the product element.
		String channelFid = payElement.getAttribute ("fid" + payChannelCode);
		channelPayInfo.setChannelFid (channelFid);
		productData.setChannelFid ("" + channelPayInfo.getChannelFid ());
		/*
		 * 开始创建订单
		 */
		pay_time = 0; //设置时间为0
		// Reset right before the order is created, so the duplicate-reply check below measures
		// from the first reply of this order only.
		generateOrderIdByOps (channelPayInfo, productData, new Yodo1OpsCallback () {
			@Override
			public
			void onResult ( Yodo1OpsCallback.ResultCode resultCode, String msg ) {
				String orderId;
				try {
					// The reply's result code is not consulted. The order id is read from
					// data.orderId in the response JSON, and any failure to read it ends the
					// purchase with code 206 before an order id is set.
					orderId = new JSONObject (msg).getJSONObject ("data").getString ("orderId");
					YLog.d ("Yodo1PayHelper generateOrderIdByOps成功，orderid:" + orderId);
				} catch (Exception e) {
					YLog.d ("Yodo1PayHelper generateOrderIdByOps失败.");
					hideLoading (activity);
					purchased (206, channelPayInfo.getOrderId (), productData, payType);    //订单创建失败
					return;
				}
				// The order id is stored on both objects before createOrderExtra runs, because the
				// adapter builds its extra data from channelPayInfo.
				channelPayInfo.setOrderId (orderId);
				productData.setOrderId (orderId);
				String extraParams = payAdapter.createOrderExtra (channelPayInfo, channelUser);
				YLog.d ("Yodo1PayHelper, pay, createOrderExtra = " + extraParams);
				placeOrderByOps (activity, payAdapter, payChannelCode, channelPayInfo, extraParams, payType, new Yodo1OpsCallback () {
					@Override
					public
					void onResult ( Yodo1OpsCallback.ResultCode resultCode, String msg ) {
						// Must run before channelPay: trackOrderCreate updates the static channel
						// code and version that saveProductDatatoLocal writes into the local
						// record, and records the order in orderInfo.
						trackOrderCreate (channelPayInfo.getOrderId (), resultCode, channelPayInfo, payChannelCode);
						YLog.d ("Yodo1PayHelper, pay createOrder callback, resultCode = " + resultCode + ", msgResponselen = " + (msg == null ? "" : msg.length ()));
						// Only the first reply within 60 s is acted on. Example: pay_time is 0, so
						// the first reply at time t passes and sets pay_time to t; a second reply
						// at t + 3000 ms gives 3000 < 60000 and is only logged.
						if (System.currentTimeMillis () - pay_time < 60 * 1000) {//防止order回调两次
							YLog.e ("Yodo1PayHelper,  " + payChannelCode + "支付回调两次 ");
						} else {
							pay_time = System.currentTimeMillis ();
							// The server response is kept on the pay info; saveProductDatatoLocal
							// later parses it as JSON to copy the channel order and key fields.
							if (resultCode == Yodo1OpsCallback.ResultCode.Success) {
								channelPayInfo.setResponse (msg);
								channelPay (activity, channelPayInfo, payAdapter, productData, payElement, extraParam, payType, channelUser);
							} else {
								hideLoading (activity);//is_need
								// When order creation fails, the adapter may take over. If it
								// returns true, it pays directly with the error response, and its
								// callback's errorCode becomes the result code. Otherwise code 206
								// is reported and the failure status is sent to the server.
								final boolean isHold_createOrder = payAdapter.createOrderByOpsCallback (resultCode.value (), msg, activity, channelPayInfo, payElement, extraParam, channelUser);
								if (isHold_createOrder) {//渠道处理该回调
									YLog.w ("Yodo1PayHelper, createOder, error msg = " + msg);
									channelPayInfo.setResponse (msg);
									activity.runOnUiThread (new Runnable () {
										@Override
										public
										void run () {
											payAdapter.pay (activity, channelPayInfo, payElement, extraParam, channelUser, new ChannelSDKCallback () {
												@Override
												public
												void onResult ( int status, int errorCode, String params ) {
													channelErrorCode = "" + errorCode;
													YLog.i ("Yodo1PayHelper, pay channelpay callback, status = " + status + ", errorCode = " + errorCode + ", params = " + params);
													purchased (errorCode, channelPayInfo.getOrderId (), productData, payType);
												}
											});
										}
									});
								} else {//渠道不处理order错误的回调，走错误回调
									purchased (206, channelPayInfo.getOrderId (), productData, payType);    //订单创建失败
									reportOrderStatus (productData, null, String.valueOf (resultCode.value ()), msg);
								}
							}
						}
					}
				});
			}
		});
	}
	
	/**
	 * 支付渠道支付
	 * @param activity
	 * @param channelPayInfo
	 * @param payAdapter
	 * @param productData
	 * @param payElement
	 * @param extraParam
	 * @param payType
	 * @param channelUser
	 */
	private
	void channelPay ( final Activity activity, final ChannelPayInfo channelPayInfo, final PayAdapterBase payAdapter, final ProductData productData, final Element payElement, final String extraParam, final PayType payType, final User channelUser ) {
		// The order is recorded locally before the adapter is invoked, so a payment interrupted
		// after this point can be recovered by queryMissOrder. The record is removed on confirmed
		// success, on status 2 and on other channel statuses. It is kept when the server poll ends
		// in 203 or a failure.
		final String orderId = channelPayInfo.getOrderId ();
		productData.setOrderId (orderId);
		productData.setPaytime (System.currentTimeMillis ()); //以当前系统时间作为支付时间
		saveProductDatatoLocal (activity, channelPayInfo);
		payAdapter.pay (activity, channelPayInfo, payElement, extraParam, channelUser, new ChannelSDKCallback () {
			@Override
			public
			void onResult ( final int status, final int errorCode, final String params ) {
				channelErrorCode = "" + errorCode;
				YLog.i ("Yodo1PayHelper, pay channelpay callback, status = " + status + ", errorCode = " + errorCode + ", params = " + params);
				// Only JSON params are kept, as the product's extras; queryOrderByOps and
				// submitOrderByOps send them to the server with the order id.
				if (RegexUtils.isJson (params)) {    //判断params是否为json格式
					productData.setExtras (params);
				}
				// Status 1 goes on to confirm the payment. Status 2 reports not paid unless
				// errorCode is 208. Every other status is mapped from errorCode in the default
				// branch.
				switch (status) {
					case 1:
						YLog.i ("Yodo1PayHelper, 正在查询订单状态");
						// The adapter chooses the confirmation path: poll the server until a final
						// result, trust its own verification and report success at once, or submit
						// the order to the server and use that answer.
						if (payAdapter.needQueryOrder (activity)) {
							queryOrderByOps (activity, productData, new Yodo1OpsCallback () {
								@Override
								public
								void onResult ( Yodo1OpsCallback.ResultCode resultCode, String msg ) {
									YLog.d ("Yodo1PayHelper, pay queryOrder, resultCode = " + resultCode + ", msg = " + msg);
									hideLoading (activity);//is_need
									// An adapter returning true has handled the result itself, and
									// nothing is reported here; the loading dialog and lock are
									// already released either way.
									boolean isHold_query = payAdapter.queryOrderByOpsCallback (resultCode.value (), msg, activity, channelPayInfo, payElement, extraParam, channelUser);
									if (!isHold_query) {//一般情况   默认回调
										if (resultCode == Yodo1OpsCallback.ResultCode.Success) {
											purchased (1, orderId, productData, payType);    //成功支付
											removeProductDatatoLocal (activity, productData.getOrderId ());
										} else if (resultCode == Yodo1OpsCallback.ResultCode.Payment_Omissive) { // 支付系统漏单
											// Poll timeout or exhausted retries give code 203; the
											// status is reported, and the local record stays for a
											// later queryMissOrder.
											purchased (203, orderId, productData, payType);   //支付系统超时回调
											reportOrderStatus (productData, null, String.valueOf (resultCode.value ()), msg);
										} else {
											purchased (0, orderId, productData, payType);    //支付失败
											reportOrderStatus (productData, null, String.valueOf (resultCode.value ()), msg);
										}
									}
								}
							});
						}
						//不需要ops查询订单时，直接走回调
						else if (payAdapter.needVerifyOrder (activity)) {
							// There is no server round trip on this path; success is reported and
							// the local record is dropped immediately.
							YLog.i ("Yodo1PayHelper, 订单状态校验成功");
							hideLoading (activity);//is_need
							purchased (1, orderId, productData, payType);    //成功支付
							removeProductDatatoLocal (activity, productData.getOrderId ());
						} else {//提交订单
							YLog.i ("Yodo1PayHelper, 正在提交订单状态");
							// For carriers, submitOrderByOps answers Success at once without
							// sending a request.
							submitOrderByOps (productData, payType, new Yodo1OpsCallback () {
								@Override
								public
								void onResult ( Yodo1OpsCallback.ResultCode resultCode, String msg ) {
									YLog.d ("Yodo1PayHelper, pay submitOrder, resultCode = " + resultCode + ", msg = " + msg);
									hideLoading (activity);//is_need，提交回调
									// The submit reply goes through the same adapter hook,
									// queryOrderByOpsCallback, as the poll reply does.
									boolean isHold_query = payAdapter.queryOrderByOpsCallback (resultCode.value (), msg, activity, channelPayInfo, payElement, extraParam, channelUser);
									if (!isHold_query) {//一般情况以及不支持提交回调的渠道。  默认回调
										if (resultCode == Yodo1OpsCallback.ResultCode.Success) {
											purchased (1, orderId, productData, payType);    //成功支付
											removeProductDatatoLocal (activity, productData.getOrderId ());
										} else if (resultCode == Yodo1OpsCallback.ResultCode.Payment_Omissive) {
											purchased (203, orderId, productData, payType);   //支付系统超时回调
											reportOrderStatus (productData, null, String.valueOf (resultCode.value ()), msg);
										} else {
											purchased (0, orderId, productData, payType);    //支付失败
											reportOrderStatus (productData, null, String.valueOf (resultCode.value ()), msg);
										}
									}
								}
							});
						}
						break;
					case 2:
						// The local record is dropped for both outcomes; errorCode 208 is treated
						// as a completed purchase and reported as code 1.
						hideLoading (activity);//is_need
						removeProductDatatoLocal (activity, productData.getOrderId ());
						if (errorCode == 208) {
							YLog.i ("Yodo1PayHelper,  这是已购买的商品，购买成功");
							purchased (1, channelPayInfo.getOrderId (), productData, payType);    //成功支付
						} else {
							purchased (2, channelPayInfo.getOrderId (), productData, payType);   //未支付
							reportOrderStatus (productData, null, String.valueOf (errorCode), params);
						}
						break;
					
					default:
						hideLoading (activity);//is_need
						removeProductDatatoLocal (activity, productData.getOrderId ());
						// errorCode 301 restarts the purchase through startPay with the carriers
						// pay type instead of reporting a result.
						if (errorCode == 301) {//改用运营商支付
							startPay (activity, PayType.carriers, productData, extraParam);
						} else {
							reportOrderStatus (productData, null, String.valueOf (errorCode), params);
							int retCode = 0;
							// Channel error codes become game result codes: 203 stays 203, 103 and
							// 205 become 205, 209 becomes 3, 104 and 204 become 207, 208 becomes
							// 1, and anything else, including 302–304, becomes 0. Example: an
							// adapter error 104 reaches the game as 207.
							switch (errorCode) {
								case 203:
									retCode = 203;
									break;
								case 103:
								case 205:
									retCode = 205;
									break;
								
								case 209:
									retCode = 3;  //无权限
									break;
								case 104:
								case 204:
									retCode = 207;   //不支持支付方式
									break;
								case 302:
								case 303:
								case 304:
									YLog.i ("Yodo1PayHelper,支付更换支付方式errorCode");
									retCode = 0;
									break;
								case 208:
									YLog.i ("Yodo1PayHelper,  这是已购买的商品，购买成功");
									retCode = 1;    //成功支付
									break;
								default:
									retCode = 0;
									break;
							}
							purchased (retCode, channelPayInfo.getOrderId (), productData, payType);
						}
						break;
				}
			}
		});
	}
	
	private
	void submitOrderByOps ( final ProductData productData, final PayType payType, final Yodo1OpsCallback callback ) {
		YLog.i ("Yodo1PayHelper, submitOrderByOps call ...");
		// Carrier payments are never submitted; the callback fires synchronously with Success and
		// an empty message.
		if (payType == PayType.carriers) {    //运营商不需要提交
			callback.onResult (Yodo1OpsCallback.ResultCode.Success, "");
		} else {
			YLog.d ("Yodo1PayHelper, 该支付方法无回调函数， 正在向汇报成功状态... orderId = " + productData.getOrderId ());
			PaymentHelper.getInstance ().netSubmitLocalOrder (productData.getOrderId (), productData.getExtras (), new SyncPayResultListener () {
				@Override
				public
				void callBack ( QueryResult queryResult, String extra ) {
					// Only STOP_LOOP_SUCCESSFUL counts as success. Every other result is reported
					// as Failed, never as Payment_Omissive.
					if (queryResult == QueryResult.STOP_LOOP_SUCCESSFUL) {//支付成功
						YLog.i ("Yodo1PayHelper, submit order success, stop loop");
						callback.onResult (Yodo1OpsCallback.ResultCode.Success, extra);    //支付成功
					} else {//最终失败
						YLog.w ("Yodo1PayHelper, submit order error, stop loop");
						callback.onResult (Yodo1OpsCallback.ResultCode.Failed, extra);
					}
				}
			});
		}
	}
	
	private
	void queryOrderByOps ( final Activity activity, final ProductData productData, final Yodo1OpsCallback callback ) {
		YLog.d ("Yodo1PayHelper, queryOrderByOps,call ... orderId = " + productData.getOrderId ());
		
		// Each call makes its own Timer, start time and reported flag, so separate orders poll
		// independently, although they share retryCount.
		final long  timeStart = System.currentTimeMillis ();
		final Timer timer     = new Timer ();
		// Touched from the timer thread and from reply listeners, so it is an AtomicBoolean rather
		// than a plain field.
		final AtomicBoolean reported = new AtomicBoolean ();    //只回调一次
		TimerTask   task      = new TimerTask () {
			// Per-task toggle used after REMAINDER: a tick that finds it false sets it and skips
			// the query, and the next tick clears it and queries.
			private boolean flag = false;
			
			@Override
			public
			void run () {
				
				// Elapsed time since the loop was scheduled, including the initial DELAY.
				long remainderTime = System.currentTimeMillis () - timeStart;
				// Ticks fall near 2.0 + 2.5n seconds, so the tick near 62.0 s is the first past
				// TIMEOUT. It cancels the timer and posts Payment_Omissive to the UI thread,
				// whereas the other results call back directly from the reply listener.
				if (remainderTime > TIMEOUT) {//超时停止
					YLog.w ("Yodo1PayHelper, opsQueryOrder loop time out, stop loop ...");
					timer.cancel ();
					if (reported.compareAndSet (false, true)) activity.runOnUiThread (new Runnable () {
						@Override
						public
						void run () {
							callback.onResult (Yodo1OpsCallback.ResultCode.Payment_Omissive, "订单查询超时,漏单");
						}
					});
				} else {
					if (remainderTime >= REMAINDER) {//超过REMAINDER后隔次查询
						if (!flag) {
							flag = true;
							
							return;
						} else {
							flag = false;
						}
					}
					// A reply can arrive after the timer was cancelled or the timeout fired; only the
					// first final result reaches the callback.
					PaymentHelper.getInstance ().netQueryPayResult (productData.getOrderId (), productData.getExtras (), new SyncPayResultListener () {
						@Override
						public
						void callBack ( QueryResult queryResult, String message ) {
							YLog.i ("Yodo1PayHelper, query order , queryResult = " + queryResult);
							// Either success variant ends polling with Success and the reply
							// message.
							if (queryResult == QueryResult.STOP_LOOP_SUCCESSFUL_SYNCHRO || queryResult == QueryResult.STOP_LOOP_SUCCESSFUL) {//同步或后台充值成功
								YLog.i ("Yodo1PayHelper, query order success, stop loop");
								timer.cancel ();
								if (reported.compareAndSet (false, true)) callback.onResult (Yodo1OpsCallback.ResultCode.Success, message);    //支付成功
							} else if (queryResult == QueryResult.STOP_LOOP_FAILED) {
								YLog.w ("Yodo1PayHelper, query order failed, stop loop");
								timer.cancel ();
								if (reported.compareAndSet (false, true)) callback.onResult (Yodo1OpsCallback.ResultCode.Failed, message);
							} else if (queryResult == QueryResult.STOP_LOOP_UNKNOWN || queryResult == QueryResult.NET_ERROR) {//UNKNOWN
								// Unknown and network-error replies do not stop the loop until the
								// shared count passes 50. Any result outside the listed ones keeps
								// polling without counting.
								retryCount++;
								if (retryCount > STOP_LOOP_UNKNOWN_RETRY_MAX_COUNT) {
									timer.cancel ();
									if (reported.compareAndSet (false, true)) callback.onResult (Yodo1OpsCallback.ResultCode.Payment_Omissive, message);
									YLog.d ("Yodo1PayHelper, query order unknown, stop retry ");
								} else {
									YLog.d ("Yodo1PayHelper, query order unknown, retry : " + retryCount);
								}
							} else {
								YLog.d ("Yodo1PayHelper, query order unknown, continue loop");
							}
						}
					});
				}
			}
		};
		
		YLog.i ("Yodo1PayHelper, queryOrderByOps, start query order loop, orderId = " + productData.getOrderId ());
		
		// The task runs on the Timer's background thread: the first run comes after DELAY, then
		// one every PERIOD ms until the timer is cancelled.
		timer.schedule (task, DELAY, PERIOD);
	}
	
	/**
	 * 获取用户ID：优先playerId，其次opsUid，最后设备ID
	 * @param activity
	 * @return
	 */
	private
	String getUserId ( Activity activity ) {
		// TextUtils.isEmpty treats null and "" alike, so an unset or blank id falls through to the
		// next source.
		String uid = Yodo1UserCenter.getUser ().getPlayerId ();
		if (TextUtils.isEmpty (uid))
			uid = Yodo1UserCenter.getUser ().getOpsUid ();
		if (TextUtils.isEmpty (uid))
			uid = Yodo1GameUtils.getDeviceId (activity);
		YLog.i ("Yodo1PayHelper, getUserId call ." + "uid:" + uid);
		return uid;
	}
	
	private
	void placeOrderByOps ( Activity activity, PayAdapterBase payAdapter, String payChannelCode, ChannelPayInfo payInfo, String extraParams, PayType payType, final Yodo1OpsCallback callback ) {
		YLog.i ("Yodo1PayHelper, placeOrderByOps call ...");
		// Carrier payments skip server order creation and answer Success with an empty message,
		// which pay then stores as the response.
		if (payType == PayType.carriers) {    //运营商不需要提交
			callback.onResult (Yodo1OpsCallback.ResultCode.Success, "");
		} else {
			RequestCreateOrder orderBean = new RequestCreateOrder ();
			orderBean.setOrderId (payInfo.getOrderId ());
			orderBean.setItemId (payInfo.getProductId ());
			// The price is sent as String.valueOf of the double; for example, 6.0 becomes "6.0"
			// and a discounted 5.0 becomes "5.0".
			orderBean.setMoney (String.valueOf (payInfo.getProductPrice ()));
			orderBean.setGame_extra (payInfo.getExtra ());
			orderBean.setProductName (payInfo.getProductName ());
			orderBean.setCurrency (payInfo.getCurrency ());
			orderBean.setProductType (payInfo.isRepeated ());
			
			orderBean.setUid (getUserId (activity));
			orderBean.setUcId (Yodo1UserCenter.getUser ().getOpsUid ());
			orderBean.setYid (Yodo1AccountHelper.getInstance ().getYid ());
			orderBean.setPlayerId (Yodo1AccountHelper.getInstance ().getUser ().getPlayerId ());
			orderBean.setAppKey (Yodo1OPSBuilder.getInstance ().getGameAppKey ());
			orderBean.setRegionCode (Yodo1OPSBuilder.getInstance ().getGameRegionCode ());
			orderBean.setChannelCode (payChannelCode);
			orderBean.setPublishChannelCode (Yodo1OPSBuilder.getInstance ().getGamePublishChannelCode ());
			orderBean.setDeviceid (Yodo1GameUtils.getDeviceId (activity));
			orderBean.setNickname (Yodo1UserCenter.getUser ().getNickName ());
			
			orderBean.setGameVersion (Yodo1GameUtils.getVersionName ());
			orderBean.setGameName (SysUtils.getAppName (activity));
			orderBean.setExtra (extraParams);
			
			orderBean.setProductDesc (payInfo.getProductDesc ());
			// Each order is for exactly one unit.
			orderBean.setProductCount ("1");
			orderBean.setGameBundleId (SysUtils.getPackageName (activity));
			orderBean.setSdkType (Yodo1SdkUtils.getSdkType (activity));
			orderBean.setSdkVersion (Yodo1SdkUtils.getSdkVersion (activity));
			// Looks the adapter up again by code; startPay only reaches this point after
			// confirming that the code has an adapter.
			orderBean.setPaymentChannelVersion ("" + ChannelAdapterFactory.getInstance ().getChannelAdapter (payChannelCode).getSDKVersion ());
			orderBean.setChannelItemCode (payInfo.getChannelFid () + "");
			// The optional mode and channel-version fields are sent only when the adapter supplies
			// non-empty values.
			if (payAdapter != null) {
				String sdkMode = payAdapter.getSdkMode (activity);
				if (!TextUtils.isEmpty (sdkMode))
					orderBean.setGame_type (sdkMode);
				String channelVersion = payAdapter.getChannelVersion (activity);
				if (!TextUtils.isEmpty (channelVersion))
					orderBean.setChannel_version (channelVersion);
			}
			
			orderBean.setDeviceInfo (Yodo1DeviceUtils.getDeviceInfo (activity)); // 设备信息。
			//发送ops请求
			PaymentHelper.getInstance ().netCreateOrder (orderBean, callback);
		}
	}
	
	private
	void callLoginFunction ( Activity activity, final String payChannelCode, final Yodo1ResultCallback callback ) {
		YLog.i ("Yodo1PayHelper, callLoginFunction call ...");
		YLog.i ("Yodo1PayHelper, <<<提示>>>  检测到该渠道支付之前必须要登陆， 正在自动唤起登陆...");
		// Only an ops Success becomes Success; every other ops result becomes Failed, and the
		// message passes through unchanged.
		Yodo1AccountHelper.getInstance ().loginBeforePay (activity, payChannelCode, "quiet", new Yodo1OpsCallback () {
			@Override
			public
			void onResult ( Yodo1OpsCallback.ResultCode resultCode, String msg ) {
				Yodo1ResultCallback.ResultCode _resultCode = Yodo1ResultCallback.ResultCode.Failed;
				if (resultCode == Yodo1OpsCallback.ResultCode.Success) {
					_resultCode = Yodo1ResultCallback.ResultCode.Success;
				}
				if (callback != null) {
					callback.onResult (_resultCode, msg);
				}
			}
		});
	}
	
	/**
	 * 获取支付通道编码.
	 * @return  返回支付通道的编码
	 */
	public
	String getPayChannelCode ( Context context, PayType payType ) {
		YLog.i ("Yodo1PayHelper, getPayChannelCode call ...");
		// The default empty string means no channel, which startPay and addPayTypeToList treat as
		// having no adapter.
		String channelCode = "";
		switch (payType) {
			case channel:
				channelCode = Yodo1Builder.getInstance ().getChannelCode ();
				break;
			case wechat:
				channelCode = "WECHAT";
				break;
			case alipay:
				channelCode = "ALIPAY";
				break;
			default:
				break;
		}
		return channelCode;
	}
	
	
	/**
	 * 根据基础配置获取可用的的充值类型列表
	 * @param context  Android Context
	 * @return  返回可用的充值列表, 如{PayType.alipay, PayType.wechat}
	 */
	public
	List <PayType> getPayTypeList ( Context context ) {
		YLog.i ("Yodo1PayHelper, getPayTypeList call ...");
		List <PayType> list = new ArrayList <PayType> ();
		// Tries the ints 1 to 3 against each pay type's val(), so the list follows that numeric
		// order, and a type whose val is outside 1–3 is never offered.
		for (int i = 1;i <= 3;i++) {
			PayType payType = null;
			if (i == PayType.wechat.val ()) {
				payType = PayType.wechat;
			}
			if (i == PayType.alipay.val ()) {
				payType = PayType.alipay;
			}
			
			if (i == PayType.channel.val ()) {
				payType = PayType.channel;
			}
			String payChannelCode = getPayChannelCode (context, payType);
			addPayTypeToList (context, list, payType, payChannelCode);
		}
		return list;
	}
	
	private
	void addPayTypeToList ( Context context, List <PayType> list, PayType payType, String payChannelCode ) {
		YLog.i ("Yodo1PayHelper, init call ...");
		// Leaves the list unchanged for null inputs, for the built-in channel, for a code without
		// a registered adapter, and for a type already present.
		if (context == null || list == null || payType == null || payChannelCode == null)
			return;
		// The built-in "Drateno" channel is never offered in the chooser list.
		if ("Drateno".equals (payChannelCode))
			return;
		ChannelAdapterBase channelAdapterBase = null;
		if (!TextUtils.isEmpty (payChannelCode)) {
			channelAdapterBase = ChannelAdapterFactory.getInstance ().getChannelAdapter (payChannelCode);
		}
		if (channelAdapterBase == null) {//该渠道无效。
			return;
		}
		if (!list.contains (payType))
			list.add (payType);
	}
	
	/**
	 * 上报订单状态.
	 */
	private
	void reportOrderStatus ( ProductData productData, String extraData, String statusCode, String statusMsg ) {
		ReportOrderBean request = new ReportOrderBean ();
		// The channel code here is the configured one from Yodo1Builder, not the pay channel the
		// order used.
		request.setChannelCode (Yodo1Builder.getInstance ().getChannelCode ());
		// No order id means the order was never created, so nothing is sent.
		if (TextUtils.isEmpty (productData.getOrderId ())) {
			YLog.i ("Yodo1PayHelper, orderId未生成，order状态不上报。");
			return;
		}
		request.setOrderId (productData.getOrderId ());
		if (!TextUtils.isEmpty (extraData)) {
			request.setExtra (extraData);
		}
		if (!TextUtils.isEmpty (statusCode)) {
			request.setStatusCode (statusCode);
		}
		if (!TextUtils.isEmpty (statusMsg)) {
			request.setStatusMsg (statusMsg);
		}
		// Sent without a callback, so the outcome of the report is not observed.
		PaymentHelper.getInstance ().reportOrderStatus (request, null);
	}
	
	private
	void generateOrderIdByOps ( ChannelPayInfo channelPayInfo, ProductData productData, final Yodo1OpsCallback callback ) {
		// Builds the request that asks the server for a fresh order id; pay reads the id from
		// data.orderId in the reply.
		GeneratorOrderBean bean = new GeneratorOrderBean ();
		bean.setAppKey (Yodo1Builder.getInstance ().getGameAppkey ());
		bean.setChannelCode (Yodo1Builder.getInstance ().getChannelCode ());
		bean.setProductId (productData.getProductId ());
		bean.setProductName (productData.getProductName ());
		// Uses the activity held by Yodo1Builder for the device-id fallback, not one passed in by
		// the caller.
		bean.setUid (getUserId (Yodo1Builder.getInstance ().getActivity ()));
		bean.setYid (Yodo1AccountHelper.getInstance ().getYid ());
		PaymentHelper.getInstance ().generatOrderId (bean, callback);
	}
	
	/************* 查询 商品 价格 接口实现 ************/
	/**
	 * 请求所有产品
	 */
	public
	void requestALLProductInfo ( final Activity activity ) {
		YLog.i ("Yodo1PayHelper, requestALLProductInfo call ...");
		// result tells whether the adapter handles product queries. When it is false, or no
		// adapter exists, the catalogue from Yodo1ProductFactory is used instead.
		boolean result = false;
		List <Element>        elementList = Yodo1ProductFactory.getInstance ().getAllProduct ();
		ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance ().getChannelAdapter (Yodo1Builder.getInstance ().getChannelCode ());
		if (channelAdapterBase != null) {
			result = channelAdapterBase.getPayAdapter ().requestProductInfo (activity, elementList, new ChannelSDKRequestProductCallback () {
				@Override
				public
				void onResult ( int status, List <ChannelPayInfo> products ) {
					// Cleared on every callback, so a reply with a status other than 1, or status
					// 1 with no products, leaves the catalogue empty.
					productALLDatas.clear ();
					//产品信息
					YLog.i ("Yodo1PayHelper, requestProductInfo, status = " + status);
					if (status == 1) {    //获取成功
						if (products != null) {
							//转换为ProductData
							for (int i = 0;i < products.size ();i++) {
								ChannelPayInfo payInfo     = products.get (i);
								ProductData    productData = new ProductData (payInfo.getProductId ());
								productData.setProductName (payInfo.getProductName ());
								productData.setProductDesc (payInfo.getProductDesc ());
								productData.setProductPrice (payInfo.getProductPrice ());
								productData.setCoin (payInfo.getCoin ());
								productData.setCurrency (payInfo.getCurrency ());
								productData.setChannelFid (payInfo.getChannelFid ());
								productData.setPriceDisplay (payInfo.getPriceDisplay ());
								productData.setIsRepeated (payInfo.isRepeated ());
								productALLDatas.add (productData);
								Yodo1ProductFactory.getInstance ().updataProductData (productData);
							}
						}
					}
				}
			});
		}
		// Falls back to the factory's list only when the adapter reports it cannot serve the
		// request; data the adapter delivers later through the callback replaces the list again.
		if (!result) {
			//如果支付渠道不具备该功能，使用本地商品列表
			productALLDatas.clear ();
			productALLDatas = Yodo1ProductFactory.getInstance ().getProducts ();
		}
	}
	
	/**
	 * 返回某个商品的价格和名称
	 */
	public
	void requestProductInfo ( Activity activity, String queryProductId ) {
		YLog.i ("Yodo1PayHelper, requestProductInfo call : " + queryProductId);
		if (!isInitSuccess) {
			YLog.e ("Yodo1PayHelper, 终止执行，警告: 使用支付相关接口前必须先调用init进行初始化!");
			return;
		}
		// An empty catalogue triggers a load first. If the adapter answers later through its
		// callback, this call works with whatever the list holds at this moment.
		if (productALLDatas == null || productALLDatas.size () == 0) {
			requestALLProductInfo (activity);
		}
		List <ProductData> productDatas = new ArrayList <ProductData> ();
		YLog.d ("Yodo1PayHelper, requestALLProductInfo call : " + productALLDatas.size ());
		//如果item为null，获取全部
		if (TextUtils.isEmpty (queryProductId)) {
			// A null or empty id returns the whole catalogue; otherwise only exact id matches are
			// returned.
			productDatas.addAll (productALLDatas);
		} else { //与传递进来的item匹配的对应商品。
			for (int i = 0;i < productALLDatas.size ();i++) {
				ProductData productData = productALLDatas.get (i);
				String      productId   = productData.getProductId ();
				
				if (queryProductId.equals (productId)) {
					YLog.d ("Yodo1PayHelper,ProductData : " + productData.toString ());
					productDatas.add (productData);
				}
			}
		}
		// Code 1 when at least one product matched, otherwise 0 with an empty list.
		if (productDatas.size () > 0) {
			queryProductInfo (1, productDatas);    //成功
		} else
			queryProductInfo (0, productDatas);        //失败
	}
	
	/**
	 * States of the missed-order query: 0 idle, 1 running with neither half finished, 2 one half
	 * finished. Only queryMissOrder(int, HashMap) sets it back to 0. It is volatile so the worker
	 * threads see each other's writes.
	 */
	private
	volatile int systemQueryMissRequestFlag    = 0; //漏单查询进行中时，不允许再次调用
	
	public
	boolean restorePurchase ( final Activity activity ) {
		YLog.i ("Yodo1PayHelper, restorePurchase call ...");
		if (!isInitSuccess) {
			YLog.e ("Yodo1PayHelper, 终止执行，警告: 使用支付相关接口前必须先调用init进行初始化!");
			return false;
		}
		final List <ProductData> productDatas = new ArrayList <ProductData> ();
		List <Element>        elementList = Yodo1ProductFactory.getInstance ().getAllProduct ();
		ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance ().getChannelAdapter (Yodo1Builder.getInstance ().getChannelCode ());
		// Returns what the adapter reports about handling the restore, or false when no adapter is
		// registered for the configured channel.
		boolean             retValue          = false;
		if (channelAdapterBase != null) {
			retValue = channelAdapterBase.getPayAdapter ().restorePurchases (activity, elementList, new ChannelSDKRequestProductCallback () {
				@Override
				public
				void onResult ( int status, List <ChannelPayInfo> products ) {
					// Status 1 is passed on as 1 with the converted list; any other status is
					// passed on unchanged with an empty list.
					if (status == 1) {
						if (products != null) {
							//转换为ProductData
							for (int i = 0;i < products.size ();i++) {
								ChannelPayInfo payInfo     = products.get (i);
								ProductData    productData = new ProductData (payInfo.getProductId ());
								productData.setProductName (payInfo.getProductName ());
								productData.setProductDesc (payInfo.getProductDesc ());
								productData.setProductPrice (payInfo.getProductPrice ());
								productData.setCoin (payInfo.getCoin ());
								productData.setCurrency (payInfo.getCurrency ());
								productData.setChannelFid (payInfo.getChannelFid ());
								productData.setPriceDisplay (payInfo.getPriceDisplay ());
								productDatas.add (productData);
							}
						}
						restorePurchased (1, productDatas);
					} else {
						restorePurchased (status, productDatas);
					}
				}
			});
		}
		return retValue;
	}
	
	/**
	 * 漏单补发    处理后台已发货，游戏端未发货。
	 */
	public
	void queryMissOrder ( final Activity activity ) {
		YLog.i ("Yodo1PayHelper, queryMissOrder call ...");
		// A second call while the flag is non-zero is only logged, and the caller receives no
		// callback for it.
		if (systemQueryMissRequestFlag != 0) {//直接返回
			YLog.e ("Yodo1PayHelper,queryMissOrder is loading,call it later.");
		} else {
			// Collects missed orders from all three sources, keyed by order id so that an order
			// found twice is kept once. It also serves as the lock for the join below.
			final HashMap <String, ProductData> productDatas = new HashMap <String, ProductData> ();
			systemQueryMissRequestFlag = 1;
			PaymentHelper.getInstance ().queryMissOrdersV2 (getUserId (activity), Yodo1Builder.getInstance ().getGameAppkey (), Yodo1Builder.getInstance ().getRegionCode (), Yodo1Builder.getInstance ().getChannelCode (), new QeryMissOrderResultListener () {
				@Override
				public
				void onSuccess ( int code, String msg, QueryMissOrders pojo ) {
					// Server results are merged first; the join that follows decides whether the
					// channel phase starts now or waits for the local walk.
					queryMissOrder_addAndRemove (activity, productDatas, pojo);
					// The flag only reaches 0 again in queryMissOrder(int, HashMap), so the server
					// query and the local walk act as two halves of a join. Whichever finishes
					// first sets the flag to 2; whichever finishes second sees 2 and starts the
					// channel query. Both test and set under one lock, so the channel query runs
					// once, after both halves.
					synchronized (productDatas) {
						if (systemQueryMissRequestFlag == 2) {
							activity.runOnUiThread (new Runnable () {
								@Override
								public
								void run () {
									queryMissORderByChannel (activity, productDatas);
								}
							});    //支付渠道查询漏单。
						} else {
							//另一查询尚未完成，由其完成时查询渠道漏单
							systemQueryMissRequestFlag = 2;
						}
					}
				}
				
				@Override
				public
				void onFail ( int code, String msg ) {
					synchronized (productDatas) {
						if (systemQueryMissRequestFlag == 2) {
							activity.runOnUiThread (new Runnable () {
								@Override
								public
								void run () {
									queryMissORderByChannel (activity, productDatas);
								}
							});    //支付渠道查询漏单。
						} else {
							//另一查询尚未完成，由其完成时查询渠道漏单
							systemQueryMissRequestFlag = 2;
						}
					}
				}
			});
			// Read from shared preferences once; the local walk then queries these orders one at a
			// time.
			List <WrapChannelPayInfo> localMissProduct = getLocalMissProduct (activity);//本地所有订单信息，逐条请求
			// The finish runnable is the local half of the join. It runs from the last reply's
			// listener, or at once when there are no local records.
			queryMissORder_interatorQueryOrders (activity, productDatas, localMissProduct, 0, new Runnable () {
				@Override
				public
				void run () {
					//本地查询完成后，查询渠道漏单
					synchronized (productDatas) {
						if (systemQueryMissRequestFlag == 2) {
							activity.runOnUiThread (new Runnable () {
								@Override
								public
								void run () {
									queryMissORderByChannel (activity, productDatas);
								}
							});
						} else {
							//另一查询尚未完成，由其完成时查询渠道漏单
							systemQueryMissRequestFlag = 2;
						}
					}
				}
			});
		}
	}
	
	//逐条查询本地支付记录
	private
	void queryMissORder_interatorQueryOrders ( final Activity activity, final HashMap <String, ProductData> productDatas, final List <WrapChannelPayInfo> localMissProduct, final int index, final Runnable finishlistener ) {
		final WrapChannelPayInfo finalInfo;
		// Any index past the end, including index 0 of an empty list, lands in the catch and
		// finishes the walk at once.
		try {
			finalInfo = localMissProduct.get (index);
		} catch (Exception e) {
			YLog.d ("[Yodo1PayHelper]", "localMissProduct size:" + localMissProduct.size () + "  index:" + index);
			finishlistener.run ();
			return;
		}
		PaymentHelper.getInstance ().netQueryPayResult (finalInfo.getOrderId (), null, new HttpStringListener ("") { //查询信息
			@Override
			public
			void onSuccess ( int code, String msg, JSONObject jObject ) {
				// Each status in the listed set counts as paid: the matching catalogue product is
				// added under the order id and the local record is removed. Any other status keeps
				// the local record.
				int status = jObject.optInt ("status", 0);//具体支付结果
				switch (status) {
					case 1:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						ProductData pData = Yodo1ProductFactory.getInstance ().getProductData (finalInfo.getProductId ());
						if (pData != null) {
							pData.setOrderId (finalInfo.getOrderId ());
							if (!TextUtils.isEmpty (finalInfo.getChannelFid ()))
								pData.setChannelFid (finalInfo.getChannelFid ());
							productDatas.put (finalInfo.getOrderId (), pData);
						}
						removeProductDatatoLocal (activity, finalInfo.getOrderId ());
						break;
					default:
						break;
				}
				// The next request starts only after this reply, so local orders are queried in
				// sequence and never in parallel.
				if (localMissProduct.size () - 1 == index) {//最后一条查询完成
					finishlistener.run ();
				} else if (index < (localMissProduct.size () - 1)) {
					queryMissORder_interatorQueryOrders (activity, productDatas, localMissProduct, index + 1, finishlistener);
				}
			}
			
			@Override
			public
			void onFailure ( int code, String error_msg ) {
				// Failure code 10 also drops the local record; other failures keep it for the next
				// run.
				if (code == 10) {
					removeProductDatatoLocal (activity, finalInfo.getOrderId ());
				}
				if (localMissProduct.size () - 1 == index) {//最后一条查询完成
					finishlistener.run ();
				} else if (index < (localMissProduct.size () - 1)) {
					queryMissORder_interatorQueryOrders (activity, productDatas, localMissProduct, index + 1, finishlistener);
				}
			}
		});
	}
	
	
	/**
	 * 各支付通道查询是否有漏单。
	 * @param activity
	 * @param productDatas
	 */
	private
	void queryMissORderByChannel ( final Activity activity, final HashMap <String, ProductData> productDatas ) {
		YLog.i ("Yodo1PayHelper, queryMissORderByChannel call ...");
		// Last phase of queryMissOrder: the configured channel's adapter may add its own missed
		// purchases to those already collected.
		ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance ().getChannelAdapter (Yodo1Builder.getInstance ().getChannelCode ());
		YLog.i ("Yodo1PayHelper, channelAdapter:" + channelAdapterBase);
		boolean result = false;
		if (channelAdapterBase != null) {
			result = channelAdapterBase.getPayAdapter ().queryMissOrder (activity, new ChannelSDKRequestProductCallback () {
				@Override
				public
				void onResult ( int status, List <ChannelPayInfo> products ) {
					YLog.e ("Yodo1PayHelper, channel queryMissOrder返回," + "status:" + status + " size:" + (products == null ? "0" : products.size ()));
					// Channel results are merged into the map and their local records removed. An
					// empty or failed channel answer still reports code 1 when earlier phases
					// found orders, and the channel's status otherwise.
					if (status == 1) {
						if (products != null && products.size () > 0) {
							for (int i = 0;i < products.size ();i++) {
								ChannelPayInfo payInfo     = products.get (i);
								ProductData    pData       = Yodo1ProductFactory.getInstance ().getProductData (payInfo.getProductId ());
								if (pData != null) {
									pData.setOrderId (payInfo.getOrderId ());
									if (!TextUtils.isEmpty (payInfo.getChannelFid ()))
										pData.setChannelFid (payInfo.getChannelFid ());
									productDatas.put (payInfo.getOrderId (), pData);
								}
								removeProductDatatoLocal (activity, payInfo.getOrderId ());    //删除本地存储的漏单信息
							}
							//渠道正确返回的漏单记录
							YLog.e ("Yodo1PayHelper, queryMissOrder channel productsList.size:" + productDatas.size ());
							queryMissOrder (1, productDatas);
						} else {//没有漏单记录
							YLog.e ("Yodo1PayHelper,  queryMissOrder channel 查询漏单，没有数据");
							if (productDatas.size () != 0) {//已有漏单数据时按成功返回
								queryMissOrder (1, productDatas);
							} else {
								queryMissOrder (status, productDatas);
							}
						}
					} else {//渠道返回失败
						YLog.e ("Yodo1PayHelper,  queryMissOrder channel 查询漏单返回失败");
						if (productDatas.size () != 0) {//已有漏单数据时按成功返回
							queryMissOrder (1, productDatas);
						} else
							queryMissOrder (status, productDatas);
					}
				}
			});
		}
		// When the adapter does not support the query, or no adapter exists, code 1 is reported
		// even with an empty map.
		if (!result) {//如果支付渠道不具备该功能，返回已收集的漏单信息
			YLog.i ("Yodo1PayHelper, queryMissOrder 本地有漏单数据将返回给游戏");
			queryMissOrder (1, productDatas);
		}
	}
	
	private
	void queryMissOrder_addAndRemove ( Activity activity, HashMap <String, ProductData> productDatas, QueryMissOrders pojo ) {
		// Read once before the loop, so removals below do not change the list being scanned.
		List <WrapChannelPayInfo> localMissProduct = getLocalMissProduct (activity);
		YLog.d ("Yodo1PayHelper, queryMissOrderV2 JSONArrayLength ： " + localMissProduct.size ());
		// When the server returns no data, the map and the local records are left untouched.
		if (pojo == null || pojo.getData () == null || pojo.getData ().isEmpty ()) {
			return;
		}
		List <QueryMissOrders.MissOrder> data = pojo.getData ();
		for (QueryMissOrders.MissOrder order : data) {
			String orderId   = order.getOrderId ();
			String productId = order.getProductId ();
			ProductData product = Yodo1ProductFactory.getInstance ()
					.getProductData (productId);
			// Orders whose product id is unknown locally are not returned to the game, but they
			// still clear matching local records below.
			if (product != null) {
				product.setOrderId (orderId);
				productDatas.put (orderId, product);
			}
			// Clears local records the server already covers. Example: the server reports order A
			// for product P. A local consumable record matches only if its order id is A, while a
			// local non-consumable record for P is removed whatever its order id.
			if (! localMissProduct.isEmpty ()) {
				for (WrapChannelPayInfo info : localMissProduct) {
					if (info.isRepeated () == 1 //消耗品
							&& TextUtils.equals (orderId, info.
							getOrderId ()) //订单号相等
							) {
						removeProductDatatoLocal (activity, orderId);
					} else if (info.isRepeated () != 1 //非消耗品
							&& TextUtils.equals (productId, info.
							getProductId ())) {
						removeProductDatatoLocal (activity, info.getOrderId ());
					}
				}
			}
		}
	}
	
	/**
	 * 获取订阅信息
	 */
	public
	void querySubscriptions ( final Activity activity ) {
		YLog.i ("Yodo1PayHelper, querySubscriptions call ...");
		if (!isInitSuccess) {
			YLog.e ("Yodo1PayHelper, 终止执行，警告: 使用支付相关接口前必须先调用init进行初始化!");
			return;
		}
		List <Element>        elementList = Yodo1ProductFactory.getInstance ().getAllProduct ();
		ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance ().getChannelAdapter (Yodo1Builder.getInstance ().getChannelCode ());
		if (channelAdapterBase != null) {
			channelAdapterBase.getPayAdapter ().querySubscriptions (activity, elementList, new ChannelSDKRequestProductCallback () {
				@Override
				public
				void onResult ( int status, List <ChannelPayInfo> products ) {
					// Taken from the device clock when the callback runs and passed on as
					// serverTime.
					final long serverTime = System.currentTimeMillis ();
					if (status == 1) {
						final List <ProductData> productsList = new ArrayList <ProductData> ();
						if (products != null) {
							//转换为ProductData
							for (int i = 0;i < products.size ();i++) {
								ChannelPayInfo payInfo     = products.get (i);
								ProductData    productData = new ProductData (payInfo.getProductId ());
								productData.setChannelFid (payInfo.getChannelFid ());
								productData.setPaytime (payInfo.getPaytime ());
								productData.setexpiresTime (payInfo.getexpiresTime ());
								productData.setAutoRenewing (payInfo.isAutoRenewing ());
								productsList.add (productData);
							}
						}
						querySubscriptions (1, serverTime, productsList);
					} else {
						// Any status other than 1 is passed on with a null list rather than an
						// empty one.
						querySubscriptions (status, serverTime, null);
					}
				}
			});
		}
	}
	
	public
	void inAppVerify ( final Activity activity ) {
		YLog.i ("Yodo1PayHelper, inAppVerify call ...");
		if (!isInitSuccess) {
			YLog.e ("Yodo1PayHelper, 终止执行，警告: 使用支付相关接口前必须先调用init进行初始化!");
			return;
		}
		List <Element>        elementList = Yodo1ProductFactory.getInstance ().getAllProduct ();
		ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance ().getChannelAdapter (Yodo1Builder.getInstance ().getChannelCode ());
		if (channelAdapterBase != null) {
			channelAdapterBase.getPayAdapter ().inAppPurchasesVerify (activity, elementList, new ChannelSDKRequestProductCallback () {
				@Override
				public
				void onResult ( int status, List <ChannelPayInfo> products ) {
					// Only status 1 reaches the listener; other statuses produce no callback.
					if (status == 1) {
						List <ProductData> productDatas = new ArrayList <ProductData> ();
						if (products != null) {
							//转换为ProductData
							for (int i = 0;i < products.size ();i++) {
								ChannelPayInfo payInfo     = products.get (i);
								ProductData    productData = new ProductData (payInfo.getProductId ());
								productData.setProductName (payInfo.getProductName ());
								productData.setProductDesc (payInfo.getProductDesc ());
								productData.setProductPrice (payInfo.getProductPrice ());
								productData.setCoin (payInfo.getCoin ());
								productData.setCurrency (payInfo.getCurrency ());
								productData.setChannelFid (payInfo.getChannelFid ());
								productData.setPriceDisplay (payInfo.getPriceDisplay ());
								productDatas.add (productData);
								YLog.i ("Yodo1PayHelper inAppVerify  success " + productData.getChannelFid ());
							}
						}
						inAppVerifyPurchased (1, productDatas);
					}
				}
			});
		}
	}
	
	/**
	 * 通知发货
	 * @param orders 通知发货的订单id列表
	 */
	public
	void sendGoods ( String[] orders ) {
		YLog.i ("Yodo1PayHelper, sendGoods call ...");
		if (!isInitSuccess) {
			YLog.d ("Yodo1PayHelper, 终止执行，警告: 使用支付相关接口前必须先调用init进行初始化!");
			return;
		}
		if (orders != null && orders.length > 0) {
			// In online mode nothing is sent and the caller gets no callback.
			if ("online".equals (Yodo1SdkUtils.getSdkMode ())) {//网游不调用发货接口
				YLog.w ("Yodo1PayHelper, 终止执行，警告: 网游不调用发货接口");
			} else {
				// The server outcome reaches the listener as 1 for success and -1 otherwise.
				PaymentHelper.getInstance ().netSendGoodsOver (Arrays.asList (orders), new Yodo1OpsCallback () {
					@Override
					public
					void onResult ( Yodo1OpsCallback.ResultCode statusCode, String statusMessage ) {
						if (statusCode == Yodo1OpsCallback.ResultCode.Success) {
							YLog.i ("Yodo1PayHelper , 通知发货 >>>>> success");
							sendGoods (1, statusMessage);
						} else {
							YLog.i ("Yodo1PayHelper , 通知发货 >>>>> fail");
							sendGoods (-1, statusMessage);
						}
					}
				});
			}
		} else {
			YLog.d ("Yodo1PayHelper, 终止执行，orders为空。");
		}
	}
	
	
	/**
	 * 通知发货失败
	 * @param orders 通知发货的订单id列表
	 */
	public
	void sendGoodsFail ( String[] orders ) {
		YLog.i ("Yodo1PayHelper, sendGoodsFail call ...");
		if (!isInitSuccess) {
			YLog.d ("Yodo1PayHelper, 终止执行，警告: 使用支付相关接口前必须先调用init进行初始化!");
			return;
		}
		if (orders != null && orders.length > 0) {
			// Same guards as sendGoods: init required, a non-empty array, and no call in online
			// mode.
			if ("online".equals (Yodo1SdkUtils.getSdkMode ())) {//网游不调用发货接口
				YLog.w ("Yodo1PayHelper, 终止执行，警告: 网游不调用发货接口");
			} else {
				PaymentHelper.getInstance ().netSendGoodsFail (Arrays.asList (orders), new Yodo1OpsCallback () {
					@Override
					public
					void onResult ( Yodo1OpsCallback.ResultCode statusCode, String statusMessage ) {
						if (statusCode == Yodo1OpsCallback.ResultCode.Success) {
							YLog.i ("Yodo1PayHelper , 通知发货失败。 >>>>> success");
							sendGoodsFail (1, statusMessage);
						} else {
							YLog.i ("Yodo1PayHelper , 通知发货失败。 >>>>> Fail");
							sendGoodsFail (-1, statusMessage);
						}
					}
				});
			}
		} else {
			YLog.d ("Yodo1PayHelper, 终止执行，orders为空。");
		}
	}
	
	//本地持久化=================================================================================
	public static class WrapChannelPayInfo extends ChannelPayInfo {
		/**
		 * Filled only by getLocalMissProduct, from the stored record's paymentChannelCode and
		 * paymentChannelVersion.
		 */
		public String paymentChannelCode;
		public String paymentChannelVersion;
	}
	
	private
	void saveProductDatatoLocal ( Context activity, ChannelPayInfo payInfo ) {
		// Stores the order as a JSON object appended to the array under the MissOrderProductData
		// preference; orders without an id are not stored.
		if (payInfo == null || TextUtils.isEmpty (payInfo.getOrderId ()))
			return;
		// Duplicate rule: a consumable (isRepeated 1) matches an existing record with the same
		// order id, and anything else matches one with the same product id. Example: a second
		// order for non-consumable P is not stored while a record for P exists.
		boolean isStored = false;
		String  data = Yodo1SharedPreferences.getString (activity, "MissOrderProductData");
		List <WrapChannelPayInfo> localMissProduct = getLocalMissProduct (activity);
		for (WrapChannelPayInfo info : localMissProduct) {
			if (info.isRepeated () == 1 && TextUtils.equals (info.getOrderId (), payInfo.getOrderId ())) {
				isStored = true;
				break;
			} else if (info.isRepeated () != 1 && TextUtils.equals (info.getProductId (), payInfo.getProductId ())) {
				isStored = true;
				break;
			}
		}
		JSONArray array;
		try {
			if (TextUtils.isEmpty (data)) {
				array = new JSONArray ();
			} else {
				array = new JSONArray (data);
			}
			if (! isStored) { //消耗品按orderId、非消耗品按productId判断本地是否已存储
				JSONObject object = new JSONObject ();
				object.put ("orderId", payInfo.getOrderId ());
				object.put ("paytime", payInfo.getPaytime ());
				object.put ("isRepeat", payInfo.isRepeated ());
				object.put ("extras", payInfo.getExtra ());
				object.put ("productId", payInfo.getProductId ());
				object.put ("productName", payInfo.getProductName ());
				object.put ("productDesc", payInfo.getProductDesc ());
				object.put ("productPrice", payInfo.getProductPrice ());
				object.put ("channelFid", payInfo.getChannelFid ());
				object.put ("paymentChannelVersion", paymentChannelVersion);
				object.put ("paymentChannelCode", paymentChannelCode);
				
				// The response must be a JSON object; otherwise the JSONException is caught below
				// and nothing is stored for this order.
				JSONObject payInfoJson = new JSONObject (payInfo.getResponse ());
				
				if (payInfoJson.has ("orderNumber"))
					object.put ("channelOrderId", payInfoJson.optString ("orderNumber"));
				if (payInfoJson.has ("privateKey"))
					object.put ("privateKey", payInfoJson.optString ("privateKey"));
				if (payInfoJson.has ("publicKey"))
					object.put ("publicKey", payInfoJson.optString ("publicKey"));
				
				array.put (object);
				YLog.d ("Yodo1PayHelper 已经将订单信息存储至本地 " + array.length ());
				// The whole array is rewritten each time, so the preference always holds one JSON
				// array string.
				Yodo1SharedPreferences.put (activity, "MissOrderProductData", array.toString ());
			} else {
				YLog.d ("Yodo1PayHelper 消耗品orderId已经存在,非消耗品productId已经存在。");
			}
		} catch (JSONException e) {
			e.printStackTrace ();
		}
	}
	
	private
	void removeProductDatatoLocal ( Context context, String removeOrderId ) {
		// Does nothing once Yodo1Builder holds no activity, so records survive until a later run.
		if (Yodo1Builder.getInstance ().getActivity () == null) {//应用已退出时不处理
			YLog.e ("应用已退出");
			return;
		}
		String data = Yodo1SharedPreferences.getString (context, "MissOrderProductData");
		YLog.d ("Yodo1PayHelper removeProductDatatoLocal 获取本地缓存的订单信息 ");
		if (TextUtils.isEmpty (data)) {
			YLog.d ("本地没有缓存的漏单信息");
			return;
		}
		JSONArray array;
		try {
			// Keeps every record whose orderId differs, so all records with that id are removed;
			// the preference is rewritten only when something was removed.
			array = new JSONArray ();
			JSONObject object;
			JSONArray  arr = new JSONArray (data);
			for (int i = 0;i < arr.length ();i++) {
				object = arr.getJSONObject (i);
				String orderId = object.optString ("orderId");
				if (! TextUtils.equals (removeOrderId, orderId)) { //保留其余订单
					array.put (object);
				}
			}
			if (arr.length () == array.length ()) {
				YLog.d ("Yodo1PayHelper 没有需要移除的订单，漏单长度:" + arr.length ());
			} else {
				YLog.d ("Yodo1PayHelper 移除订单后漏单长度:" + array.length ());
				Yodo1SharedPreferences.put (context, "MissOrderProductData", array.toString ());
			}
		} catch (Exception e) {
			YLog.d ("removeProductDatatoLocal", e);
		}
	}
	
	private
	List <WrapChannelPayInfo> getLocalMissProduct ( Context context ) {
		List <WrapChannelPayInfo> channelPayInfos = new ArrayList <> ();
		// Same no-activity guard as removal; an empty list is returned then, as it is for a
		// missing preference.
		if (Yodo1Builder.getInstance ().getActivity () == null) {//应用已退出时不处理
			YLog.e ("应用已退出");
			return channelPayInfos;
		}
		String data = Yodo1SharedPreferences.getString (context, "MissOrderProductData");
		YLog.d ("Yodo1PayHelper 获取本地缓存的订单信息 ");
		if (TextUtils.isEmpty (data)) {
			YLog.d ("本地没有缓存的漏单信息");
			return channelPayInfos;
		}
		JSONArray array;
		try {
			array = new JSONArray (data);
			WrapChannelPayInfo info;
			for (int i = 0;i < array.length ();i++) {
				JSONObject jsonObject = (JSONObject) array.get (i);
				
				info = new WrapChannelPayInfo ();
				try {
					info.setOrderId (jsonObject.optString ("orderId"));
					info.setPaytime (jsonObject.optLong ("paytime"));
					info.setExtra (jsonObject.optString ("extras"));
					info.setProductId (jsonObject.optString ("productId"));
					info.setProductName (jsonObject.optString ("productName"));
					info.setProductDesc (jsonObject.optString ("productDesc"));
					info.setProductPrice (jsonObject.optDouble ("productPrice"));
					// Records without isRepeat default to 1, so they are treated as consumables
					// and matched by order id.
					info.setIsRepeated (jsonObject.optInt ("isRepeat", 1));
					info.setChannelFid (jsonObject.optString ("channelFid"));
					info.paymentChannelCode = jsonObject.optString ("paymentChannelCode");
					info.paymentChannelVersion = jsonObject.optString ("paymentChannelVersion");
					// Rebuilds the response from the three stored keys, with empty strings for
					// missing ones, so it parses as a JSON object again.
					JSONObject jsonObjectRes = new JSONObject ();
					jsonObjectRes.put ("orderNumber", jsonObject.optString ("channelOrderId"));
					jsonObjectRes.put ("privateKey", jsonObject.optString ("privateKey"));
					jsonObjectRes.put ("publicKey", jsonObject.optString ("publicKey"));
					info.setResponse (jsonObjectRes.toString ());
				} catch (Exception e) {
					YLog.i ("本地缓存出错,index:" + i, e);
				}
				// Added even when reading one field threw, so a partly filled entry still takes
				// part in the walk; a failure reading the array itself returns the entries read so
				// far.
				channelPayInfos.add (info);
			}
		} catch (Exception e) {
			YLog.d ("[Yodo1PayHelper]", e);
		}
		return channelPayInfos;
	}
	
	/**
	 * The game listener hears the result first. Then code 1 syncs that order's status with the
	 * server, 203 sends a missed-order event, and every other code, including 0 and 2, sends an
	 * error event.
	 */
	@Override
	public final
	void purchased ( int code, String orderId, ProductData productData, PayType payType ) {
		//支付结果
		if (listener != null)
			listener.purchased (code, orderId, productData, payType);
		
		if (code == 1) {//订单成功时同步订单状态
			String[] orderIds = new String[1];
			orderIds[0] = orderId;
			PaymentHelper.getInstance ().syncOrderStatusForSdk (orderIds, null);
		} else if (code == 203) {    // 漏单
			trackMissOrder (code, productData, payType);
		} else {
			trackError (code, productData, payType);
		}
	}
	
	@Override
	public final
	void queryProductInfo ( int code, List <ProductData> products ) {
		//商品获取回调
		if (listener != null)
			listener.queryProductInfo (code, products);
	}
	
	private
	void queryMissOrder ( int code, HashMap <String, ProductData> products ) {
		// Reset first, so a new queryMissOrder can start as soon as these results are delivered.
		systemQueryMissRequestFlag = 0;
		List <ProductData> datas    = new ArrayList <ProductData> ();
		List <String>      orders   = new ArrayList <String> ();
		// For code 1, each found order is stored in orderInfo for later delivery tracking, and all
		// their ids are synced with the server in one call; the list order follows HashMap
		// iteration.
		if (code == 1) {    //查询漏单
			if (!(products == null || products.isEmpty ())) {
				Set <Map.Entry <String, ProductData>> entries = products.entrySet ();
				for (Map.Entry <String, ProductData> entry : entries) {
					ProductData value = entry.getValue ();
					String      key   = entry.getKey ();
					datas.add (value);
					orders.add (key);
					
					ChannelPayInfo channelPayInfo = new ChannelPayInfo ();
					channelPayInfo.setOrderId (value.getOrderId ());
					channelPayInfo.setProductId (value.getProductId ());
					channelPayInfo.setProductName (value.getProductName ());
					channelPayInfo.setProductPrice (value.getProductPrice ());
					channelPayInfo.setIsRepeated (value.isRepeated ());
					channelPayInfo.setCurrency (value.getCurrency ());
					channelPayInfo.setChannelFid (value.getChannelFid ());
					synchronized (orderInfo) {
						orderInfo.put (key, channelPayInfo);
					}
				}
				String[] ord = new String[orders.size ()];
				for (int i = 0;i < orders.size ();i++) {
					ord[i] = orders.get (i);
				}
				PaymentHelper.getInstance ().syncOrderStatusForSdk (ord, null);
			}
		}
		// The game gets an empty list for any code other than 1; the replace-order event is
		// tracked in both cases.
		if (listener != null)
			listener.queryMissOrder (code, datas);
		//统计替单
		trackReplaceOrder(code, datas);
	}
	
	@Override
	public final
	void queryMissOrder ( int code, List <ProductData> products ) {
		if (listener != null)
			listener.queryMissOrder (code, products);
	}
	
	@Override
	public final
	void restorePurchased ( int code, List <ProductData> products ) {
		if (listener != null)
			listener.restorePurchased (code, products);
	}
	
	@Override
	public
	void inAppVerifyPurchased ( int code, List <ProductData> products ) {
		if (listener != null)
			listener.inAppVerifyPurchased (code, products);
	}
	
	@Override
	public
	void querySubscriptions ( int code, long serverTime, List <ProductData> subscriptions ) {
		if (listener != null)
			listener.querySubscriptions (code, serverTime, subscriptions);
	}
	
	@Override
	public
	void sendGoods ( int code, String message ) {
		if (listener != null)
			listener.sendGoods (code, message);
	}
	
	@Override
	public
	void sendGoodsFail ( int code, String message ) {
		if (listener != null)
			listener.sendGoodsFail (code, message);
	}
	
	private
	void showLoading ( final Activity activity ) {
		// The lock is taken whether or not the dialog is shown.
		lock ();
		if (needShowLoading) {//需要显示loading
			activity.runOnUiThread (new Runnable () {
				@Override
				public
				void run () {
					UIUtils.showLoadingDialog (activity);
				}
			});
		}
	}
	
	private
	void hideLoading ( final Activity activity ) {
		unlock ();
		if (needShowLoading) {//需要显示loading
			activity.runOnUiThread (new Runnable () {
				@Override
				public
				void run () {
					UIUtils.hideLoadingDialog (activity);
				}
			});
		}
	}
	
	
	//======================================================================神策统计===============================================
	
	private
	void trackOrderCreate (
			String orderId,
			Yodo1OpsCallback.ResultCode resultCode,
			ChannelPayInfo channelPayInfo,
			String payChannelCode
	) {
		JSONObject jsonObject = new JSONObject ();
		try {
			
			// An ops result value of 1 is written as success, and anything else as fail.
			if (resultCode.value () == 1) {
				jsonObject.put ("result", "success");
			} else {
				jsonObject.put ("result", "fail");
			}
			// These statics now describe this order; later local records and error events reuse
			// them.
			paymentChannelVersion = ChannelAdapterFactory.getInstance ().getChannelAdapter (payChannelCode).getSDKVersion ()
			;
			paymentChannelCode = payChannelCode;
			jsonObject.put (
					"paymentChannelVersion", "" + ChannelAdapterFactory.getInstance ().getChannelAdapter (payChannelCode)
							.getSDKVersion ()
			);
			jsonObject.put ("paymentChannelCode", "" + payChannelCode);
			jsonObject.put ("channelItemCode", "" + channelPayInfo.getChannelFid ());
			jsonObject.put ("itemCode", "" + channelPayInfo.getProductId ());
			jsonObject.put ("itemName", "" + channelPayInfo.getProductName ());
			jsonObject.put ("itemType", "" + channelPayInfo.isRepeated ());
			jsonObject.put ("itemPrice", "" + channelPayInfo.getProductPrice ());
			jsonObject.put ("itemCurrency", "" + channelPayInfo.getCurrency ());
			YLog.d (" Yodo1PayHelper  track event : " + SENSOR_ORDER_REQUEST);
			// The order is recorded even when creation failed.
			synchronized (orderInfo) {
				orderInfo.put (orderId, channelPayInfo);
			}
			Yodo1Sensor.track (SENSOR_ORDER_REQUEST, jsonObject);
			
		} catch (JSONException e) {
			YLog.d (" Yodo1PayHelper  track order_Request error : " + e.getMessage ());
		}
    }
    
    private void trackError(int yodo1ErrorCode, ProductData productData, PayType payType){
    	JSONObject jsonObject = new JSONObject();
        try {
        	// Channel code and version are added only along with product data.
        	if (productData != null) {//添加商品信息
        		jsonObject.put("itemCode", "" + productData.getProductId());
        		jsonObject.put("itemName", "" + productData.getProductName());
        		jsonObject.put("itemType", "" + productData.isRepeated());
        		jsonObject.put("itemPrice", "" + productData.getProductPrice());
        		jsonObject.put("itemCurrency", "" + productData.getCurrency());
        		jsonObject.put("channelItemCode", "" + productData.getChannelFid());
        		//交互供应商版本号
        		jsonObject.put("paymentChannelVersion", "" + paymentChannelVersion);
            jsonObject.put ("paymentChannelCode", "" + paymentChannelCode);
        	}
        	
        	jsonObject.put("yodo1ErrorCode", "" + yodo1ErrorCode);
        	if (channelErrorCode != null) {
        		jsonObject.put("channelErrorCode", "" + channelErrorCode);
        	}
        	YLog.d(" Yodo1PayHelper  track event : " + SENSOR_ORDER_ERROR);
        	Yodo1Sensor.track(SENSOR_ORDER_ERROR, jsonObject);
        	
        } catch (JSONException e) {
        	YLog.d(" Yodo1PayHelper track order error to sensor: " + e.getMessage());
        }
    }
    
    public void trackOrderReceived(String[] orders){
    	// Every writer of orderInfo takes this lock.
    	synchronized (orderInfo) {
			// Nothing is tracked when the map is empty or orders is null.
			Set<String> ods = orderInfo.keySet();
			if (!ods.isEmpty() && (orders != null)) {
				// Walks the ids from last to first. Each known id gives one received event and is
				// then removed, so passing the same id again later produces no second event.
				for (int i = orders.length - 1; i >= 0; i--) {
					if (ods.contains(orders[i])) {
						JSONObject jsonObject = new JSONObject();
						try {
							if (orderInfo.get(orders[i]) != null) {
								jsonObject.put("itemCode", "" + orderInfo.get(orders[i]).getProductId());
								jsonObject.put("itemName", "" + orderInfo.get(orders[i]).getProductName());
								jsonObject.put("itemType", "" + orderInfo.get(orders[i]).isRepeated());
								jsonObject.put("itemPrice", "" + orderInfo.get(orders[i]).getProductPrice());
								jsonObject.put("itemCurrency", "" + orderInfo.get(orders[i]).getCurrency());
								jsonObject.put("channelItemCode", "" + orderInfo.get(orders[i]).getChannelFid());
								// 交互供应商版本号
								jsonObject.put("paymentChannelVersion", "" + paymentChannelVersion);
								jsonObject.put("paymentChannelCode", "" + paymentChannelCode);
							}
							YLog.d(" Yodo1PayHelper  track event : " + SENSOR_ORDER_ITEM_RECEIVED);
							Yodo1Sensor.track(SENSOR_ORDER_ITEM_RECEIVED, jsonObject);
							orderInfo.remove(orders[i]);
						} catch (JSONException e) {
							YLog.d("  Yodo1PayHelper track order received to sensor:  " + e.getMessage());
						}
					} else {
						YLog.d("  Yodo1PayHelper 待收货 orderId 不存在 ：" + orders[i]);
					}
				}
			} else {
				YLog.d("  Yodo1PayHelper order is null or empty");
			}
		}
    }
    
    private void trackMissOrder(int yodo1ErrorCode, ProductData productData, PayType payType){
    	JSONObject jsonObject = new JSONObject();
        try {
        	if (productData != null) {//添加商品信息
        		jsonObject.put("itemCode", "" + productData.getProductId());
        		jsonObject.put("itemName", "" + productData.getProductName());
        		jsonObject.put("itemType", "" + productData.isRepeated());
        		jsonObject.put("itemPrice", "" + productData.getProductPrice());
        		jsonObject.put("itemCurrency", "" + productData.getCurrency());
        		jsonObject.put("channelItemCode", "" + productData.getChannelFid());
        		//交互供应商版本号
        		jsonObject.put("paymentChannelVersion", "" + paymentChannelVersion);
            jsonObject.put ("paymentChannelCode", "" + paymentChannelCode);
        	}
        	YLog.d(" Yodo1PayHelper  track event : " + SENSOR_ORDER_MISS_ORDER);
        	Yodo1Sensor.track(SENSOR_ORDER_MISS_ORDER, jsonObject);
        	
        } catch (JSONException e) {
        	YLog.d(" Yodo1PayHelper track miss order  to sensor: " + e.getMessage());
        }
    }
    
    private void trackReplaceOrder(int code, List<ProductData> productData){
    	JSONObject jsonObject = new JSONObject();
        try {
        	// result is success only for code 1.
        	if (code == 1) {
        		jsonObject.put("result", "success");
			} else {
				jsonObject.put("result", "fail");
			}
        	
        	// One event per product, reusing one JSONObject whose item fields are overwritten each
        	// round; an empty list sends no event.
        	if (productData != null && productData.size() > 0) {//添加商品信息
        		for (int i = 0; i < productData.size(); i++) {
        		jsonObject.put("itemCode", "" + productData.get(i).getProductId());
        		jsonObject.put("itemName", "" + productData.get(i).getProductName());
        		jsonObject.put("itemType", "" + productData.get(i).isRepeated());
        		jsonObject.put("itemPrice", "" + productData.get(i).getProductPrice());
        		jsonObject.put("itemCurrency", "" + productData.get(i).getCurrency());
        		jsonObject.put("channelItemCode", "" + productData.get(i).getChannelFid());
        		YLog.d(" Yodo1PayHelper  track event : " + SENSOR_ORDER_REPLACE_ORDER);
            	Yodo1Sensor.track(SENSOR_ORDER_REPLACE_ORDER, jsonObject);
				}
        	}
        	
        } catch (JSONException e) {
        	YLog.d(" Yodo1PayHelper track replace order  to sensor: " + e.getMessage());
        }
    }
    
      
    /**
     * 设置是否显示Loading
     * @param isShow true ： 显示， false： 不显示
     */
	public
	void setNeedShowLoading ( boolean isShow ) {
		// Only the dialog is affected; showLoading still takes the pay lock.
		this.needShowLoading = isShow;
	}
}
