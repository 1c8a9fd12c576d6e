// Stand-in for the ad SDK's AdView host callbacks (the SDK's player screen implements it).
package com.nordelin.ads;

public interface AdViewListener {
	boolean isReady();
	int getBackgroundColor();
	int getBaseControlSize();
	AdConfiguration getAdConfiguration();
	void onAdViewVisible();
	void onAdViewInvisible();
	void onPlaying();
	void onThroughSkipOffset();
	void onCompletion();
	void onClick();
	void onClickThrough();
	void onMute();
	void onUnmute();
	void onReplay();
	void onClose();
	void onFailedToPlayAd(ErrorCode errorCode);
}
