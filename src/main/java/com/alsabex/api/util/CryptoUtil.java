/*
 * Static helpers that hash a string with SHA-256 over its UTF-8 bytes, XOR two byte arrays, and
 * decode bytes back to text with the same UTF-8 charset.
 */
package com.alsabex.api.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Provides cryptographic helper methods.
 *
 */
public final class CryptoUtil {

	private static final Charset UTF8;

	static {
		UTF8 = Charset.forName("UTF-8");
	}

	public static byte[] sha256(String data) {
		// Returned as null when SHA-256 is unavailable; a null data argument throws from getBytes.
		byte[] hash = null;

		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(data.getBytes(UTF8));

			hash = md.digest();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return hash;
	}

	public static byte[] xorBytes(byte[] data, byte[] key) {

		if (data == null || key == null)
			throw new IllegalArgumentException("Invalid arguments");

		byte[] preparedKey;

		// A shorter key is zero-padded to the data length, so data bytes past the key's end are
		// XORed with zero and kept: 5 data bytes with a 3-byte key keep their last 2 bytes.
		if (key.length < data.length) {
			preparedKey = new byte[data.length];

			for (int i = 0; i < key.length; i++) {
				preparedKey[i] = key[i];
			}
		} else {
			preparedKey = key;
		}

		byte[] xorResult = new byte[data.length];

		for (int i = 0; i < data.length; i++) {
			xorResult[i] = (byte) (data[i] ^ preparedKey[i]);
		}

		return xorResult;
	}

	public static String toUtf8String(byte[] data) {
		return new String(data, UTF8);
	}
}
