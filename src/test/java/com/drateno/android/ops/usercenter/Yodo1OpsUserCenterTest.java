/*
 * Drives the user-center API end to end against the local test backend started by Backend.start,
 * with the HTTP layer and the OPS builder set up before each test. The call helper turns each
 * asynchronous callback into a blocking check: it waits for the result code, asserts it, and
 * parses the message as JSON. The tests cover the success path through registration, device
 * logins, conversions, transfers, phone flows and lookups, then refusals made locally and by the
 * server, and the failure reported once the HTTP layer is torn down.
 */
package com.drateno.android.ops.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drateno.android.ops.net.Yodo1HttpManage;
import com.drateno.android.ops.net.Yodo1OPSBuilder;
import com.drateno.android.ops.utils.Yodo1OpsCallback;
import com.drateno.android.ops.utils.Yodo1OpsCallback.ResultCode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.function.Consumer;

import host.Await;
import host.Backend;
import host.OpsRoutes;

@RunWith(RobolectricTestRunner.class)
public class Yodo1OpsUserCenterTest {
	private static final String KEY = "uc-key";
	private static final String REGION = "CN";
	private static final String CHANNEL = "GooglePlay";
	private final Yodo1OpsUserCenter uc = Yodo1OpsUserCenter.getInstance();
	/**
	 * A random eight-character tag makes names, devices and phone numbers unique to this run, so
	 * the first registration and the first device login each report a new user.
	 */
	private final String tag = UUID.randomUUID().toString().substring(0, 8);

	@Before
	public void setUp() {
		Backend.start();
		Application app = RuntimeEnvironment.getApplication();
		// Initialises the shared HTTP singleton and registers the game key, region and channel,
		// which the calls below also pass explicitly.
		Yodo1HttpManage.getInstance().initHttp(app);
		Yodo1OPSBuilder.getInstance().create(app, KEY, REGION, CHANNEL);
	}

	/** Calls the API and returns the reply once the callback has it; the result code must match. */
	private static JSONObject call(ResultCode expected, Consumer<Yodo1OpsCallback> call) throws Exception {
		// Slot 0 holds the code and slot 1 the message. The callback writes the message first, so
		// by the time the code is seen the message is already in place.
		Object[] result = new Object[2];
		call.accept((code, msg) -> {
			result[1] = msg;
			result[0] = code;
		});
		Object code = Await.value(() -> result[0]);
		// The message doubles as the assertion text, so a wrong code shows the reply. The message
		// must be a JSON object for the parse below to succeed.
		assertEquals((String) result[1], expected, code);
		return new JSONObject((String) result[1]);
	}

	private static JSONObject data(JSONObject reply) {
		return reply.optJSONObject("data");
	}

	@Test
	public void userCentreApi() throws Exception {
		String name = "sniper_" + tag;
		String device = "dev-" + tag;
		// Builds an 11-digit number from "139" plus the tag's hash folded into 0 to 99,999,999 and
		// zero-padded to eight digits. floorMod keeps a negative hash non-negative: a hash of -5
		// gives 99,999,995, which makes 13999999995.
		String phone = String.format("139%08d", Math.floorMod(tag.hashCode(), 100000000));
		// Registering and then logging in with the same name must return the same uid.
		JSONObject reg = data(call(ResultCode.Success, cb -> uc.userCenterGameUserRegister(name, "secret1", KEY, REGION, CHANNEL, cb)));
		assertEquals(1, reg.getInt("isnewuser"));
		assertEquals(reg.getString("uid"), data(call(ResultCode.Success, cb -> uc.userCenterGameUserLogin(name, "secret1", KEY, REGION, CHANNEL, cb))).getString("uid"));

		// A device's first login creates a guest with isnewuser 1, and its second login finds that
		// guest with isnewuser 0.
		JSONObject guest = data(call(ResultCode.Success, cb -> uc.userCenterDeviceLogin(device, KEY, REGION, CHANNEL, cb)));
		assertEquals(1, guest.getInt("isnewuser"));
		assertEquals(0, data(call(ResultCode.Success, cb -> uc.userCenterDeviceLogin(device, KEY, REGION, CHANNEL, cb))).getInt("isnewuser"));
		// Converting the guest gives it a name and password, and the login that follows must
		// accept them.
		call(ResultCode.Success, cb -> uc.userCenterDeviceConvert(guest.optString("uid"), device, KEY, REGION, CHANNEL, "guest_" + tag, "guestpw", cb));
		call(ResultCode.Success, cb -> uc.userCenterGameUserLogin("guest_" + tag, "guestpw", KEY, REGION, CHANNEL, cb));
		// After the device's uid is replaced with the registered user's, a device login on that
		// device returns the registered user.
		call(ResultCode.Success, cb -> uc.userCenterDeviceUidReplace(reg.optString("uid"), device, KEY, REGION, CHANNEL, cb));
		assertEquals(reg.getString("uid"), data(call(ResultCode.Success, cb -> uc.userCenterDeviceLogin(device, KEY, REGION, CHANNEL, cb))).getString("uid"));
		JSONObject other = data(call(ResultCode.Success, cb -> uc.userCenterDeviceLogin(device + "b", KEY, REGION, CHANNEL, cb)));
		// Transferring the registered user onto a second device reports that device's own guest
		// uid as merged_uid.
		assertEquals(other.getString("uid"), data(call(ResultCode.Success, cb -> uc.userCenterDeviceUidTransfer(reg.optString("uid"), device + "b", KEY, REGION, CHANNEL, cb))).getString("merged_uid"));

		// Each phone step first requests a code and reads it back from the test backend with
		// OpsRoutes.lastSms. The password update then sets the password used by the next login.
		call(ResultCode.Success, cb -> uc.userCenterGetVerificationCode(phone, KEY, REGION, CHANNEL, "1", "+86", cb));
		call(ResultCode.Success, cb -> uc.userCenterGameUserRegisterForPhonenumber(phone, "phonepw", OpsRoutes.lastSms(phone), KEY, REGION, CHANNEL, cb));
		call(ResultCode.Success, cb -> uc.userCenterGetVerificationCode(phone, KEY, REGION, CHANNEL, "1", "+86", cb));
		call(ResultCode.Success, cb -> uc.userCenterUpdatePwd(phone, "newphonepw", OpsRoutes.lastSms(phone), KEY, REGION, CHANNEL, cb));
		call(ResultCode.Success, cb -> uc.userCenterGameUserLogin(phone, "newphonepw", KEY, REGION, CHANNEL, cb));

		// A third guest is converted to a phone account on a number one digit longer, so it does
		// not collide with the number already registered.
		JSONObject guest2 = data(call(ResultCode.Success, cb -> uc.userCenterDeviceLogin(device + "c", KEY, REGION, CHANNEL, cb)));
		call(ResultCode.Success, cb -> uc.userCenterGetVerificationCode(phone + "1", KEY, REGION, CHANNEL, "1", "+86", cb));
		call(ResultCode.Success, cb -> uc.userCenterGameUserConvertForPhonenumber(guest2.optString("uid"), device + "c", phone + "1", "convpw", OpsRoutes.lastSms(phone + "1"), KEY, REGION, CHANNEL, cb));

		// The backend answers with three regions and, after OpsRoutes.release, reports the
		// released version as the game update.
		assertEquals(3, data(call(ResultCode.Success, cb -> uc.getRegionList(CHANNEL, KEY, "GLOBAL", cb))).getJSONArray("regions").length());
		OpsRoutes.release(KEY, "1.2.0");
		assertEquals("1.2.0", data(call(ResultCode.Success, uc::userCenterGetGameUpdate)).getString("version"));
		// With the identity values given here, the verification reply marks the user as an adult
		// before the sensor id is sent for the same yid.
		JSONObject verified = data(call(ResultCode.Success, cb -> uc.userCenterVerifiedUserInfo(reg.optString("yid"), "1", "11010519491231002X", "Zhang San", cb)));
		assertTrue(verified.getBoolean("is_adult"));
		call(ResultCode.Success, cb -> uc.sendSensorID(reg.optString("yid"), "anon-" + tag, cb));
	}

	@Test
	public void refusalsReachTheCallback() throws Exception {
		// Checked locally, without a request.
		assertEquals(-1022, call(ResultCode.Failed, cb -> uc.userCenterGameUserRegister("ab", "secret1", KEY, REGION, CHANNEL, cb)).getInt("error_code"));
		// Local refusals reach the callback as Failed with a JSON message, just as server refusals
		// do. Here they carry negative error codes (-1022 twice, -1024 once), while the server
		// codes below are positive.
		assertEquals(-1024, call(ResultCode.Failed, cb -> uc.userCenterGameUserRegisterForPhonenumber("13900001111", "pw", "1", KEY, REGION, CHANNEL, cb)).getInt("error_code"));
		assertEquals(-1022, call(ResultCode.Failed, cb -> uc.userCenterGameUserConvertForPhonenumber("1", "d", "12 34", "secret1", "1", KEY, REGION, CHANNEL, cb)).getInt("error_code"));
		// Decided by the server: its error comes back as it is.
		String name = "refused_" + tag;
		// The first registration of the name must succeed, so that a second registration of the
		// same name with another password is refused with 1004.
		call(ResultCode.Success, cb -> uc.userCenterGameUserRegister(name, "secret1", KEY, REGION, CHANNEL, cb));
		assertEquals(1004, call(ResultCode.Failed, cb -> uc.userCenterGameUserRegister(name, "secret2", KEY, REGION, CHANNEL, cb)).getInt("error_code"));
		// A refused login carries a text error field, not only a code.
		JSONObject wrong = call(ResultCode.Failed, cb -> uc.userCenterGameUserLogin(name, "secret2", KEY, REGION, CHANNEL, cb));
		assertEquals("wrong password", wrong.getString("error"));
		// Phone registration with a code that was never read from the backend is refused. So is
		// verification with the identity values used here.
		assertEquals(1005, call(ResultCode.Failed, cb -> uc.userCenterGameUserRegisterForPhonenumber("13900002222", "secret1", "000000", KEY, REGION, CHANNEL, cb)).getInt("error_code"));
		assertEquals(1007, call(ResultCode.Failed, cb -> uc.userCenterVerifiedUserInfo("y100001", "1", "110105194912310021", "Zhang San", cb)).getInt("error_code"));
	}

	@Test
	public void withoutHttpTheCallbackGetsAFailure() {
		// With the HTTP layer torn down, the call still reaches its callback: it gets Failed with
		// a null message, so call() cannot be used because it parses the message.
		Yodo1HttpManage.getInstance().onDestroy();
		try {
			Object[] result = new Object[2];
			uc.userCenterDeviceLogin("d", KEY, REGION, CHANNEL, (code, msg) -> {
				result[1] = msg;
				result[0] = code;
			});
			assertEquals(ResultCode.Failed, Await.value(() -> result[0]));
			assertNull(result[1]);
		} finally {
			// HTTP is restored in finally so that the singleton stays usable for later tests even
			// if an assertion fails.
			Yodo1HttpManage.getInstance().initHttp(RuntimeEnvironment.getApplication());
		}
	}
}
