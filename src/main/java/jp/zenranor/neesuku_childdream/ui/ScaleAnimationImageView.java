/*
 * Zooms the image with a pinch: each touch event goes to a ScaleGestureDetector, whose callback
 * multiplies the current scale by the gesture's factor, clamps it to 1..4 and sets both axes to
 * the result.
 */
package jp.zenranor.neesuku_childdream.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Image of the zoom view: pinching scales it between its own size and four times that.
 */
public class ScaleAnimationImageView extends AppCompatImageView {
    private final ScaleGestureDetector detector;

    public ScaleAnimationImageView(Context context) {
        this(context, null);
    }

    public ScaleAnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector gesture) {
                // Only scaleX is read because both axes are always set to the same value; at scale
                // 3 a factor of 1.5 gives 4.5, which clamps to 4.
                float scale = Math.max(1f, Math.min(4f, getScaleX() * gesture.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Returning true claims the gesture, so the view keeps getting the move events the
        // detector needs to measure the pinch.
        return true;
    }
}
