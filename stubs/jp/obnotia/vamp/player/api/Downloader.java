// Stand-in for the VAMP SDK's downloader: GETs params[0] into AdCache under the cache key, then tells the listener on the main thread.
package jp.obnotia.vamp.player.api;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import jp.obnotia.vamp.log.VampLogger;
import jp.obnotia.vamp.player.ad.AdCache;

public final class Downloader extends AsyncTask<String, Void, Boolean> {

    public interface DownloadListener {
        void onFinished();

        void onFailed();
    }

    private final String cacheKey;
    private final DownloadListener listener;

    public Downloader(final String cacheKey, final DownloadListener listener) {
        this.cacheKey = cacheKey;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(final String... params) {
        try {
            final InputStream in = new URL(params[0]).openStream();
            try {
                return AdCache.putStream(params[0], cacheKey, in);
            } finally {
                in.close();
            }
        } catch (final IOException e) {
            VampLogger.warn(params[0], e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(final Boolean stored) {
        if (stored) {
            listener.onFinished();
        } else {
            listener.onFailed();
        }
    }
}
