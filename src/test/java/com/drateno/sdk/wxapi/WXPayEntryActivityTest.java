/*
 * Tests the WeChat pay adapter's round trip: pay returns without a result, and the result activity
 * started by the answer hands an unpaid result to the waiting callback once, finishes itself and
 * clears the static handler. The app-registration broadcast must be handled before pay. A second
 * test checks that an amount in yuan becomes whole fen in the order extra.
 */
package com.drateno.sdk.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.entity.User;
import com.drateno.sdk.pay.PayAdapterWechat;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

	@Test
	public void resultActivityHandsTheResultToTheWaitingPurchase() throws Exception {
		WXAPIFactory.setPaid(false);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// the WeChat app announces itself: AppRegister registers the app with it
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		// Idling runs the registration receiver before pay is called.
		shadowOf(Looper.getMainLooper()).idle();
		ChannelPayInfo order = new ChannelPayInfo();
		order.setResponse("{\"prepayid\":\"wx_prepay_1\"}");
		final List<Object[]> results = new ArrayList<>();
		new PayAdapterWechat().pay(game, order, null, "", new User(), (status, errorCode, params) -> results.add(new Object[] {status, errorCode, params}));
		// No result is given synchronously; it waits for the result activity.
		assertTrue(results.isEmpty());

		// the stand-in WeChat app answers (unpaid) by starting the app's result activity
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		// Runs the main looper so the result posted through the handler reaches the callback.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, results.size());
		// Status 2 with error code -2 marks the unpaid answer; params carry the answer as JSON
		// with the same errCode.
		assertEquals(2, results.get(0)[0]);
		assertEquals(-2, results.get(0)[1]);
		assertEquals(-2, new JSONObject((String) results.get(0)[2]).getInt("errCode"));
		assertTrue(entry.isFinishing());
		// The static handler is released once the result has been handed over.
		assertNull(PayAdapterWechat.mPayHandler);
	}

	@Test
	public void wechatOrderAmountIsRoundedToFen() {
		ChannelPayInfo order = new ChannelPayInfo();
		order.setOrderId("o1");
		// 19.99 yuan times 100 is 1999 fen; the check shows no floating-point slip such as 1998
		// reaches total_fee.
		order.setProductPrice(19.99);
		assertTrue(new PayAdapterWechat().createOrderExtra(order, new User()).contains("&total_fee=1999&"));
	}
}
