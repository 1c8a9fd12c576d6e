/*
 * Loads a video ad in stages. handleHeaders reads option headers and starts an AdRequest for the
 * VAST URL; a redirect starts an HttpLoader whose AdCache callback feeds new headers back into
 * handleHeaders. When the request loads, one ad item and one media file are chosen by screen fit,
 * cached paths are filled in, and startDownload is posted to the handler. startDownload opens the
 * disk cache, fetches the end card in the background and the media if it is not yet cached, then
 * reports to the listener.
 */
package jp.obnotia.vamp.player.ad;

import android.app.Activity;
import android.os.Handler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.obnotia.vamp.VampUtils;
import jp.obnotia.vamp.log.VampLogger;
import jp.obnotia.vamp.player.PlayerError;
import jp.obnotia.vamp.player.TrackingParams;
import jp.obnotia.vamp.player.api.AdItem;
import jp.obnotia.vamp.player.api.AdRequest;
import jp.obnotia.vamp.player.api.AdResponse;
import jp.obnotia.vamp.player.api.Downloader;
import jp.obnotia.vamp.player.api.MediaFile;

public final class AdLoader {

    /**
     * With hasMedia_ false, a call only fills an empty URL. After setAdUrl("a", false), a later
     * setAdUrl("b", false) keeps "a", while setAdUrl("b", true) replaces it.
     */
    public void setAdUrl(final String adUrl_, final boolean hasMedia_) {
        if (hasMedia_ || (adUrl == null) || (adUrl.length() <= 0)) {
            adUrl = adUrl_;
        }
    }

    /**
     * Used as the Context for screen-size scoring, ad URL building and cache setup.
     */
    Activity activity;
    /**
     * startDownload and most listener calls are posted here, so they run on this handler's thread.
     */
    Handler handler;

    private String adUrl;
    private VideoOptions videoOptions;

    /**
     * The in-flight HTTP request. It is replaced on each redirect and cancelled when new headers
     * arrive.
     */
    HttpLoader loader;
    AdLoadListener listener;
    /**
     * Set from the loaded AdRequest, then read by the download steps and by the tracking
     * parameters.
     */
    AdResponse response;

    /**
     * Only media files with these MIME types are scored. The fallback to the first file ignores
     * this list.
     */
    final static List<String> supportedMimeTypes = Arrays.asList(new String[] { "video/mp4", "video/3gpp" });

    void handleHeaders(final Map headers_, final String vastUrl_) {
        // The loader that delivered these headers, or any earlier one, is cancelled before a new
        // request starts.
        if (this.loader != null) {
            this.loader.cancel(true);
        }
        // Options are rebuilt on each call, so values from an earlier header set do not carry
        // over.
        videoOptions = new VideoOptions();

        if (headers_ != null) {
            if (headers_.containsKey("X-AdVideo-Soundenabled")) {
                try {
                    // Header values arrive as lists and only the first is read; sound is on only
                    // for exactly "1". A missing or malformed value just logs a warning.
                    final String value = (String) ((List) headers_.get("X-AdVideo-Soundenabled")).get(0);
                    videoOptions.setSoundEnabled(value.equals("1"));
                }
                catch (final Exception e) {
                    VampLogger.warn(PlayerError.SERVER_ERROR.toString(), e);
                }
            }
            if (headers_.containsKey("X-AdVideo-Skipoffset")) {
                try {
                    final String value = (String) ((List) headers_.get("X-AdVideo-Skipoffset")).get(0);
                    final int delayClosableIn = Integer.valueOf(value);
                }
                catch (final Exception e) {
                    VampLogger.warn(PlayerError.SERVER_ERROR.toString(), e);
                }
            }
            if (headers_.containsKey("X-Errorurl")) {
                try {
                    final String value = (String) ((List) headers_.get("X-Errorurl")).get(0);
                    final URL errorUrl = new URL(value);
                }
                catch (final Exception e) {
                    VampLogger.warn(PlayerError.SERVER_ERROR.toString(), e);
                }
            }
            if (headers_.containsKey("X-Refreshtime")) {
                try {
                    final String value = (String) ((List) headers_.get("X-Refreshtime")).get(0);
                    final int vastRefreshTime = Integer.valueOf(value);
                }
                catch (final Exception e) {
                    VampLogger.warn(PlayerError.SERVER_ERROR.toString(), e);
                }
            }
        }

        final AdRequest adRequest = new AdRequest();
        adRequest.setListener(new AdRequest.AdRequestListener() {

            @Override
            public void onRedirect(final URL url_) {
                try {
                    final URL requestUrl = VampUtils.buildAdUrl(activity, url_);
                    loader = new HttpLoader(requestUrl, new AdCache(AdLoader.this));
                    TaskExecutor.execute(loader, new String[] { "" });
                }
                catch (final MalformedURLException e) {
                    VampUtils.logError(e.getMessage());
                }
            }

            @Override
            public void onLoaded(final AdRequest adRequest) {
                VampUtils.logDebug(this.toString() + ": Ad request is running...");
                response = adRequest.getResponse();


                {
                    // Item choice: the first APC item wins at once. Otherwise the item with the
                    // lowest size score among those with positive width and height is chosen, and
                    // if none qualifies, the first item. On a 640x360 dp screen, items of 1280x720
                    // and 320x180 score about 1553 and 6.1, so the 320x180 item is chosen.
                    final AdResponse response_ = response;
                    double score = Double.POSITIVE_INFINITY;
                    AdItem selectedItem = null;

                    // APCのアイテムがあれば優先して選択する
                    for (final AdItem ai : response_.getItems()) {

                        if (ai.isApc()) {
                            selectedItem = ai;
                            break;
                        }

                        final int width = ai.getWidth();
                        final int height = ai.getHeight();
                        if (width <= 0 || height <= 0) {
                            continue;
                        }
                        final double itemScore = AdCache.calculateSizeScore(activity, width, height);
                        if (itemScore < score) {
                            score = itemScore;
                            selectedItem = ai;
                        }
                    }

                    // サイズで選べなかった場合は先頭のアイテムを使う
                    if (selectedItem == null) {
                        if ((response_.getItems() != null) && !response_.getItems().isEmpty()) {
                            selectedItem = response_.getItems().get(0);
                        }
                    }

                    // 選択したアイテムのURLを設定する
                    if (selectedItem != null) {
                        final String autoClick = selectedItem.getAutoClickUrl();
                        final String mediaURL = selectedItem.getMediaUrl();
                        final String endCardURL = selectedItem.getEndcardUrl();
                        // A media URL only fills an empty ad URL. An item with no media URL but
                        // with both an end card and an auto-click URL hands the auto-click URL to
                        // the response instead.
                        if ((mediaURL != null) && (mediaURL.length() > 0)) {
                            setAdUrl(mediaURL, false);
                        }
                        else if ((endCardURL != null) && (endCardURL.length() > 0) && (autoClick != null)
                                && (autoClick.length() > 0)) {
                            response_.setAutoClickUrl(autoClick);
                        }
                    }

                    // This stores null when the response has no items. Tracking parameters and the
                    // end-card steps then treat it as no selection.
                    response_.setSelectedItem(selectedItem);
                }


                {
                    // File choice uses the same scoring, but only over files with a supported MIME
                    // type and a positive size. If none qualifies, the first file is used whatever
                    // its type.
                    final AdResponse response_ = response;
                    MediaFile selectedFile = null;
                    double score = Double.POSITIVE_INFINITY;
                    for (final MediaFile mf : response_.getMediaFiles()) {
                        final String mimeType = mf.getMimeType();
                        final String comparableURL = mf.getUrl().toString();
                        if (supportedMimeTypes.contains(mimeType) && (comparableURL != null)) {
                            final int width = mf.getWidth();
                            final int height = mf.getHeight();
                            if ((width <= 0) || (height <= 0)) {
                                continue;
                            }
                            final double fileScore = AdCache.calculateSizeScore(activity, width, height);
                            if (fileScore < score) {
                                score = fileScore;
                                selectedFile = mf;
                            }
                        }
                    }
                    if (selectedFile == null) {
                        if ((response_.getMediaFiles() != null) && !response_.getMediaFiles().isEmpty()) {
                            selectedFile = response_.getMediaFiles().get(0);
                        }
                    }
                    // An ad with no media file (only an end card) leaves the media URL unset, so
                    // the media download fails and the listener gets the error.
                    if (selectedFile != null) {
                        response_.setMediaUrl(selectedFile.getUrl().toString());
                    }
                }

                // キャッシュ済みであればパスを設定しておく
                useCachedMedia(response);

                // On a first load the disk cache may not be open yet, so the check above can miss;
                // startDownload checks again after initCache.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startDownload(response);
                    }
                });

            }

            @Override
            public void onError(final AdRequest adRequest, final PlayerError error, final String errorMessage) {
                // Reports the request error with tracking parameters from whatever response the
                // request holds.
                VampUtils.logError(error.toString() + " " + errorMessage);
                if (listener != null) {
                    listener.onAdError(TrackingParams.buildTrackingParams(adRequest.getResponse()), error);
                }
            }

        });
        adRequest.load(vastUrl_);
    }

    void startDownload(final AdResponse response_) {
        // The cache must open first, since every cache lookup fails without it. On failure the
        // listener gets CACHE_SERVICE_ERROR and nothing is downloaded.
        if (!AdCache.initCache(activity)) {
            if (listener != null) {
                listener.onAdError(TrackingParams.buildTrackingParams(response_), PlayerError.CACHE_SERVICE_ERROR);
            }
            return;
        }

        // エンドカードがキャッシュされていなければダウンロードする
        if (!useCachedEndcard(response_)) {
            final AdItem selectedItem = response_.getSelectedItem();
            if (selectedItem != null) {
                final String endCardURL = selectedItem.getEndcardUrl();
                if ((endCardURL != null) && (endCardURL.length() > 0)) {
                    // The end-card download runs on its own and does not gate readiness. Success
                    // only records the cached path, and failure is only logged.
                    final Downloader endcardDownloader = new Downloader(response_.getCacheKey(), new Downloader.DownloadListener() {

                        @Override
                        public void onFinished() {
                            VampUtils.logDebug("download of endcard finished...");
                            useCachedEndcard(response_);
                        }

                        @Override
                        public void onFailed() {
                            VampUtils.logDebug("download of endcard failed...");
                        }

                    });
                    try {
                        VampUtils.logDebug("download of endcard started...");
                        TaskExecutor.execute(endcardDownloader, new String[] { endCardURL });
                    }
                    catch (final Exception e) {
                        VampLogger.error(PlayerError.UNSPECIFIED.toString(), e);
                    }
                }
            }
        }

        Downloader downloader;
        // A media cache hit skips the download and reports ready at once, with no
        // onDownloadStarted call.
        if (!useCachedMedia(response_)) {
            downloader = new Downloader(response_.getCacheKey(), new Downloader.DownloadListener() {

                @Override
                public void onFinished() {
                    VampUtils.logDebug("download of media finished...");
                    // A finished download counts only if the file is now found in the cache.
                    // Otherwise the listener gets CACHE_SERVICE_ERROR.
                    if (useCachedMedia(response_)) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {

                                if (listener != null) {
                                    listener.onAdReady(TrackingParams.buildTrackingParams(response_));
                                }
                            }

                        });
                    }
                    else {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {


                                if (listener != null) {
                                    listener.onAdError(TrackingParams.buildTrackingParams(response_), PlayerError.CACHE_SERVICE_ERROR);

                                }
                            }

                        });
                    }
                }

                @Override
                public void onFailed() {
                    VampUtils.logDebug("download of media failed...");
                    handler.post(new Runnable() {

                        @Override
                        public void run() {


                            if (listener != null) {
                                listener.onAdError(TrackingParams.buildTrackingParams(response_), PlayerError.CACHE_SERVICE_ERROR);
                            }
                        }

                    });
                }

            });
            try {
                final String mediaURL = response_.getMediaUrl();
                // ハンドラ経由でリスナを実行
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDownloadStarted(mediaURL);
                        }
                    }
                });
                VampUtils.logDebug("download of media started...");
                TaskExecutor.execute(downloader, new String[] { mediaURL });
            }
            catch (final Exception e) {
                // If starting the task throws, the error is logged and the listener gets
                // UNSPECIFIED through the handler.
                VampLogger.error(PlayerError.UNSPECIFIED.toString(), e);
                handler.post(new Runnable() {

                    @Override
                    public void run() {


                        if (listener != null) {
                            listener.onAdError(TrackingParams.buildTrackingParams(response_), PlayerError.UNSPECIFIED);
                        }


                    }
                });
            }
        }

        else {

            handler.post(new Runnable() {

                @Override
                public void run() {

                    if (listener != null) {
                        listener.onAdReady(TrackingParams.buildTrackingParams(response_));
                    }
                }
            });

        }
    }

    static boolean useCachedEndcard(final AdResponse response_) {
        // Sets the end-card path and returns true only when a selected item has a non-empty
        // end-card URL that is already cached.
        final AdItem selectedItem = response_.getSelectedItem();
        if (selectedItem != null) {
            final String url = selectedItem.getEndcardUrl();
            if ((url != null) && (url.length() > 0)) {
                if (AdCache.hasCached(url, response_.getCacheKey())) {
                    response_.setEndcardPath(AdCache.getCachedPath(url, response_.getCacheKey()));
                    return true;
                }
            }
        }
        return false;
    }


    static boolean useCachedMedia(final AdResponse response_) {
        // Unlike the end-card check, the media URL is not tested for null or empty. It reaches
        // buildKey inside hasCached's try block, so any exception there reads as not cached.
        final String url = response_.getMediaUrl();
        if (AdCache.hasCached(url, response_.getCacheKey())) {
            response_.setMediaPath(AdCache.getCachedPath(url, response_.getCacheKey()));
            return true;
        }
        return false;
    }

}
