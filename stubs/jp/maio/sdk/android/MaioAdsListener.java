// Stand-in for the maio video ad SDK's listener.
package jp.maio.sdk.android;

public abstract class MaioAdsListener {
    public void onStartedAd(String zoneId) {}

    public void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId) {}

    public void onClosedAd(String zoneId) {}
}
