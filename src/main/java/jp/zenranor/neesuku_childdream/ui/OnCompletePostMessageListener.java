package jp.zenranor.neesuku_childdream.ui;

/**
 * Listener with no arguments, invoked when a board post has been sent.
 */
public interface OnCompletePostMessageListener {
    public void onCompletePostMessage();
}
