/*
 * Maps each user-centre call to its fixed path and sends the typed request's JSON through
 * Yodo1OPSBuilder.post. That call prefixes the base URL read in Yodo1OPSBuilder.create and hands
 * the reply to the listener on the main thread. The helper keeps no state besides its shared
 * instance. Yodo1OPSBuilder.create must run first; otherwise the URL begins with the text null.
 */
package com.drateno.android.ops.usercenter;

import com.drateno.android.ops.net.Yodo1OPSBuilder;
import com.drateno.android.ops.net.Yodo1RequestListener;

/**
 * The user centre's endpoints: each request goes as JSON to its path under the backend's base URL,
 * and the listener gets the reply once.
 */
public class Yodo1UserCenterHelper {
	private static final Yodo1UserCenterHelper instance = new Yodo1UserCenterHelper();

	public static Yodo1UserCenterHelper getInstance() {
		return instance;
	}

	/**
	 * Each method accepts only its own request class, so the compiler keeps a body of the wrong
	 * shape off a path.
	 */
	public void channelLogin(UserCenterLoginRequest request, Yodo1RequestListener listener) {
		post("/uc/channel/login", request, listener);
	}

	public void deviceLogin(DeviceLoginRequest request, Yodo1RequestListener listener) {
		post("/uc/device/login", request, listener);
	}

	public void gameUserLogin(GameUserLoginRequest request, Yodo1RequestListener listener) {
		post("/uc/user/login", request, listener);
	}

	/**
	 * Registration posts a GameUserRegRequest, which carries the same username and password keys
	 * as a login.
	 */
	public void gameUserReg(GameUserRegRequest request, Yodo1RequestListener listener) {
		post("/uc/user/register", request, listener);
	}

	public void gameUserRegPhone(GameUserRegPhoneRequest request, Yodo1RequestListener listener) {
		post("/uc/phone/register", request, listener);
	}

	/**
	 * A convert sends the phone registration fields plus uid and device_id.
	 */
	public void gameUserConvertPhone(GameUserConvertPhoneRequest request, Yodo1RequestListener listener) {
		post("/uc/phone/convert", request, listener);
	}

	public void getVerificationCode(VerificationCodeRequest request, Yodo1RequestListener listener) {
		post("/uc/phone/code", request, listener);
	}

	public void getUpdatePwd(UpdatePwdRequest request, Yodo1RequestListener listener) {
		post("/uc/user/password", request, listener);
	}

	public void verifiedUserInfo(VerifiedUserInfoRequest request, Yodo1RequestListener listener) {
		post("/uc/user/verify", request, listener);
	}

	public void getRegionList(RegionListRequest request, Yodo1RequestListener listener) {
		post("/uc/region/list", request, listener);
	}

	public void getApplicationUpdate(GameUpdateRequest request, Yodo1RequestListener listener) {
		post("/uc/game/update", request, listener);
	}

	public void deviceConver(DeviceConvertRequest request, Yodo1RequestListener listener) {
		post("/uc/device/convert", request, listener);
	}

	/**
	 * This and deviceUidTransfer send the same DeviceReplaceRequest shape; only the path differs.
	 */
	public void deviceUidReplace(DeviceReplaceRequest request, Yodo1RequestListener listener) {
		post("/uc/device/replace", request, listener);
	}

	public void deviceUidTransfer(DeviceReplaceRequest request, Yodo1RequestListener listener) {
		post("/uc/device/transfer", request, listener);
	}

	public void sendSensorID(SensorBindRequest request, Yodo1RequestListener listener) {
		post("/uc/sensor/bind", request, listener);
	}

	/**
	 * The request's own JSONObject is handed over, and Yodo1OPSBuilder.post turns it into text
	 * before returning. Changes made after that do not reach this send, but a request reused for
	 * another call still holds every key set earlier.
	 */
	private void post(String path, UserCenterRequest request, Yodo1RequestListener listener) {
		Yodo1OPSBuilder.getInstance().post(path, request.toJson(), listener);
	}
}
