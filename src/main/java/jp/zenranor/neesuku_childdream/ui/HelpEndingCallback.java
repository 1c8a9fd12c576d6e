/*
 * Callback interface that delivers a HelpEnding to its implementer through onEnding.
 */
package jp.zenranor.neesuku_childdream.ui;

import jp.zenranor.neesuku_childdream.model.HelpEnding;

public interface HelpEndingCallback {
    void onEnding(HelpEnding ending);
}
