/*
 * Opens a connection for a URL string by parsing it with java.net.URL and calling openConnection.
 * A malformed address throws.
 */
package com.eldatec.libs.secnet;

import android.content.Context;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens the connections to the backends.
 */
public final class TFGSecureUrlConnection {

    private TFGSecureUrlConnection() {
    }

    public static URLConnection getSecureURLConnection(Context context, String url) throws IOException {
        return new URL(url).openConnection();
    }
}
