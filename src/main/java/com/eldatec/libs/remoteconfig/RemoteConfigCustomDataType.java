package com.eldatec.libs.remoteconfig;

/**
 * A config value read with Gson and merged into the value already held.
 */
public interface RemoteConfigCustomDataType<T> {

    /**
     * Receives the newly read value, which the implementation folds into the data it already
     * holds.
     */
    void mergeData(T newData);
}
