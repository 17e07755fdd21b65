package com.drateno.sdk.kit;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5EncodeUtil {

	/** The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits; "" for null. */
	public static String MD5Encode(String text) {
		if (text == null) {
			return "";
		}
		try {
			// MD5 is one of the digests every Java platform must provide, so the catch below
			// should not be reached.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask stops negative bytes from sign-extending, and %02x keeps the leading
				// zero: 0x0a gives "0a" and -1 gives "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
