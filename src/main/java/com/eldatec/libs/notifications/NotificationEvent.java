/*
 * Builds the analytics record for one notification being displayed, opened or dismissed. Each
 * static factory picks the event name, and the private constructor copies the notification's code,
 * id and remote flag into string parameters.
 */
package com.eldatec.libs.notifications;

import java.util.HashMap;
import java.util.Map;

/**
 * The analytics event of one notification being displayed, opened or dismissed. Kept in
 * NotificationState until it is sent.
 */
class NotificationEvent {

    private String name;
    private Map<String, String> params = new HashMap<>();

    NotificationEvent() {
    }

    private NotificationEvent(String name, NotificationInfo info) {
        this.name = name;
        // Pushes have no code.
        if (info.getCode() != null) {
            params.put("Code", info.getCode());
        }
        // Id and Remote are always stored as their String.valueOf text. For example, id 7 on a
        // remote notification gives Id "7" and Remote "true".
        params.put("Id", String.valueOf(info.getId()));
        params.put("Remote", String.valueOf(info.isRemote()));
    }

    static NotificationEvent forDisplayEvent(NotificationInfo info) {
        return new NotificationEvent("NotificationDisplayed", info);
    }

    static NotificationEvent forOpenEvent(NotificationInfo info) {
        return new NotificationEvent("NotificationOpened", info);
    }

    static NotificationEvent forDismissEvent(NotificationInfo info) {
        return new NotificationEvent("NotificationDismissed", info);
    }

    String getName() {
        return name;
    }

    Map<String, String> getParams() {
        return params;
    }
}
