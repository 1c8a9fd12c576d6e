/*
 * Imports a zipped JSON message sound set inside a Realm write transaction and reports the outcome
 * to a listener. execute unpacks each zip entry with Gson into a MessageSoundSet, stores the last
 * one under dbKey with copyToRealmOrUpdate, and keeps the transaction only when the stored status
 * is "success"; the other outcomes cancel it. The stream is closed inside execute, and the
 * listener is called from within it, so before executeTransaction commits.
 */
package jp.zenranor.neesuku_childdream.model;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.realm.Realm;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipInputStream;

final class MessageSoundSetImportTransaction
implements Realm.Transaction {
    final InputStream inputStream;
    final String dbKey;
    final OnCompleteTransaction listener;

    MessageSoundSetImportTransaction(InputStream inputStream, String dbKey, OnCompleteTransaction listener) {
        this.inputStream = inputStream;
        this.dbKey = dbKey;
        this.listener = listener;
    }

    @Override
    public final void execute(Realm realm) {
        try {
            Intrinsics.checkParameterIsNotNull(realm, "it");
            Gson gson = new GsonBuilder().create();
            String lastModified = null;
            ZipInputStream zipInputStream = null;
            InputStreamReader inputStreamReader = null;
            MessageSoundSet messageSoundSet = null;
            boolean success = false;
            try {
                zipInputStream = new ZipInputStream(this.inputStream);
                // The reader decodes the zip stream's bytes with the platform default charset.
                inputStreamReader = new InputStreamReader(zipInputStream);
                // Every zip entry holds one JSON document; the last one parsed is kept.
                while (zipInputStream.getNextEntry() != null) {
                    // Each entry starts a new JsonReader on the shared reader; when several
                    // entries exist, the earlier sets are discarded.
                    messageSoundSet = gson.fromJson(new JsonReader(inputStreamReader),
                            MessageSoundSet.class);
                    zipInputStream.closeEntry();
                }
                inputStreamReader.close();
                zipInputStream.close();
                String tag;
                String message;
                if (messageSoundSet != null) {
                    messageSoundSet.setKey(this.dbKey);
                    // Status is read from what copyToRealmOrUpdate returns, not from the parsed one.
                    if ("success".equals(realm.copyToRealmOrUpdate(messageSoundSet).getStatus())) {
                        // A null modified fails this comparison and is copied as null, so
                        // lastModified ends up null for both a null and an empty modified.
                        if (!StringsKt.equals(messageSoundSet.getModified(), "", false)) {
                            lastModified = messageSoundSet.getModified();
                        }
                        success = true;
                        tag = MessageSoundSet.TAG;
                        message = "[SPLASH]Done database transaction.";
                    } else {
                        tag = MessageSet.TAG;
                        message = "[SPLASH]Eror response data.";
                    }
                } else {
                    tag = MessageSoundSet.TAG;
                    message = "[SPLASH]Empty data.";
                }
                Log.i(tag, message);
            } catch (Exception exception) {
                Log.e(MessageSoundSet.TAG, "Json import failed.", exception);
            } finally {
                // Closing the streams again here means they are closed even when an exception
                // skipped the calls after the loop.
                if (zipInputStream != null) {
                    zipInputStream.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                // cancelTransaction() runs on every unsuccessful path: no entries, a status other than
                // "success", or a caught exception.
                if (!success) {
                    realm.cancelTransaction();
                }
            }
            // Runs only if the finally block finished without throwing; lastModified can be
            // non-null only on success.
            this.listener.onCompleteTransaction(success, lastModified);
        } catch (Throwable undeclared) {
            // Any throwable, such as an IOException from the closes in finally, leaves through
            // sneakyThrow unchanged.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
