/*
 * EndingSet reads a zipped JSON payload of ending records and, when its status is "success", hands
 * the parsed set to HelpEnding for saving. The Companion's import method unpacks the zip and
 * parses each entry with Gson, keeping the last one. It stamps the caller's dbKey on the result
 * and reports success plus the modified string to an OnCompleteTransaction listener. The instance
 * itself is a Realm object whose accessors follow the same realmGet$/realmSet$ pattern as Ending.
 * getModifiedDatetime turns the modified string into epoch milliseconds.
 */
package jp.zenranor.neesuku_childdream.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.realm.RealmObject;
import io.realm.EndingSetRealmProxyInterface;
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

public class EndingSet extends RealmObject implements EndingSetRealmProxyInterface {
    /**
     * Log tag for this class's import messages.
     */
    public static final String TAG = "EndingSet";
    public static final Companion Companion = new Companion();
    private int current_count;
    /**
     * Child records; the constructors never leave this null, because they pass an empty RealmList
     * by default.
     */
    private RealmList<Ending> endings;
    private String key;
    private int limit;
    private String modified;
    private String status;
    private int total_count;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Call with the open zip stream; the streams are closed before this method returns, and
         * the listener is called last.
         */
        public final void importJSONWithLocalContext(String dbKey, InputStream inputStream, OnCompleteTransaction listener) throws IOException {
            Intrinsics.checkParameterIsNotNull(dbKey, "dbKey");
            Intrinsics.checkParameterIsNotNull(inputStream, "inputStream");
            Intrinsics.checkParameterIsNotNull(listener, "listener");
            Gson gson = new GsonBuilder().create();
            String lastModified = null;
            boolean transactionSuccess = false;
            ZipInputStream zipInputStream = null;
            InputStreamReader reader = null;
            EndingSet endingSet = null;
            try {
                zipInputStream = new ZipInputStream(inputStream);
                reader = new InputStreamReader(zipInputStream);
                // Each zip entry is parsed as a whole EndingSet, and only the last one is kept:
                // with two entries, the second replaces the first. With no entries, endingSet
                // stays null and the "Empty data" branch runs.
                while (zipInputStream.getNextEntry() != null) {
                    // One InputStreamReader over the zip stream serves all entries; the zip stream
                    // reports end-of-data at each entry boundary, so each JsonReader sees only one
                    // entry's JSON.
                    endingSet = gson.fromJson(new JsonReader(reader), EndingSet.class);
                    zipInputStream.closeEntry();
                }
                reader.close();
                zipInputStream.close();
                if (endingSet != null) {
                    // The caller's dbKey replaces any key in the JSON, so the saved set is always
                    // keyed by dbKey.
                    endingSet.setKey(dbKey);
                    // Case-sensitive match written with the literal first, so a null or missing
                    // status takes the else branch without throwing.
                    if ("success".equals(endingSet.getStatus())) {
                        HelpEnding.saveWithJSON(endingSet);
                        // StringsKt.equals with ignoreCase false is a null-safe comparison: a null
                        // modified is stored (as null), while an empty string is skipped and
                        // lastModified stays null.
                        if (!StringsKt.equals(endingSet.getModified(), "", false)) {
                            // lastModified stays null unless this line runs, and the listener then
                            // receives null as the modified value.
                            lastModified = endingSet.getModified();
                        }
                        // Set only after saveWithJSON returns, so an exception thrown while saving
                        // still reports failure.
                        transactionSuccess = true;
                        Log.i(EndingSet.TAG, "[SPLASH]Done Ending database transaction.");
                    } else {
                        Log.i(MessageSet.TAG, "[SPLASH]Eror response data.");
                    }
                } else {
                    Log.i(EndingSet.TAG, "[SPLASH]Empty data.");
                }
            } catch (Exception e) {
                Log.e(EndingSet.TAG, "Json import failed.", e);
            } finally {
                if (zipInputStream != null) {
                    zipInputStream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            }
            // Reached once per call unless closing a stream in the finally block throws an
            // IOException, which propagates instead and skips the listener.
            listener.onCompleteTransaction(transactionSuccess, lastModified);
        }
    }

    /**
     * Static entry point so Java callers can write EndingSet.importJSONWithLocalContext without
     * going through Companion.
     */
    public static final void importJSONWithLocalContext(String dbKey, InputStream inputStream, OnCompleteTransaction listener) throws IOException {
        Companion.importJSONWithLocalContext(dbKey, inputStream, listener);
    }

    /**
     * endings must be non-null, or the Intrinsics check throws; the other arguments are stored
     * unchanged through the realmSet$ accessors.
     */
    public EndingSet(String key, String status, String modified, RealmList<Ending> endings, int currentCount, int totalCount, int limit) {
        Intrinsics.checkParameterIsNotNull(endings, "endings");
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$key(key);
        realmSet$status(status);
        realmSet$modified(modified);
        realmSet$endings(endings);
        realmSet$current_count(currentCount);
        realmSet$total_count(totalCount);
        realmSet$limit(limit);
    }

    // Default-argument constructor: each set bit in mask replaces the matching argument with its default.
    public EndingSet(String key, String status, String modified, RealmList endings, int currentCount, int totalCount, int limit, int mask, DefaultConstructorMarker marker) {
        // Example: mask 0x18 (8 + 0x10) keeps key, status, modified, totalCount and limit, but
        // replaces endings with a new empty RealmList and currentCount with 0.
        this((mask & 1) != 0 ? null : key, (mask & 2) != 0 ? null : status, (mask & 4) != 0 ? null : modified,
                (mask & 8) != 0 ? new RealmList() : endings, (mask & 0x10) != 0 ? 0 : currentCount, (mask & 0x20) != 0 ? 0 : totalCount,
                (mask & 0x40) != 0 ? 0 : limit);
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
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

    /**
     * Returns null when modified is null or cannot be parsed; otherwise returns epoch
     * milliseconds, with the text read in the device's default time zone, so the same string can
     * give different values on devices in different zones.
     */
    public final Long getModifiedDatetime() {
        if (realmGet$modified() == null) return null;
        try {
            Date parse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(realmGet$modified());
            Intrinsics.checkExpressionValueIsNotNull(parse, "sdf.parse(this.modified)");
            return Long.valueOf(parse.getTime());
        } catch (ParseException e) {
            return null;
        }
    }

    public final RealmList<Ending> getEndings() {
        return realmGet$endings();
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

    public EndingSet() {
        // Mask 127 is 1+2+4+8+0x10+0x20+0x40, so all seven arguments take defaults: key, status
        // and modified become null, endings becomes a new empty RealmList, and the three counters become
        // 0.
        this(null, null, null, null, 0, 0, 0, 127, null);
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String realmGet$key() {
        return this.key;
    }

    public String realmGet$status() {
        return this.status;
    }

    public String realmGet$modified() {
        return this.modified;
    }

    /**
     * Raw accessor returning the stored list itself, not a copy; a managed proxy replaces it.
     */
    public RealmList realmGet$endings() {
        return this.endings;
    }

    public int realmGet$current_count() {
        return this.current_count;
    }

    public int realmGet$total_count() {
        return this.total_count;
    }

    public int realmGet$limit() {
        return this.limit;
    }

    public void realmSet$key(String key) {
        this.key = key;
    }

    public void realmSet$status(String status) {
        this.status = status;
    }

    public void realmSet$modified(String modified) {
        this.modified = modified;
    }

    public void realmSet$endings(RealmList endings) {
        this.endings = endings;
    }

    public void realmSet$current_count(int currentCount) {
        this.current_count = currentCount;
    }

    public void realmSet$total_count(int totalCount) {
        this.total_count = totalCount;
    }

    public void realmSet$limit(int limit) {
        this.limit = limit;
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

    /**
     * Unlike the other setters, this rejects null, which keeps endings non-null as the
     * constructors leave it.
     */
    public final void setEndings(RealmList<Ending> endings) {
        Intrinsics.checkParameterIsNotNull(endings, "<set-?>");
        realmSet$endings(endings);
    }

    /**
     * The counters are primitive ints, so they default to 0 and cannot be null, unlike Ending's
     * columns.
     */
    public final void setCurrent_count(int currentCount) {
        realmSet$current_count(currentCount);
    }

    public final void setTotal_count(int totalCount) {
        realmSet$total_count(totalCount);
    }

    public final void setLimit(int limit) {
        realmSet$limit(limit);
    }
}
