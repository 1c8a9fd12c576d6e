package jp.zenranor.neesuku_childdream.ui;

import jp.zenranor.neesuku_childdream.model.HelpMessage;

/**
 * Receives the answered HelpMessage together with the chosen AnswerInfo.
 */
public interface HelpAnswerCallback {
    void onAnswer(HelpMessage message, HelpMessage.AnswerInfo answer);
}
