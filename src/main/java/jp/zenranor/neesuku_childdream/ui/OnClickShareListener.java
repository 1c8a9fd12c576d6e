package jp.zenranor.neesuku_childdream.ui;

import jp.zenranor.neesuku_childdream.model.HelpCharacter;

/**
 * Notified with the HelpCharacter to share when a share button is tapped.
 */
public interface OnClickShareListener {
    void onClickShare(HelpCharacter character);
}
