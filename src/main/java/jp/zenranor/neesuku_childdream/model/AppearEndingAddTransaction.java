package jp.zenranor.neesuku_childdream.model;

import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

import io.realm.Realm;

import java.util.Arrays;

/**
 * Records that a character's ending has been seen, once for each pair of charID and endingID.
 */
final class AppearEndingAddTransaction
implements Realm.Transaction {
    final int charID;
    final int endingID;

    AppearEndingAddTransaction(int charID, int endingID) {
        this.charID = charID;
        this.endingID = endingID;
    }

    @Override
    public final void execute(Realm realm) {
        Intrinsics.checkParameterIsNotNull(realm, "it");
        // A pair that is already present is only logged. Nothing is written, so repeated calls add
        // no duplicates.
        if (realm.where(TalkEnding.class).equalTo("charID", Integer.valueOf(this.charID)).equalTo("endingID", Integer.valueOf(this.endingID)).findFirst() != null) {
            Log.d(TalkEnding.Companion.getTAG(), "\u3059\u3067\u306b\u898b\u305f\u30a8\u30f3\u30c7\u30a3\u30f3\u30b0\u3067\u3059");
        } else {
            Log.d(TalkEnding.Companion.getTAG(), "\u521d\u3081\u3066\u307f\u305f\u30a8\u30f3\u30c7\u30a3\u30f3\u30b0\u3067\u3059\u3002");
            Object[] formatArgs = new Object[]{this.charID, this.endingID};
            // The key is "charID_endingID"; for example, charID 3 and endingID 12 give "3_12".
            // String.format uses the default locale, so the digits follow it.
            String key = String.format("%d_%d", Arrays.copyOf(formatArgs, formatArgs.length));
            Intrinsics.checkExpressionValueIsNotNull(key, "java.lang.String.format(format, *args)");
            // The key goes in through createObject; charID and endingID are set afterwards on the
            // returned object.
            TalkEnding talkEnding = realm.createObject(TalkEnding.class, key);
            talkEnding.setCharID(this.charID);
            talkEnding.setEndingID(this.endingID);
        }
    }
}
