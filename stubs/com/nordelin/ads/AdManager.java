// Stand-in for the ad SDK's AdManager facade: the events AdManagerBroadcastReceiver relays to it.
package com.nordelin.ads;

public interface AdManager {
	void onReadyToPlayAd();
	void onPlaying();
	void onCompletion();
	void onClick();
	void onClickThrough();
	void onMute();
	void onUnmute();
	void onClose();
	void onReplay();
	void onFailedToPlayAd(ErrorCode errorCode);
	void onScreenOff();
	void onScreenOn();
}
