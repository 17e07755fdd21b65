/*
 * Stand-in for the HelpStack library's entry point (com.melnerix.helpstack.HSHelpStack): it keeps the
 * gear, the listener and the Volley queue, and opens the help screens.
 */
package com.melnerix.helpstack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.NoCache;
import com.melnerix.helpstack.logic.HSGear;
import com.melnerix.helpstack.logic.HSSource;

public class HSHelpStack {

    private static HSHelpStack instance;

    private final Context context;
    private final RequestQueue requestQueue;
    private final HSSource source;
    private volatile HSGear gear;
    private HelpStackListener listener = new HelpStackListener() {
    };
    private boolean showReportIssue = true;

    private HSHelpStack(Context context, BaseHttpStack stack) {
        this.context = context;
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(stack));
        requestQueue.start();
        source = new HSSource(context, this);
    }

    /**
     * One instance per application; another application context starts a new one.
     */
    public static synchronized HSHelpStack getInstance(Context context, BaseHttpStack stack) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            if (instance != null) {
                instance.requestQueue.stop();
            }
            instance = new HSHelpStack(appContext, stack);
        }
        return instance;
    }

    static synchronized HSHelpStack getInstance() {
        return instance;
    }

    public void setListener(HelpStackListener listener) {
        this.listener = listener;
    }

    public HelpStackListener getListener() {
        return listener;
    }

    public void setGear(HSGear gear) {
        this.gear = gear;
    }

    public HSGear getGear() {
        return gear;
    }

    public void setShowReportIssue(boolean showReportIssue) {
        this.showReportIssue = showReportIssue;
    }

    boolean isShowReportIssue() {
        return showReportIssue;
    }

    HSSource getSource() {
        return source;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void showHelp(Activity activity) {
        activity.startActivity(new Intent(activity, HSHelpActivity.class));
    }
}
