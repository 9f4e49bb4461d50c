/*
 * Holds a static helper that gives the hex MD5 digest of a stream.
 */
package com.syteza.Application;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
	// MD5 of the whole stream, as hex; the stream is closed
	public static String md5(InputStream in) throws IOException {
		MessageDigest digest;
		try {
			// Every Java platform must offer MD5, so this checked exception is rethrown unchecked.
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		byte[] buffer = new byte[8192];
		try {
			// Reads 8 KiB at a time, so a large file never has to fit in memory.
			for (int n; (n = in.read(buffer)) > 0;) {
				digest.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			// %02x keeps leading zeros and prints a Byte unsigned, so 0x0a gives "0a" and -1 gives
			// "ff"; the result is always 32 lowercase hex characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
