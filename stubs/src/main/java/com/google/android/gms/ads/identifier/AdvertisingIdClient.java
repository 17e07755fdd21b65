// Stand-in for Google Play Services' com.google.android.gms.ads.identifier.AdvertisingIdClient:
// the device's advertising id is made once and kept in the app's preferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("com.google.android.gms.ads.identifier", Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = prefs.getString("adid", null);
            if (id == null) {
                // Unlike Play Services, which reads the one id of the whole device from its own
                // service, this id is a random UUID kept per app.
                id = UUID.randomUUID().toString();
                prefs.edit().putString("adid", id).apply();
            }
            return new Info(id);
        }
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
