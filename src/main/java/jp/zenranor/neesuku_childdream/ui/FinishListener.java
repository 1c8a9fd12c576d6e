package jp.zenranor.neesuku_childdream.ui;

/**
 * Listener with no arguments, invoked when something has finished.
 */
public interface FinishListener {
    public void onFinish();
}
