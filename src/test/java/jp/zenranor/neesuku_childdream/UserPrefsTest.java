/*
 * Runs UserPrefs through one ordered sequence on the application's default SharedPreferences,
 * where each check relies on the state the step before left: a reset with a device UUID, then
 * writes to two sync dates, then creating a user and counting a clear.
 */
package jp.zenranor.neesuku_childdream;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

import jp.zenranor.neesuku_childdream.level.UserPrefs;
import jp.zenranor.neesuku_childdream.model.Sex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The user preferences: first-install defaults, sync dates and the user. */
@RunWith(RobolectricTestRunner.class)
public class UserPrefsTest {
    @Test
    public void firstInstallDefaultsSyncDatesAndUser() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Everything asserted up to the date writes is the state expected straight after
        // resetPreferences with this UUID.
        UserPrefs.Companion.resetPreferences(prefs, "device-1");
        assertEquals("device-1", UserPrefs.getUuid(prefs));
        assertFalse(UserPrefs.isInitialApp(prefs));
        assertFalse(UserPrefs.Companion.hasUserName(prefs));
        assertTrue(UserPrefs.isSound(prefs));
        assertEquals(-1, UserPrefs.getHintId(prefs));
        assertEquals(0, UserPrefs.getMovieAdCount(prefs));
        assertTrue(UserPrefs.getInitialProfileIds(prefs).isEmpty());
        // Dates never written read back as new Date(0), the epoch.
        assertEquals(new Date(0), UserPrefs.getLastCharacter(prefs));
        assertEquals(new Date(0), UserPrefs.getLastUpdateDate(prefs));

        Date synced = new Date(1556679600000L);
        UserPrefs.setLastCharacter(prefs, synced);
        UserPrefs.setLastHints(prefs, synced);
        assertEquals(synced, UserPrefs.getLastCharacter(prefs));
        assertEquals(synced, UserPrefs.getLastHints(prefs));
        // Only two dates were set, so this checks that writing them leaves lastMessage at the
        // epoch.
        assertEquals(new Date(0), UserPrefs.getLastMessage(prefs));

        UserPrefs.Companion.initUser(prefs, "たろう", Sex.Male.getRawValue());
        assertTrue(UserPrefs.Companion.hasUserName(prefs));
        assertEquals("たろう", UserPrefs.getUserName(prefs));
        // After initUser this reads true, while right after the reset it read false.
        assertTrue(UserPrefs.isInitialApp(prefs));
        UserPrefs.incrementCountClear(prefs);
        assertEquals(1, UserPrefs.Companion.getCountClear(prefs));
    }
}
