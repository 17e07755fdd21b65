package com.eldatec.libs.notifications;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eldatec.libs.core.Logger;

/**
 * Opens the app at its launch activity for a notification that targets the main activity, handing
 * on the notification's extra. Has no UI of its own.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // This is null when the app has no launcher activity.
        if (launch == null) {
            Logger.warn(this, "No launch activity to open");
        } else {
            // A missing extra is passed on as null.
            launch.putExtra(NotificationInfo.TAG, getIntent().getStringExtra(NotificationInfo.TAG));
            startActivity(launch);
        }
        // This runs on both paths, so the activity never stays open on screen.
        finish();
    }
}
