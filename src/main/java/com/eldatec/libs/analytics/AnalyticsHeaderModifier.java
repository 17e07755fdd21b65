package com.eldatec.libs.analytics;

import java.util.Map;

/**
 * Edits the header built by AnalyticsManager.createHeader().
 */
public interface AnalyticsHeaderModifier {

    /**
     * The method returns nothing, so any edits must be made on header itself.
     */
    void editHeader(Map<String, String> header);
}
