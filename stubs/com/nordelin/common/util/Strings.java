// Stand-in for the ad SDK's string helper.
package com.nordelin.common.util;

public final class Strings {
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
