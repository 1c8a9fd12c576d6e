/*
 * Realm transaction that schedules appearances for elapsed-type characters of the current user's
 * sex that have not appeared and are not deleted. It sets appearTime to the current time plus
 * appearElapsed for each such row and logs the result. Only rows whose appearTime is still null
 * are matched, so running it again never moves a time already set.
 */
package jp.zenranor.neesuku_childdream.model;

import android.util.Log;

import io.realm.Realm;

import java.util.Date;

import jp.zenranor.neesuku_childdream.Constants;
import jp.zenranor.neesuku_childdream.level.LevelUtils;

import kotlin.jvm.internal.Intrinsics;

final class HelpCharacterSetAppearTimeTransaction implements Realm.Transaction {
    /**
     * The transaction keeps no state, so one shared instance serves every setAppearTime call.
     */
    public static final HelpCharacterSetAppearTimeTransaction INSTANCE = new HelpCharacterSetAppearTimeTransaction();

    @Override
    public final void execute(Realm it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        for (HelpCharacter character : it.where(HelpCharacter.class).equalTo("appearType", Integer.valueOf(Constants.AppearType.Elapsed.getValue()))
                .isNull("appearTime").equalTo("targetSex", Integer.valueOf(User.Companion.sexRawValue()))
                .equalTo("appearFlag", Boolean.valueOf(false)).equalTo("deleteFlag", Boolean.valueOf(false)).findAll()) {
            // The product 1000L * appearElapsed is computed in long, so 3600 s gives
            // now + 3,600,000 ms and large values do not overflow.
            int appearElapsed = character.getAppearElapsed();
            // appearElapsed is in seconds
            character.setAppearTime(new Date(LevelUtils.Companion.getCurrentTime() + 1000L * appearElapsed));
            // Logs the name and the new appearTime, formatted with LevelUtils' date format.
            Log.d("HelpCharacter",
                    "\u540d\u524d: " + character.getName() + " \u51fa\u73fe\u6642\u9593: "
                    + LevelUtils.getDateFormat().format(character.getAppearTime()));
        }
    }
}
