// Stand-in for Google Play Services' com.google.android.gms.gcm.GcmListenerService: the app's
// service that receives push messages. Play Services starts it with a
// com.google.android.c2dm.intent.RECEIVE intent whose extras are the message data and its sender
// ("from"); here the host starts it the same way.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        String from = data.getString("from");
        data.remove("from");
        // This runs on the main thread, not on a Play Services worker thread.
        onMessageReceived(from, data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
