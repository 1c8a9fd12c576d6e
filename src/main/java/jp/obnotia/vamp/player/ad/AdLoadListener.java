/*
 * Receives an AdLoader's outcome: the media URL when its download starts, then tracking parameters
 * when the ad is ready or loading fails.
 */
package jp.obnotia.vamp.player.ad;

import java.util.Map;

import jp.obnotia.vamp.player.PlayerError;

public interface AdLoadListener {
    void onDownloadStarted(String mediaURL);

    void onAdReady(Map<String, String> parameters);

    void onAdError(Map<String, String> parameters, PlayerError error);
}
