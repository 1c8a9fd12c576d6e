package jp.obnotia.vamp.player.ad;

import android.os.Handler;
import android.os.Looper;

/**
 * プレイヤーの設定値を一箇所で管理する
 */
public final class PlayerSettings {

    private static String sdkVersion = "";
    private static boolean enabled = true;
    private static boolean debug = false;
    private static Handler handler;

    static {
        // Bound to the main looper, so any thread may load this class first.
        handler = new Handler(Looper.getMainLooper());
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * VAMPSDKが有効なら true を返す。
     */
    public static boolean isEnabled() {
        return enabled;
    }

}
