package com.eldatec.libs.analytics;

import com.localytics.android.TopazInfoRetriever;

/**
 * Install and device identity, as read by TopazInfoRetriever.
 */
public class AnalyticsInfoRetriever extends TopazInfoRetriever {
}
