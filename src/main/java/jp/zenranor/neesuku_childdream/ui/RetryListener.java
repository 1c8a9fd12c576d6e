package jp.zenranor.neesuku_childdream.ui;

/**
 * Listener with no arguments, invoked when a retry is requested.
 */
public interface RetryListener {
    public void onRetry2();
}
