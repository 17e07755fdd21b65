package com.drateno.android.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alipay.sdk.app.PayTask;
import com.drateno.android.sdk.view.Yodo1PayActivity;
import com.drateno.sdk.wxapi.WXPayEntryActivity;
import com.prilevel.sdk.Yodo1SniperActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import host.Await;
import host.Backend;
import host.PayRoutes;

/** Payment from Unity through UnityYodo1Payment, against the payment backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UnityYodo1PaymentTest {
	/**
	 * Index of the next UnityPlayer log line not yet read. It persists across calls, so each
	 * message is read once and in order.
	 */
	private int seen = 0;

	/** The next message the game object Shop gets, as JSON; it must go to its method. */
	private JSONObject unity(String method) throws Exception {
		// Polls until a log line after the index is a message to Shop. Lines for other game
		// objects or tags are skipped.
		String line = Await.value(() -> {
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
			while (logs.size() > seen && !logs.get(seen).msg.startsWith("UnitySendMessage Shop.")) {
				seen++;
			}
			return logs.size() > seen ? logs.get(seen).msg : null;
		});
		// Moves past the line just returned, so the next call waits for a newer message.
		seen++;
		// A Shop message for another method fails here. So any stray message to Shop, such as one
		// from a call whose reply is never read, breaks the following check.
		assertTrue(line, line.startsWith("UnitySendMessage Shop." + method + "("));
		// The payload runs from the first '(' to the end, without the last character, which is
		// taken to be ')'. For example, "UnitySendMessage Shop.OnPay({...})" gives "{...}".
		return new JSONObject(line.substring(line.indexOf('(') + 1, line.length() - 1));
	}

	/**
	 * Waits for the next activity the application starts and fails if it is of another class. The
	 * intent is returned so the test decides when that activity runs.
	 */
	private static Intent started(Class<? extends Activity> type) {
		Intent intent = Await.value(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Depth-first search. It clicks every Button whose text matches exactly, so two matching
	 * buttons would both be clicked.
	 */
	private static void click(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			view.performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				click(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	@Test
	public void payProductsOrdersAndGoodsFromUnity() throws Exception {
		Backend.start();
		// Both payment apps start unpaid. These are class-level settings, so a value left by
		// another test would carry over.
		WXAPIFactory.setPaid(false);
		PayTask.setPaid(false);
		Robolectric.buildActivity(Yodo1SniperActivity.class).setup();
		UnityYodo1SDK.initSDK("key-pay");
		// the WeChat app announces itself: AppRegister registers the app with it
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		// Runs the queued broadcast now, so registration is done before the first WeChat payment.
		shadowOf(Looper.getMainLooper()).idle();

		UnityYodo1Payment.requestProductInfo("", "Shop", "OnProducts");
		JSONObject products = unity("OnProducts");
		assertEquals(2002, products.getInt("resulType"));
		assertEquals(1, products.getInt("code"));
		assertEquals(3, products.getJSONArray("data").length());
		assertEquals("sniper_gold_550", products.getJSONArray("data").getJSONObject(1).getString("productId"));

		// one pay type: the stand-in WeChat app answers unpaid through the result activity
		UnityYodo1Payment.pay("sniper_gold_100", 1, "level 3", "Shop", "OnPay");
		// Built from the intent that was started, as the system would do, so it carries the app's
		// answer.
		Robolectric.buildActivity(WXPayEntryActivity.class, started(WXPayEntryActivity.class)).setup();
		JSONObject unpaid = unity("OnPay");
		assertEquals(2001, unpaid.getInt("resulType"));
		assertEquals(2, unpaid.getInt("code"));
		assertEquals(1, unpaid.getInt("payType"));
		String unpaidOrder = unpaid.getString("orderId");

		// the chooser: cancelled, then Alipay, set to pay; code 1 comes after the order query
		UnityYodo1Payment.pay("sniper_gold_550", 0, "", "Shop", "OnPay");
		// Pay type 0 opens the chooser instead of going straight to a channel.
		Activity chooser = Robolectric.buildActivity(Yodo1PayActivity.class, started(Yodo1PayActivity.class)).setup().get();
		click(chooser.getWindow().getDecorView(), "Cancel");
		assertEquals(2, unity("OnPay").getInt("code"));
		PayTask.setPaid(true);
		UnityYodo1Payment.pay("sniper_gold_550", 0, "", "Shop", "OnPay");
		chooser = Robolectric.buildActivity(Yodo1PayActivity.class, started(Yodo1PayActivity.class)).setup().get();
		// the first query is answered after the next one was sent: the purchase is still reported
		// once (a second result would come before the goods reply below)
		PayRoutes.delayNextQuery(3000);
		click(chooser.getWindow().getDecorView(), "Alipay");
		JSONObject paid = unity("OnPay");
		assertEquals(1, paid.getInt("code"));
		assertEquals(2, paid.getInt("payType"));
		assertEquals("ali_gold_550", paid.getJSONObject("data").getString("channelFid"));
		String paidOrder = paid.getString("orderId");

		UnityYodo1Payment.sendGoods(paidOrder, "Shop", "OnGoods");
		JSONObject goods = unity("OnGoods");
		assertEquals(2007, goods.getInt("resulType"));
		assertEquals(1, goods.getInt("code"));
		UnityYodo1Payment.sendGoodsFail(unpaidOrder, "Shop", "OnGoodsFail");
		JSONObject notSent = unity("OnGoodsFail");
		assertEquals(2008, notSent.getInt("resulType"));
		assertEquals(-1, notSent.getInt("code"));

		// the built-in channel restores nothing and has no subscriptions or purchases to verify
		UnityYodo1Payment.restorePurchase("Shop", "OnRestore");
		assertEquals(0, unity("OnRestore").getInt("code"));
		UnityYodo1Payment.querySubscriptions("Shop", "OnSubscriptions");
		assertEquals(0, unity("OnSubscriptions").getInt("code"));
		// No reply is read for this call. The next read expects OnMissOrder, so a Shop message
		// from this call would fail it.
		UnityYodo1Payment.inAppVerify("Shop", "OnVerify");

		// WeChat pays, but the game stops before the result comes back: a missed order
		WXAPIFactory.setPaid(true);
		UnityYodo1Payment.pay("sniper_no_ads", 1, "", "Shop", "OnPay");
		// The result is held back and not turned into an activity, so the order is still
		// unreported when the missed orders are queried.
		Intent lateResult = started(WXPayEntryActivity.class);
		UnityYodo1Payment.queryMissOrder("Shop", "OnMissOrder");
		JSONObject missed = unity("OnMissOrder");
		assertEquals(2004, missed.getInt("resulType"));
		assertEquals(1, missed.getInt("code"));
		JSONArray orders = missed.getJSONArray("data");
		assertEquals(1, orders.length());
		assertEquals("sniper_no_ads", orders.getJSONObject(0).getString("productId"));
		// the game comes back and the result still arrives (at the bridge's last target)
		Robolectric.buildActivity(WXPayEntryActivity.class, lateResult).setup();
		JSONObject late = unity("OnMissOrder");
		assertEquals(2001, late.getInt("resulType"));
		assertEquals(1, late.getInt("code"));
		assertEquals(orders.getJSONObject(0).getString("orderId"), late.getString("orderId"));
	}

	@Test
	public void payErrorsReachUnity() throws Exception {
		Backend.start();
		Robolectric.buildActivity(Yodo1SniperActivity.class).setup();
		UnityYodo1Payment.pay("no_such_product", 1, "", "Shop", "OnPay");
		// An unknown product is reported to Unity with code 0.
		assertEquals(0, unity("OnPay").getInt("code"));
		// carrier payment: no channel module in the build
		UnityYodo1Payment.pay("sniper_gold_100", 4, "", "Shop", "OnPay");
		// Code 207 and the toast come from the carrier pay type, 4, with no module for it. The
		// toast text is compared exactly.
		assertEquals(207, unity("OnPay").getInt("code"));
		assertEquals("不支持当前运营商支付", ShadowToast.getTextOfLatestToast());
	}
}
