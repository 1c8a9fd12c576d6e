// Stand-in for the VAMP SDK's utilities: cache size, stream copy, display size, ad address and logging.
package jp.obnotia.vamp;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public final class VampUtils {

    public static long calculateDiskCacheSize(final File dir) {
        return 50L * 1024 * 1024;
    }

    public static void copyStream(final InputStream in, final OutputStream out) throws IOException {
        final byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static Point getDisplaySize(final Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    // The SDK adds its device parameters here; the stand-in requests the address as given.
    public static URL buildAdUrl(final Context context, final URL url) throws MalformedURLException {
        return new URL(url.toString());
    }

    public static void logError(final String message) {
        Log.e("VAMPSDK", message);
    }

    public static void logDebug(final String message) {
        Log.d("VAMPSDK", message);
    }
}
