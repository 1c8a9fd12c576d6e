// Stand-in for the ad SDK's logger: android.util.Log under the tag "NordelinAds".
package com.nordelin.common;

import com.nordelin.ads.ErrorCode;

public final class Log {
	private static final String TAG = "NordelinAds";

	public static void d(String message) {
		android.util.Log.d(TAG, message);
	}

	public static void e(ErrorCode errorCode, Throwable throwable) {
		android.util.Log.e(TAG, String.valueOf(errorCode), throwable);
	}
}
