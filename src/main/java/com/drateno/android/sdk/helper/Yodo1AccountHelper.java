/*
 * Routes the SDK's account actions to the right place. Activity lifecycle events go to every
 * account plugin. Login, logout, switch, leaderboard, achievement and cloud calls go either to the
 * channel adapter picked by the configured channel code or to the QQ, Wechat and Sina plugins. A
 * login runs in two stages: a channel or plugin login yields token, uid and extra, then
 * Yodo1OpsUserCenter exchanges them for a JSON reply, which saveUserInfoForOps parses into the
 * shared User and yid before the result reaches the listener. The static _loginType and _user hold
 * the session between calls and are read by logout, switch and the leaderboard and achievement
 * gates. Results reach callers only through the listener given to setAccountListener; where the
 * listener is checked and missing, the result is dropped.
 */
package com.drateno.android.sdk.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drateno.analytics.open.Yodo1Analytics;
import com.drateno.android.dmp.Yodo1DMPAccount;
import com.drateno.android.ops.net.Yodo1OPSBuilder;
import com.drateno.android.ops.usercenter.Yodo1OpsUserCenter;
import com.drateno.android.ops.utils.Yodo1OpsCallback;
import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.callback.Yodo1AccountListener;
import com.drateno.android.sdk.constants.LoginType;
import com.drateno.android.sdk.open.Yodo1GameUtils;
import com.drateno.android.sdk.utils.YPermissionUtils;
import com.drateno.plugin.account.AccountPluginCallback;
import com.drateno.plugin.account.AccountPluginFactory;
import com.drateno.plugin.account.Yodo1AccountPluginBase;
import com.drateno.sdk.adapter.ChannelAdapterBase;
import com.drateno.sdk.adapter.ChannelAdapterFactory;
import com.drateno.sdk.adapter.callback.ChannelSDKCallback;
import com.drateno.sdk.adapter.callback.ChannelSDKLoginCallback;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;
import com.drateno.sdk.adapter.entity.User;
import com.drateno.sdk.adapter.function.AccountAdapterBase;
import com.drateno.sdk.adapter.function.PayAdapterBase;
import com.drateno.sdk.kit.SysUtils;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1SdkUtils;
import com.drateno.sensor.Yodo1Sensor;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：中转账号回调函数内容，调用SDK内Account相关功能
 */
public class Yodo1AccountHelper {

    /**
     * Created by the first getInstance call and reused afterwards; it stays null until then.
     * callback, loginOps and logoutByChannel forward to this shared object rather than to the
     * instance they were called on.
     */
    public static Yodo1AccountHelper instance;
    /**
     * Session login type, static and shared by every instance. It is null until a login path
     * assigns it. Success callbacks set it, and loginByPayChannel and loginBeforePay set it before
     * the adapter has answered. logout, the switch check in login and the leaderboard and
     * achievement gates read it. No logout path in this class resets it.
     */
    private static LoginType _loginType;
    /**
     * Session user, static and shared. saveUserInfoForOps fills the user-center uid, token,
     * new-user flag and from value. submitUser merges role data. Confirmed logouts replace it with
     * a fresh User, which discards every stored value at once.
     */
    private static User _user = new User();
    /**
     * Receives every login, switch, logout and register result produced by this class; it is set
     * only through setAccountListener.
     */
    private Yodo1AccountListener _listener;

    /**
     * Taken from the "yid" field of each user-center reply that carries data. It starts empty and
     * is overwritten with an empty string when a reply with data lacks the field.
     */
    private String yid = "";

    public String getYid() {
        return yid;
    }

    public void setYid(String yid) {
        this.yid = yid;
    }

    /**
     * No other method in this class reads or changes this flag; it changes only through setGuest.
     */
    private boolean isGuest = false;

    /**
     * Lazily creates the shared helper on first use; later calls return the same object.
     */
    public static Yodo1AccountHelper getInstance() {

        if (instance == null) instance = new Yodo1AccountHelper();

        return instance;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public void setGuest(boolean guest) {
        isGuest = guest;
    }

    /**
     * Initializes the plugin factory first, so the plugin map exists before it is iterated. Each
     * non-null plugin then receives the application callback. The activity-level methods below
     * walk the same map, so plugins added here are the ones that later receive onCreate, onResume
     * and the other events.
     */
    public void onCreateApplication(Application application) {

        // 初始化账号系统插件
        AccountPluginFactory.getInstance().initAccountPlugin(application);

        // 遍历插件并调用插件的生命周期函数
        for (Map.Entry<String, Yodo1AccountPluginBase> entry : AccountPluginFactory.getInstance().getAllPlugins().entrySet()) {

            if (entry.getValue() != null) entry.getValue().onCreateApplication(application);
        }
    }

    /**
     * Forwards the event to each non-null plugin in the factory's map order; null map values are
     * skipped. onResume, onPause, onDestroy and onNewIntent below follow the same pattern.
     */
    public void onCreate(Activity activity) {

        // 遍历插件并调用插件的生命周期函数
        for (Map.Entry<String, Yodo1AccountPluginBase> entry : AccountPluginFactory.getInstance().getAllPlugins().entrySet()) {

            if (entry.getValue() != null) entry.getValue().onCreate(activity);
        }
    }

    public void onResume(Activity activity) {

        // 遍历插件并调用插件的生命周期函数
        for (Map.Entry<String, Yodo1AccountPluginBase> entry : AccountPluginFactory.getInstance().getAllPlugins().entrySet()) {

            if (entry.getValue() != null) entry.getValue().onResume(activity);
        }
    }

    public void onPause(Activity activity) {

        // 遍历插件并调用插件的生命周期函数
        for (Map.Entry<String, Yodo1AccountPluginBase> entry : AccountPluginFactory.getInstance().getAllPlugins().entrySet()) {

            if (entry.getValue() != null) entry.getValue().onPause(activity);
        }
    }

    public void onDestroy(Activity activity) {

        // 遍历插件并调用插件的生命周期函数
        for (Map.Entry<String, Yodo1AccountPluginBase> entry : AccountPluginFactory.getInstance().getAllPlugins().entrySet()) {

            if (entry.getValue() != null) entry.getValue().onDestroy(activity);
        }
    }

    /**
     * No requestCode filtering is done here, so each non-null plugin sees every activity result
     * and has to recognise its own request codes.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        // 遍历插件并调用插件的生命周期函数
        for (Map.Entry<String, Yodo1AccountPluginBase> entry : AccountPluginFactory.getInstance().getAllPlugins().entrySet()) {

            if (entry.getValue() != null)
                entry.getValue().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {

        // 遍历插件并调用插件的生命周期函数
        for (Map.Entry<String, Yodo1AccountPluginBase> entry : AccountPluginFactory.getInstance().getAllPlugins().entrySet()) {

            if (entry.getValue() != null) entry.getValue().onNewIntent(activity, intent);
        }
    }

    /**
     * Entry point for the result of the login view. Only code 1 changes state: the msg is parsed
     * as a user-center reply with the activity held by Yodo1Builder, and a login is reported to
     * analytics from the updated user. The listener is then called without a null check.
     */
    public void callbackForYodo1View(int code, String msg) {

        YLog.i("Yodo1AccountHelper, callbackForYodo1View, call ...");

        // Code 1 is success and is stored as a Drateno login, 2 is a cancel, and any other code is a
        // failure.
        switch (code) {
            case 1: // 成功
                _loginType = LoginType.Drateno;

                // saveUserInfoForOps has to run before analyticsLogin because the analytics
                // account copies the user's "from" value, which saveUserInfoForOps has just set.
                // Its hold result is ignored here, so the listener is called even when the channel
                // adapter asked to hold.
                saveUserInfoForOps(Yodo1Builder.getInstance().getActivity(), _loginType, msg);
                analyticsLogin();

                _listener.onLogin(_loginType, Yodo1ResultCallback.ResultCode.Success, 0);
                break;
            case 2: // 取消
                // Cancel and failure leave _loginType as it was, so the listener receives the type
                // left by an earlier session, or null if nothing has logged in yet.
                _listener.onLogin(_loginType, Yodo1ResultCallback.ResultCode.Cancel, 0);
                break;
            default: // 失败
                _listener.onLogin(_loginType, Yodo1ResultCallback.ResultCode.Failed, 0);
                break;
        }

    }

    /**
     * Entry point for the result of the register view. It maps code 1 to Success, 2 to Cancel and
     * anything else to Failed, always with error code 0. It stores no user data and does not touch
     * the session type.
     */
    public void callbackForYodo1RegistView(int code, String msg) {

        YLog.i("Yodo1AccountHelper, callbackForYodo1View, call ...");

        switch (code) {
            case 1: // 成功
                _listener.onRegist(Yodo1ResultCallback.ResultCode.Success, 0);
                break;
            case 2: // 取消
                _listener.onRegist(Yodo1ResultCallback.ResultCode.Cancel, 0);
                break;
            default: // 失败
                _listener.onRegist(Yodo1ResultCallback.ResultCode.Failed, 0);
                break;
        }

    }


    /**
     * 第三方模式下，登陆（或换号等）动作的回调
     *
     * @param type
     * @param loginType
     * @param resultCode
     */
    public void callback(int type, int loginType, int resultCode, int errorCode) {

        // Goes through getInstance instead of this, so a call on any instance reaches the shared
        // helper and its listener.
        getInstance().callback1(type, loginType, resultCode, errorCode);
    }

    /**
     * Translates an int-coded result from third-party mode into a listener call. resultCode equal
     * to Success.value() becomes Success, equal to Cancel.value() becomes Cancel, and any other
     * value stays Failed. type picks the listener method: 0 login, 1 switch, 2 logout, 3 register.
     * errorCode is passed through unchanged.
     */
    public void callback1(int type, int loginType, int resultCode, int errorCode) {

        YLog.i("Yodo1AccountHelper, callback1, call ...");
        YLog.d("Yodo1AccountHelper, callback1, type = " + type + ", loginType = " + loginType + ", resultCode = " + resultCode + ", errorCode = " + errorCode);

        // This local shadows the static _loginType, so the session type is not changed here even
        // on success. The listener gets whatever LoginType.getEntry returns for the int.
        LoginType _loginType = LoginType.getEntry(loginType);
        Yodo1ResultCallback.ResultCode _resultCode = Yodo1ResultCallback.ResultCode.Failed;
        if (resultCode == Yodo1ResultCallback.ResultCode.Success.value()) {
            _resultCode = Yodo1ResultCallback.ResultCode.Success;
        } else if (resultCode == Yodo1ResultCallback.ResultCode.Cancel.value()) {
            _resultCode = Yodo1ResultCallback.ResultCode.Cancel;
        }

        // A type outside 0 to 3 matches no case, so no listener method is called and the result is
        // silently dropped.
        switch (type) {
            case 0:// 登陆回调
                _listener.onLogin(_loginType, _resultCode, errorCode);
                break;
            case 1:// 切换账号回调
                _listener.onSwitchAccount(_loginType, _resultCode, errorCode);
                break;
            case 2:// 登出
                _listener.onLogout(_resultCode, errorCode);
                break;
            case 3:// 注册
                _listener.onRegist(_resultCode, errorCode);
                break;
        }
    }

    /**
     * 设置AccountListener的内容
     *
     * @param listener
     */
    public void setAccountListener(Yodo1AccountListener listener) {

        YLog.i("Yodo1AccountHelper, setAccountListener, call ...");

        // Replaces any earlier listener. Passing null makes the null-checked paths drop their
        // results instead of reporting them.
        _listener = listener;
    }

    /**
     * 显示录屏分享功能
     *
     * @param activity
     * @param loginType 登陆类型
     */
    public void screenRecording(Activity activity, LoginType loginType) {
        YLog.i("Yodo1AccountHelper, showVideo, call ... loginType = " + loginType);

        // The adapter comes from Yodo1Builder's configured channel code; the loginType argument is
        // only logged. When the adapter or its account adapter is missing, only an error is logged
        // and the caller gets no signal.
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());

        if (null != channelAdapter) {
            AccountAdapterBase accountAdapter = channelAdapter.getAccountAdapter();
            if (null != accountAdapter) {
                accountAdapter.screenRecording(activity);
            } else {
                YLog.e("Yodo1Account, 录屏异常 ChannelCode为" + Yodo1Builder.getInstance().getChannelCode() + "的相关SDK没有账号功能！");
            }
        } else {
            YLog.e("Yodo1Account, 录屏异常 ChannelCode为" + Yodo1Builder.getInstance().getChannelCode() + "的相关SDK没有引入！");
        }
    }

    /**
     * 判断当前渠道是否支持录屏分享功能
     *
     * @param activity
     * @param loginType 登陆类型
     */
    public boolean isCaptureSupported(Activity activity, LoginType loginType) {
        YLog.i("Yodo1AccountHelper, isCaptureSupported, call , loginType = " + loginType);

        // Returns the account adapter's answer. It returns false when the channel adapter is
        // missing or has no account adapter, so "not supported" and "not available" look the same
        // to the caller.
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());
        if (null != channelAdapter) {
            AccountAdapterBase accountAdapter = channelAdapter.getAccountAdapter();
            if (null != accountAdapter) {
                return accountAdapter.isCaptureSupported(activity);
            } else {
                YLog.e("Yodo1Account, 录屏异常 ChannelCode为" + Yodo1Builder.getInstance().getChannelCode() + "的相关SDK没有账号功能！");
            }
        } else {
            YLog.e("Yodo1Account, isCaptureSupported异常 ChannelCode为" + Yodo1Builder.getInstance().getChannelCode() + "的相关SDK没有引入！");
        }
        return false;
    }

    /**
     * 使用渠道token登录OPS用户中心
     */
    public boolean loginOps(final Activity activity, final boolean isChange, String token, String uid, String extra) {
        // Forwards to the shared helper so the result reaches its listener.
        return getInstance().loginOps1(activity, isChange, token, uid, extra);
    }

    /**
     * Logs in to the user center with a token, uid and extra already obtained from the channel. It
     * always returns true: the request is scheduled on the UI thread and its result is delivered
     * later, only through the listener. That call is onSwitchAccount when isChange is true,
     * otherwise onLogin, always with LoginType.Channel.
     */
    public boolean loginOps1(final Activity activity, final boolean isChange, String token, String uid, String extra) {

        YLog.i("Yodo1AccountHelper, loginOps1, call ...");
        YLog.d("Yodo1AccountHelper, loginOps1, isChange:" + isChange + " token:" + token + " uid:" + uid + " extra:" + extra);


        // Only a warning; the login still runs, and its result is dropped by the null check in the
        // reply callback.
        if (null == _listener) {

            YLog.w("Yodo1Account, 检测到没有设置回调函数，请调用setAccountListener传递有效的回调函数才能收到回调!");
        }

        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it. Either way this method returns true before the user-center reply arrives.
        activity.runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        Yodo1OpsCallback callback = new Yodo1OpsCallback() {

                            @Override
                            public void onResult(ResultCode resultCode, String msg) {

                                YLog.d("Yodo1AccountHelper, loginOps, callback, resultCode = " + resultCode + ", msg = " + msg);

                                // User data is saved for every reply, failures included.
                                // saveUserInfoForOps changes state only when the reply has a
                                // non-empty "data" field. Its hold result is ignored here, unlike
                                // in login.
                                saveUserInfoForOps(activity, LoginType.Channel, msg);

                                // ERROR
                                int errorCode = 0;
                                // The error_code field is read as a string and then parsed. A
                                // missing field gives an empty string, parseInt throws, and
                                // errorCode stays 0. Example: a reply with "error_code":"20" gives
                                // 20.
                                try {
                                    String codeStr = new JSONObject(msg).optString("error_code");
                                    errorCode = Integer.parseInt(codeStr);
                                } catch (Exception e) {
                                    YLog.i("Yodo1AccountHelper", "onResult error_code" + msg);
                                }
                                Yodo1ResultCallback.ResultCode _resultCode = Yodo1ResultCallback.ResultCode.Failed;
                                if (resultCode == Yodo1OpsCallback.ResultCode.Success) {
                                    // The session type becomes Channel only on success, and before
                                    // analyticsLogin and the listener call, so both already see
                                    // the new session.
                                    _loginType = LoginType.Channel;
                                    _resultCode = Yodo1ResultCallback.ResultCode.Success;
                                    analyticsLogin();
                                } else if (resultCode == Yodo1OpsCallback.ResultCode.Cancel) {
                                    _resultCode = Yodo1ResultCallback.ResultCode.Cancel;
                                } else {
                                    // A failure without a usable code is reported as 11, so on
                                    // this path the listener never sees Failed together with error
                                    // code 0; a cancel can still carry 0.
                                    if (errorCode == 0) {
                                        errorCode = 11;
                                    }
                                }


                                if (null != _listener) {
                                    if (isChange) {
                                        _listener.onSwitchAccount(LoginType.Channel, _resultCode, errorCode);
                                    } else {
                                        _listener.onLogin(LoginType.Channel, _resultCode, errorCode);
                                    }
                                }
                            }
                        };

                        // This channel code comes from Yodo1SdkUtils for the given activity, while
                        // login and loginByPayChannel resolve their adapter from Yodo1Builder's
                        // channel code.
                        String channelCode = Yodo1SdkUtils.getChannelCode(activity);
                        ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(channelCode);
                        PayAdapterBase payAdapter = channelAdapterBase.getPayAdapter();
                        // Defaults sent when the pay adapter is missing or returns an empty value:
                        // game_type "offline" and channel_version "1". Each value is replaced on
                        // its own, so a non-empty SDK mode with an empty channel version sends
                        // that mode with version "1".
                        String game_type = "offline";
                        String channel_version = "1";

                        if (payAdapter != null && !TextUtils.isEmpty(payAdapter.getSdkMode(activity))) {
                            game_type = payAdapter.getSdkMode(activity);
                        }

                        if (payAdapter != null && !TextUtils.isEmpty(payAdapter.getChannelVersion(activity))) {
                            channel_version = payAdapter.getChannelVersion(activity);
                        }

                        // The app key and region come from Yodo1OPSBuilder here; the
                        // channel-adapter login in loginByPayChannel takes them from Yodo1Builder
                        // instead.
                        String appKey = Yodo1OPSBuilder.getInstance().getGameAppKey();
                        String regionCode = Yodo1OPSBuilder.getInstance().getGameRegionCode();

                        Yodo1OpsUserCenter.getInstance().userCenterChannelLogin(token, uid, extra, game_type, channel_version, appKey, regionCode, channelCode, callback);
                    }
                }
        );

        return true;
    }

    /**
     * 进入帐号登入界面
     *
     * @param activity  父Activity
     * @param isChange  为true，切换账号，用于区分注销帐号，否则false
     * @param loginType loginType 从LoginType列表获取
     * @param extra     渠道参数该属性是渠道参数的附加参数
     */
    public void login(final Activity activity, final boolean isChange, final int loginType, final String extra) {

        YLog.i("Yodo1AccountHelper, login1, call ...");

        // Converts the int with LoginType.getEntry and calls the LoginType overload. The boolean
        // result is discarded, so callers of this overload learn the outcome only through the
        // listener.
        login(activity, isChange, LoginType.getEntry(loginType), extra);
    }

    /**
     * 进入帐号登入界面
     *
     * @param activity  父Activity
     * @param isChange  为true，切换账号，用于区分注销帐号，否则false
     * @param loginType loginType 从LoginType列表获取
     * @param extra     渠道参数该属性是渠道参数的附加参数
     */
    public void login1(final Activity activity, final boolean isChange, final int loginType, final String extra) {

        YLog.i("Yodo1AccountHelper, login1, call ...");

        // Same conversion and delegation as the int overload of login. The result is discarded
        // here as well.
        login(activity, isChange, LoginType.getEntry(loginType), extra);
    }

    /**
     * 进入帐号登入界面
     *
     * @param activity  父Activity
     * @param isChange  为true，切换账号，用于区分注销帐号，否则false
     * @param loginType loginType 从LoginType列表获取
     * @param extraParam     渠道参数该属性是渠道参数的附加参数
     */
    public boolean login(final Activity activity, final boolean isChange, final LoginType loginType, String extraParam) {

        // Checks that the requested login source is available, handles an account switch, and then
        // schedules the login on the UI thread. It returns false when loginType is null or a
        // Channel, QQ, Wechat or Sina precondition fails. It returns true once a login is
        // scheduled, and also when a switch is refused because nobody is logged in. The real
        // outcome arrives later through the listener.
        YLog.i("Yodo1AccountHelper, login, call ...");
        YLog.d("Yodo1AccountHelper, login, isChange = " + isChange + ", loginType = " + loginType + ", extra = " + extraParam);

        // Only a warning: the login still proceeds, and its results are dropped wherever the
        // listener is null-checked.
        if (null == _listener) {

            YLog.w("Yodo1AccountHelper, 检测到没有设置回调函数，请调用setAccountListener传递有效的回调函数才能收到回调!");
        }

        // LoginType.getEntry can return null for an unknown int. That case is reported as Failed
        // to a listener that is set, using the null type, and the method returns false.
        if (null == loginType) {

            YLog.e("Yodo1AccountHelper, 检测到LoginType传递错误! 请传递正确的类型。当前loginType = " + loginType);

            if (null != _listener) {
                if (isChange) {
                    _listener.onSwitchAccount(loginType, Yodo1ResultCallback.ResultCode.Failed, 0);
                } else {
                    _listener.onLogin(loginType, Yodo1ResultCallback.ResultCode.Failed, 0);
                }
            }
        } else {

            // Each check below returns false when an adapter or plugin is missing or reports
            // hasSupport false. Most of them do not notify the listener; the permission check is
            // the exception. Types without a branch here, such as Device, pass on with no check.
            if (loginType == LoginType.Channel) {

                // 获取渠道适配器
                ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());

                // 渠道适配器为空，返回失败
                if (null == channelAdapter) {
                    // Returns false with no log and no listener call.
                    return false;
                }

                // 检测渠道是否支持登录
                if (!channelAdapter.getAccountAdapter().hasSupport()) {
                    YLog.w("Yodo1AccountHelper, 该渠道不支持登录, hasSupport = false, channelCode = " + Yodo1Builder.getInstance().getChannelCode());
                    return false;
                }

                // 检测权限
                if (!YPermissionUtils.requestedPermissions(activity, channelAdapter.getAccountAdapter().getLoginPermissions())) {
                    _listener.onLogin(loginType, Yodo1ResultCallback.ResultCode.Failed, 13);
                    return false;
                }
            } else if (loginType == LoginType.QQ) {

                // QQ渠道插件是否存在
                Yodo1AccountPluginBase plugin = AccountPluginFactory.getInstance().getPlugin("QQ");

                if (plugin == null) {
                    YLog.e("Yodo1AccountHelper, 检测到QQ渠道没有引入!");
                    return false;
                }

                // 不支持该插件功能
                if (!plugin.hasSupport()) {
                    YLog.w("Yodo1AccountHelper, 检测到qq渠道不支持登录, hasSupport = false");
                    return false;
                }

            } else if (loginType == LoginType.Wechat) {

                // 微信渠道插件是否存在
                Yodo1AccountPluginBase plugin = AccountPluginFactory.getInstance().getPlugin("WECHAT");

                if (plugin == null) {
                    YLog.e("Yodo1AccountHelper, 检测到微信渠道没有引入!");
                    return false;
                }

                // 不支持该插件功能
                if (!plugin.hasSupport()) {
                    YLog.w("Yodo1AccountHelper, 检测到微信渠道不支持登录, hasSupport = false");
                    return false;
                }
            } else if (loginType == LoginType.Sina) {

                // 新浪微博插件是否存在
                Yodo1AccountPluginBase plugin = AccountPluginFactory.getInstance().getPlugin("SINA");

                if (plugin == null) {
                    YLog.e("Yodo1AccountHelper, 检测到新浪微博没有引入!");
                    return false;
                }

                // 不支持该插件功能
                if (!plugin.hasSupport()) {
                    YLog.w("Yodo1AccountHelper, 检测到新浪微博不支持登录, hasSupport = false");
                    return false;
                }
            }


            // A switch needs a logged-in session user. The flag is set by saveUserInfoForOps when
            // a reply carries a uid, and it is cleared by the logout paths that replace the user.
            if (isChange) {

                if (!_user.isLogin()) {

                    YLog.w("Yodo1AccountHelper, 用户没有登陆, 不能进行账号切换");

                    if (null != _listener) {
                        _listener.onSwitchAccount(loginType, Yodo1ResultCallback.ResultCode.Failed, 12);
                    }
                    // Returns true even though the switch was refused; the refusal reaches the
                    // listener as onSwitchAccount Failed with code 12.
                    return true;
                }

                // When the target differs from the last successful login type, the user is logged
                // out and a plain login of the new type takes the place of the switch.
                if (loginType != _loginType) {

                    YLog.i("Yodo1AccountHelper, 本次账号切换至的渠道与上次不同, 执行异平台处理逻辑");
                    // logout reports its own onLogout to the listener. For a Channel session that
                    // report comes later from the adapter, while the new login below has already
                    // started.
                    logout(activity);
                    // The recursive call passes isChange false, so it cannot come back into this
                    // branch, and its return value is passed straight through. Example: a Channel
                    // session switching to QQ gets a logout and then a plain QQ login.
                    return login(activity, false, loginType, extraParam);

                }
            }

            // From here on the work runs on the UI thread. The callback built below handles the
            // user-center reply for every login type that starts a request.
            activity.runOnUiThread(
                    new Runnable() {

                        @Override
                        public void run() {

                            Yodo1OpsCallback callback = new Yodo1OpsCallback() {

                                @Override
                                public void onResult(ResultCode resultCode, String msg) {

                                    YLog.d("Yodo1AccountHelper, opsLogin, callback, resultCode = " + resultCode + ", loginType = " + loginType);

                                    // true means the channel account adapter asked to hold. The
                                    // user data is already stored, but neither the adapter's
                                    // loginCallback nor the listener is called from this reply.
                                    boolean isHold = saveUserInfoForOps(activity, loginType, msg);

                                    if (isHold) {
                                        // 处于hold状态
                                        YLog.v("Yodo1AccountHelper, 注意, 在保存用户信息时被adapter中断!");
                                    } else {

                                        // ERROR
                                        int errorCode = 0;
                                        try {
                                            // A missing error_code defaults to "0". A non-numeric
                                            // value makes parseInt throw, which leaves errorCode
                                            // at 0 and so becomes 11 on failure below.
                                            String codeStr = new JSONObject(msg).optString("error_code", "0");
                                            errorCode = Integer.parseInt(codeStr);
                                        } catch (Exception e) {
                                            YLog.i("Yodo1AccountHelper", "onResult error_code" + msg);
                                        }
                                        Yodo1ResultCallback.ResultCode _resultCode = Yodo1ResultCallback.ResultCode.Failed;
                                        if (resultCode == Yodo1OpsCallback.ResultCode.Success) {
                                            // Only success stores the requested type as the
                                            // session type. On cancel or failure the listener
                                            // below receives the previous _loginType, which may
                                            // differ from the requested loginType or be null.
                                            _loginType = loginType;
                                            _resultCode = Yodo1ResultCallback.ResultCode.Success;
                                            analyticsLogin();
                                        } else if (resultCode == Yodo1OpsCallback.ResultCode.Cancel) {
                                            _resultCode = Yodo1ResultCallback.ResultCode.Cancel;
                                        } else {

                                            if (errorCode == 0) {
                                                errorCode = 11;
                                            }
                                        }

                                        // For channel logins the account adapter sees the raw
                                        // user-center result first and may hold it. It receives
                                        // resultCode.value() and the unparsed msg, and a hold
                                        // returns before the listener call.
                                        if (loginType == LoginType.Channel) {

                                            String channelCode = Yodo1SdkUtils.getChannelCode(activity);
                                            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelCode);

                                            if (channelAdapter != null) {
                                                AccountAdapterBase accountAdapter = channelAdapter.getAccountAdapter();
                                                boolean isHold_loginCallback = accountAdapter.loginCallback(activity, isChange, extraParam, resultCode.value(), msg);

                                                if (isHold_loginCallback) {

                                                    // 处于hold状态
                                                    YLog.v("Yodo1AccountHelper, 注意, 在调用账号回调前被adapter中断!");
                                                    return;
                                                }
                                            }
                                        }

                                        if (null != _listener) {

                                            if (isChange) {
                                                _listener.onSwitchAccount(_loginType, _resultCode, errorCode);
                                            } else {
                                                _listener.onLogin(_loginType, _resultCode, errorCode);
                                            }
                                        }
                                    }
                                }
                            };

                            // Channel and Device start an OPS login here, QQ, Wechat and Sina log in
                            // through their plugin first. Any other type that passed the checks
                            // above gets true back, but no login is started and the callback is
                            // never called.
                            if (loginType == LoginType.Channel) {

                                // Channel logins go through the channel adapter's SDK login, which
                                // may fall back to a device login. Device logins send this
                                // device's id straight to the user center.
                                loginByPayChannel(activity, isChange, Yodo1Builder.getInstance().getChannelCode(), extraParam, callback);
                            } else if (loginType == LoginType.Device) {

                                loginByDevice(activity, callback);
                            } else if (loginType == LoginType.QQ || loginType == LoginType.Wechat || loginType == LoginType.Sina) {

                                // loginType.getChannelCode() serves both as the plugin key and as
                                // the channel code sent to the user center.
                                loginByThirdparty(activity, loginType.getChannelCode(), callback);
                            }
                        }
                    }
            );


            return true;
        }

        // Reached only when loginType was null, after a listener that is set has already been told
        // Failed.
        return false;
    }

    //登陆帐号服，设置解析算法
    private void analyticsLogin() {

        // Copies the player id, level, age, nick name, server, gender and from value of the
        // session user into a Yodo1DMPAccount and reports a login to Yodo1Analytics. Role fields
        // hold values only if submitUser ran earlier. The gender int is converted with
        // Gender.getEntry.
        YLog.i("Yodo1AccountHelper, analyticsLogin call ...");
        Yodo1DMPAccount account = new Yodo1DMPAccount();
        account.setAccountId(getUser().getPlayerId());
        account.setLevel(getUser().getLevel());
        account.setAge(getUser().getAge());
        account.setAccountName(getUser().getNickName());
        account.setGameServer(getUser().getGameServerId());
        account.setGender(Yodo1DMPAccount.Gender.getEntry(getUser().getGender()));
        account.setFrom(getUser().getFrom());
        Yodo1Analytics.login(account);
    }

    /**
     * 保存用户信息
     *
     * @param activity
     * @param loginType
     * @param msg
     * @return true, hold状态， 即保存用户信息正常， 只是暂时不执行回调
     */
    public boolean saveUserInfoForOps(Activity activity, LoginType loginType, String msg) {

        // Expects msg to be a JSON reply whose "data" field holds uid, token, isnewuser, yid and
        // extra. It returns true only when the channel account adapter's saveLoginUserInfo returns
        // true, meaning hold. It returns false for an empty msg, a null loginType, missing data, a
        // missing channel adapter, or any exception, which is printed and swallowed.
        YLog.d("Yodo1AccountHelper, saveUserInfoForOps, loginType = " + loginType + ", msg = " + msg);

        boolean empty = TextUtils.isEmpty(msg);
        try {
            // With an empty msg or a null type nothing is changed, not even yid or the sensor
            // binding.
            if (!empty && loginType != null) {
                // optString returns the field as text whether it holds a nested object or a JSON
                // string, so both forms are parsed by the next JSONObject.
                String dataStr = new JSONObject(msg).optString("data");
                if (!TextUtils.isEmpty(dataStr)) {
                    JSONObject dataJson = new JSONObject(dataStr);
                    String uid = dataJson.optString("uid");
                    String token = dataJson.optString("token");
                    int isNewUser = dataJson.optInt("isnewuser");

                    // yid is stored before the sensor calls that use it. Any reply with data
                    // overwrites it, with an empty string when the field is missing.
                    setYid(dataJson.optString("yid"));

                    profileSet(activity, yid);

                    sendSensorId(yid);

                    // The user counts as logged in only when a non-empty uid arrives. A reply
                    // without a uid keeps the earlier uid and login flag.
                    if (!TextUtils.isEmpty(uid)) {
                        _user.setOpsUid(uid);
                        _user.setIsLogin(true);
                    }

                    if (!TextUtils.isEmpty(token)) {
                        _user.setOpsToken(token);
                    }

                    // isNewUser
                    if (isNewUser == 1) {
                        _user.setIsNewUser(true);
                    } else {
                        _user.setIsNewUser(false);
                    }

                    // from
                    String from;
                    // Channel logins store the configured channel code as "from"; every other type
                    // stores its own channel code. Example: a QQ login stores
                    // LoginType.QQ.getChannelCode().
                    switch (loginType) {
                        case Channel:
                            from = Yodo1Builder.getInstance().getChannelCode();
                            break;
                        default:
                            from = loginType.getChannelCode();
                            break;
                    }
                    _user.setFrom(from);

                    String extraStr = dataJson.optString("extra");

                    // The adapter is resolved from Yodo1Builder's channel code whatever the
                    // loginType, so plugin and device logins also pass through the channel's
                    // saveLoginUserInfo with the "extra" string.
                    ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());
                    if (channelAdapter != null) {
                        AccountAdapterBase accountAdapter = channelAdapter.getAccountAdapter();

                        return accountAdapter.saveLoginUserInfo(activity, _user, extraStr);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * Sends a sensor profile with yID, the app's package name and the publish channel code. A JSON
     * error is only logged. It runs for every reply with data, even when yid is empty.
     */
    private void profileSet(Activity activity, String yid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("yID", yid);
            jsonObject.put("game", "" + SysUtils.getPackageName(activity));
            jsonObject.put("channel", Yodo1Builder.getInstance().getPublishChannelCode());
            Yodo1Sensor.profileSet(jsonObject);
        } catch (JSONException e) {
            YLog.d("Yodo1AccountHelper", e);
        }
    }

    /**
     * Device login: sends the device id, the app key and region from Yodo1OPSBuilder, and the
     * publish channel code rather than getChannelCode() to the user center. The result goes
     * straight to callback.
     */
    public void loginByDevice(Activity activity, Yodo1OpsCallback callback) {
        YLog.i("Yodo1AccountHelper, loginByDevice, call ...");

        String deviceId = Yodo1GameUtils.getDeviceId(activity);
        String appKey = Yodo1OPSBuilder.getInstance().getGameAppKey();
        String regionCode = Yodo1OPSBuilder.getInstance().getGameRegionCode();
        String channelCode = Yodo1Builder.getInstance().getPublishChannelCode();

        Yodo1OpsUserCenter.getInstance().userCenterDeviceLogin(deviceId, appKey, regionCode, channelCode, callback);
    }

    /**
     * Runs the plugin's own login with isChange false and an empty extra, then exchanges its
     * result with the user center. State 1 continues to the user-center login, 2 becomes Cancel,
     * and any other state becomes Failed. Without a plugin only an error is logged and callback is
     * never called.
     */
    public void loginByThirdparty(final Activity activity, final String channelCode, final Yodo1OpsCallback callback) {

        YLog.i("Yodo1AccountHelper, loginByThirdparty, call ... channelCode = " + channelCode);

        // 渠道插件是否存在
        Yodo1AccountPluginBase plugin = AccountPluginFactory.getInstance().getPlugin(channelCode);

        if (plugin != null) {
            plugin.login(activity, false, "", new AccountPluginCallback() {
                @Override
                public void onResult(int state, int errorCode, String msg) {

                    YLog.d("Yodo1AccountHelper, loginByThirdparty callback, state = " + state + ", errorCode = " + errorCode + ", msg = " + msg);

                    if (state == 1) {

                        String uid = "";
                        String token = "";
                        String extra = "";
                        // A msg that is not JSON is printed, and the user-center login still runs
                        // with empty uid, token and extra.
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            uid = jsonObject.optString("uid");
                            token = jsonObject.optString("token");
                            extra = jsonObject.optString("extra");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // game_type and channel_version are sent as null for plugin logins, while
                        // channel logins send values taken from the pay adapter.
                        Yodo1OpsUserCenter.getInstance().userCenterChannelLogin(token, uid, extra, null, null,
                                Yodo1OPSBuilder.getInstance().getGameAppKey(), Yodo1OPSBuilder.getInstance().getGameRegionCode(), channelCode, callback);
                    } else if (state == 2) {
                        if (callback != null) {
                            // formatOpsRespones wraps the plugin error code so the login
                            // callback's error_code parsing can read it back. Example: errorCode 7
                            // becomes {"error_code":"7"} and parses back to 7.
                            callback.onResult(Yodo1OpsCallback.ResultCode.Cancel, formatOpsRespones(errorCode));
                        }

                    } else {
                        if (callback != null) {
                            callback.onResult(Yodo1OpsCallback.ResultCode.Failed, formatOpsRespones(errorCode));
                        }

                    }
                }
            });
        } else {

            YLog.e("Yodo1Account, 登录错误! ChannelCode为" + Yodo1Builder.getInstance().getChannelCode() + "的相关SDK没有引入！");
        }
    }

    /**
     * Channel SDK login followed by a user-center login with the values it returns. It falls back
     * to a device login when hasSupport is false or the adapter fails with 101. The adapter is
     * resolved from Yodo1Builder's channel code; the channelCode parameter only sets the session
     * type, the log text and the channel code sent to the user center.
     */
    public void loginByPayChannel(final Activity activity, final boolean isChange, final String channelCode, final String extraParam, final Yodo1OpsCallback callback) {

        YLog.i("Yodo1AccountHelper, loginByPayChannel call");
        YLog.d("Yodo1AccountHelper, isChange = " + isChange + ", channelCode = " + channelCode + ", extra = " + extraParam);

        // The channel code "Drateno" marks the session as a Drateno login. Every other code counts as
        // Channel. This is set before the adapter answers, so it holds even if the login later
        // fails.
        if ("Drateno".equals(channelCode)) {
            _loginType = LoginType.Drateno;
        } else {
            _loginType = LoginType.Channel;
        }

        final ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());
        if (channelAdapter != null) {
            // hasSupport resolves the same configured adapter again and asks its account adapter.
            if (hasSupport()) {

                AccountAdapterBase accountAdapter = channelAdapter.getAccountAdapter();
                accountAdapter.login(activity, isChange, extraParam, new ChannelSDKLoginCallback() {

                    @Override
                    public void onLogin(String value1, String value2, String value3) {


                        // value1, value2 and value3 are passed on as token, uid and extra, in the
                        // argument order that userCenterChannelLogin uses elsewhere in this class.
                        YLog.d("Yodo1AccountHelper, " + channelCode + "渠道登陆成功, arg1 = " + value1 + ", arg2 = " + value2 + ", arg3 = " + value3);

                        // game_type starts from Yodo1SdkUtils.getSdkMode() here, not from
                        // "offline" as in loginOps1. A non-empty pay adapter mode replaces it.
                        String game_type = Yodo1SdkUtils.getSdkMode();
                        String channel_version = "1";

                        PayAdapterBase payAdapter = channelAdapter.getPayAdapter();

                        if (payAdapter != null) {
                            String sdkMode = payAdapter.getSdkMode(activity);
                            if (!TextUtils.isEmpty(sdkMode)) {
                                game_type = sdkMode;
                            }
                        }

                        if (payAdapter != null) {
                            String channelVersion = payAdapter.getChannelVersion(activity);
                            if (!TextUtils.isEmpty(channelVersion)) {
                                channel_version = channelVersion;
                            }
                        }

                        Yodo1OpsUserCenter.getInstance().userCenterChannelLogin(value1, value2, value3, game_type, channel_version,
                                Yodo1Builder.getInstance().getGameAppkey(),
                                Yodo1Builder.getInstance().getRegionCode(),
                                channelCode, callback);

                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {

                        // Error 101 switches to a device login with the same callback, and
                        // _loginType keeps the Channel or Drateno value set above. loginBeforePay
                        // sets Device in the same case.
                        if (errorCode == 101) {
                            YLog.i("Yodo1AccountHelper, 转为设备登录 ... ");
                            loginByDevice(activity, callback);
                        } else {
                            // Any other failure clears the login flag on the existing user. Error
                            // 1 is reported as Cancel and everything else as Failed, both with the
                            // code wrapped as error_code JSON.
                            _user.setIsLogin(false);

                            if (callback != null) {
                                if (errorCode == 1) {
                                    YLog.i("Yodo1AccountHelper, 用户取消登陆 ... ");
                                    callback.onResult(Yodo1OpsCallback.ResultCode.Cancel, formatOpsRespones(errorCode));

                                } else {
                                    YLog.w("Yodo1AccountHelper, " + channelCode + "渠道登陆失败! errorCode = " + errorCode + ", msg = " + errorMsg);
                                    callback.onResult(Yodo1OpsCallback.ResultCode.Failed, formatOpsRespones(errorCode));
                                }
                            }
                        }

                    }
                });
            } else {
                loginByDevice(activity, callback);
            }
        } else {
            // With no adapter the callback is never called, so a login started through login()
            // gets no result at all.
            YLog.e("Yodo1Account, 登录错误! ChannelCode为" + Yodo1Builder.getInstance().getChannelCode() + "的相关SDK没有引入！");
        }
    }

    /**
     * 渠道SDK内执行登出动作后，在SDK内的相应操作。
     *
     * @param resultCode 1为成功，2为调用SDK取消，其他为调用SDK失败
     */
    public void logoutByChannel(int resultCode) {
        // Forwards to the shared helper so its listener and session state are used.
        getInstance().logoutByChannel1(resultCode);
    }

    /**
     * Handles a logout that happened inside the channel SDK. The user is replaced and an analytics
     * logout is sent before the result code is examined, so even a cancel or failure clears local
     * state. Code 1 becomes Success, 2 Cancel and anything else Failed, always with error code 0;
     * _loginType is left unchanged.
     */
    public void logoutByChannel1(int resultCode) {

        YLog.i("Yodo1AccountHelper, logoutByChannel1, call ...");

        _user = new User();
        Yodo1Analytics.logout();

        Yodo1ResultCallback.ResultCode code = Yodo1ResultCallback.ResultCode.Failed;
        if (resultCode == 1) {
            code = Yodo1ResultCallback.ResultCode.Success;
        } else if (resultCode == 2) {
            code = Yodo1ResultCallback.ResultCode.Cancel;
        }
        if (null != _listener) {
            _listener.onLogout(code, 0);
        }
    }

    /**
     * 执行登出操作
     */
    public void logout(final Activity activity) {

        // Needs both a logged-in user and a known _loginType; otherwise the listener gets Failed
        // with code 12. A Channel session logs out through the adapter and clears state only when
        // the adapter confirms. Every other type clears state at once and reports Success.
        YLog.i("Yodo1AccountHelper, logout, call, isLogin = " + _user.isLogin());

        if (_user.isLogin() && null != _loginType) {
            YLog.d("Yodo1AccountHelper, logout, playerId == " + _user.getPlayerId() + ", loginType = " + _loginType);

            if (_loginType == LoginType.Channel) {
                ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());

                // Without an adapter a Channel session gets no logout result, and the session user
                // stays logged in.
                if (channelAdapter != null) {

                    channelAdapter.getAccountAdapter()
                            .logout(activity, new ChannelSDKCallback() {

                                @Override
                                public void onResult(int status, int errorCode, String params) {

                                    YLog.i("Yodo1AccountHelper, logout channel, callback"
                                            + ", status = " + status + ", errorCode = " + errorCode + ", params = " + params);

                                    Yodo1ResultCallback.ResultCode resultCode;
                                    switch (status) {
                                        case 1:
                                            // Only a confirmed logout drops the user; cancel or
                                            // failure keeps the session so a retry is still
                                            // possible.
                                            _user = new User();
                                            resultCode = Yodo1ResultCallback.ResultCode.Success;
                                            Yodo1Analytics.logout();
                                            break;
                                        case 2:
                                            resultCode = Yodo1ResultCallback.ResultCode.Cancel;
                                            break;
                                        default:
                                            resultCode = Yodo1ResultCallback.ResultCode.Failed;
                                            break;
                                    }

                                    if (null != _listener) {
                                        _listener.onLogout(resultCode, errorCode);
                                    }
                                }
                            });
                }
            } else {

                YLog.i("Yodo1AccountHelper, logout device ...");

                _user = new User();
                Yodo1Analytics.logout();

                if (null != _listener) {
                    _listener.onLogout(Yodo1ResultCallback.ResultCode.Success, 0);
                }
            }

            // The sensor logout runs in every logged-in case, and only when a sensor login id
            // exists. For Channel sessions it runs right away, without waiting for the adapter's
            // answer.
            if (!TextUtils.isEmpty(Yodo1Sensor.getLoginId())) {
                Yodo1Sensor.loginOut();
            }

        } else { // 未登录状态，异常，未执行任何操作
            YLog.w("Yodo1AccountHelper, 登出异常, 检测到当前没有登录的用户!");
            if (null != _listener) {
                _listener.onLogout(Yodo1ResultCallback.ResultCode.Failed, 12);
            }
        }
    }

    /**
     * 检测当前渠道是否存在Account接口
     *
     * @return true, 存在； false, 不存在
     */
    public boolean hasSupport() {

        YLog.i("Yodo1AccountHelper, hasSupport, call ...");

        // Returns false when no adapter exists for the configured channel code; otherwise it
        // returns the account adapter's own answer.
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());
        return channelAdapter != null ? channelAdapter.getAccountAdapter().hasSupport() : false;
    }

    /**
     * 上报用户信息
     *
     * @param activity 父Activity
     * @param user     用户
     */
    public void submitUser(Activity activity, User user) {

        YLog.i("Yodo1AccountHelper, submitUser, call ...");

        // Merges game role data into the session user. A field is copied only when it is set: a
        // non-empty string, a positive level, age, party id, party role id or power, or a nonzero
        // gender. A later call therefore cannot clear a value; for example, submitting level 0
        // keeps the earlier level.
        if (null == user) {

            YLog.e("Yodo1AccountHelper, submitUser warning  >>>>>  User is null !");
        } else {
            String playerId = user.getPlayerId();
            int gender = user.getGender();
            int age = user.getAge();
            int level = user.getLevel();
            String nickName = user.getNickName();
            String serverId = user.getGameServerId();
            int partyid = user.getPartyid();
            String partyname = user.getPartyname();
            int partyroleid = user.getPartyroleid();
            String partyrolename = user.getPartyrolename();
            int power = user.getPower();
            String type = user.getType();// 角色类型
            String roleCTime = user.getRoleCTime();

            YLog.d("Yodo1AccountHelper, submitUser, playerId = " + playerId + ", gender = " + gender +
                    ", age = " + age + ", level = " + level + ", nickName = " + nickName + ", serverId = " + serverId +
                    ", partyId = " + partyid + ", partyName = " + partyname + ", partyRoleName = " + partyrolename + ", power = " + power +
                    ", Type = " + type + ", roleCTime = " + roleCTime);

            if (!TextUtils.isEmpty(playerId)) {

                getUser().setPlayerId(playerId);
            }

            if (!TextUtils.isEmpty(nickName)) {

                getUser().setNickName(nickName);
            }

            if (level > 0) {

                getUser().setLevel(level);
            }

            if (age > 0) {

                getUser().setAge(age);
            }

            if (gender != 0) {

                getUser().setGender(gender);
            }

            if (!TextUtils.isEmpty(serverId)) {

                getUser().setGameServerId(serverId);
            }

            if (!TextUtils.isEmpty(nickName)) {
                getUser().setNickName(nickName);
            }

            if (partyid > 0) {
                getUser().setPartyid(partyid);
            }

            if (!TextUtils.isEmpty(partyname)) {
                getUser().setPartyname(partyname);
            }

            if (partyroleid > 0) {
                getUser().setPartyroleid(partyroleid);
            }

            if (!TextUtils.isEmpty(partyrolename)) {
                getUser().setPartyrolename(partyrolename);
            }

            if (power > 0) {
                getUser().setPower(power);
            }

            if (!TextUtils.isEmpty(type)) {
                getUser().setType(type);
            }

            if (!TextUtils.isEmpty(roleCTime)) {
                getUser().setRoleCTime(roleCTime);
            }

            //登陆帐号服，设置解析算法
            Yodo1DMPAccount account = new Yodo1DMPAccount();
            // Uses the same fields as analyticsLogin, but reports them with setAccount rather than
            // as a login event, after the merge above.
            account.setAccountId(getUser().getPlayerId());
            account.setLevel(getUser().getLevel());
            account.setAge(getUser().getAge());
            account.setAccountName(getUser().getNickName());
            account.setGameServer(getUser().getGameServerId());
            account.setGender(Yodo1DMPAccount.Gender.getEntry(getUser().getGender()));
            account.setFrom(getUser().getFrom());
            Yodo1Analytics.setAccount(account);

            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());

            if (channelAdapter != null) {
                // The adapter receives the merged session user, not the user that was passed in.
                channelAdapter.getAccountAdapter().submitUser(activity, _user);
            }
        }
    }

    /**
     * 登录至SAM系统，内部调用，不开放给第三方
     *
     * @param username
     * @param password
     * @param isChange
     */
    public void loginDrateno(String username, String password, boolean isChange) {

        // Username and password login to the user center as LoginType.Drateno. The activity held
        // by Yodo1Builder is used to save user data, and the channel code comes from Yodo1SdkUtils
        // with a null context. The saved-data hold result is ignored, and no adapter loginCallback
        // is made.
        YLog.i("Yodo1AccountHelper, loginDrateno, call ...");
        YLog.d("Yodo1AccountHelper, loginDrateno, userName = " + username + ", isChange = " + isChange);

        String appKey = Yodo1OPSBuilder.getInstance().getGameAppKey();
        String regionCode = Yodo1OPSBuilder.getInstance().getGameRegionCode();

        final LoginType loginType = LoginType.Drateno;
        Yodo1OpsUserCenter.getInstance().userCenterGameUserLogin(username, password, appKey, regionCode, Yodo1SdkUtils.getChannelCode(null), new Yodo1OpsCallback() {

            @Override
            public void onResult(ResultCode resultCode, String msg) {

                YLog.d("Yodo1AccountHelper, loginDrateno, callback , resultCode = " + resultCode + ", msg = " + msg);

                // 保存用户信息
                saveUserInfoForOps(Yodo1Builder.getInstance().getActivity(), loginType, msg);

                // ERROR
                int errorCode = 0;
                try {
                    // Same parsing rule as in login: a missing field gives "0", and a non-numeric
                    // value is caught and leaves 0.
                    String codeStr = new JSONObject(msg).optString("error_code", "0");
                    errorCode = Integer.parseInt(codeStr);
                } catch (Exception e) {
                    YLog.i("Yodo1AccountHelper", "onResult error_code" + msg);
                }
                Yodo1ResultCallback.ResultCode _resultCode = Yodo1ResultCallback.ResultCode.Failed;
                if (resultCode == Yodo1OpsCallback.ResultCode.Success) {
                    // Only success makes Drateno the session type. On failure the listener gets
                    // whatever type the previous session left.
                    _loginType = loginType;
                    _resultCode = Yodo1ResultCallback.ResultCode.Success;
                    analyticsLogin();
                } else if (resultCode == Yodo1OpsCallback.ResultCode.Cancel) {
                    _resultCode = Yodo1ResultCallback.ResultCode.Cancel;
                } else {

                    if (errorCode == 0) {
                        errorCode = 11;
                    }
                }

                if (null != _listener) {

                    if (isChange) {
                        _listener.onSwitchAccount(_loginType, _resultCode, errorCode);
                    } else {
                        _listener.onLogin(_loginType, _resultCode, errorCode);
                    }
                }
            }
        });
    }

    /**
     * 将游客账号绑定到平台账号
     *
     * @param context
     * @param uid
     * @param callback
     */
    public void guestUserConvertTransfer(Context context, String uid, final Yodo1ResultCallback callback) {

        // Moves this device's guest account to uid through userCenterDeviceUidTransfer. Only
        // Success maps to Success; Cancel and failure both become Failed. msg is passed through
        // unchanged, and no session state is updated.
        String deviceId = Yodo1GameUtils.getDeviceId(context);
        String appKey = Yodo1OPSBuilder.getInstance().getGameAppKey();
        String regionCode = Yodo1OPSBuilder.getInstance().getGameRegionCode();
        String channelCode = Yodo1Builder.getInstance().getChannelCode();

        Yodo1OpsUserCenter.getInstance().userCenterDeviceUidTransfer(uid, deviceId, appKey, regionCode, channelCode, new Yodo1OpsCallback() {

            @Override
            public void onResult(ResultCode resultCode, String msg) {

                Yodo1ResultCallback.ResultCode _resultCode = Yodo1ResultCallback.ResultCode.Failed;
                if (resultCode == Yodo1OpsCallback.ResultCode.Success) {

                    _resultCode = Yodo1ResultCallback.ResultCode.Success;
                }

                if (null != callback) {

                    callback.onResult(_resultCode, msg);
                }
            }
        });
    }

    /**
     * 将游客账号绑定到平台账号（替换方式）
     *
     * @param context
     */
    public void guestUserConvertReplace(Context context, String uid, final Yodo1ResultCallback callback) {

        // Same inputs and result mapping as guestUserConvertTransfer, but it calls
        // userCenterDeviceUidReplace.
        String deviceId = Yodo1GameUtils.getDeviceId(context);
        String appKey = Yodo1OPSBuilder.getInstance().getGameAppKey();
        String regionCode = Yodo1OPSBuilder.getInstance().getGameRegionCode();
        String channelCode = Yodo1Builder.getInstance().getChannelCode();

        Yodo1OpsUserCenter.getInstance().userCenterDeviceUidReplace(uid, deviceId, appKey, regionCode, channelCode, new Yodo1OpsCallback() {

            @Override
            public void onResult(ResultCode resultCode, String msg) {

                Yodo1ResultCallback.ResultCode _resultCode = Yodo1ResultCallback.ResultCode.Failed;
                if (resultCode == Yodo1OpsCallback.ResultCode.Success) {

                    _resultCode = Yodo1ResultCallback.ResultCode.Success;
                }

                if (null != callback) {

                    callback.onResult(_resultCode, msg);
                }
            }
        });
    }


    /**
     * 打开全部排行榜
     *
     * @param activity 父Activity
     * @return true，执行了操作；false，没有执行操作
     */
    public boolean openLeaderboards(Activity activity) {

        // The leaderboard and achievement methods below share one gate: a known _loginType and a
        // logged-in user. Only Channel sessions reach the adapter; any other session type returns
        // false with no log.
        boolean result = false;

        YLog.i("Yodo1AccountHelper, openLeaderboards call ...");

        if (null == _loginType || !getUser().isLogin()) {
            YLog.e("Yodo1AccountHelper, 错误, 打开排行榜功能必须要先登录!");
            return result;
        }

        if (_loginType == LoginType.Channel) {

            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());
            if (channelAdapter != null) {
                result = channelAdapter.getAccountAdapter().openLeaderboards(activity);
            } else {
                YLog.e("Yodo1AccountHelper, 该渠道没有引入, ChannelCode = " + Yodo1Builder.getInstance().getChannelCode());
            }
        }

        return result;
    }

    /**
     * 打开分离排行榜
     *
     * @param activity      父Activity
     * @param leaderboardId 排行榜ID
     * @return true，执行了操作; false, 没有执行操作
     */
    public boolean openAssignLeaderboards(Activity activity, String leaderboardId) {

        // Same gate and dispatch as openLeaderboards; leaderboardId is passed to the adapter
        // unchanged.
        boolean result = false;

        YLog.i("Yodo1AccountHelper, openAssignLeaderboards call ...");

        if (null == _loginType || !getUser().isLogin()) {
            YLog.w("Yodo1AccountHelper, 错误, 打开排行榜功能必须要先登录!");
            return result;
        }

        if (_loginType == LoginType.Channel) {

            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());
            if (channelAdapter != null) {
                result = channelAdapter.getAccountAdapter().openAssignLeaderboards(activity, leaderboardId);
            } else {
                YLog.e("Yodo1AccountHelper, 该渠道没有引入, ChannelCode = " + Yodo1Builder.getInstance().getChannelCode());
            }
        }

        return result;
    }

    /**
     * 将分数更新至排行榜
     *
     * @param activity      父Activity
     * @param leaderboardId 排行榜ID
     * @param scoreValue    分数值
     * @return true，执行了操作；false，没有执行操作
     */
    public boolean updateScore(Activity activity, String leaderboardId, long scoreValue) {

        // Same gate as the other leaderboard calls; scoreValue is passed to the adapter unchanged
        // as a long.
        boolean result = false;

        YLog.i("Yodo1AccountHelper, updateScore call ...");

        if (null == _loginType || !getUser().isLogin()) {
            YLog.w("Yodo1AccountHelper, 错误, 上传积分之前必须要先登录!");
            return result;
        }

        if (_loginType == LoginType.Channel) {

            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());
            if (channelAdapter != null) {
                result = channelAdapter.getAccountAdapter().updateScore(activity, leaderboardId, scoreValue);
            } else {
                YLog.e("Yodo1AccountHelper, 该渠道没有引入, ChannelCode = " + Yodo1Builder.getInstance().getChannelCode());
            }
        }

        return result;
    }


    /**
     * 判断当前是否处于渠道登入状态
     *
     * @param context
     * @return true 渠道登入状态， false不是渠道登入状态
     */
    public boolean isLoginByChannel(Context context) {

        YLog.i("Yodo1AccountHelper, isLoginByChannel call ...");

        // Asks the channel adapter's isLoggin directly and ignores _user and _loginType, so the
        // answer can differ from the local session state.
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());
        return channelAdapter != null ? channelAdapter.getAccountAdapter().isLoggin(context) : false;
    }

    /**
     * 提交成就数值
     *
     * @param activity 父Activity
     * @param achievementStr   成就ID
     * @param step          成就进度
     * @return true，执行了操作；false，没有执行操作
     */
    public boolean achievementsUnlock(Activity activity, String achievementStr, int step) {

        // Same gate as the leaderboard calls; achievementStr and step go to the adapter unchanged.
        boolean result = false;

        YLog.i("Yodo1AccountHelper, achievementsUnlock call ...");

        if (null == _loginType || !getUser().isLogin()) {
            YLog.e("Yodo1AccountHelper, 错误, 解锁成就之前必须要先登录!");
            return result;
        }

        if (_loginType == LoginType.Channel) {

            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());
            if (channelAdapter != null) {
                result = channelAdapter.getAccountAdapter().achievementsUnlock(activity, achievementStr, step);
            } else {
                YLog.e("Yodo1AccountHelper, 该渠道没有引入, ChannelCode = " + Yodo1Builder.getInstance().getChannelCode());
            }
        }

        return result;
    }

    /**
     * 弹出渠道成就UI对话框
     *
     * @param activity 父Activity
     * @return true, 渠道已经有成就功能，并执行了操作   false，渠道并没有成就功能
     */
    public boolean achievementsOpen(Activity activity) {

        // Same gate as achievementsUnlock. The result is the adapter's answer, or false when the
        // gate or the adapter lookup fails.
        boolean result = false;

        YLog.i("Yodo1AccountHelper, achievementsOpen call ...");

        if (null == _loginType || !getUser().isLogin()) {
            YLog.w("Yodo1AccountHelper, 错误, 打开成就页面之前必须要先登录!");
            return result;
        }

        if (_loginType == LoginType.Channel) {

            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());
            if (channelAdapter != null) {
                result = channelAdapter.getAccountAdapter().achievementsOpen(activity);
            } else {
                YLog.e("Yodo1AccountHelper, 该渠道没有引入, ChannelCode = " + Yodo1Builder.getInstance().getChannelCode());
            }
        }

        return result;
    }

    /**
     * 请求渠道成就进度列表
     *
     * @param activity 父Activity
     *@param callback 回调函数
     * @return true, 渠道已经具备成就功能， 并已执行操作   false，渠道不具备成就功能
     */
    public boolean getAchievementSteps(Activity activity, final  Yodo1ResultCallback callback) {
        // Same gate as the other achievement calls. The return value is the adapter's immediate
        // answer, while the steps arrive later through callback.
        boolean result = false;

        YLog.i("Yodo1AccountHelper, getAchievementSteps call ...");

        if (null == _loginType || !getUser().isLogin()) {
            YLog.w("Yodo1AccountHelper, 错误, 获取成就进度之前必须要先登录!");
            return result;
        }

        if (_loginType == LoginType.Channel) {

            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());
            if (channelAdapter != null) {
                result = channelAdapter.getAccountAdapter().getAchievementSteps(activity, new ChannelSDKCallback() {
                    @Override
                    public void onResult(int status, int errorCode, String params) {

                        YLog.i("Yodo1AccountHelper, getAchievementSteps callback"
                                + ", status = " + status + ", errorCode = " + errorCode + ", params = " + params);

                        Yodo1ResultCallback.ResultCode resultCode = Yodo1ResultCallback.ResultCode.Failed;
                        // Only status 1 counts as Success. Every other status, cancel included,
                        // becomes Failed, and params is passed on as the message.
                        if (status == 1) {
                            resultCode = Yodo1ResultCallback.ResultCode.Success;
                        }

                        if (null != callback) {
                            callback.onResult(resultCode, params);
                        }

                    }
                });
            } else {
                YLog.e("Yodo1AccountHelper, 该渠道没有引入, ChannelCode = " + Yodo1Builder.getInstance().getChannelCode());
            }
        }

        return result;
    }

    /**
     * 数据上传至渠道SDK的平台
     *
     * @param context 父Context
     * @param name    自定义数据名称
     * @param data    自定义数据
     */
    public void saveToCloud(Context context, String name, String data) {

        YLog.i("Yodo1AccountHelper, saveToCloud call ...");

        // No login gate, unlike the achievement calls; a missing adapter only logs, and the data
        // is not kept anywhere else.
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());
        if (channelAdapter != null) {
            channelAdapter.getAccountAdapter().saveToCloud(context, name, data);
        } else {
            YLog.e("Yodo1AccountHelper, 该渠道没有引入, ChannelCode = " + Yodo1Builder.getInstance().getChannelCode());
        }
    }

    /**
     * 从渠道SDK的平台上获取数据
     *
     * @param context
     * @param name     自定义数据名称
     * @param callback 渠道平台返回数据后提供该回调函数
     */
    public void loadToCloud(Context context, String name, final Yodo1ResultCallback callback) {

        YLog.i("Yodo1AccountHelper, loadToCloud call ...");

        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(Yodo1Builder.getInstance().getChannelCode());
        if (channelAdapter != null) {
            // State 1 becomes Success and anything else Failed, with msg passed on. When the
            // adapter is missing, only a log is written and callback never runs.
            channelAdapter.getAccountAdapter().loadToCloud(context, name, new ChannelSDKCallback() {

                @Override
                public void onResult(int state, int errorCode, String msg) {

                    YLog.i("Yodo1AccountHelper, loadToCloud callback, status = " + state + ", errorCode = " + errorCode + ", params = " + msg);

                    Yodo1ResultCallback.ResultCode resultCode = Yodo1ResultCallback.ResultCode.Failed;
                    if (state == 1) {
                        resultCode = Yodo1ResultCallback.ResultCode.Success;
                    }

                    if (null != callback) {
                        callback.onResult(resultCode, msg);
                    }
                }

            });
        } else {
            YLog.e("Yodo1AccountHelper, 不能从云端获取数据  该渠道没有引入, ChannelCode = " + Yodo1Builder.getInstance().getChannelCode());
        }
    }

    public User getUser() {

        YLog.i("Yodo1AccountHelper, getUser call ...");
        // Returns the session user, creating a fresh one if the field is null, so callers can use
        // the result without a null check.
        if (_user == null) {
            YLog.w("Yodo1AccountHelper , error >>>>> getUser = null, create newUser !!!!!");
            _user = new User();
        }
        return _user;
    }

    /**
     * Builds {"error_code":"<n>"} with the code as a string, which the login callbacks read back
     * with optString and parseInt.
     */
    private String formatOpsRespones(int errorCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("error_code", errorCode + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Binds the sensor's anonymous id to yid. Nothing happens without an anonymous id. An existing
     * login id that differs is logged out first, and an equal one is kept. Example: login id "A"
     * and yid "B" give loginOut, login("B"), then sendSensorID("B", anonymousId).
     */
    private void sendSensorId(String yid) {

        final String sensorId = Yodo1Sensor.getAnonymousId();
        if (TextUtils.isEmpty(sensorId)) {
            YLog.d("Yodo1AccountHelper client getAnonymousId is null，stop bind");
            return;
        }
        try {

            if (!TextUtils.isEmpty(Yodo1Sensor.getLoginId())) {
                if (Yodo1Sensor.getLoginId().equals(yid)) {
                    YLog.d("Yodo1AccountHelper yid == loginId ,no need bind");
                } else {
                    Yodo1Sensor.loginOut();
                    YLog.d("Yodo1AccountHelper before bind , getAnonymousId  = " + sensorId + ", yid = " + yid);
                    Yodo1Sensor.login(yid);
                }
            } else {
                YLog.d("Yodo1AccountHelper before bind , getAnonymousId  = " + sensorId + ", yid = " + yid);
                Yodo1Sensor.login(yid);
            }
              // The server binding runs in every case that got past the anonymous-id check, even
              // when the sensor login id already equalled yid. Its result is only logged.
              Yodo1OpsUserCenter.getInstance().sendSensorID(yid, sensorId, new Yodo1OpsCallback() {
                @Override
                public void onResult(ResultCode resultCode, String msg) {
                    if (resultCode == Yodo1OpsCallback.ResultCode.Success) {
                        YLog.d("Yodo1AccountHelper server bind sensor success，msg = " + msg);
                    }else{
                        YLog.d("Yodo1AccountHelper server bind sensor fail，msg = " + msg);
                    }
                }
            });


        } catch (Exception e) {
            YLog.d("Yodo1AccountHelper client bind sensor exception : " + e.getMessage());
        }
    }


    /**
     * Login used before a payment. The login channel is the configured channel code, and
     * payChannelCode selects the adapter that supplies the SDK mode and channel version. When the
     * adapter does not hold, the wrapper saves user data, passes the raw reply to the caller's
     * callback, calls onLogin, and only then calls the adapter's loginCallback.
     */
    public void loginBeforePay(Activity activity, String payChannelCode, String extraParam, final  Yodo1OpsCallback callback) {
        loginBeforePay(activity, Yodo1Builder.getInstance().getChannelCode(), payChannelCode, extraParam, new Yodo1OpsCallback() {
            @Override
            public void onResult(ResultCode resultCode, String msg) {

                YLog.d("Yodo1AccountHelper, opsLogin, callback, resultCode = " + resultCode + ", loginType = " + _loginType);

                // The user data is stored under whatever _loginType loginBeforePay set: Drateno,
                // Channel, or Device after a fallback.
                boolean isHold = saveUserInfoForOps(activity, _loginType, msg);

                if (isHold) {
                    // 处于hold状态
                    YLog.v("Yodo1AccountHelper, 注意, 在保存用户信息时被adapter中断!");
                } else {

                    // ERROR
                    int errorCode = 0;
                    try {
                        String codeStr = new JSONObject(msg).optString("error_code", "0");
                        errorCode = Integer.parseInt(codeStr);
                    } catch (Exception e) {
                        YLog.i("Yodo1AccountHelper", "onResult error_code" + msg);
                    }
                    Yodo1ResultCallback.ResultCode _resultCode = Yodo1ResultCallback.ResultCode.Failed;
                    // _loginType is not changed here; loginBeforePay set it before the request,
                    // including Device after a fallback.
                    if (resultCode == Yodo1OpsCallback.ResultCode.Success) {
                        _resultCode = Yodo1ResultCallback.ResultCode.Success;
                        analyticsLogin();
                    } else if (resultCode == Yodo1OpsCallback.ResultCode.Cancel) {
                        _resultCode = Yodo1ResultCallback.ResultCode.Cancel;
                    } else {

                        if (errorCode == 0) {
                            errorCode = 11;
                        }
                    }

                    // The caller's callback runs before the listener and receives the user-center
                    // result code and msg unchanged.
                    callback.onResult(resultCode,msg);

                    if (null != _listener) {

                        _listener.onLogin(_loginType, _resultCode, errorCode);

                    }

                    if (_loginType == LoginType.Channel) {

                        String channelCode = Yodo1SdkUtils.getChannelCode(activity);
                        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelCode);

                        if (channelAdapter != null) {
                            AccountAdapterBase accountAdapter = channelAdapter.getAccountAdapter();
                            // Unlike in login, a hold here is only logged, because the listener
                            // has already been called above.
                            boolean isHold_loginCallback = accountAdapter.loginCallback(activity, false, extraParam, resultCode.value(), msg);

                            if (isHold_loginCallback) {

                                // 处于hold状态
                                YLog.v("Yodo1AccountHelper, 注意, 在调用账号回调前被adapter中断!");
                            }
                        }
                    }

                }
            }
        });
    }

    /**
     * Works like loginByPayChannel, but the login and pay adapters may differ, and _loginType
     * becomes Device on either device fallback. hasSupport still checks the adapter of
     * Yodo1Builder's channel code. Without a login adapter the callback gets Failed with msg
     * "error".
     */
    private void loginBeforePay(final Activity activity,  final String loginChannelCode,
                        final String payChannelCode, String extraParam, final  Yodo1OpsCallback callback) {
        YLog.i("Yodo1AccountHelper, loginBeforePay call");
        YLog.d("Yodo1AccountHelper, loginChannelCode = " + loginChannelCode + ", payChannelCode = "+ payChannelCode +" , extra = " + extraParam);

        if ("Drateno".equals(loginChannelCode)) {
            _loginType = LoginType.Drateno;
        } else {
            _loginType = LoginType.Channel;
        }

        // 登录渠道适配器
        ChannelAdapterBase loginChannelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(loginChannelCode);
        // 支付渠道适配器
        final ChannelAdapterBase payChannelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(payChannelCode);
        if (loginChannelAdapter != null) {
            if (hasSupport()) {

                AccountAdapterBase accountAdapter = loginChannelAdapter.getAccountAdapter();
                accountAdapter.login(activity, false, extraParam, new ChannelSDKLoginCallback() {

                    @Override
                    public void onLogin(String value1, String value2, String value3) {


                        YLog.d("Yodo1AccountHelper, " + loginChannelCode + "渠道登陆成功, arg1 = " + value1 + ", arg2 = " + value2 + ", arg3 = " + value3);

                        String game_type = Yodo1SdkUtils.getSdkMode();
                        String channel_version = "1";

                        // With no pay adapter, game_type keeps the getSdkMode() value and
                        // channel_version stays "1".
                        if (payChannelAdapter != null){
                            PayAdapterBase payAdapter = payChannelAdapter.getPayAdapter();

                            if (payAdapter != null) {
                                String _sdkMode = payAdapter.getSdkMode(activity);
                                if (!TextUtils.isEmpty(_sdkMode)) {
                                    game_type = _sdkMode;
                                }
                            }

                            if (payAdapter != null) {
                                String _channelVersion = payAdapter.getChannelVersion(activity);
                                if (!TextUtils.isEmpty(_channelVersion)) {
                                    channel_version = _channelVersion;
                                }
                            }
                        }



                        Yodo1OpsUserCenter.getInstance().userCenterChannelLogin(value1, value2, value3, game_type, channel_version,
                                Yodo1Builder.getInstance().getGameAppkey(),
                                Yodo1Builder.getInstance().getRegionCode(),
                                loginChannelCode, callback);

                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {

                        if (errorCode == 101) {
                            YLog.i("Yodo1AccountHelper, 转为设备登录 ... ");
                            // Device is set before the fallback starts, so the wrapper saves the
                            // reply and reports onLogin under Device.
                            _loginType = LoginType.Device;
                            loginByDevice(activity, callback);
                        } else {
                            _user.setIsLogin(false);

                            if (callback != null) {
                                if (errorCode == 1) {
                                    YLog.i("Yodo1AccountHelper, 用户取消登陆 ... ");
                                    callback.onResult(Yodo1OpsCallback.ResultCode.Cancel, formatOpsRespones(errorCode));

                                } else {
                                    YLog.w("Yodo1AccountHelper, " + loginChannelCode + "渠道登陆失败! errorCode = " + errorCode + ", msg = " + errorMsg);
                                    callback.onResult(Yodo1OpsCallback.ResultCode.Failed, formatOpsRespones(errorCode));
                                }
                            }
                        }

                    }
                });
            } else {
                _loginType = LoginType.Device;
                loginByDevice(activity, callback);
            }
        } else {

            // "error" is not JSON, so in the public wrapper saving does nothing and error_code
            // parsing fails. The failure is then reported to the listener with code 11.
            callback.onResult(Yodo1OpsCallback.ResultCode.Failed,"error");
            YLog.e("Yodo1Account, 登录错误! ChannelCode为" + Yodo1Builder.getInstance().getChannelCode() + "的相关SDK没有引入！");
        }
    }

}
