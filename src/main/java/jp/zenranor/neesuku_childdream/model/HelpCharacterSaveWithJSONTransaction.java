/*
 * Realm transaction that writes a downloaded CharacterSet into HelpCharacter rows, matching each
 * row by charID. Each Character with an id updates the existing row, or a newly inserted
 * createInstance copy when none exists. All of the row's fields are then overwritten from the
 * server data. Characters without an id are ignored. A failure, such as an unparsable date, is
 * rethrown so executeTransaction cancels the whole batch.
 */
package jp.zenranor.neesuku_childdream.model;

import io.realm.Realm;

import java.text.SimpleDateFormat;

import jp.zenranor.neesuku_childdream.Constants;
import jp.zenranor.neesuku_childdream.level.LevelUtils;

import kotlin.jvm.internal.Intrinsics;

final class HelpCharacterSaveWithJSONTransaction implements Realm.Transaction {
    /**
     * Source data captured when saveWithJSON builds the transaction; execute only reads it.
     */
    final CharacterSet characterSet;

    HelpCharacterSaveWithJSONTransaction(CharacterSet set) {
        characterSet = set;
    }

    @Override
    public final void execute(Realm it) {
        try {
            Intrinsics.checkParameterIsNotNull(it, "it");
            for (Character character : characterSet.getCharacters()) {
                Integer id = character.getId();
                // Characters without an id are skipped, since charID is the lookup key.
                if (id != null) {
                    HelpCharacter helpCharacter = it.where(HelpCharacter.class).equalTo("charID", character.getId())
                            .findFirst();
                    // No row yet: copyToRealm stores a fresh createInstance record and returns the
                    // managed copy. The setters below therefore write to the database rather than
                    // to the unmanaged original.
                    if (helpCharacter == null) {
                        Integer characterId = character.getId();
                        if (characterId == null) {
                            Intrinsics.throwNpe();
                        }
                        helpCharacter = it.copyToRealm(HelpCharacter.Companion.createInstance(characterId.intValue()));
                    }
                    if (helpCharacter == null) {
                        Intrinsics.throwNpe();
                    }
                    // Every field is overwritten from the server data, including with null, so a
                    // value missing from the download clears the stored one.
                    helpCharacter.setNickName(character.getNickname());
                    helpCharacter.setName(character.getName());
                    helpCharacter.setAge(character.getAge());
                    helpCharacter.setJob(character.getJob());
                    helpCharacter.setProfileSimple(character.getProfile_simple());
                    helpCharacter.setProfileDetail(character.getProfile_detail());
                    helpCharacter.setTargetSex(character.getGender());
                    helpCharacter.setAppearType(character.getAppear_type());
                    Integer appear_elapsed_time = character.getAppear_elapsed_time();
                    // A missing elapsed time falls back to
                    // Constants.AppearType.Elapsed.getValue(), the same default the constructors
                    // use.
                    helpCharacter.setAppearElapsed(appear_elapsed_time != null ? appear_elapsed_time.intValue()
                            : Constants.AppearType.Elapsed.getValue());
                    helpCharacter.setTalkSpeedID(character.getInterval_id());
                    Integer like_point_max = character.getLike_point_max();
                    boolean deleteFlag = false;
                    int favoritePointMax;
                    // A missing like_point_max stores 0; otherwise its value is unboxed.
                    if (like_point_max == null) {
                        favoritePointMax = 0;
                    } else {
                        Integer likePointMaxValue = character.getLike_point_max();
                        if (likePointMaxValue == null) {
                            Intrinsics.throwNpe();
                        }
                        favoritePointMax = likePointMaxValue;
                    }
                    helpCharacter.setFavoritePointMax(favoritePointMax);
                    helpCharacter.setIconImage(character.getIcon_image());
                    helpCharacter.setIconImageType(character.getIcon_image_type());
                    helpCharacter.setProfileSimpleImage(character.getProfile_simple_image());
                    helpCharacter.setProfileSimpleImageType(character.getProfile_simple_image_type());
                    helpCharacter.setProfileDetailImage(character.getProfile_detail_image());
                    helpCharacter.setProfileDetailImageType(character.getProfile_detail_image_type());
                    helpCharacter.setTalkBackgroundImage(character.getTalk_background_image());
                    helpCharacter.setTalkBackgroundImageType(character.getTalk_background_image_type());
                    helpCharacter.setCompleteCharID(character.getComplete_character_id());
                    helpCharacter.setCompleteCharRate(character.getComplete_character_rate());
                    Integer deleted = character.getDeleted();
                    // A missing value counts as deleted.
                    if (deleted == null || deleted.intValue() != 0) {
                        deleteFlag = true;
                    }
                    // Example: deleted 0 stores false, while 1 or any other non-zero value stores
                    // true.
                    helpCharacter.setDeleteFlag(deleteFlag);
                    String created = character.getCreated();
                    SimpleDateFormat format = LevelUtils.getDateFormat();
                    // Both timestamps are parsed with LevelUtils' date format. Text it cannot
                    // parse throws ParseException, which sneakyThrow passes on so the transaction
                    // is cancelled.
                    helpCharacter.setCreated(format.parse(created));
                    helpCharacter.setModified(format.parse(character.getModified()));
                }
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
