// Stand-in for Google Play Services' com.google.android.gms.gcm.GcmTaskService: the app's service
// that GcmNetworkManager runs scheduled tasks on.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    public abstract int onRunTask(TaskParams params);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Gives an instance made by GcmNetworkManager the app as its context. */
    void attach(Context context) {
        attachBaseContext(context);
    }
}
