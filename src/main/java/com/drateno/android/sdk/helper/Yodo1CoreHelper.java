/*
 * Central lifecycle hub: one lazily created instance receives application and activity callbacks
 * and forwards each, in a fixed order, to the builder, the account, pay and share helpers, and the
 * shared HTTP and online-config objects. Application setup runs only in the main process, while
 * initSDK stores the game key and region code before starting online config and OPS. A broadcast
 * receiver, registered in onCreate when not already registered, opens the real-name verification
 * screen if online config enables it. onStart and onStop keep a count of started activities to
 * track foreground state, and queryUserAgreementHasUpdate compares stored agreement versions with
 * the server's.
 */
package com.drateno.android.sdk.helper;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.drateno.android.ops.net.Yodo1HttpManage;
import com.drateno.android.ops.net.Yodo1OPSBuilder;
import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.callback.Yodo1QueryUserAgreementCallback;
import com.drateno.android.sdk.callback.Yodo1UserContentCallback;
import com.drateno.android.sdk.open.Yodo1ImpubicProtect;
import com.drateno.android.sdk.utils.YOnlineConfigUtils;
import com.drateno.android.sdk.view.account.Yodo1AccountActivity;
import com.drateno.onlineconfig.Yodo1OnlineConfig;
import com.drateno.sdk.adapter.ILifecycle;
import com.drateno.sdk.kit.SysUtils;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1Privacy;
import com.drateno.sdk.kit.Yodo1PropertiesUtils;
import com.drateno.sdk.kit.Yodo1SharedPreferences;
import com.drateno.sensor.Yodo1Sensor;

public class Yodo1CoreHelper implements ILifecycle {

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static Yodo1CoreHelper instance;

    /**
     * Broadcast that opens the real-name verification screen (see nameverified).
     */
    public static final String ACTION_NAMEVERIFIED = "com.drateno.android.sdk.action.NAMEVERIFIED";

    /**
     * Set to true when onCreate registers nameVerifiedReceiver. onDestroy unregisters the receiver only
     * while this is true, then clears it so the next destroy does not unregister again.
     */
    private boolean hasRegistered = false;

    /**
     * Set true in onStart, and false in onStop once no started activity is left.
     */
    private boolean isForeground = false;
    /**
     * Number of activities between onStart and onStop; incremented in onStart and decremented in
     * onStop, which derives isForeground from it.
     */
    private int startedActivities = 0;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private Yodo1CoreHelper() {

    }

    public boolean isForeground() {
        return isForeground;
    }

    /**
     * 获取单例
     *
     * @return Yodo1CoreHelper
     */
    public static Yodo1CoreHelper getInstance() {
        if (instance == null) {
            instance = new Yodo1CoreHelper();
        }
        return instance;
    }

    @Override
    public void attachBaseContextApplication(Application application, Context base) {

        // 初始化 Properties 配置
        Yodo1PropertiesUtils.getInstance().initProperties(application);

        // Properties are loaded before the pay helper's attach, so the helper can read
        // configuration during attach.
        Yodo1PayHelper.getInstance().attachBaseContextApplication(application, base);
    }

    public void onLowMemoryApplication(Application application) {
        Yodo1PayHelper.getInstance().onLowMemoryApplication(application);
    }

    public void onTrimMemoryApplication(Application application, int level) {
        Yodo1PayHelper.getInstance().onTrimMemoryApplication(application, level);
    }

    public void onConfigurationChanged(Application application, Configuration newConfig) {
        Yodo1PayHelper.getInstance().onConfigurationChanged(application, newConfig);
    }

    @Override
    public void onCreateApplication(Application application) {

        // The process name is looked up so that SDK setup runs only in the app's main process and
        // is skipped in any secondary process.
        int pid = android.os.Process.myPid();
        String processName = SysUtils.getProcessName(application, pid);

        YLog.d("Yodo1CoreHelper, onCreateApplication start, the time is " + System.currentTimeMillis());

        // The main process is the one whose name equals the package name; in any other process
        // this method only logs.
        if (application.getPackageName().equals(processName)) {
            long beginTime = System.currentTimeMillis();

            /* 会员中心 */
            Yodo1Builder.getInstance().setApplication(application);
            // Properties are initialised here again as well as in attachBaseContextApplication, so
            // they are loaded before the builder's create.
            Yodo1PropertiesUtils.getInstance().initProperties(application);
            Yodo1Builder.getInstance().create(application);

            Yodo1AccountHelper.getInstance().onCreateApplication(application);

            /* 支付 */
            Yodo1PayHelper.getInstance().onCreateApplication(application);

            /* 分享 */
            Yodo1ShareHelper.getInstance().onCreateApplication(application);

            // The logged duration covers builder, account, pay and share setup only; sensor init
            // runs after the measurement.
            long time = System.currentTimeMillis() - beginTime;

            Yodo1Sensor.init(application);

            YLog.d("Yodo1CoreHelper, onCreateApplication end, the time is " + time);
        }
    }

    /**
     * Asks the server for the current terms and privacy versions and reports through callback
     * whether the user must be shown them again; agreement data is saved only in branches that
     * report true.
     */
    public void queryUserAgreementHasUpdate(Activity activity, Yodo1QueryUserAgreementCallback callback) {

        String appkey = Yodo1Builder.getInstance().getGameAppkey();
        Yodo1UIHelper.getInstance().getOnlineUserConsent(appkey, activity, new Yodo1UserContentCallback() {
            @Override
            public void onResult(boolean open_switch, int age, int limitAge, String term, String term_version, String privacy, String privacy_version) {

                // Locally saved versions from the last time an update was reported; empty on first
                // run.
                String local_terms_version = Yodo1SharedPreferences.getString(activity, Yodo1UIHelper.TERMSAGREEMENT);
                String local_privacy_version = Yodo1SharedPreferences.getString(activity, Yodo1UIHelper.PLOICYAGREEMENT);

                YLog.d("Yodo1Core queryOnlineUserConsent open_switch: " + open_switch);
                YLog.d("Yodo1Core queryOnlineUserConsent age: " + age);
                YLog.d("Yodo1Core queryOnlineUserConsent limitAge: " + limitAge);
                YLog.d("Yodo1Core queryOnlineUserConsent license_info_term: " + term);
                YLog.d("Yodo1Core queryOnlineUserConsent license_info_privacy: " + privacy);
                YLog.d("Yodo1Core queryOnlineUserConsent license_term_version: " + term_version);
                YLog.d("Yodo1Core queryOnlineUserConsent license_privacy_version: " + privacy_version);

                // With the switch off the result is always false and nothing is stored, whatever
                // the versions.
                if (open_switch) {
                    // First run, nothing stored: report true with the server's limitAge and links,
                    // then save the versions and links so the next query can compare.
                    if (TextUtils.isEmpty(local_terms_version) || TextUtils.isEmpty(local_privacy_version)) {
                        if (callback != null) {
                            // The callback runs before the new versions are saved; with a null
                            // callback nothing is saved, so the same update is reported on the
                            // next query.
                            callback.onResult(true, limitAge, term, privacy);

                            Yodo1SharedPreferences.put(activity, Yodo1UIHelper.TERMSAGREEMENT, term_version);
                            Yodo1SharedPreferences.put(activity, Yodo1UIHelper.TERMSAGREEMENT_LINK, term);
                            Yodo1SharedPreferences.put(activity, Yodo1UIHelper.PLOICYAGREEMENT, privacy_version);
                            Yodo1SharedPreferences.put(activity, Yodo1UIHelper.PLOICYAGREEMENT_LINK, privacy);
                        }
                    } else if (!local_terms_version.equals(term_version) || !local_privacy_version.equals(privacy_version)) {
                        if (callback != null) {
                            callback.onResult(true, limitAge, term, privacy);

                            Yodo1SharedPreferences.put(activity, Yodo1UIHelper.TERMSAGREEMENT, term_version);
                            Yodo1SharedPreferences.put(activity, Yodo1UIHelper.TERMSAGREEMENT_LINK, term);
                            Yodo1SharedPreferences.put(activity, Yodo1UIHelper.PLOICYAGREEMENT, privacy_version);
                            Yodo1SharedPreferences.put(activity, Yodo1UIHelper.PLOICYAGREEMENT_LINK, privacy);
                        }
                    } else {
                        // Both versions match the stored ones: report false and leave storage
                        // unchanged.
                        if (callback != null) {
                            callback.onResult(false, limitAge, term, privacy);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false, limitAge, term, privacy);
                    }
                }
            }
        });
    }

    /**
     * The app key and region code are stored in the builder before the online config and OPS are
     * built from them.
     */
    public void initSDK(Activity activity, String gameKey, String regionCode) {
        YLog.d("Yodo1CoreHelper, initSDK call ...");
        // The key and region are stored first because the OPS create below reads the publish
        // channel code from the same builder.
        Yodo1Builder.getInstance().setGameAppkey(gameKey);
        Yodo1Builder.getInstance().setRegionCode(regionCode);

        /* Online Config */
        Yodo1OnlineConfig.getInstance().init(activity, gameKey);
        /* OPS */
        Yodo1OPSBuilder.getInstance().create(activity, gameKey, regionCode, Yodo1Builder.getInstance().getPublishChannelCode());

        Yodo1ImpubicProtect.init(gameKey);
    }

    /**
     * Accepts a privacy object but currently performs no action.
     */
    public void setPrivacy(Yodo1Privacy privacy) {
    }

    /**
     * The context argument is not used; the intent is built and started from the builder's current
     * activity instead.
     */
    private void nameverified(Context context) {
        // The screen opens only when online config turns the feature on; otherwise the broadcast
        // has no effect.
        boolean turnOn = YOnlineConfigUtils.isTrunOnNameVerified();
        YLog.d("NameVerified  实名制开启： " + turnOn);

        if (turnOn) {
            Intent intent = new Intent(Yodo1Builder.getInstance().getActivity(), Yodo1AccountActivity.class);
            // The current screen orientation is passed along so the account screen can open in the
            // same orientation.
            intent.putExtra("orientation", Yodo1Builder.getInstance().getActivity().getResources().getConfiguration().orientation);
            intent.putExtra("drateno_account_nameverified", true);
            intent.putExtra("drateno_account_nameverified_init", true);
            Yodo1Builder.getInstance().getActivity().startActivity(intent);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        YLog.d("Yodo1CoreHelper,  " + activity.getClass().getName() + "'s onCreate start, the time is " + System.currentTimeMillis());

        /* ops */
        Yodo1HttpManage.getInstance().initHttp(activity);

        Yodo1Builder.getInstance().onCreateActivity(activity);

        // Registration happens once, using the first activity that reaches onCreate; later
        // activities skip it while the flag stays set.
        if (!hasRegistered) {
            activity.registerReceiver(nameVerifiedReceiver, new IntentFilter(ACTION_NAMEVERIFIED));
            hasRegistered = true;
        }

        /* 会员中心 */
        Yodo1AccountHelper.getInstance().onCreate(activity);

        /* 支付 */
        Yodo1PayHelper.getInstance().onCreate(activity);

        /* 分享 */
        Yodo1ShareHelper.getInstance().onCreate(activity);

        YLog.d("Yodo1CoreHelper,  " + activity.getClass().getName() + "'s onCreate end, the time is " + System.currentTimeMillis());
    }

    @Override
    public void onStart(Activity activity) {
        // Incremented on every start, so with two visible activities the count is 2 and one stop
        // still leaves the app in the foreground.
        startedActivities++;
        isForeground = true;
    }

    @Override
    public void onResume(Activity activity) {
        YLog.d("Yodo1CoreHelper,  " + activity.getClass().getName() + "'s onResume call ...");

        // The builder sees the resumed activity before the helpers, so they read the current
        // activity from it.
        Yodo1Builder.getInstance().onResumeActivity(activity);

        /* 会员中心 */
        Yodo1AccountHelper.getInstance().onResume(activity);

        /* 支付 */
        Yodo1PayHelper.getInstance().onResume(activity);

        /* 分享 */
        Yodo1ShareHelper.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        YLog.d("Yodo1CoreHelper,  " + activity.getClass().getName() + "'s onPause call ...");

        /* 会员中心 */
        Yodo1AccountHelper.getInstance().onPause(activity);

        /* 支付 */
        Yodo1PayHelper.getInstance().onPause(activity);

        /* 分享 */
        Yodo1ShareHelper.getInstance().onPause(activity);
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {
        // Pre-decrement then compare: with 2 started, one stop gives 1 > 0 (still foreground); the
        // next gives 0 (background).
        isForeground = --startedActivities > 0;
        // Called on every stop, even when another started activity remains.
        Yodo1ImpubicProtectHelper.getInstance().pauseGame();
    }

    @Override
    public void onDestroy(Activity activity) {
        YLog.d("Yodo1CoreHelper, " + activity.getClass().getName() + "'s onDestroy call ...");

        // The shared HTTP manager and online config are torn down whenever any activity is
        // destroyed, not only the last one.
        Yodo1HttpManage.getInstance().onDestroy();
        Yodo1OnlineConfig.getInstance().onDestroy();
        Yodo1Builder.getInstance().onDestroyActivity(activity);
        /* 会员中心 */
        Yodo1AccountHelper.getInstance().onDestroy(activity);

        /* 支付 */
        Yodo1PayHelper.getInstance().onDestroy(activity);

        /* 分享 */
        Yodo1ShareHelper.getInstance().onDestroy(activity);

        // The flag is cleared before unregistering, so a failed unregister still lets a later
        // onCreate register again.
        if (hasRegistered) {
            hasRegistered = false;
            // The receiver was registered on the first created activity, so unregistering with
            // another activity may throw; any exception is discarded.
            try {
                activity.unregisterReceiver(nameVerifiedReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Forwarded to pay first, then account, then share, unlike the account-first order of the
     * other activity callbacks.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        YLog.d("Yodo1CoreHelper, " + activity.getClass().getName() + "'s onActivityResult call ...");

        /* 支付 */
        Yodo1PayHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);

        /* 会员中心 */
        Yodo1AccountHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);

        /* 分享 */
        Yodo1ShareHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        YLog.d("Yodo1CoreHelper, " + activity.getClass().getName() + "'s onNewIntent call ...");
        /* 会员中心 */
        Yodo1AccountHelper.getInstance().onNewIntent(activity, intent);

        /* 支付 */
        Yodo1PayHelper.getInstance().onNewIntent(activity, intent);

        /* 分享 */
        Yodo1ShareHelper.getInstance().onNewIntent(activity, intent);
    }

    /**
     * Permission results are only logged and not forwarded to any helper.
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults) {
        YLog.d("Yodo1CoreHelper, " + activity.getClass().getName() + "'s onRequestPermissionsResult call ...");
    }

    /**
     * Only the pay helper is told about the back key.
     */
    public void onBackPressed(Activity activity) {
        Yodo1PayHelper.getInstance().onBackPressed(activity);
    }

    /**
     * Held in a field so the same receiver object that was registered can later be unregistered.
     */
    private BroadcastReceiver nameVerifiedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            nameverified(context);
        }
    };
}
