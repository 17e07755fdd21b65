package com.eldatec.libs.remoteconfig;

import org.json.JSONObject;

import java.util.Map;

/**
 * Adds request parameters to each update and decides whether a downloaded config is taken.
 */
public interface UpdateCallback {

    /**
     * @return extra query parameters, or null
     */
    Map<String, String> retrieveAdditionalParams();

    /**
     * Returning false rejects the downloaded config; the decision is made again for each update.
     */
    boolean shouldAcceptConfig(JSONObject config);
}
