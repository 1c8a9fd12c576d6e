package jp.zenranor.neesuku_childdream.ui;

import jp.zenranor.neesuku_childdream.model.HelpTalkCharacter;

/**
 * Receives the character whose view was long-pressed.
 */
public interface OnCharacterLongClickListener {
    void onCharacterLongClick( HelpTalkCharacter helpTalkCharacter );
}
