/*
 * Small string helpers: an emptiness test that treats null as empty, and two-digit padding for
 * time fields.
 */
package com.fenrivel.inspector.util;

public class StringUtil {

	public static boolean isEmptyOrNull(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Two digits for a time field: 5 gives "05", 12 gives "12".
	 */
	public static String pad(int value) {
		// Only values below 10 get a leading zero; 10 and more are returned unchanged.
		if (value >= 10) {
			return String.valueOf(value);
		}
		return "0" + value;
	}
}
