/*
 * Hashes a string with MD5 and returns the digest as lowercase hexadecimal, or an empty string if
 * MD5 is unavailable.
 */
package com.alsabex.api.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes the MD5 hex digest of a string.
 */
public final class Md5Hasher {

	public static String md5Hex(String md5) {

		try {

			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			// Encodes with the platform default charset.
			md.update(md5.getBytes());

			byte[] hash = md.digest();

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < hash.length; i++) {

				String hex = Integer.toHexString(0xFF & hash[i]);
				// Left-pads each byte to two digits: 0x0a gives "a", then "0a", so the result is
				// always 32 characters.
				while(hex.length() < 2)
					hex = "0" + hex;
				sb.append(hex);

			}

			return sb.toString();

		} catch (NoSuchAlgorithmException e) {
			// fail silently
			e.printStackTrace();
		}

		return "";

	}
}
