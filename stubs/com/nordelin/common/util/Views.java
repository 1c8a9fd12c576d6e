// Stand-in for the ad SDK's view helper.
package com.nordelin.common.util;

import android.view.View;
import android.view.ViewGroup;

public final class Views {
	public static void removeFromParent(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
