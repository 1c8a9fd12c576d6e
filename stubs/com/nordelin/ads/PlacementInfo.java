// Stand-in for the ad SDK's placement settings: sound on at start, and a skip offset (-1 hides the close button).
package com.nordelin.ads;

public class PlacementInfo {
	private final boolean soundEnabled;
	private final int skipOffset;

	public PlacementInfo(boolean soundEnabled, int skipOffset) {
		this.soundEnabled = soundEnabled;
		this.skipOffset = skipOffset;
	}

	public boolean isSoundEnabled() { return soundEnabled; }
	public int getSkipOffset() { return skipOffset; }
}
