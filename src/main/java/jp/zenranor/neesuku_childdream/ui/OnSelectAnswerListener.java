/*
 * Callback interface receiving a HelpMessage together with the AnswerInfo chosen for it.
 */
package jp.zenranor.neesuku_childdream.ui;

import jp.zenranor.neesuku_childdream.model.HelpMessage;

public interface OnSelectAnswerListener {
    void onSelectAnswer(HelpMessage message, HelpMessage.AnswerInfo answer);
}
