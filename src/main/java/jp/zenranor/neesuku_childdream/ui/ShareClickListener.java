/*
 * Forwards a share-button tap to an OnClickShareListener together with the HelpCharacter fixed at
 * construction, so one callback type can serve any character.
 */
package jp.zenranor.neesuku_childdream.ui;

import android.view.View;

import jp.zenranor.neesuku_childdream.model.HelpCharacter;

/**
 * 共有ボタンのクリックリスナ
 */
final class ShareClickListener  implements View.OnClickListener {

    final OnClickShareListener callback;
    final HelpCharacter character;
    ShareClickListener(OnClickShareListener callback, HelpCharacter character) {
        this.callback = callback;
        this.character = character;
    }

    @Override
    public final void onClick(View v) {
        callback.onClickShare(character);
    }
}
