/*
 * Callback that is handed a HelpTalkCharacter when one is selected.
 */
package jp.zenranor.neesuku_childdream.ui;

import jp.zenranor.neesuku_childdream.model.HelpTalkCharacter;

public interface OnCharacterSelectedListener {

    void onCharacterSelected( HelpTalkCharacter helpTalkCharacter );
}
