package jp.zenranor.neesuku_childdream.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.realm.RealmObject;
import io.realm.HintSetRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.Realm;
import io.realm.RealmList;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipInputStream;

import kotlin.text.StringsKt;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;


/**
 * Model for one imported hint package. Its accessor pairs route every field through the
 * realmGet$/realmSet$ methods at the bottom. Those are public and non-final, so overriding them
 * changes what the getters and setters see.
 */
public class HintSet extends RealmObject implements HintSetRealmProxyInterface {
  @SuppressWarnings("UnusedDeclaration")
  public static final String TAG = "HintSet";

  public static final Companion Companion = new Companion(null);

  @PrimaryKey
  private String key;

  private String status;

  private String modified;

  private RealmList<Hint> hints;

  private int current_count;
  private int total_count;
  private int limit;

  /* ================================================
   * Constructor
    ================================================ */
  public HintSet() {
    // Mask 127 has the bits 1 through 64 all set (1+2+4+8+16+32+64). Every field therefore takes
    // its default: null strings, a fresh empty RealmList and zero counts.
    this(null, null, null, null, 0, 0, 0, 127, null);
    // Each constructor in the chain repeats this check. For a proxy, the injection runs once per
    // constructor passed through, which is three times from the no-argument path.
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  public HintSet(String key, String status, String modified, RealmList<Hint> hints, int current_count,
      int total_count, int limit) {
    Intrinsics.checkParameterIsNotNull(hints, "hints");
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    this.realmSet$key(key);
    this.realmSet$status(status);
    this.realmSet$modified(modified);
    this.realmSet$hints(hints);
    this.realmSet$current_count(current_count);
    this.realmSet$total_count(total_count);
    this.realmSet$limit(limit);
  }

  /**
   * Each mask bit replaces one argument with its default, in parameter order. For example, mask 8
   * alone keeps key, status and modified but swaps hints for a new RealmList. The marker argument is
   * ignored.
   */
  public /* synthetic */ HintSet(String key, String status, String modified, RealmList hints,
      int current_count, int total_count, int limit, int defaultsMask, DefaultConstructorMarker marker) {
    this((defaultsMask & 1) != 0 ? null : key, (defaultsMask & 2) != 0 ? null : status,
        (defaultsMask & 4) != 0 ? null : modified, (defaultsMask & 8) != 0 ? new RealmList() : hints,
        (defaultsMask & 16) != 0 ? 0 : current_count, (defaultsMask & 32) != 0 ? 0 : total_count,
        (defaultsMask & 64) != 0 ? 0 : limit);
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  /* ================================================
   * Static Features
    ================================================ */
  public static final void importJSONWithLocalContext(String dbKey, InputStream inputStream,
      OnCompleteTransaction listener) {
    Companion.importJSONWithLocalContext(dbKey, inputStream, listener);
  }

  public static final class Companion {
    /**
     * Import JSON Data from Local context
     * @param dbKey Database Key
     * @param inputStream  zipped JSON data
     * @param listener callback listener
     */
     @SuppressWarnings({ "unused", "WeakerAccess" })
    public final void importJSONWithLocalContext(final String dbKey, final InputStream inputStream,
        final OnCompleteTransaction listener) {
      Intrinsics.checkParameterIsNotNull(dbKey, "dbKey");
      Intrinsics.checkParameterIsNotNull(inputStream, "inputStream");
      Intrinsics.checkParameterIsNotNull(listener, "listener");
      Realm defaultRealm = Realm.getDefaultInstance();
      defaultRealm.executeTransaction(new Realm.Transaction() {
        @Override public final void execute(Realm realm) {
          Intrinsics.checkParameterIsNotNull(realm, "it");

          String lastModified = null;
          boolean isSuccess = false;
          Gson gson = new GsonBuilder().create();
          ZipInputStream zipInputStream = null;
          InputStreamReader inputStreamReader = null;
          HintSet hintSet = null;

          try {
            // Closing the ZipInputStream also closes the caller's inputStream, so the caller must
            // not reuse that stream after this call.
            zipInputStream = new ZipInputStream(inputStream);
            // The reader decodes entry bytes with the platform default charset.
            inputStreamReader = new InputStreamReader(zipInputStream);
            // Every entry is parsed, but each one overwrites hintSet, so only the last entry in
            // the archive is imported. An archive with no entries leaves hintSet null.
            while (zipInputStream.getNextEntry() != null) {
              JsonReader reader = new JsonReader(inputStreamReader);
              hintSet = gson.fromJson(reader, HintSet.class);

              zipInputStream.closeEntry();
            }

            inputStreamReader.close();
            zipInputStream.close();

            if (hintSet != null) {
              // The key is assigned before copyToRealmOrUpdate so the object passed in already
              // carries dbKey. It is reached for any parsed object, whatever its status. The status
              // is then read from what it returns and must equal "success" exactly; null counts as
              // failure.
              hintSet.setKey(dbKey);
              if ("success".equals(realm.copyToRealmOrUpdate(hintSet).getStatus())) {
                // lastModified is set only here, so on every other path the listener receives null.
                if (!StringsKt.equals(hintSet.getModified(), "", false)) {
                  lastModified = hintSet.getModified();
                }
                isSuccess = true;
                Log.i(HintSet.TAG, "[SPLASH]Done database transaction.");
              } else {
                Log.i(MessageSet.TAG, "[SPLASH]Eror response data.");
              }
            } else {
              Log.i(HintSet.TAG, "[SPLASH]Empty data.");
            }
          } catch (Exception e) {
            Log.e(HintSet.TAG, "Json import failed.", e);
          } finally {
            // On the normal path both streams were already closed above. Closing again has no
            // effect, per the Closeable contract.
            try {
              if (zipInputStream != null) {
                zipInputStream.close();
              }
              if (inputStreamReader != null) {
                inputStreamReader.close();
              }
            } catch (IOException closeException) {
              // A close failure escapes execute here, before cancelTransaction() and the listener, so
              // the callback is then never called.
              throw sneakyThrow(closeException);
            }
            // Reached on every path that did not succeed: empty archive, non-success status or a
            // caught exception.
            if (!isSuccess) {
              realm.cancelTransaction();
            }
          }
          // Called inside the execute callback after the streams are closed. It receives false and
          // null whenever the import did not succeed.
          listener.onCompleteTransaction(isSuccess, lastModified);
        }
      });
      defaultRealm.close();
    }

    /**
     * Rethrows a checked exception without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is inferred as RuntimeException at the call site, so callers need no throws clause for
      // the IOException. The RuntimeException return type only lets them write throw
      // sneakyThrow(...) so the compiler sees that path end; the method never returns.
      throw (T) thrown;
    }

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  /* ================================================
   * Getter/Setter
    ================================================ */
  public final String getKey() {
    return this.realmGet$key();
  }

  public final void setKey(String key) {
    this.realmSet$key(key);
  }

  public final String getStatus() {
    return this.realmGet$status();
  }

  public final void setStatus(String status) {
    this.realmSet$status(status);
  }

  public final String getModified() {
    return this.realmGet$modified();
  }

  public final void setModified(String modified) {
    this.realmSet$modified(modified);
  }

  /**
   * Last modified datetime
   *
   * @return Time millisecond
   */
  public final Long getModifiedDatetime() {
    if (this.getModified() == null) return null;
    try {
      // Parsing uses the default locale and the device time zone, so the same string yields
      // different milliseconds on devices set to different zones. Parsing is lenient, so
      // out-of-range fields roll over instead of failing.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
      // A null modified returned null above; a ParseException maps to null. Text after the
      // seconds field is ignored.
      final Date date = sdf.parse(this.getModified());
      return date.getTime();
    } catch (ParseException e) {
      return null;
    }
  }

  public final RealmList<Hint> getHints() {
    return this.realmGet$hints();
  }

  public final void setHints(RealmList<Hint> hints) {
    Intrinsics.checkParameterIsNotNull(hints, "<set-?>");
    this.realmSet$hints(hints);
  }

  public final int getCurrent_count() {
    return this.realmGet$current_count();
  }

  public final void setCurrent_count(int current_count) {
    this.realmSet$current_count(current_count);
  }

  public final int getTotal_count() {
    return this.realmGet$total_count();
  }

  public final void setTotal_count(int total_count) {
    this.realmSet$total_count(total_count);
  }

  public final int getLimit() {
    return this.realmGet$limit();
  }

  public final void setLimit(int limit) {
    this.realmSet$limit(limit);
  }

  public String realmGet$key() {
    return this.key;
  }

  public void realmSet$key(String key) {
    this.key = key;
  }

  public String realmGet$status() {
    return this.status;
  }

  public void realmSet$status(String status) {
    this.status = status;
  }

  public RealmList realmGet$hints() {
    return this.hints;
  }

  public void realmSet$hints(RealmList hints) {
    this.hints = hints;
  }

  public String realmGet$modified() {
    return this.modified;
  }

  public void realmSet$modified(String modified) {
    this.modified = modified;
  }

  public int realmGet$current_count() {
    return this.current_count;
  }

  public void realmSet$current_count(int current_count) {
    this.current_count = current_count;
  }

  public int realmGet$total_count() {
    return this.total_count;
  }

  public void realmSet$total_count(int total_count) {
    this.total_count = total_count;
  }

  public int realmGet$limit() {
    return this.limit;
  }

  public void realmSet$limit(int limit) {
    this.limit = limit;
  }
}
