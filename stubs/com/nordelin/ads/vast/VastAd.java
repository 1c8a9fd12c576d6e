// Stand-in for the ad SDK's parsed VAST ad: media, end card, link text, skip offset (ms), and its tracking events recorded in order instead of sent.
package com.nordelin.ads.vast;

import java.util.ArrayList;
import java.util.List;

public class VastAd {
	private final String bestMediaFileUrl;
	private final String endCreditImageUrl;
	private final String linkText;
	private final int skipOffset;
	private final List<String> trackedEvents = new ArrayList<String>();
	private VastEventState state = VastEventState.NONE;
	private boolean wasThroughSkipOffset;

	public VastAd(String bestMediaFileUrl, String endCreditImageUrl, String linkText, int skipOffset) {
		this.bestMediaFileUrl = bestMediaFileUrl;
		this.endCreditImageUrl = endCreditImageUrl;
		this.linkText = linkText;
		this.skipOffset = skipOffset;
	}

	// True while the given state is not reached yet.
	public boolean compareStateNext(VastEventState next) { return state.compareTo(next) < 0; }
	private void track(String event) { trackedEvents.add(event); }

	private void reach(VastEventState reached, String event) {
		state = reached;
		track(event);
	}

	public void impressions() { track("impression"); }
	public void start() { reach(VastEventState.START, "start"); }
	public void firstQuartile() { reach(VastEventState.FIRST_QUARTILE, "firstQuartile"); }
	public void midpoint() { reach(VastEventState.MIDPOINT, "midpoint"); }
	public void thirdQuartile() { reach(VastEventState.THIRD_QUARTILE, "thirdQuartile"); }
	public void complete() { reach(VastEventState.COMPLETE, "complete"); }
	public void rewind() { reach(VastEventState.NONE, "rewind"); }
	public void mute() { track("mute"); }
	public void unmute() { track("unmute"); }
	public void pause() { track("pause"); }
	public void resume() { track("resume"); }
	public void inView() { track("inView"); }
	public void outView() { track("outView"); }
	public List<String> getTrackedEvents() { return trackedEvents; }
	public boolean wasThroughSkipOffset() { return wasThroughSkipOffset; }
	public void setWasThroughSkipOffset(boolean wasThroughSkipOffset) { this.wasThroughSkipOffset = wasThroughSkipOffset; }
	public int getSkipOffset() { return skipOffset; }
	public int getSeekTo() { return 0; }
	public String getEndCreditImageUrl() { return endCreditImageUrl; }
	public String getLinkText() { return linkText; }
	public String getBestMediaFileUrl() { return bestMediaFileUrl; }
}
