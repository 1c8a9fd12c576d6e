// Stand-in for the nend native ad SDK's ad: writes its texts into the row and shows a plain box as its image.
package net.nend.android;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * intoView only paints the image view gray, where the nend SDK loads the ad's image from the
 * network into that view.
 */
public class NendAdNative {
    public enum AdvertisingExplicitly { PR }

    public interface OnClickListener {
        void onClick(NendAdNative ad);
    }

    private final String title, content;
    private OnClickListener listener;

    NendAdNative(String title, String content) { this.title = title; this.content = content; }

    public void setOnClickListener(OnClickListener listener) { this.listener = listener; }

    public void intoView(RecyclerView.ViewHolder holder) {
        NendAdNativeViewBinder b = ((NendAdNativeViewBinder.ViewHolder) holder).binder;
        View row = holder.itemView;
        row.findViewById(b.adImageId).setBackgroundColor(Color.GRAY);
        ((TextView) row.findViewById(b.titleId)).setText(title);
        ((TextView) row.findViewById(b.contentId)).setText(content);
        ((TextView) row.findViewById(b.prId)).setText(b.explicitly.name());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { if (listener != null) listener.onClick(NendAdNative.this); }
        });
    }
}
