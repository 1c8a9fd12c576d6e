/*
 * Callback that is handed a HelpTalkCharacter on a chat-wait click.
 */
package jp.zenranor.neesuku_childdream.ui;

import jp.zenranor.neesuku_childdream.model.HelpTalkCharacter;

public interface OnClickChatWaitListener {
    void onClickChatWait( HelpTalkCharacter helpTalkCharacter );
}
