// Stand-in for the ad SDK's VAST progress states, in playback order.
package com.nordelin.ads.vast;

public enum VastEventState {
	NONE, START, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETE
}
