/*
 * Blocks the app until every permission that YPermissionUtils.checkPermission reports as missing
 * is granted, then opens the splash or main activity. onCreate notifies each channel adapter:
 * splashOnCreate for the first instance and splashOnNewIntent for later ones. It moves on at once
 * when nothing is missing or the OS is below Android 6.0; otherwise it inflates a hidden hint and
 * settings button. onResume shows either the SDK permission dialog, whose callback starts the
 * system request, or the settings button once a denial has been stored. onRequestPermissionsResult
 * moves on when all are granted, or stores the denial.
 */
package com.drateno.android.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.utils.ClassUtils;
import com.drateno.android.sdk.utils.YPermissionUtils;
import com.drateno.sdk.adapter.ChannelAdapterBase;
import com.drateno.sdk.adapter.ChannelAdapterFactory;
import com.drateno.sdk.adapter.callback.ChannelSDKCallback;
import com.drateno.sdk.kit.RR;
import com.drateno.sdk.kit.SysUtils;
import com.drateno.sdk.kit.ToastUtils;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1PermissonUtils;
import com.drateno.sdk.kit.Yodo1SdkUtils;
import com.drateno.sdk.kit.Yodo1SharedPreferences;

import java.util.List;
import java.util.Map;

public class Yodo1PermissionActivity extends Activity {
    private static final String TAG = "[Yodo1PermissionActivity] ";
    /**
     * Shared with YPermissionUtils so that onRequestPermissionsResult can recognise the request
     * that YPermissionUtils.request started.
     */
    public static final int REQUEST_CODE = YPermissionUtils.REQUEST_CODE;
    private boolean isFirst = true;
    private Button btn_goSet;
    private TextView tv_txt;
    private String MainClassName;
    /**
     * Preference key for a flag that is set to true after any denied request. Nothing here clears
     * it, so it lasts across launches and steers onResume toward the settings button.
     */
    public static final String KEY_SHARE_PERMISSION_DENIED = "drateno_permission_denied";

    /**
     * Static, so it outlives this instance. It holds the first instance that ran splashOnCreate
     * and is never reset here.
     */
    private static Activity mActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Read up front because goMainActivity falls back to this class when the splash activity
        // can't be used.
        MainClassName = Yodo1SdkUtils.getMainClassName(this);
        // 判断activity是否存在，如果存在直接执行其他操作
        if (mActivity != null && !mActivity.equals(this)) {
            YLog.d("Yodo1PermissionActivity onCreate splashOnNewIntent");
            ChannelAdapterFactory.getInstance().initChannelAdapters(getApplicationContext());
            for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter().entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().getBasicAdapter().splashOnNewIntent(this, getIntent());
                }
            }

            // Below Android 6.0, permissions are granted at install time, so no runtime check is
            // made.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                goMainActivity();
            } else {
                String[] permissons = YPermissionUtils.checkPermission(this, null);
                if (permissons == null || permissons.length <= 0) {
                    goMainActivity();
                } else {
                    setContentView(RR.layout(Yodo1PermissionActivity.this, "drateno_games_permission_layout"));
                    initView();
                }
            }
        } else {
            YLog.d("Yodo1PermissionActivity onCreate splashOnCreate");
            ChannelAdapterFactory.getInstance().initChannelAdapters(getApplicationContext());
            for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter().entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().getBasicAdapter().splashOnCreate(this);
                }
            }
            mActivity = this;

            //6.0以下的机器不处理权限问题
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                goMainActivity();
            } else {
                String[] permissons = YPermissionUtils.checkPermission(this, null);
                if (permissons == null || permissons.length <= 0) {
                    goMainActivity();
                } else {
                    // Inflated only when permissions are missing; initView and isShowView need these views.
                    setContentView(RR.layout(Yodo1PermissionActivity.this, "drateno_games_permission_layout"));
                    initView();
                }
            }
        }

    }

    /**
     * The permission layout must be set before this runs. The views are looked up once and reused
     * by isShowView.
     */
    private void initView() {
        btn_goSet = findViewById(RR.id(Yodo1PermissionActivity.this, "drateno_permission_gosetting"));
        btn_goSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSetting();
            }
        });
        tv_txt = findViewById(RR.id(Yodo1PermissionActivity.this, "drateno_permission_txt"));
        String channelCode = Yodo1Builder.getInstance().getChannelCode();
        // Channels other than GooglePlay get a different hint. An empty channel code keeps the
        // layout's own text.
        if (!TextUtils.isEmpty(channelCode) && !channelCode.equals("GooglePlay")) {
            tv_txt.setText(RR.stringTo(Yodo1PermissionActivity.this, "drateno_string_permisson_hint_needs"));
        }
        //默认隐藏
        isShowView(false);
    }

    private void isShowView(boolean isShow) {
        if (isShow) {
            btn_goSet.setVisibility(View.VISIBLE);
            tv_txt.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space reserved, so showing the views later does
            // not shift the layout.
            btn_goSet.setVisibility(View.INVISIBLE);
            tv_txt.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        YLog.i(TAG + "onResume... ");
        // Runs after onCreate and again each time the activity comes back to the foreground, for
        // example after the system permission prompt, so missing permissions are checked again
        // each time.
        final String[] permissons = YPermissionUtils.checkPermission(this, null);
        if (permissons == null || permissons.length <= 0) {
            goMainActivity();
        } else {
            boolean result = false;
            // result becomes true at the first missing permission for which a rationale may still
            // be shown, and the loop stops there.
            for (int i = 0; i < permissons.length; i++) {
                boolean r = Yodo1PermissonUtils.shouldShowRequestPermissionRationale(this, permissons[i]);
                YLog.i(TAG + "shouldShowRequestPermissionRationale, permissons = " + permissons[i] + ", isShould = " + r);
                if (r) {
                    result = true;
                    break;
                }
            }
            boolean isDenied = Yodo1SharedPreferences.getBoolean(this, KEY_SHARE_PERMISSION_DENIED);
            // Example: if the flag is true and every rationale call returned false, the settings
            // button is shown. If the flag is true but one call returned true, or the flag is
            // unset, the dialog is shown again.
            if (isDenied && result == false) {
                isShowView(true);
            } else {
                isShowView(false);
                Yodo1PermissionDialog.show(this, new ChannelSDKCallback() {
                    @Override
                    public void onResult(int status, int errorCode, String params) {
                        isFirst = false;
                        YLog.i(TAG + "call YPermissionUtils.request");
                        // The request goes out only from the dialog callback, whatever status it
                        // reports. The answer arrives in onRequestPermissionsResult.
                        YPermissionUtils.request(Yodo1PermissionActivity.this, permissons);
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean result = false;
        // A foreign request code, null or empty (interrupted) results count as denied; only
        // all-granted results lead on.
        if (requestCode == REQUEST_CODE && grantResults != null && grantResults.length > 0) {
            result = true;
            // Indexes grantResults by the length of permissions, so both arrays must be the same
            // length. The first entry that is not granted makes the whole result false.
            for (int i = 0; i < permissions.length; i++) {
                YLog.i(TAG + "onRequestPermissionsResult, permissionName: " + permissions[i] + ", grantResults: " + grantResults[i]);
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
            }
        }
        YLog.i(TAG + "onRequestPermissionsResult, result = " + result);
        if (result) {
            goMainActivity();
        } else {
            // Stored before the settings view is revealed, so that a later onResume keeps showing
            // it unless a rationale is allowed.
            Yodo1SharedPreferences.put(this, KEY_SHARE_PERMISSION_DENIED, true);
            isShowView(true);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void goMainActivity() {
        // The chosen target must appear in this list of activity classes for the app's package. If
        // the list is null or empty, the method returns without starting anything or finishing.
        List<Class> list = ClassUtils.getActivitiesClass(Yodo1PermissionActivity.this, SysUtils.getPackageName(Yodo1PermissionActivity.this), null);
        if (list == null || list.size() == 0) {
            return;
        }

        Class goClass = null;
        try {
            // Loaded by name so that the splash activity is optional. If the class is not found,
            // goClass stays null.
            goClass = Class.forName("com.drateno.android.sdk.view.Yodo1SplashActivity");
            YLog.i(TAG + "Class Found: com.drateno.android.sdk.view.Yodo1SplashActivity");
        } catch (Exception e) {
            e.printStackTrace();
            YLog.v(TAG + "Class Not Found: com.drateno.android.sdk.view.Yodo1SplashActivity");
        }

        // Falls back to the main class when the splash class is absent or not in the list. The
        // main class is not checked against the list.
        if (goClass == null || !list.contains(goClass)) {
            YLog.v(TAG + "Class Found: com.drateno.android.sdk.view.Yodo1SplashActivity, but is not in manifest.");
            try {
                goClass = Class.forName(MainClassName);
                YLog.i(TAG + "Found MainClassName: " + MainClassName);
            } catch (Exception e) {
                YLog.v(TAG + "Class Not Found:" + MainClassName);
                e.printStackTrace();
            }
        }

        if (goClass != null) {
            YLog.i(TAG + "goMainActivity: " + goClass.getName());
            Intent intent = new Intent(Yodo1PermissionActivity.this, goClass);
            startActivity(intent);
        } else {
            ToastUtils.showToast(Yodo1PermissionActivity.this, RR.stringTo(Yodo1PermissionActivity.this, "drateno_string_install_error"));
        }
        // Runs in both branches, so this activity closes even when only a toast could be shown.
        finish();
    }

    private void goSetting() {
        ToastUtils.showToast(Yodo1PermissionActivity.this, RR.stringTo(Yodo1PermissionActivity.this, "drateno_string_permission_need"));
        Intent intent = new Intent();
        // Opens this app's details page in system settings, where permissions can be granted by
        // hand, and then closes this activity.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        YLog.d("Yodo1PermissionActivity onNewIntent");
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent that is passed to the adapters below,
        // instead of the one that created the activity.
        setIntent(intent);
        ChannelAdapterFactory.getInstance().initChannelAdapters(getApplicationContext());
        for (Map.Entry<String, ChannelAdapterBase> entry : ChannelAdapterFactory.getInstance().getAllChannelAdapter().entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getBasicAdapter().splashOnNewIntent(this, getIntent());
            }
        }
    }
}
