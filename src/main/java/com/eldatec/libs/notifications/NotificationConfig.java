/*
 * Holds notification settings delivered through remote config and derives whether retention and
 * remote notifications should be used. The fields are boxed types or arrays, so null means not
 * set. That lets mergeData lay a partial update over the current values.
 */
package com.eldatec.libs.notifications;

import android.text.TextUtils;

import com.eldatec.libs.remoteconfig.RemoteConfigCustomDataType;

public class NotificationConfig implements RemoteConfigCustomDataType<NotificationConfig> {
    public static final String CONFIG_TAG = "TFGNotifications";
    private Boolean enabled;
    private String defaultTitle;
    private Integer defaultIcon;
    private String retentionTitle;
    private int[] retentionDays;
    private String[] retentionMessages;
    private Boolean remoteEnabled;
    private String gcmProjectNumber;
    private String gcmAppName;

    /**
     * An unset flag reads as false.
     */
    public boolean isEnabled() {
        return Boolean.TRUE.equals(enabled);
    }

    public NotificationConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    public NotificationConfig setDefaultTitle(String defaultTitle) {
        this.defaultTitle = defaultTitle;
        return this;
    }

    public Integer getDefaultIcon() {
        return defaultIcon;
    }

    public NotificationConfig setDefaultIcon(Integer defaultIcon) {
        this.defaultIcon = defaultIcon;
        return this;
    }

    /**
     * Returns the held array itself, not a copy.
     */
    public int[] getRetentionDays() {
        return retentionDays;
    }

    public NotificationConfig setRetentionDays(int[] retentionDays) {
        this.retentionDays = retentionDays;
        return this;
    }

    public String getRetentionTitle() {
        return retentionTitle;
    }

    public NotificationConfig setRetentionTitle(String retentionTitle) {
        this.retentionTitle = retentionTitle;
        return this;
    }

    public String[] getRetentionMessages() {
        return retentionMessages;
    }

    public NotificationConfig setRetentionMessages(String[] retentionMessages) {
        this.retentionMessages = retentionMessages;
        return this;
    }

    public boolean isRemoteEnabled() {
        return Boolean.TRUE.equals(remoteEnabled);
    }

    public NotificationConfig setRemoteEnabled(boolean remoteEnabled) {
        this.remoteEnabled = remoteEnabled;
        return this;
    }

    public String getGcmProjectNumber() {
        return gcmProjectNumber;
    }

    public NotificationConfig setGcmProjectNumber(String gcmProjectNumber) {
        this.gcmProjectNumber = gcmProjectNumber;
        return this;
    }

    public String getGcmAppName() {
        return gcmAppName;
    }

    public NotificationConfig setGcmAppName(String gcmAppName) {
        this.gcmAppName = gcmAppName;
        return this;
    }

    /**
     * All must hold: enabled, a non-empty retention title, at least one retention day and one
     * message, and a default icon. An empty days or messages array fails just as null does.
     */
    public boolean shouldScheduleRetentionNotifications() {
        return isEnabled() && !TextUtils.isEmpty(retentionTitle) &&
                retentionDays != null && retentionDays.length > 0 &&
                retentionMessages != null && retentionMessages.length > 0 &&
                defaultIcon != null;
    }

    /**
     * Both the global and the remote flag must be true; either one unset counts as false.
     */
    public boolean shouldShowRemoteNotifications() {
        return isEnabled() && isRemoteEnabled();
    }

    @Override
    public void mergeData(NotificationConfig newData) {
        if (newData.enabled != null) enabled = newData.enabled;
        if (newData.defaultTitle != null) defaultTitle = newData.defaultTitle;
        if (newData.defaultIcon != null) defaultIcon = newData.defaultIcon;
        if (newData.retentionTitle != null) retentionTitle = newData.retentionTitle;
        if (newData.retentionDays != null) retentionDays = newData.retentionDays;
        if (newData.retentionMessages != null) retentionMessages = newData.retentionMessages;
        if (newData.remoteEnabled != null) remoteEnabled = newData.remoteEnabled;
        if (newData.gcmProjectNumber != null) gcmProjectNumber = newData.gcmProjectNumber;
        if (newData.gcmAppName != null) gcmAppName = newData.gcmAppName;
    }

    @Override
    public String toString() {
        // Serializes the fields as JSON with the shared Gson instance.
        return NotificationManager.GSON.toJson(this);
    }
}
