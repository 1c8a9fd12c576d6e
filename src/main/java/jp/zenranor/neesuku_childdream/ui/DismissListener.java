package jp.zenranor.neesuku_childdream.ui;

/**
 * Listener with no arguments, invoked when a dismissal is reported.
 */
public interface DismissListener {
    public void onDismiss2();
}
