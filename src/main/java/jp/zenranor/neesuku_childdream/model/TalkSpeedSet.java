/*
 * Imports talk speed settings from a zipped JSON response. importJSONWithLocalContext unzips the
 * stream, lets Gson build a TalkSpeedSet with its talk_speed list, tags the set with the caller's
 * key and passes a successful set to HelpTalkSpeed for saving. The outcome goes back through the
 * OnCompleteTransaction listener as a success flag and the set's modified string. The model also
 * exposes modified as epoch milliseconds through getModifiedDatetime.
 */
package jp.zenranor.neesuku_childdream.model;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.realm.RealmObject;
import io.realm.TalkSpeedSetRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmList;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipInputStream;

/**
 * トーク設定・速度インターバル設定項目モデル.
 *
 * @property key DBキー.
 * @property status サーバーからの返信ステータス.
 * @property modified 更新日時.
 * @property talk_speed トーク速度項目のリスト
 */
public class TalkSpeedSet extends RealmObject implements TalkSpeedSetRealmProxyInterface {

    public static final String TAG = "TalkSpeedSet";
    public static final Companion Companion = new Companion();

    /**
     * Filled in from dbKey after parsing, overwriting any key the JSON carried.
     */
    private String key;
    private String status;
    private String modified;
    private RealmList<TalkSpeed> talk_speed;
    /**
     * These primitive counters stay 0 when the JSON lacks them.
     */
    private int current_count;
    private int total_count;
    private int limit;

    public static final void importJSONWithLocalContext(String dbKey, InputStream inputStream,
            OnCompleteTransaction listener) throws IOException {
        Companion.importJSONWithLocalContext(dbKey, inputStream, listener);
    }

    public final String getKey() {
        return realmGet$key();
    }

    public final String getStatus() {
        return realmGet$status();
    }

    public final String getModified() {
        return realmGet$modified();
    }

    public final RealmList<TalkSpeed> getTalk_speed() {
        return realmGet$talk_speed();
    }

    public final int getCurrent_count() {
        return realmGet$current_count();
    }

    public final int getTotal_count() {
        return realmGet$total_count();
    }

    public final int getLimit() {
        return realmGet$limit();
    }

    /**
     * Parses modified as yyyy-MM-dd HH:mm:ss in the default locale and time zone and returns epoch
     * milliseconds. A null modified, or text that fails to parse, gives null rather than an
     * exception.
     */
    public final Long getModifiedDatetime() {
        if (realmGet$modified() == null) return null;
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(realmGet$modified());
            return date.getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    public final void setKey(String key) {
        realmSet$key(key);
    }

    public final void setStatus(String status) {
        realmSet$status(status);
    }

    public final void setModified(String modified) {
        realmSet$modified(modified);
    }

    public final void setTalk_speed(RealmList<TalkSpeed> talk_speed) {
        realmSet$talk_speed(talk_speed);
    }

    public final void setCurrent_count(int currentCount) {
        realmSet$current_count(currentCount);
    }

    public final void setTotal_count(int totalCount) {
        realmSet$total_count(totalCount);
    }

    public final void setLimit(int limit) {
        realmSet$limit(limit);
    }

    public String realmGet$key() {
        return this.key;
    }

    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public String realmGet$status() {
        return this.status;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public String realmGet$modified() {
        return this.modified;
    }

    @Override
    public void realmSet$modified(String modified) {
        this.modified = modified;
    }

    @Override
    public RealmList realmGet$talk_speed() {
        return this.talk_speed;
    }

    public void realmSet$talk_speed(RealmList talk_speed) {
        this.talk_speed = talk_speed;
    }

    @Override
    public int realmGet$current_count() {
        return this.current_count;
    }

    @Override
    public void realmSet$current_count(int currentCount) {
        this.current_count = currentCount;
    }

    @Override
    public int realmGet$total_count() {
        return this.total_count;
    }

    @Override
    public void realmSet$total_count(int totalCount) {
        this.total_count = totalCount;
    }

    @Override
    public int realmGet$limit() {
        return this.limit;
    }

    @Override
    public void realmSet$limit(int limit) {
        this.limit = limit;
    }

    /**
     * Gson uses this no-arg constructor, so a parsed set whose JSON has no talk_speed key keeps
     * this empty list instead of null.
     */
    public TalkSpeedSet() {
        this(null, null, null, new RealmList<>(), 0, 0, 0);
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * currentCount, totalCount and limit go to current_count, total_count and limit.
     */
    public TalkSpeedSet(String key, String status, String modified, RealmList<TalkSpeed> talk_speed, int currentCount, int totalCount, int limit) {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$key(key);
        realmSet$status(status);
        realmSet$modified(modified);
        realmSet$talk_speed(talk_speed);
        realmSet$current_count(currentCount);
        realmSet$total_count(totalCount);
        realmSet$limit(limit);
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Any failure while reading, parsing or saving is caught and logged. That leaves isSuccess
         * false and modified null, and the listener is then called once with those values.
         */
        public final void importJSONWithLocalContext(String dbKey, InputStream inputStream,
                OnCompleteTransaction listener) throws IOException {
            // A GsonBuilder with no naming policy matches JSON keys to field names exactly.
            Gson gson = new GsonBuilder().create();
            String modified = null;
            ZipInputStream zis = null;
            InputStreamReader reader = null;
            TalkSpeedSet talkSpeedSet = null;
            boolean isSuccess = false;
            try {
                zis = new ZipInputStream(inputStream);
                reader = new InputStreamReader(zis);
                // Each entry is parsed through the same reader and overwrites talkSpeedSet, so
                // with several entries only the last one is used. An archive with no entries
                // leaves talkSpeedSet null, and "Empty data" is logged.
                while (zis.getNextEntry() != null) {
                    talkSpeedSet = (TalkSpeedSet) gson.fromJson(new JsonReader(reader), TalkSpeedSet.class);
                    zis.closeEntry();
                }
                // These are closed here on the normal path and again in finally, which also covers
                // the exception path.
                reader.close();
                zis.close();
                if (talkSpeedSet != null) {
                    talkSpeedSet.setKey(dbKey);
                    // Only a status of exactly "success" is saved; any other status, including
                    // null, is logged and reported as failure.
                    if ("success".equals(talkSpeedSet.getStatus())) {
                        HelpTalkSpeed.Companion.saveWithJSON(talkSpeedSet);
                        // An empty modified string is reported as null, and a null modified also
                        // stays null.
                        if (!"".equals(talkSpeedSet.getModified())) {
                            modified = talkSpeedSet.getModified();
                        }
                        isSuccess = true;
                        Log.i(TAG, "[SPLASH]Done TalkSpeed database transaction.");
                    } else {
                        Log.i(MessageSet.TAG, "[SPLASH]Eror response data.");
                    }
                } else {
                    Log.i(TAG, "[SPLASH]Empty data.");
                }
            } catch (Exception e) {
                // Catching Exception also covers Gson's unchecked parse errors and anything thrown
                // by HelpTalkSpeed.
                Log.e(TAG, "Json import failed.", e);
            } finally {
                if (zis != null) {
                    zis.close();
                }
                if (reader != null) {
                    reader.close();
                }
            }
            // Runs after the try block whether or not the import succeeded.
            listener.onCompleteTransaction(isSuccess, modified);
        }
    }
}
