package jp.zenranor.neesuku_childdream.ui;

import jp.zenranor.neesuku_childdream.model.HelpCharacter;

/**
 * Notified with the HelpCharacter passed when a character is selected.
 */
public interface HelpCharacterCallback {
    void onCharacterSelected(HelpCharacter character);
}
