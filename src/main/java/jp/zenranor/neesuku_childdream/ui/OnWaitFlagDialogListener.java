package jp.zenranor.neesuku_childdream.ui;

/**
 * Listener with no arguments, invoked when the wait-flag dialog's button is tapped.
 */
public interface OnWaitFlagDialogListener {
    public void onWaitFlagSubmit();
}
