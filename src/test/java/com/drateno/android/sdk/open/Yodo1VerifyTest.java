/*
 * Checks activation-code redemption through Yodo1Verify against the local test backend, with HTTP
 * and both builders set up before each test. The verify helper turns the callback into a blocking
 * call that returns all five callback arguments as an array.
 */
package com.drateno.android.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.drateno.android.ops.net.Yodo1HttpManage;
import com.drateno.android.ops.net.Yodo1OPSBuilder;
import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback.ResultCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import host.Await;
import host.Backend;

@RunWith(RobolectricTestRunner.class)
public class Yodo1VerifyTest {

	@Before
	public void setUp() {
		Backend.start();
		Application app = RuntimeEnvironment.getApplication();
		Yodo1HttpManage.getInstance().initHttp(app);
		Yodo1Builder.getInstance().create(app);
		// A game of its own, so no code was redeemed for it before.
		Yodo1OPSBuilder.getInstance().create(app, "verify-" + UUID.randomUUID(), "CN", "GooglePlay");
	}

	/** {resultCode, errorCode, errorMsg, reward, rewardDes} */
	private static Object[] verify(String code) {
		Object[] result = new Object[5];
		// The result code is written last, so once Await sees it the other four slots are already
		// filled.
		Yodo1Verify.verifyActivationcode(code, (resultCode, errorCode, errorMsg, reward, rewardDes) -> {
			result[1] = errorCode;
			result[2] = errorMsg;
			result[3] = reward;
			result[4] = rewardDes;
			result[0] = resultCode;
		});
		Await.value(() -> result[0]);
		return result;
	}

	@Test
	public void knownCodeGivesItsRewardOnce() throws Exception {
		// A first redemption succeeds with error code 0, the reward as a JSON object and its
		// description text.
		Object[] ok = verify("WELCOME100");
		assertEquals(ResultCode.Success, ok[0]);
		assertEquals(0, ok[1]);
		assertEquals(100, ((org.json.JSONObject) ok[3]).getInt("coins"));
		assertEquals("Welcome pack: 100 coins", ok[4]);

		// Redeeming the same code again for the same game fails with 2002, a null reward and an
		// empty description rather than null.
		Object[] again = verify("WELCOME100");
		assertEquals(ResultCode.Failed, again[0]);
		assertEquals(2002, again[1]);
		assertNull(again[3]);
		assertEquals("", again[4]);
	}

	@Test
	public void unknownCodeGivesTheServersError() {
		// An unknown code fails with 2001, and the server's message is passed through unchanged.
		Object[] failed = verify("NOSUCHCODE");
		assertEquals(ResultCode.Failed, failed[0]);
		assertEquals(2001, failed[1]);
		assertEquals("invalid activation code", failed[2]);
	}
}
