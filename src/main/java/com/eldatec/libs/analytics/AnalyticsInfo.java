/*
 * Seven keys, each naming one install, version, locale or device fact.
 */
package com.eldatec.libs.analytics;

/**
 * The facts AnalyticsManager.getInfo answers.
 */
public enum AnalyticsInfo {
    IS_FRESH_INSTALL,
    VERSION,
    BUILD_NUMBER,
    LANGUAGE_CODE,
    REGION_CODE,
    DEVICE_MODEL,
    SYSTEM_VERSION
}
