/*
 * Connects Unity's account requests to Yodo1UserCenter and turns its callbacks into JSON messages
 * for Unity. Each request stores the Unity object and method names in shared static fields, then
 * calls the user center. The listener registered in init later sends the result to whichever
 * target was stored last. The singleton must be created after UnityYodo1SDK.onCreate has set the
 * activity, since the constructor copies it once and every request uses that copy. Results carry a
 * type code per event (3001 login, 3002 logout, 3003 switch, 3004 register) plus status, error and
 * user data.
 */
package com.drateno.android.sdk.unity;

import android.app.Activity;

import com.drateno.android.sdk.callback.Yodo1AccountListener;
import com.drateno.android.sdk.constants.LoginType;
import com.drateno.android.sdk.open.Yodo1UserCenter;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;
import com.drateno.sdk.adapter.entity.User;
import com.drateno.sdk.kit.YLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityYodo1UserAccount {

    private static final String TAG = UnityYodo1UserAccount.class.getSimpleName();

    private static final int CONNECT_SUCCESS = 1;
    private static final int CONNECT_FAIL = 2;

    /**
     * Created lazily by getInstance; creating it registers the account listener.
     */
    private static UnityYodo1UserAccount instance = null;

    /**
     * Shared by all requests, so a second request made before the first result arrives redirects
     * that first result to the second target.
     */
    private static String gameObjcetName = null;
    private static String callbackName = null;

    /**
     * Copied from UnityYodo1SDK once, at construction; later changes to that activity are not seen
     * here.
     */
    private static Activity activity = null;

    public UnityYodo1UserAccount() {
        activity = UnityYodo1SDK.getActivity();
        this.init();
    }

    public static UnityYodo1UserAccount getInstance() {
        if (instance == null) {
            instance = new UnityYodo1UserAccount();
        }
        return instance;
    }

    /**
     * Only 1 maps to Device login; any other value, for example 2, falls back to Channel.
     */
    public static void login(int loginType, String extra, String gameObjcet, String callback) {
        YLog.i("Yodo1SDK, Unity call Android --- login ...");
        gameObjcetName = gameObjcet;
        callbackName = callback;
        LoginType _loginType = 1 == loginType ? LoginType.Device : LoginType.Channel;
        Yodo1UserCenter.login(activity, _loginType, extra);
    }

    /**
     * Unlike login, 2 selects Google here; 1 selects Device and every other value stays Channel.
     */
    public static void changeAccount(int loginType, String extra, String gameObjcet, String callback) {
        YLog.i("Yodo1SDK, Unity call Android --- changeAccount ...");
        gameObjcetName = gameObjcet;
        callbackName = callback;
        LoginType _loginType = LoginType.Channel;
        switch (loginType) {
            case 1:
                _loginType = LoginType.Device;
                break;
            case 2:
                _loginType = LoginType.Google;
                break;
            default:
                break;
        }
        Yodo1UserCenter.changeAccount(activity, _loginType, extra);
    }

    /**
     * The callback target is stored even when no activity is available; in that case no logout is
     * issued and no result is sent.
     */
    public static void logout(String gameObjcet, String callback) {
        YLog.i("Yodo1SDK, Unity call Android --- logout ...");
        gameObjcetName = gameObjcet;
        callbackName = callback;
        if (activity != null) {
            Yodo1UserCenter.logout(activity);
        }
    }

    public static void sumbitUser(String jsonData) {
        YLog.i("Yodo1SDK, Unity call Android --- sumbitUser， json : " + jsonData);
        // Parsed before the activity check, so the user entry is built even if it is then not
        // submitted.
        User user = User.getEntry(jsonData);
        if (activity != null) {
            Yodo1UserCenter.sumbitUser(activity, user);
        }
    }

    /**
     * Reports false without asking the user center when no activity was captured.
     */
    public static boolean isLogin() {
        boolean bRet = false;
        if (activity != null) {
            bRet = Yodo1UserCenter.isLogin();
        }
        return bRet;
    }

    /**
     * Builds {"resulType":flag,"code":status,"error_code":error,"data":{...}} and fills every user
     * field with "" when user is null; returns "" if any put fails.
     */
    private static String convertResultToJsonString(int flag, int status, int error, User
            user) {
        String ret = "";
        JSONObject obj;
        try {

            obj = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("playerId", null == user ? "" : user.getPlayerId());
            data.put("userId", null == user ? "" : user.getOpsUid());
            data.put("nickName", null == user ? "" : user.getNickName());
            data.put("level", null == user ? "" : user.getLevel());
            data.put("age", null == user ? "" : user.getAge());
            data.put("gender", null == user ? "" : user.getGender());
            data.put("gameServerId", null == user ? "" : user.getGameServerId());
            data.put("thirdpartyChannel", null == user ? "" : user.getThirdpartyChannel());

            obj.put("resulType", flag);
            obj.put("code", status);
            obj.put("error_code", error);
            obj.put("data", data);
            ret = obj.toString();
        } catch (JSONException e) {
        }
        return ret;
    }

    public void init() {
        Yodo1UserCenter.setListener(new Yodo1AccountListener() {
            @Override
            public void onLogin(LoginType type, Yodo1ResultCallback.ResultCode resultCode, int errorCode) {
                // On success the current user is read from the user center and the error code is
                // sent as 0; on failure the reported error code goes out with empty user fields.
                if (resultCode == Yodo1ResultCallback.ResultCode.Success) {
                    UnityYodo1SDK.unitySendMessage(gameObjcetName, callbackName, convertResultToJsonString(
                            3001,
                            resultCode.value(),
                            0,
                            Yodo1UserCenter.getUser()));
                } else {
                    UnityYodo1SDK.unitySendMessage(gameObjcetName, callbackName, convertResultToJsonString(
                            3001,
                            resultCode.value(),
                            errorCode,
                            null));
                }
            }

            @Override
            public void onSwitchAccount(LoginType type, Yodo1ResultCallback.ResultCode resultCode, int errorCode) {
                if (resultCode == Yodo1ResultCallback.ResultCode.Success) {
                    UnityYodo1SDK.unitySendMessage(gameObjcetName, callbackName, convertResultToJsonString(
                            3003,
                            resultCode.value(),
                            0,
                            Yodo1UserCenter.getUser()));
                } else {
                    UnityYodo1SDK.unitySendMessage(gameObjcetName, callbackName, convertResultToJsonString(
                            3003,
                            resultCode.value(),
                            errorCode,
                            null));
                }
            }

            @Override
            public void onLogout(Yodo1ResultCallback.ResultCode resultCode, int errorCode) {
                // Logout results are sent whatever the status, always with empty user fields.
                UnityYodo1SDK.unitySendMessage(gameObjcetName, callbackName, convertResultToJsonString(
                        3002,
                        resultCode.value(),
                        errorCode,
                        null));
            }

            @Override
            public void onRegist(Yodo1ResultCallback.ResultCode resultCode, int errorCode) {
                UnityYodo1SDK.unitySendMessage(gameObjcetName, callbackName, convertResultToJsonString(
                        3004,
                        resultCode.value(),
                        errorCode,
                        null));
            }
        });
    }

    /**
     * Writes the same static target fields as the static methods, then starts a login without a
     * type or extra data.
     */
    public void login(String gameObjcetName, String callbackName) {
        YLog.i("Yodo1SDK, Unity call Android --- login ...");
        this.gameObjcetName = gameObjcetName;
        this.callbackName = callbackName;
        Yodo1UserCenter.login(activity);
    }

    public void changeAccount(String gameObjcetName, String callbackName) {
        YLog.i("Yodo1SDK, Unity call Android --- changeAccount ...");
        this.gameObjcetName = gameObjcetName;
        this.callbackName = callbackName;
        Yodo1UserCenter.changeAccount(activity);
    }
}
