package jp.zenranor.neesuku_childdream.ui;

/**
 * Listener with no arguments, invoked when a close occurs.
 */
public interface CloseListener {
    public void onClose();
}
