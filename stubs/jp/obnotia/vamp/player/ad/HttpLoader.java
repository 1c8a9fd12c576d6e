// Stand-in for the VAMP SDK's HTTP loader: GETs the ad address and hands its headers and the address to the callback.
package jp.obnotia.vamp.player.ad;

import android.os.AsyncTask;

import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public final class HttpLoader extends AsyncTask<String, Void, Void> {

    public interface HttpLoaderCallback {
        void onError(Exception e);

        void onHeadersReceived(Map<String, List<String>> headers, String url);
    }

    private final URL url;
    private final HttpLoaderCallback callback;

    public HttpLoader(final URL url, final HttpLoaderCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(final String... params) {
        final URLConnection con;
        try {
            con = url.openConnection();
            con.getInputStream().close();
        } catch (final Exception e) {
            callback.onError(e);
            return null;
        }
        callback.onHeadersReceived(con.getHeaderFields(), url.toString());
        return null;
    }
}
