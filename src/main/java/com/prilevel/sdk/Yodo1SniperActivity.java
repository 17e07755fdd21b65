/*
 * Extends the base activity so that, once the parent's onCreate has run, local notification
 * scheduling is set up with this activity.
 */
package com.prilevel.sdk;

import android.os.Bundle;

import com.prilevel.sdk.notification.SniperLocalPushNotification;
import com.drateno.plugin.u3d.Yodo1UnityActivity;

public class Yodo1SniperActivity extends Yodo1UnityActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SniperLocalPushNotification.init(this);
    }
}
