package jp.zenranor.neesuku_childdream.ui;

/**
 * Called when the user asks to try the operation again.
 */
public interface OnRetryListener {
    void onRetry();
}
