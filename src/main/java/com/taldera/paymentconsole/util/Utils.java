package com.taldera.paymentconsole.util;

public class Utils {

	/**
	 * Returns s repeated count times; a count below 1 gives "".
	 */
	public static String repeatString(String s, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(s);
		}
		return sb.toString();
	}
}
