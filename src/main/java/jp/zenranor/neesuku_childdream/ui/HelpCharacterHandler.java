/*
 * Callback interface through which a HelpCharacter is passed to its implementer.
 */
package jp.zenranor.neesuku_childdream.ui;

import jp.zenranor.neesuku_childdream.model.HelpCharacter;

public interface HelpCharacterHandler {
    void onCharacterHandled(HelpCharacter character);
}
