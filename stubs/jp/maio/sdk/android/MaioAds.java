// Stand-in for the maio video ad SDK: can show once initialised; show() plays nothing and reports a full, unskipped view.
package jp.maio.sdk.android;

import android.app.Activity;

public class MaioAds {
    private static MaioAdsListener listener;
    private static String zoneId;

    public static void init(Activity activity, String mediaId, MaioAdsListener listener) {
        MaioAds.listener = listener;
        zoneId = mediaId;
    }

    public static boolean canShow() { return zoneId != null; }

    public static void setMaioAdsListener(MaioAdsListener listener) { MaioAds.listener = listener; }

    public static void show() {
        if (listener == null) return;
        listener.onStartedAd(zoneId);
        listener.onFinishedAd(0, false, 0, zoneId);
        listener.onClosedAd(zoneId);
    }
}
