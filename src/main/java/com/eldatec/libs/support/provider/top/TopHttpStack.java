package com.eldatec.libs.support.provider.top;

import android.content.Context;

import com.android.volley.toolbox.HurlStack;
import com.eldatec.libs.secnet.TFGSecureUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Volley stack for the help desk that opens its connections through the secure networking layer.
 */
public class TopHttpStack extends HurlStack {
    private final Context context;

    public TopHttpStack(Context context) {
        // Only the application context is kept, so the stack never holds an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        // The cast holds only for http and https URLs; any other scheme throws ClassCastException.
        return (HttpURLConnection) TFGSecureUrlConnection.getSecureURLConnection(context, url.toString());
    }
}
