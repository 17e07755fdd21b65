package com.eldatec.libs.remoteconfig;

/**
 * A key was read before a default value was defined for it.
 */
public class DefaultValueNotDefinedException extends RuntimeException {

    /**
     * The key goes into the message so the missing default can be found. It is unchecked, so a
     * read declares no throws.
     */
    public DefaultValueNotDefinedException(String key) {
        super("No default value defined for key: " + key);
    }
}
