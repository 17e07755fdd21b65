package com.eldatec.libs.remoteconfig;

import com.eldatec.libs.core.Cipher;

/**
 * The remote config's stored credentials, read the same way as the other libraries' ones.
 */
public final class CipherUtils {

    private CipherUtils() {
    }

    /**
     * All libraries go through the one core Cipher, so a stored value decrypts the same way
     * everywhere.
     */
    public static String decrypt(String text) {
        return Cipher.decrypt(text);
    }
}
