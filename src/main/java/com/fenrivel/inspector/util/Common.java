/*
 * Static helpers with no state: a network check through ConnectivityManager, an MD5 hex digest of
 * a text, and a membership test over a string array.
 */
package com.fenrivel.inspector.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers shared by the screens and the services: network state, password hashing and error code
 * lookup.
 */
public class Common {

	/**
	 * @return true when the device has a connected network
	 */
	public static boolean isConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as not
		// connected.
		return info != null && info.isConnected();
	}

	/**
	 * @return the MD5 of the UTF-8 text as 32 lower-case hex digits
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// The digest is read as a positive number and zero-padded to 32 digits, so leading
			// zero bytes are kept; a digest starting 0x0a gives "0a..." rather than "a...".
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these only wrap checked
			// exceptions.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return true when value equals one of the items
	 */
	public static boolean contain(String value, String[] items) {
		for (String item : items) {
			// A null value matches nothing, and an empty array gives false.
			if (item.equals(value)) {
				return true;
			}
		}
		return false;
	}
}
