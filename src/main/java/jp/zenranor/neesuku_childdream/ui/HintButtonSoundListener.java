/*
 * Callback that a hint screen's host implements to play a button sound.
 */
package jp.zenranor.neesuku_childdream.ui;

public interface HintButtonSoundListener {
    void onButtonSound();
}
