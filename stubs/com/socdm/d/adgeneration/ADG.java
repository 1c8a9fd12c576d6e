// Stand-in for the ADG banner SDK's ADG view: start() shows a plain "AD" box and reports a received ad.
package com.socdm.d.adgeneration;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ADG extends FrameLayout {
    public enum AdFrameSize {
        SP(320, 50), RECT(300, 250), FREE(320, 50);
        final int width, height;
        AdFrameSize(int width, int height) { this.width = width; this.height = height; }
    }

    private AdFrameSize size = AdFrameSize.SP;
    private ADGListener listener;

    public ADG(Context context) { super(context); }

    /**
     * Ignored here, while the real ADG uses the location ID to pick which ad slot to request.
     */
    public void setLocationId(String locationId) {}

    public void setAdFrameSize(AdFrameSize size) { this.size = size; }

    public void setAdListener(ADGListener listener) { this.listener = listener; }

    public void start() {
        if (getChildCount() == 0) {
            float dp = getResources().getDisplayMetrics().density;
            TextView box = new TextView(getContext());
            box.setText("AD");
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.WHITE);
            box.setBackgroundColor(Color.GRAY);
            addView(box, new LayoutParams((int) (size.width * dp), (int) (size.height * dp)));
        }
        if (listener != null) listener.onReceiveAd();
    }

    public void pause() {}
}
