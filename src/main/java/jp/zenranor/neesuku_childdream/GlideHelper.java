/*
 * Returns Glide's request manager for a context, so image loading goes through one static call.
 */
package jp.zenranor.neesuku_childdream;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/** The app's entry point to Glide. */
public final class GlideHelper {
    private GlideHelper() {
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
