// Stand-in for the nend native ad SDK's client: loadAd delivers a plain local ad at once, no network.
package net.nend.android;

import android.content.Context;

public class NendAdNativeClient {
    public interface Callback {
        void onSuccess(NendAdNative ad);
        void onFailure(NendError error);
    }

    public enum NendError {
        FAILED_AD_REQUEST;
        public String getMessage() { return name(); }
    }

    public NendAdNativeClient(Context context, int spotId, String apiKey) {}

    public void loadAd(Callback callback) { callback.onSuccess(new NendAdNative("AD", "Advertisement")); }
}
