/*
 * Turns each user-account operation (device, channel and username login, registration, phone
 * binding, identity verification, region lists, update checks, verification codes, password reset,
 * sensor binding) into a typed request for the user-center helper singleton. Each operation copies
 * its arguments onto a fresh request, passes it to the helper with an anonymous listener, and,
 * when that listener fires, forwards the response string to the caller's callback as Success or
 * Failed. Registration and phone operations validate input first and report a small JSON error
 * instead of sending anything. Apart from the lazily created instance, the class keeps no state
 * between calls.
 */
package com.drateno.android.ops.usercenter;

import com.drateno.android.ops.net.Yodo1OPSBuilder;
import com.drateno.android.ops.net.Yodo1RequestListener;
import com.drateno.android.ops.net.Yodo1SDKResponse;
import com.drateno.android.ops.utils.Yodo1OpsCallback;
import com.drateno.android.ops.utils.Yodo1OpsCallback.ResultCode;
import com.drateno.sdk.kit.MD5EncodeUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless entry point: every operation builds its own request and listener, so calls do not
 * share data through this object.
 */
public class Yodo1OpsUserCenter {
    /**
     * Created on the first getInstance call and reused afterwards; nothing resets it.
     */
    private static Yodo1OpsUserCenter mInstance;

    private Yodo1OpsUserCenter() {
    }

    /**
     * Returns the single shared instance, creating it only when the field is still null, so every
     * later call gets the same object.
     */
    public static Yodo1OpsUserCenter getInstance() {
        if (mInstance == null) {
            mInstance = new Yodo1OpsUserCenter();
        }
        return mInstance;
    }

    /**
     * Accepts 6 to 32 characters drawn from ASCII letters, digits, the CJK range U+4E00 to U+9FA5,
     * hyphen, underscore, dot and at sign. For example "ab_c@1" passes with exactly 6 characters,
     * "abc" fails on length, and "user name" fails because a space is not in the class.
     */
    public static boolean verifyUsername(String username) {
        //支持中文、数字、字母、下划线、-、@、.
        final String usernameRegex = "^[A-Za-z0-9\u4e00-\u9fa5\\-\\_\\.\\@]{6,32}$";
        return verify(username, usernameRegex);
    }

    /**
     * Accepts 6 to 32 characters from ASCII letters, digits, the listed ASCII punctuation,
     * backslash and any whitespace matched by \s. For example "pass word" passes because of \s,
     * while "pässword" fails because the accented letter is outside the class.
     */
    public static boolean verifyPassword(String password) {
        //支持所有特殊字符
        final String passwordRegex = "^[A-Za-z0-9\\`\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\-\\_\\=\\+\\[\\{\\]\\}\\|\\;\\:\\'\\\"\\,\\<\\.\\>\\/\\?\\\\\\s]{6,32}$";
        return verify(password, passwordRegex);
    }

    /**
     * Returns false when either argument is null instead of throwing, so both validators treat a
     * null input as invalid.
     */
    public static boolean verify(String source, String regex) {
        boolean matches = false;
        if (source != null && regex != null) {
            // The pattern is compiled again on every call; an invalid regex string would throw
            // PatternSyntaxException here.
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(source);
            // matches() requires the whole string to fit the pattern, so the ^ and $ anchors in
            // the callers' patterns add nothing beyond this.
            matches = m.matches();
        }
        return matches;
    }

    /**
     * Unlike the other logins, only the three keys channelCode, regionCode and appkey are set
     * unconditionally; the type, version and three arg fields go on the request only when
     * non-null. The callback receives the helper's raw response string.
     */
    public void userCenterChannelLogin(String arg1,
                                       String arg2,
                                       String arg3,
                                       String game_type,
                                       String channel_version,
                                       final String appkey, String regionCode,
                                       String channelCode,
                                       final Yodo1OpsCallback callback) {
        // The helper is fetched once and used below to send the request.
        Yodo1UserCenterHelper userCenterHelper = Yodo1UserCenterHelper.getInstance();
        UserCenterLoginRequest userCenterRequest = new UserCenterLoginRequest();
        userCenterRequest.setChannelCode(channelCode);
        userCenterRequest.setRegionCode(regionCode);
        userCenterRequest.setGameAppkey(appkey);
        // Null optional values are skipped rather than written, so the request never has these
        // setters called with null.
        if (game_type != null) {
            userCenterRequest.setGame_type(game_type);
        }
        if (channel_version != null) {
            userCenterRequest.setChannel_version(channel_version);
        }
        if (arg1 != null) {
            userCenterRequest.setArg1(arg1);
        }
        if (arg2 != null) {
            userCenterRequest.setArg2(arg2);
        }
        if (arg3 != null) {
            userCenterRequest.setArg3(arg3);
        }
        // The listener decides the result code solely from isSuccess(); the message string is
        // passed through unchanged in both cases, and a null callback means the outcome is
        // silently discarded even though the request is still sent.
        userCenterHelper.channelLogin(userCenterRequest, new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                String resMsg = getResponseString(responseObject);
                // The response string is read before this check, so both the Success and the
                // Failed branch carry the same kind of message.
                if (responseObject.isSuccess()) {
                    if (callback != null) {
                        callback.onResult(ResultCode.Success, resMsg);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(ResultCode.Failed, resMsg);
                    }
                }
            }
        });

    }

    /**
     * Sends an identity-verification request that includes the sign-in type; the other overload is
     * identical except that it never sets signintype. No argument is validated or hashed here.
     */
    public void userCenterVerifiedUserInfo(String yid, String signintype, String idtype, String idcode, String name,
                                           final Yodo1OpsCallback callback) {
        VerifiedUserInfoRequest request = new VerifiedUserInfoRequest();
        request.setIdcode(idcode);
        request.setSignintype(signintype);
        request.setIdtype(idtype);
        request.setName(name);
        request.setYid(yid);
        Yodo1UserCenterHelper.getInstance().verifiedUserInfo(request, new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                String resMsg = getResponseString(responseObject);
                if (responseObject.isSuccess()) {
                    if (callback != null) {
                        callback.onResult(ResultCode.Success, resMsg);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(ResultCode.Failed, resMsg);
                    }
                }
            }
        });
    }

    /**
     * Same as the six-argument overload but leaves signintype unset on the request.
     */
    public void userCenterVerifiedUserInfo(String yid, String idtype, String idcode, String name,
                                           final Yodo1OpsCallback callback) {
        VerifiedUserInfoRequest request = new VerifiedUserInfoRequest();
        request.setIdcode(idcode);
        request.setIdtype(idtype);
        request.setName(name);
        request.setYid(yid);
        Yodo1UserCenterHelper.getInstance().verifiedUserInfo(request, new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                String resMsg = getResponseString(responseObject);
                if (responseObject.isSuccess()) {
                    if (callback != null) {
                        callback.onResult(ResultCode.Success, resMsg);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(ResultCode.Failed, resMsg);
                    }
                }
            }
        });
    }

    /**
     * Logs in by device identifier alone; all four values are copied onto the request as given,
     * including nulls, and the response string goes to the callback.
     */
    public void userCenterDeviceLogin(final String deviceId, final String appkey, final String regionCode,
                                      final String channelCode,
                                      final Yodo1OpsCallback callback) {
        DeviceLoginRequest request = new DeviceLoginRequest();
        request.setChannelCode(channelCode);
        request.setRegionCode(regionCode);
        request.setGameAppkey(appkey);
        request.setDeviceId(deviceId);
        Yodo1UserCenterHelper.getInstance().deviceLogin(request, new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                String resMsg = getResponseString(responseObject);
                if (responseObject.isSuccess()) {
                    if (callback != null) {
                        callback.onResult(ResultCode.Success, resMsg);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(ResultCode.Failed, resMsg);
                    }
                }
            }
        });
    }

    /**
     * Logs in with username and password without running verifyUsername or verifyPassword, so
     * malformed input still reaches the helper.
     */
    public void userCenterGameUserLogin(String username, String password, String appkey, String regionCode,
                                        String channelCode,
                                        final Yodo1OpsCallback callback) {
        GameUserLoginRequest request = new GameUserLoginRequest();
        request.setUsername(username);
        // Only the MD5 digest of the password is placed on the request; the plain text is not
        // stored on it.
        String pw_md5 = MD5EncodeUtil.MD5Encode(password);
        request.setPassword(pw_md5);
        request.setGameAppkey(appkey);
        request.setChannelCode(channelCode);
        request.setRegionCode(regionCode);
        Yodo1UserCenterHelper.getInstance().gameUserLogin(request, new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                String resMsg = getResponseString(responseObject);
                if (responseObject.isSuccess()) {
                    if (callback != null) {
                        callback.onResult(ResultCode.Success, resMsg);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(ResultCode.Failed, resMsg);
                    }
                }
            }
        });
    }

    /**
     * Validation runs in a fixed order: the username is checked first, then the password, and only
     * the first failure is reported. For example "abc" with any password yields Failed with
     * {"error_code":-1022}, and a valid username with a 5-character password yields Failed with
     * {"error_code":-1024}; neither case builds or sends a request.
     */
    public void userCenterGameUserRegister(String username, String password, String appkey, String regionCode, String channelCode, final Yodo1OpsCallback callback) {
        if (!verifyUsername(username)) {
            JSONObject jsonObj = new JSONObject();
            try {
                // The JSONException is caught and printed, so the callback is still invoked, with
                // whatever the object holds at that point.
                jsonObj.put("error_code", -1022);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onResult(ResultCode.Failed, jsonObj.toString());
            }
            // Returning here keeps the password check and the network request from running after a
            // username failure.
            return;
        }
        // The raw password is validated before hashing, since the digest would never match the
        // length and character rule the same way.
        if (!verifyPassword(password)) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("error_code", -1024);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onResult(ResultCode.Failed, jsonObj.toString());
            }
            return;
        }
        GameUserRegRequest request = new GameUserRegRequest();
        request.setUsername(username);
        // Hashing happens only after both checks pass, so rejected passwords are never digested.
        String pw_md5 = MD5EncodeUtil.MD5Encode(password);
        request.setPassword(pw_md5);
        request.setGameAppkey(appkey);
        request.setChannelCode(channelCode);
        request.setRegionCode(regionCode);
        // Reaching this call means both validators accepted the input; the server's answer is
        // relayed as Success or Failed by isSuccess().
        Yodo1UserCenterHelper.getInstance().gameUserReg(request, new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                String resMsg = getResponseString(responseObject);
                if (responseObject.isSuccess()) {
                    if (callback != null) {
                        callback.onResult(ResultCode.Success, resMsg);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(ResultCode.Failed, resMsg);
                    }
                }
            }
        });
    }


    //绑定手机（转正）
    public void userCenterGameUserConvertForPhonenumber(String uid, String device_id, String phoneNumber, String password, String verificationcode, String appkey, String regionCode, String channelCode, final Yodo1OpsCallback callback) {

        // The phone number is checked with the username pattern, so an 11-digit number passes,
        // while one shorter than 6 characters or containing "+" or a space is rejected with -1022.
        if (!verifyUsername(phoneNumber)) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("error_code", -1022);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onResult(ResultCode.Failed, jsonObj.toString());
            }
            return;
        }
        if (!verifyPassword(password)) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("error_code", -1024);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onResult(ResultCode.Failed, jsonObj.toString());
            }
            return;
        }
        // Built only after both checks pass; uid, device id, phone number, hashed password, app
        // key, channel, region and verification code all travel in this one request.
        GameUserConvertPhoneRequest request = new GameUserConvertPhoneRequest();
        request.setUid(uid);
        request.setDeviceId(device_id);
        request.setPhoneNumber(phoneNumber);
        // As in the other password paths, only the digest reaches the request.
        String pw_md5 = MD5EncodeUtil.MD5Encode(password);
        request.setPassword(pw_md5);
        request.setGameAppkey(appkey);
        request.setChannelCode(channelCode);
        request.setRegionCode(regionCode);
        request.setVerificationcode(verificationcode);
        Yodo1UserCenterHelper.getInstance().gameUserConvertPhone(request, new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                String resMsg = getResponseString(responseObject);
                if (responseObject.isSuccess()) {
                    if (callback != null) {
                        callback.onResult(ResultCode.Success, resMsg);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(ResultCode.Failed, resMsg);
                    }
                }
            }
        });
    }


    //手机号注册
    public void userCenterGameUserRegisterForPhonenumber(String phoneNumber, String password, String verificationcode, String appkey, String regionCode, String channelCode, final Yodo1OpsCallback callback) {

        // Same two-step validation as the username registration: the phone number must match the
        // username pattern (-1022 on failure), then the password its own pattern (-1024), before
        // anything is sent.
        if (!verifyUsername(phoneNumber)) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("error_code", -1022);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onResult(ResultCode.Failed, jsonObj.toString());
            }
            return;
        }
        if (!verifyPassword(password)) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("error_code", -1024);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onResult(ResultCode.Failed, jsonObj.toString());
            }
            return;
        }
        // Unlike the phone-binding request, this one carries no uid or device id, only the phone
        // credentials and the game keys.
        GameUserRegPhoneRequest request = new GameUserRegPhoneRequest();
        request.setPhoneNumber(phoneNumber);
        String pw_md5 = MD5EncodeUtil.MD5Encode(password);
        request.setPassword(pw_md5);
        request.setGameAppkey(appkey);
        request.setChannelCode(channelCode);
        request.setRegionCode(regionCode);
        request.setVerificationcode(verificationcode);
        Yodo1UserCenterHelper.getInstance().gameUserRegPhone(request, new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                String resMsg = getResponseString(responseObject);
                if (responseObject.isSuccess()) {
                    if (callback != null) {
                        callback.onResult(ResultCode.Success, resMsg);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(ResultCode.Failed, resMsg);
                    }
                }
            }
        });
    }

    /**
     * 获取游戏分区列表
     */
    public void getRegionList(String channelCode, String gameAppkey, String regionGroupCode,
                              final Yodo1OpsCallback callback) {
        // The region group code narrows which list is requested; no region code is set because
        // this call is what yields regions. Values are copied as given, including nulls.
        RegionListRequest request = new RegionListRequest();
        request.setChannelCode(channelCode);
        request.setGameAppkey(gameAppkey);
        request.setRegionGroupCode(regionGroupCode);
        Yodo1UserCenterHelper.getInstance().getRegionList(request, new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                String resMsg = getResponseString(responseObject);
                if (responseObject.isSuccess()) {
                    if (callback != null) {
                        callback.onResult(ResultCode.Success, resMsg);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(ResultCode.Failed, resMsg);
                    }
                }
            }
        });
    }

    /**
     * 游客绑定游戏用户
     * 或游戏用户重新绑定游客
     *
     * @param uid         游戏的userid
     * @param deviceId    游客的deviceId
     * @param appKey      游戏的appkey
     * @param regionCode  分区code
     * @param channelCode 发行渠道code
     */
    public void userCenterDeviceConvert(String uid,
                                        String deviceId,
                                        final String appKey,
                                        String regionCode,
                                        String channelCode,
                                        String username,
                                        String password,
                                        final Yodo1OpsCallback callback) {
        // The username and password are not checked with verifyUsername or verifyPassword here;
        // the password is only hashed before sending.
        DeviceConvertRequest request = new DeviceConvertRequest();
        request.setChannelCode(channelCode);
        request.setRegionCode(regionCode);
        request.setGameAppkey(appKey);
        request.setUid(uid);
        request.setDeviceId(deviceId);
        request.setUsername(username);
        // A null password is passed straight to MD5Encode, so its behaviour on null decides what
        // is sent.
        String pw_md5 = MD5EncodeUtil.MD5Encode(password);
        request.setPassword(pw_md5);
        Yodo1UserCenterHelper.getInstance().deviceConver(request, new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                String resMsg = getResponseString(responseObject);
                if (responseObject.isSuccess()) {
                    if (callback != null) {
                        callback.onResult(ResultCode.Success, resMsg);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(ResultCode.Failed, resMsg);
                    }
                }
            }
        });
    }

    /**
     * 重新绑定游客
     */
    public void userCenterDeviceUidReplace(String uid,
                                           String deviceId,
                                           String appkey,
                                           String regionCode,
                                           String channelCode,
                                           final Yodo1OpsCallback callback) {
        // Carries only the uid and device id plus the game keys; which account ends up bound
        // depends on the helper's deviceUidReplace call.
        DeviceReplaceRequest request = new DeviceReplaceRequest();
        request.setChannelCode(channelCode);
        request.setRegionCode(regionCode);
        request.setGameAppkey(appkey);
        request.setUid(uid);
        request.setDeviceId(deviceId);
        Yodo1UserCenterHelper.getInstance().deviceUidReplace(request, new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                String resMsg = getResponseString(responseObject);
                if (responseObject.isSuccess()) {
                    if (callback != null) {
                        callback.onResult(ResultCode.Success, resMsg);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(ResultCode.Failed, resMsg);
                    }
                }
            }
        });
    }

    /**
     * 合并游客和游戏用户
     */
    public void userCenterDeviceUidTransfer(String uid,
                                            String deviceId,
                                            String appkey,
                                            String regionCode,
                                            String channelCode,
                                            final Yodo1OpsCallback callback) {
        // Builds the same request type and fields as userCenterDeviceUidReplace; the two differ
        // only in the helper method the request is given to.
        DeviceReplaceRequest request = new DeviceReplaceRequest();
        request.setChannelCode(channelCode);
        request.setRegionCode(regionCode);
        request.setGameAppkey(appkey);
        request.setUid(uid);
        request.setDeviceId(deviceId);
        Yodo1UserCenterHelper.getInstance().deviceUidTransfer(request, new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                String resMsg = getResponseString(responseObject);
                if (responseObject.isSuccess()) {
                    if (callback != null) {
                        callback.onResult(ResultCode.Success, resMsg);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(ResultCode.Failed, resMsg);
                    }
                }
            }
        });
    }


    /**
     * Takes no key arguments: the app key and publish channel code are read from the builder
     * singleton when this call is made, so they must be set there beforehand or the request
     * carries whatever the builder returns at that moment.
     */
    public void userCenterGetGameUpdate(final Yodo1OpsCallback callback) {
        GameUpdateRequest request = new GameUpdateRequest();
        // Both values are read on each call rather than cached, so later changes in the builder
        // take effect on the next update check.
        request.setGameAppkey(Yodo1OPSBuilder.getInstance().getGameAppKey());
        request.setChannelCode(Yodo1OPSBuilder.getInstance().getGamePublishChannelCode());
        Yodo1UserCenterHelper.getInstance().getApplicationUpdate(request, new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                String resMsg = getResponseString(responseObject);
                if (responseObject.isSuccess()) {
                    if (callback != null) {
                        callback.onResult(ResultCode.Success, resMsg);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(ResultCode.Failed, resMsg);
                    }
                }
            }
        });
    }

    /**
     * Requests a verification code for a phone number; the phone number is not validated here,
     * unlike in the phone registration and binding calls.
     */
    public void userCenterGetVerificationCode(String phoneNumber, String appKey, String regionCode, String channelCode, String type, String area_code,
                                              final Yodo1OpsCallback callback) {
        VerificationCodeRequest request = new VerificationCodeRequest();
        request.setGameAppkey(appKey);
        request.setChannelCode(channelCode);
        request.setRegionCode(regionCode);
        request.setPhoneNumber(phoneNumber);
        // The parameter named type is stored as the area type, alongside area_code stored as the
        // area code.
        request.setAreaType(type);
        request.setAreaCode(area_code);
        Yodo1UserCenterHelper.getInstance().getVerificationCode(request, new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                String resMsg = getResponseString(responseObject);
                if (responseObject.isSuccess()) {
                    if (callback != null) {
                        callback.onResult(ResultCode.Success, resMsg);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(ResultCode.Failed, resMsg);
                    }
                }
            }
        });
    }

    /**
     * Resets a password using a phone number and verification code; neither the phone number nor
     * the new password is run through the validators, and only the password digest is sent.
     */
    public void userCenterUpdatePwd(String phoneNumber, String password, String verificationCode, String appKey, String regionCode, String channelCode,
                                    final Yodo1OpsCallback callback) {
        UpdatePwdRequest request = new UpdatePwdRequest();
        request.setPhoneNumber(phoneNumber);
        // The new password is hashed the same way as at registration, so login later compares
        // matching digests.
        String pw_md5 = MD5EncodeUtil.MD5Encode(password);
        request.setPassword(pw_md5);
        request.setVerificationCode(verificationCode);
        request.setGameAppkey(appKey);
        request.setRegionCode(regionCode);
        request.setChannelCode(channelCode);
        Yodo1UserCenterHelper.getInstance().getUpdatePwd(request, new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                String resMsg = getResponseString(responseObject);
                if (responseObject.isSuccess()) {
                    if (callback != null) {
                        callback.onResult(ResultCode.Success, resMsg);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(ResultCode.Failed, resMsg);
                    }
                }
            }
        });
    }


    /**
     * Single place where a response becomes the callback message; every listener in the class goes
     * through it before choosing the result code.
     */
    private String getResponseString(Yodo1SDKResponse responseObject) {
        return responseObject.getResponseString();
    }

    /**
     * Binds a user identifier to a sensor identifier; the yid goes on the request as the user id
     * and the sensorId as the distinct id.
     */
    public void sendSensorID(String yid, String sensorId, final Yodo1OpsCallback callback) {
        SensorBindRequest request = new SensorBindRequest();
        // No null checks are made, so null identifiers are passed through to the request as given.
        request.setUserId(yid);
        request.setDistinctId(sensorId);
        Yodo1UserCenterHelper.getInstance().sendSensorID(request, new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                String resMsg = getResponseString(responseObject);
                if (responseObject.isSuccess()) {
                    if (callback != null) {
                        callback.onResult(ResultCode.Success, resMsg);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(ResultCode.Failed, resMsg);
                    }
                }
            }
        });
    }
}
