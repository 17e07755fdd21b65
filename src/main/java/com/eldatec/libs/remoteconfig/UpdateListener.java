package com.eldatec.libs.remoteconfig;

/**
 * Told how each remote config update went.
 */
public interface UpdateListener {

    void onUpdateStarted();

    /**
     * Finished, unnecessary and failed are separate outcomes of one update.
     */
    void onUpdateFinished();

    void onUpdateUnnecessary();

    void onUpdateFailed();
}
