package jp.zenranor.neesuku_childdream.ui;

import jp.zenranor.neesuku_childdream.model.HelpTalkCharacter;

/**
 * Receives the character whose retry button was tapped.
 */
public interface OnClickRetryListener {
    void onClickRetry( HelpTalkCharacter helpTalkCharacter );
}
