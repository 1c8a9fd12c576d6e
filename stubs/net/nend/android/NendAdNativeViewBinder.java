// Stand-in for the nend native ad SDK's view binder: names the ad row's views.
package net.nend.android;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class NendAdNativeViewBinder {
    final int adImageId, titleId, contentId, prId;
    final NendAdNative.AdvertisingExplicitly explicitly;

    private NendAdNativeViewBinder(Builder b) {
        adImageId = b.adImageId; titleId = b.titleId; contentId = b.contentId; prId = b.prId; explicitly = b.explicitly;
    }

    public RecyclerView.ViewHolder createRecyclerViewHolder(View view) { return new ViewHolder(view, this); }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final NendAdNativeViewBinder binder;
        ViewHolder(View view, NendAdNativeViewBinder binder) { super(view); this.binder = binder; }
    }

    public static class Builder {
        private int adImageId, titleId, contentId, prId;
        private NendAdNative.AdvertisingExplicitly explicitly;

        public Builder adImageId(int id) { adImageId = id; return this; }
        public Builder titleId(int id) { titleId = id; return this; }
        public Builder contentId(int id) { contentId = id; return this; }
        public Builder prId(int id, NendAdNative.AdvertisingExplicitly e) { prId = id; explicitly = e; return this; }
        public NendAdNativeViewBinder build() { return new NendAdNativeViewBinder(this); }
    }
}
