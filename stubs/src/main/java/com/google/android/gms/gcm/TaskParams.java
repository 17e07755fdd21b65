// Stand-in for Google Play Services' com.google.android.gms.gcm.TaskParams: what a task run gets.
package com.google.android.gms.gcm;

public class TaskParams {
    private final String tag;

    public TaskParams(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
