/*
 * Realm record of one imported batch of characters, holding a key, status, modified text, two
 * counts and a limit, plus an importer that fills it from a zipped JSON stream. The importer
 * unzips the stream and parses each entry with Gson into a CharacterSet. It then stamps the last
 * result with the caller's database key and, when the status is "success", hands it to
 * HelpCharacter.Companion.saveWithJSON. Unless a close fails, the listener then receives whether
 * that save ran, together with the modified text if it is non-empty or null otherwise.
 * getModifiedDatetime turns modified into epoch milliseconds.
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
import io.realm.CharacterSetRealmProxyInterface;
import io.realm.RealmList;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.Date;
import java.util.zip.ZipInputStream;

import jp.zenranor.neesuku_childdream.level.LevelUtils;

public class CharacterSet extends RealmObject implements CharacterSetRealmProxyInterface {
    public static final String TAG = CharacterSet.class.getSimpleName();
    /**
     * Shared instance that the static importJSONWithLocalContext delegates to.
     */
    public static final Companion Companion = new Companion();
    /**
     * The no-arg constructor gives this a new empty list; the main constructor and setCharacters
     * reject null.
     */
    private RealmList<Character> characters;
    /**
     * Counts and limit are primitives and default to 0.
     */
    private int current_count;
    private String key;
    private int limit;
    private String modified;
    private String status;
    private int total_count;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Reads the zipped JSON, stores its characters and reports the result to the listener.
        public final void importJSONWithLocalContext(String dbKey, InputStream inputStream, OnCompleteTransaction listener) throws IOException {
            Intrinsics.checkParameterIsNotNull(dbKey, "dbKey");
            Intrinsics.checkParameterIsNotNull(inputStream, "inputStream");
            Intrinsics.checkParameterIsNotNull(listener, "listener");
            // Default Gson matches JSON keys to field names as written, such as current_count.
            Gson gson = new GsonBuilder().create();
            String modified = null;
            boolean isSuccess = false;
            ZipInputStream zipInputStream = null;
            InputStreamReader inputStreamReader = null;
            CharacterSet characterSet = null;
            try {
                zipInputStream = new ZipInputStream(inputStream);
                // The reader sits on the zip stream, so it yields the bytes of whichever entry is
                // open, decoded with the platform default charset.
                inputStreamReader = new InputStreamReader(zipInputStream);
                // Each entry is parsed in turn and each result replaces the previous one, so only
                // the last entry survives; an archive with no entries leaves characterSet null.
                while (zipInputStream.getNextEntry() != null) {
                    characterSet = gson.fromJson(new JsonReader(inputStreamReader), CharacterSet.class);
                    // Closes the current entry so that getNextEntry can move on to the next one.
                    zipInputStream.closeEntry();
                }
                inputStreamReader.close();
                zipInputStream.close();
                if (characterSet != null) {
                    // The caller's dbKey overrides any key value in the JSON before the save.
                    characterSet.setKey(dbKey);
                    // Putting the constant first keeps a null status from throwing; any other
                    // status, including null, is logged and reported as a failure.
                    if ("success".equals(characterSet.getStatus())) {
                        HelpCharacter.Companion.saveWithJSON(characterSet);
                        // Case-sensitive, null-safe comparison: an empty string leaves modified
                        // null, so the listener gets null for both empty and missing text.
                        if (!StringsKt.equals(characterSet.getModified(), "", false)) {
                            modified = characterSet.getModified();
                        }
                        // Set only after the save returns; if the save throws, the catch below
                        // leaves isSuccess false.
                        isSuccess = true;
                        Log.i(CharacterSet.TAG, "[SPLASH]Done Character database transaction.");
                    } else {
                        Log.i(MessageSet.TAG, "[SPLASH]Eror response data.");
                    }
                } else {
                    Log.i(CharacterSet.TAG, "[SPLASH]Empty data.");
                }
            } catch (Exception ex) {
                Log.e(CharacterSet.TAG, "Json import failed.", ex);
            } finally {
                // Closing again here covers the path where an exception skipped the closes above.
                if (zipInputStream != null) {
                    zipInputStream.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            }
            // Called once per import, after cleanup and on the calling thread, unless a close in
            // finally has thrown.
            listener.onCompleteTransaction(isSuccess, modified);
        }
    }

    public CharacterSet() {
        // Mask 127 is binary 1111111, so all seven arguments take their defaults: three nulls, a
        // new empty RealmList and three zeros.
        this(null, null, null, null, 0, 0, 0, 127, null);
    }

    public CharacterSet(String key, String status, String modified, RealmList<Character> characters, int currentCount, int totalCount, int limit) {
        // Throws on a null characters list; the other arguments may be null or 0.
        Intrinsics.checkParameterIsNotNull(characters, "characters");
        realmSet$key(key);
        realmSet$status(status);
        realmSet$modified(modified);
        realmSet$characters(characters);
        realmSet$current_count(currentCount);
        realmSet$total_count(totalCount);
        realmSet$limit(limit);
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

    public RealmList realmGet$characters() {
        return this.characters;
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

    public void realmSet$characters(RealmList characters) {
        this.characters = characters;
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

    public final String getKey() {
        return realmGet$key();
    }

    public final void setKey(String key) {
        realmSet$key(key);
    }

    public final String getStatus() {
        return realmGet$status();
    }

    public final void setStatus(String status) {
        realmSet$status(status);
    }

    public final String getModified() {
        return realmGet$modified();
    }

    public final void setModified(String modified) {
        realmSet$modified(modified);
    }

    public final RealmList<Character> getCharacters() {
        return realmGet$characters();
    }

    public final void setCharacters(RealmList<Character> characters) {
        Intrinsics.checkParameterIsNotNull(characters, "<set-?>");
        realmSet$characters(characters);
    }

    public final int getCurrent_count() {
        return realmGet$current_count();
    }

    public final void setCurrent_count(int currentCount) {
        realmSet$current_count(currentCount);
    }

    public final int getTotal_count() {
        return realmGet$total_count();
    }

    public final void setTotal_count(int totalCount) {
        realmSet$total_count(totalCount);
    }

    public final int getLimit() {
        return realmGet$limit();
    }

    public final void setLimit(int limit) {
        realmSet$limit(limit);
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public CharacterSet(String key, String status, String modified, RealmList characters, int currentCount, int totalCount, int limit, int mask, DefaultConstructorMarker marker) {
        // For example, mask 8 keeps the given key, status, modified and numbers but replaces
        // characters with a new empty RealmList.
        this((mask & 1) != 0 ? null : key, (mask & 2) != 0 ? null : status, (mask & 4) != 0 ? null : modified,
                (mask & 8) != 0 ? new RealmList() : characters, (mask & 16) != 0 ? 0 : currentCount, (mask & 32) != 0 ? 0 : totalCount,
                (mask & 64) != 0 ? 0 : limit);
    }

    /**
     * Milliseconds since the epoch for modified, parsed with the shared LevelUtils format.
     * Returns null when the text cannot be parsed.
     */
    public final Long getModifiedDatetime() {
        // A null modified returns null here instead of reaching parse.
        if (realmGet$modified() == null) return null;
        try {
            Date date = LevelUtils.getDateFormat().parse(realmGet$modified());
            Intrinsics.checkExpressionValueIsNotNull(date, "sdf.parse(this.modified)");
            // Epoch milliseconds of the parsed Date; how the text is read, including its time
            // zone, depends on the format LevelUtils supplies.
            return Long.valueOf(date.getTime());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Static bridge so Java callers need not go through Companion; it declares IOException because
     * the closes in finally can throw it.
     */
    public static final void importJSONWithLocalContext(String dbKey, InputStream inputStream, OnCompleteTransaction listener) throws IOException {
        Companion.importJSONWithLocalContext(dbKey, inputStream, listener);
    }
}
