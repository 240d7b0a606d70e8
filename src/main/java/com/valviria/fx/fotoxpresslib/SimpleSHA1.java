/*
 * Hashes the UTF-8 bytes of a string with SHA-1 and returns the digest in hex.
 */
package com.valviria.fx.fotoxpresslib;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 of a string as 40 lowercase hex digits.
 */
public class SimpleSHA1 {

	public static String SHA1(String theText) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		byte[] sha1hash = md.digest(theText.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : sha1hash) {
			// Masking with 0xFF turns negative bytes into 00 to ff, and %02x pads single digits;
			// for example, byte 10 gives "0a".
			hex.append(String.format("%02x", b & 0xFF));
		}
		return hex.toString();
	}
}
