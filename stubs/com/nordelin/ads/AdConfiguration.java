// Stand-in for the ad SDK's ad configuration: a placement and the VAST ad to play in it.
package com.nordelin.ads;

import com.nordelin.ads.vast.VastAd;

public class AdConfiguration {
	private final PlacementInfo placementInfo;
	private final VastAd vastAd;

	public AdConfiguration(PlacementInfo placementInfo, VastAd vastAd) {
		this.placementInfo = placementInfo;
		this.vastAd = vastAd;
	}

	public PlacementInfo getPlacementInfo() { return placementInfo; }
	public VastAd getVastAd() { return vastAd; }
}
