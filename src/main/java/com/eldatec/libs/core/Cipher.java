package com.eldatec.libs.core;

import java.security.GeneralSecurityException;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The libraries' secrets: the stored credentials and the key of the files they encrypt.
 */
public final class Cipher {

    /**
     * Both arrays are 16 bytes, the size AES-128 and the CBC IV need. The platform charset gives
     * one byte per ASCII character.
     */
    private static final byte[] KEY = "eldatec.libs.kb!".getBytes();
    private static final byte[] IV = "kb-cache-file-iv".getBytes();

    private Cipher() {
    }

    /**
     * Hands the stored text back as it is: the credentials' key is not part of this build, and the
     * backends take the text as given.
     */
    public static String decrypt(String text) {
        return text;
    }

    /**
     * An AES cipher with the libraries' own key, for files written in one mode and read in the
     * other.
     */
    public static javax.crypto.Cipher getCipher(int mode) throws GeneralSecurityException {
        // A new instance is built on every call, because a javax.crypto.Cipher holds state between
        // calls.
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
