/*
 * Stores one page of message images as a Realm object keyed by a caller-supplied string, with a
 * status, a modified string, three counts and a list of MessageImage records. Import reads a
 * zipped stream and parses its JSON entry with Gson into an unmanaged MessageImageSet. It then
 * stamps the set with the key and writes it with copyToRealmOrUpdate inside one transaction on the
 * default Realm. The write is kept only if the stored copy's status is "success"; otherwise the
 * transaction is cancelled. Either way the listener learns the outcome and, on success, any
 * non-empty modified string.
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
import io.realm.MessageImageSetRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.Realm;
import io.realm.RealmList;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipInputStream;

/**
 * Model for structure of RealmDB about image set.
 */
public class MessageImageSet extends RealmObject implements MessageImageSetRealmProxyInterface {
  public static final String TAG = "MessageImageSet";
  public static final Companion Companion = new Companion(null);
  private int current_count;
  @PrimaryKey
  private String key;
  private int limit;
  /**
   * Gson fills this list from the JSON, and copying the set into Realm also copies the images it
   * holds.
   */
  private RealmList<MessageImage> message_images;
  private String modified;
  private String status;
  private int total_count;
  
  public MessageImageSet() {
    // Mask 127 is binary 1111111, one bit per field. key, status and modified start null, the
    // image list starts as a new empty RealmList, and the three counts start at 0.
    this(null, null, null, null, 0, 0, 0, 127, null);
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }
  
  public MessageImageSet(String key, String status, String modified, RealmList<MessageImage> messageImages, int currentCount, int totalCount, int limit) {
    // Only the image list is checked; a null key, status or modified value is accepted.
    Intrinsics.checkParameterIsNotNull(messageImages, "message_images");
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    realmSet$key(key);
    realmSet$status(status);
    realmSet$modified(modified);
    realmSet$message_images(messageImages);
    realmSet$current_count(currentCount);
    realmSet$total_count(totalCount);
    realmSet$limit(limit);
  }
  
  /**
   * Bit k of mask covers the k-th argument in order, from 1 for key to 64 for limit. A set bit
   * substitutes null, a new RealmList or 0. The marker is unused.
   */
  public MessageImageSet(String key, String status, String modified, RealmList messageImages, int currentCount, int totalCount, int limit, int mask, DefaultConstructorMarker marker) {
    this((mask & 1) != 0 ? null : key, (mask & 2) != 0 ? null : status, (mask & 4) != 0 ? null : modified, (mask & 8) != 0 ? new RealmList() : messageImages, (mask & 16) != 0 ? 0 : currentCount, (mask & 32) != 0 ? 0 : totalCount, (mask & 64) != 0 ? 0 : limit);
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  public static final void importJSONWithLocalContext(final String dbKey, final InputStream inputStream, final OnCompleteTransaction onCompleteTransaction) {
    Companion.importJSONWithLocalContext(dbKey, inputStream, onCompleteTransaction);
  }
  
  public final int getCurrent_count() {
    return realmGet$current_count();
  }
  
  public final String getKey() {
    return realmGet$key();
  }
  
  public final int getLimit() {
    return realmGet$limit();
  }
  
  public final RealmList<MessageImage> getMessage_images() {
    return realmGet$message_images();
  }
  
  public final String getModified() {
    return realmGet$modified();
  }

  public final Long getModifiedDatetime() {
    if (realmGet$modified() == null) return null;
    Date date;
    try {
      // Parses in the device's default locale and time zone. Text that does not start with the
      // yyyy-MM-dd HH:mm:ss pattern, such as an empty string, throws ParseException and yields
      // null below.
      date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(realmGet$modified());
      Intrinsics.checkExpressionValueIsNotNull(date, "sdf.parse(this.modified)");
      // Returns milliseconds since the epoch, boxed as Long so that callers can tell a missing
      // value from zero.
      return date.getTime();
    }catch(ParseException e) {
      return null;
    }
  }
  
  public final String getStatus() {
    return realmGet$status();
  }
  
  public final int getTotal_count() {
    return realmGet$total_count();
  }
  
  @Override
  public int realmGet$current_count() {
    return this.current_count;
  }
  
  @Override
  public String realmGet$key() {
    return this.key;
  }
  
  @Override
  public int realmGet$limit() {
    return this.limit;
  }
  
  @Override
  public RealmList realmGet$message_images() {
    return this.message_images;
  }
  
  @Override
  public String realmGet$modified() {
    return this.modified;
  }
  
  @Override
  public String realmGet$status() {
    return this.status;
  }
  
  @Override
  public int realmGet$total_count() {
    return this.total_count;
  }
  
  @Override
  public void realmSet$current_count(int currentCount) {
    this.current_count = currentCount;
  }
  
  public void realmSet$key(String key) {
    this.key = key;
  }
  
  @Override
  public void realmSet$limit(int limit) {
    this.limit = limit;
  }
  
  public void realmSet$message_images(RealmList messageImages) {
    this.message_images = messageImages;
  }
  
  @Override
  public void realmSet$modified(String modified) {
    this.modified = modified;
  }
  
  @Override
  public void realmSet$status(String status) {
    this.status = status;
  }
  
  @Override
  public void realmSet$total_count(int totalCount) {
    this.total_count = totalCount;
  }
  
  public final void setCurrent_count(int currentCount) {
    realmSet$current_count(currentCount);
  }
  
  public final void setKey(String key) {
    realmSet$key(key);
  }
  
  public final void setLimit(int limit) {
    realmSet$limit(limit);
  }
  
  public final void setMessage_images(RealmList<MessageImage> messageImages) {
    Intrinsics.checkParameterIsNotNull(messageImages, "<set-?>");
    realmSet$message_images(messageImages);
  }
  
  public final void setModified(String modified) {
    realmSet$modified(modified);
  }
  
  public final void setStatus(String status) {
    realmSet$status(status);
  }
  
  public final void setTotal_count(int totalCount) {
    realmSet$total_count(totalCount);
  }

  /**
   * クラスのコンパニオン定義
   */
  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * jsonで取得した情報からdbに挿入する情報を作成する
     */
    public final void importJSONWithLocalContext(final String dbKey, final InputStream inputStream, final OnCompleteTransaction onCompleteTransaction) {
      Intrinsics.checkParameterIsNotNull(dbKey, "dbKey");
      Intrinsics.checkParameterIsNotNull(inputStream, "inputStream");
      Intrinsics.checkParameterIsNotNull(onCompleteTransaction, "listener");

      // executeTransaction runs the callback synchronously on this thread, so the Realm can be
      // closed right after it returns.
      Realm defaultRealm = Realm.getDefaultInstance();
      defaultRealm.executeTransaction(new Realm.Transaction() {
        @Override
        public final void execute(Realm realm) {
          Intrinsics.checkParameterIsNotNull(realm, "it");
          Throwable error = null;
          try {
            Gson gson = new GsonBuilder().create();
            String modified = null;
            InputStreamReader inputStreamReader = null;
            ZipInputStream zipInputStream = null;
            boolean result = false;
            MessageImageSet messageImageSet = null;
            try {
              zipInputStream = new ZipInputStream(inputStream);
              inputStreamReader = new InputStreamReader(zipInputStream);
              // Each zip entry is parsed in turn through the same reader, and only the object from
              // the last entry survives the loop. A zip with no entries leaves messageImageSet
              // null and logs "Empty data".
              while(zipInputStream.getNextEntry() != null) {
                // Gson builds an unmanaged object whose list and counts come from the JSON, while
                // its key is not yet set.
                messageImageSet = gson.fromJson(new JsonReader(inputStreamReader), MessageImageSet.class);
                zipInputStream.closeEntry();
              }
              inputStreamReader.close();
              zipInputStream.close();
              String tag, message;
              if (messageImageSet != null) {
                // The key is set before the object is passed to copyToRealmOrUpdate, so it carries the
                // caller's dbKey.
                messageImageSet.setKey(dbKey);
                // copyToRealmOrUpdate inserts or replaces the row with this key and returns the
                // managed copy. That copy's status decides the outcome: any value other than
                // "success", including null, leads to the transaction being cancelled in the
                // finally block.
                if ("success".equals(realm.copyToRealmOrUpdate(messageImageSet).getStatus())) {
                  // StringsKt.equals with ignoreCase false is a null-safe exact match, so an empty
                  // modified string leaves modified null, and a null value is passed on as null
                  // too.
                  if (!StringsKt.equals(messageImageSet.getModified(), "", false)) {
                    modified = messageImageSet.getModified();
                  }
                  result = true;
                  // These log lines use the MessageSet tag, so they appear under "MessageSet"
                  // rather than under this class's TAG.
                  tag = MessageSet.TAG;
                  message = "[SPLASH]Done database transaction.";
                } else {
                  tag = MessageSet.TAG;
                  message = "[SPLASH]Eror response data.";
                }
              } else {
                tag = MessageSet.TAG;
                message = "[SPLASH]Empty data.";
              }
              Log.i(tag, message);
            } catch (Exception e) {
              Log.e(MessageSet.TAG, "Json import failed.", e);
            } finally {
              if (zipInputStream != null) {
                zipInputStream.close();
              }
              if (inputStreamReader != null) {
                inputStreamReader.close();
              }

              // cancelTransaction discards everything written in this transaction, including a set
              // that was copied before its status turned out not to be "success".
              if (!result) {
                realm.cancelTransaction();
              }
            }
            // The listener runs inside the transaction callback, after any cancel, and gets result
            // true only when the set was stored.
            onCompleteTransaction.onCompleteTransaction(result, modified);
          } catch (Throwable caught) {
            error = caught;
            // rethrow always throws, so its return value is never used; the throw keyword only
            // lets the compiler see that this branch ends.
            throw rethrow(caught);
          } finally {
            // Closes the caller's stream whatever happened, adding any close failure as suppressed
            // to the original error.
            kotlin.io.CloseableKt.closeFinally(inputStream, error);
          }
        }
      });
      // Closes the Realm opened above once the transaction has finished; if executeTransaction
      // throws, this line is not reached.
      defaultRealm.close();
    }

    // Rethrows checked exceptions from the transaction callback without wrapping them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
