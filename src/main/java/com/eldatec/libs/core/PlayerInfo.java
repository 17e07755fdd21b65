package com.eldatec.libs.core;

/**
 * The player, as the app knows it.
 */
public interface PlayerInfo {

    /**
     * @return the player's id, or null when unknown
     */
    String getId();
}
