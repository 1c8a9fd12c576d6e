/*
 * Holds one page of messages as a Realm object with a key, a status, a modified string, three
 * counts and a list of Message records. Import unzips the given stream and parses its JSON entry
 * with Gson into an unmanaged MessageSet. It stamps the set with the caller's key and, only if the
 * status is "success", hands it to HelpMessage.Companion.saveWithJSON. No Realm transaction is
 * opened here. The listener is then told whether the save path was taken and, if so, receives the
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
import io.realm.MessageSetRealmProxyInterface;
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
 * Model for structure of RealmDB about message.
 */
public class MessageSet extends RealmObject implements MessageSetRealmProxyInterface {
  public static final String TAG = "MessageSet";
  public static final Companion Companion = new Companion(null);
  private int current_count;
  private String key;
  private int limit;
  private RealmList<Message> messages;
  private String modified;
  private String status;
  private int total_count;
  
  public MessageSet() {
    // Mask 127 sets all seven default bits: null strings, a new empty RealmList and zero counts.
    this(null, null, null, null, 0, 0, 0, 127, null);
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }
  
  public MessageSet(String key, String status, String modified, RealmList<Message> messages, int currentCount, int totalCount, int limit) {
    Intrinsics.checkParameterIsNotNull(messages, "messages");
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    realmSet$key(key);
    realmSet$status(status);
    realmSet$modified(modified);
    // Setters go through realmSet$ so that a Realm proxy can redirect writes to managed storage.
    realmSet$messages(messages);
    realmSet$current_count(currentCount);
    realmSet$total_count(totalCount);
    realmSet$limit(limit);
  }
  
  /**
   * Bit k of mask covers the k-th argument in order, from 1 for key to 64 for limit. A set bit
   * substitutes null, a new RealmList or 0. The marker is unused.
   */
  public MessageSet(String key, String status, String modified, RealmList messages, int currentCount, int totalCount, int limit, int mask, DefaultConstructorMarker marker) {
    this((mask & 1) != 0 ? null : key, (mask & 2) != 0 ? null : status, (mask & 4) != 0 ? null : modified, (mask & 8) != 0 ? new RealmList() : messages, (mask & 16) != 0 ? 0 : currentCount, (mask & 32) != 0 ? 0 : totalCount, (mask & 64) != 0 ? 0 : limit);
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  /**
   * Declares IOException because the companion closes the streams in a finally block that can
   * throw it.
   */
  public static final void importJSONWithLocalContext(String dbKey, InputStream inputStream, OnCompleteTransaction listener) throws IOException {
    Companion.importJSONWithLocalContext(dbKey, inputStream, listener);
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
  
  public final RealmList<Message> getMessages() {
    return realmGet$messages();
  }
  
  public final String getModified() {
    return realmGet$modified();
  }
  
  public final Long getModifiedDatetime() {
    if (realmGet$modified() == null) return null;
    Date date;
    try {
      // Parses with the device's default locale and time zone; an empty or malformed string throws
      // ParseException and yields null.
      date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(realmGet$modified());
      Intrinsics.checkExpressionValueIsNotNull(date, "sdf.parse(this.modified)");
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
  public RealmList realmGet$messages() {
    return this.messages;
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
  
  public void realmSet$messages(RealmList messages) {
    this.messages = messages;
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
  
  public final void setMessages(RealmList<Message> messages) {
    Intrinsics.checkParameterIsNotNull(messages, "<set-?>");
    realmSet$messages(messages);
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
   * コンパニオンの定義
   */
  public static final class Companion {
    private Companion() {
    }
    
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * jsonファイルから読み込んだデータをdb上に保存
     */
    public final void importJSONWithLocalContext(String dbKey, InputStream inputStream, OnCompleteTransaction listener) throws IOException {
      MessageSet messageSet;
      String tag, logStr;
      Intrinsics.checkParameterIsNotNull(dbKey, "dbKey");
      Intrinsics.checkParameterIsNotNull(inputStream, "inputStream");
      Intrinsics.checkParameterIsNotNull(listener, "listener");
      Gson gson = new GsonBuilder().create();

      String modified = null;
      boolean result = false;
      messageSet = null;
      ZipInputStream zipInputStream = null;
      InputStreamReader inputStreamReader = null;

      try {
        zipInputStream = new ZipInputStream(inputStream);
        inputStreamReader = new InputStreamReader(zipInputStream);
        // Every zip entry is parsed through the one reader, and only the last entry's result is
        // kept; an archive with no entries leaves messageSet null.
        while (zipInputStream.getNextEntry() != null) {
          messageSet = gson.fromJson(new JsonReader(inputStreamReader), MessageSet.class);
          zipInputStream.closeEntry();
        }
        // The caller's stream is closed here as soon as reading ends, and it is closed again in
        // the finally block on every path.
        inputStream.close();

        inputStreamReader.close();
        zipInputStream.close();

        if(messageSet != null) {
          // The key is stamped before the status check, so even a rejected set carries dbKey,
          // though only a successful one is saved.
          messageSet.setKey(dbKey);
          // Any status other than exactly "success", including null, skips saving and leaves
          // result false.
          if(!"success".equals(messageSet.getStatus())) {
            tag = TAG;
            logStr = "[SPLASH]Eror response data.";
          } else {
            // Saving is left to HelpMessage, which receives the whole set with its key already
            // set.
            HelpMessage.Companion.saveWithJSON(messageSet);
            // An empty modified string is not reported, and a null one is reported as null, since
            // StringsKt.equals(null, "") is false.
            if (!StringsKt.equals(messageSet.getModified(), "", false)) {
              modified = messageSet.getModified();
            }
            result = true;
            tag = TAG;
            logStr = "[SPLASH]Done Message database transaction.";

          }

        } else {
          tag = TAG;
          logStr = "[SPLASH]Empty data.";
        }

        Log.i(tag, logStr);

      } catch (Exception e) {
        // Errors inside the try, including any from saveWithJSON, are logged and not rethrown, so
        // the listener still runs with result false.
        Log.e(TAG, "Json import failed.", e);
      } finally {
        // These closes sit outside any catch, so an IOException from them propagates to the caller
        // and the listener below is not called.
        inputStream.close();
        if (zipInputStream != null) {
          zipInputStream.close();
        }
        if (inputStreamReader != null) {
          inputStreamReader.close();
        }
      }

      // Called after the streams are closed; modified is null unless a successful set had a
      // non-empty value.
      listener.onCompleteTransaction(result, modified);
    }
  }
}
