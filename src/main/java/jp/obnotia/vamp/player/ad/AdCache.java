/*
 * Keeps downloaded ad media in one process-wide disk LRU cache and also serves as the HTTP loader
 * callback for an AdLoader. initCache must succeed before the static methods do anything: until
 * diskCache is open, hasCached and both put methods return false, and getCachedPath returns null.
 * Entries are keyed by buildKey from an optional cache key, a hash of the URL and a short
 * extension, and getCachedPath turns that same key back into a file path. Header and error
 * callbacks are handed back to the owning loader.
 */
package jp.obnotia.vamp.player.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import jp.obnotia.vamp.VampUtils;
import jp.obnotia.vamp.log.VampLogger;
import jp.obnotia.vamp.player.PlayerError;
import jp.obnotia.vamp.player.TrackingParams;

/**
 * 広告メディアのディスクキャッシュ管理と、HTTPレスポンスヘッダ受信時の処理を担当
 */
public class AdCache implements HttpLoader.HttpLoaderCallback {

    final AdLoader loader;

    AdCache(final AdLoader loader) {
        this.loader = loader;
    }


    /**
     * Shared by all callers. Once initCache opens it, later calls reuse it instead of reopening.
     */
    private static DiskLruCache diskCache;


    public static boolean initCache(final Context context) {
        if(context == null) return false;

        if(diskCache == null ) {
            String cachePath;
            File cacheDir;

            // External cache storage is preferred. When it is not mounted, or getExternalCacheDir
            // returns null, internal cache storage is used instead.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                cacheDir = context.getExternalCacheDir();
            } else {
                cacheDir = null;
            }

            if(cacheDir == null) {
                cacheDir = context.getCacheDir();
            }

             cachePath = cacheDir.getPath();
             // All entries live in a vampplayer subdirectory of whichever cache root was chosen.
             cacheDir = new File(cachePath + File.separator + "vampplayer");
             if(!cacheDir.exists()) {
                 cacheDir.mkdir();
             }

            long cacheSize = VampUtils.calculateDiskCacheSize(cacheDir);

            try {
                // Entries are written only through value index 0, which matches the single value
                // per entry requested here and the ".0" that getCachedPath appends. If opening
                // fails, the error is logged and diskCache stays null, so a later call tries
                // again.
                diskCache = DiskLruCache.open(cacheDir, 1, 1, cacheSize);
            }
            catch (IOException e) {
                VampLogger.error(PlayerError.CACHE_SERVICE_ERROR.toString(), e);
                return false;
            }
        }

        if(diskCache != null && context != null) {
            SharedPreferences pref = context.getSharedPreferences("VAMPPlayerSharedPreferences", Context.MODE_PRIVATE);
            long now = System.currentTimeMillis();
            boolean cleanup = false;

            if(pref != null) {
                // Cleanup runs at most once an hour. With no stored time (-1) it runs; otherwise
                // it runs only when the stored time is at least 3,600,000 ms before now. For
                // example, with a stored time of 1,000, now = 3,601,000 runs cleanup, while now =
                // 3,600,999 does not.
                long lastCleanup = pref.getLong("cleanup", -1);

                if(lastCleanup == -1) {
                    cleanup = true;
                }
                else if(lastCleanup <= now - DateUtils.HOUR_IN_MILLIS) {
                    cleanup = true;
                }

                if(cleanup) {
                    SharedPreferences.Editor editor = pref.edit();
                    // The time is stored before cleanup runs, so a cleanup that fails is not
                    // retried until another hour has passed.
                    editor.putLong("cleanup", now);
                    editor.commit();
                    try {
                        diskCache.cleanup();
                    }
                    catch (IOException e) {
                        // 掃除に失敗しても処理は続ける
                    }
                }
            }

        }

        return true;
    }



    public static boolean hasCached(final String url, final String cacheKey) {

        if (diskCache == null) {
            return false;
        }

        try {
            String key = buildKey(url, cacheKey);
            if (diskCache.get(key) != null) {
                return true;
            }
        }
        catch (Exception e) {
            // 読み出せない場合はキャッシュなしとして扱う
        }
        return false;
    }

    public static boolean putBitmap(final String url, final String cacheKey, final Bitmap bitmap) {

        if (diskCache == null) {
            return false;
        }

        if (bitmap == null) {
            return false;
        }

        DiskLruCache.Editor editor = null;

        try {
            String key = buildKey(url, cacheKey);
            editor = diskCache.edit(key);

            if (editor == null) {
                return false;
            }

            final BufferedOutputStream cacheOutputStream = new BufferedOutputStream(editor.newOutputStream(0));
            // Bitmaps are always stored as JPEG at quality 82, whatever their source format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 82, cacheOutputStream);

            cacheOutputStream.flush();
            cacheOutputStream.close();

            // The stream is flushed and closed, then the cache is flushed, before commit publishes
            // the entry. An exception anywhere before commit aborts the edit and the method
            // returns false.
            diskCache.flush();

            editor.commit();

            return true;
		}
        catch (Exception e) {
            VampLogger.warn("Unable to put to DiskLruCache", e);
            if (editor != null) {
                try {
                    editor.abort();
                }
                catch (IOException e2) {
                }
            }
		}

        return false;
	}

	/**
	 * Copies the stream into the cache without closing it, so the caller still owns the input
	 * stream. Only the cache output stream is closed, in the finally block, even when copying
	 * fails.
	 */
	public static boolean putStream(final String url, final String cacheKey, final InputStream stream) {

        if (diskCache == null) {
            return false;
        }

        DiskLruCache.Editor editor = null;

        try {
            String key = buildKey(url, cacheKey);
            editor = diskCache.edit(key);

            if (editor == null) {
                return false;
            }

            final BufferedOutputStream cacheOutputStream = new BufferedOutputStream(editor.newOutputStream(0));
            try {
                VampUtils.copyStream(stream, cacheOutputStream);

                cacheOutputStream.flush();
            }
            finally {
                cacheOutputStream.close();
            }

            diskCache.flush();

            editor.commit();

            return true;
		}
        catch (Exception e) {
            VampLogger.warn("Unable to put to DiskLruCache", e);
            if (editor != null) {
                try {
                    editor.abort();
                }
                catch (IOException e2) {

                }
            }
		}

        return false;
	}


    /**
     * Rebuilds the file path from the key that buildKey makes. Text before the first "-" becomes a
     * subfolder, text after the last "_" becomes an extension, and ".0" goes between them. So key
     * "abc-H_mp4" gives <cache dir>/abc/H.0.mp4, and key "H" gives <cache dir>/H.0.
     */
    public static String getCachedPath(final String url, final String cacheKey) {

        if (diskCache == null) {
            return null;
        }

        String key = buildKey(url, cacheKey);
        String folder = "";
        String filename = "";
        String suffix = "";

        if (key != null && key.length() > 0) {
            int folderIndex = key.indexOf("-");
            int filenameIndex = 0;

            if (folderIndex != -1) {
                folder = key.substring(0, folderIndex) + File.separator;
                filenameIndex = folderIndex + 1;
            }


            int filenameEndIndex = key.lastIndexOf("_");
            if (filenameEndIndex != -1) {
                suffix = "." + key.substring(filenameEndIndex + 1, key.length());
            }
            else {
                filenameEndIndex = key.length();
            }

            filename = key.substring(filenameIndex, filenameEndIndex);
        }

        return diskCache.getDirectory() + File.separator + folder + filename + ".0" + suffix;
    }

    private static String buildKey(final String url, final String cacheKey) {

        String key = "";
        String suffix = "";

        if (cacheKey != null && cacheKey.length() > 0) {
            key = cacheKey + "-";
        }

        if (url != null && url.length() > 0) {
            int index = url.lastIndexOf(".");
            if (index != -1 && url.length() - index <= 5) {
                suffix = "_" + url.substring(index + 1);
            }
        }

        return key + Hasher.hash(url) + suffix;
    }

	/* 画面サイズ(dp)に対する縦横比と面積の差をスコア化する。値が小さいほど画面に適している */

    public static double calculateSizeScore(final Context context_, final int width_, final int height_) {
		// Scores how well a width_ by height_ size fits the screen measured in dp, and 0 is a
		// perfect fit. The score is 30·|ln(size aspect / screen aspect)| + 70·r²·|ln r|, where r
		// is the area ratio to the screen. The screen's longer side counts as its width. On a
		// 640x360 screen, 640x360 scores 0, 320x180 about 6.1 and 1280x720 about 1553, so oversize
		// media is penalised far more than undersize.
		final Point screenSize = VampUtils.getDisplaySize(context_);
		final int longLength = Math.max(screenSize.x, screenSize.y);
		final int shortLength = Math.min(screenSize.x, screenSize.y);

        final float density = context_.getResources().getDisplayMetrics().density;
        // Pixel sides are converted to dp and rounded up, so 1920x1080 px at density 3 becomes
        // 640x360.
        final Point dpScreenSize = new Point((int) Math.ceil(longLength / density), (int) Math.ceil(shortLength / density));

        // dpScreenSize.x is never below dpScreenSize.y, so checking dpScreenSize.y covers both
        // denominators. Callers skip non-positive sizes before calling.
        if (dpScreenSize.y == 0 || height_ == 0) {
            throw new ArithmeticException();
        }
        final double areaRatio = (double) (width_ * height_) / (dpScreenSize.x * dpScreenSize.y);
        return 30.0 * Math.abs(Math.log((double) width_ / height_ / ((double) dpScreenSize.x / dpScreenSize.y)))
                + 70.0 * (Math.pow(areaRatio, 2.0) * Math.abs(Math.log(areaRatio)));

	}

    @Override
    public final void onError(final Exception e) {
        if (loader.listener != null) {
            // A failed header request is reported to the loader's listener as SERVER_ERROR, with
            // tracking parameters from the current response.
            loader.listener.onAdError(TrackingParams.buildTrackingParams(loader.response), PlayerError.SERVER_ERROR);
        }
    }

    @Override
    public final void onHeadersReceived(final Map headers_, final String vastUrl_) {
        // handleHeaders is posted to the loader's handler, so it runs on that handler's thread and
        // not on the HTTP loader's.
        loader.handler.post(new Runnable() {
            @Override
            public void run() {
                loader.handleHeaders(headers_, vastUrl_);
            }
        });
    }
}
