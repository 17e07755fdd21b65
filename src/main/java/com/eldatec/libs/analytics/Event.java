package com.eldatec.libs.analytics;

import java.util.Map;

/**
 * An event waiting for the next session, stored as JSON.
 */
class Event {
    final String name;
    final Map<String, String> params;
    final boolean unique;

    Event(String name, Map<String, String> params, boolean unique) {
        this.name = name;
        // The map is kept as given, not copied, so later changes to it show here.
        this.params = params;
        this.unique = unique;
    }
}
