package com.im82.famoushero.mcgoogle.trivialdrivesample.util;

/**
 * Base64 as the billing code sends it: one line, padded.
 */
public class Base64 {

	public static String encode(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
