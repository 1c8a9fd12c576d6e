package jp.zenranor.neesuku_childdream.ui;

/**
 * Listener with no arguments, invoked when a talk has reached its end.
 */
public interface OnEndOfTalkListener {
    public void onEndOfTalk();
}
