package jp.zenranor.neesuku_childdream.ui;

/**
 * Listener with no arguments, invoked when a button of the friend list or its profile is tapped.
 */
public interface OnFriendListButtonTapSoundListener {
    public void onFriendListButtonTap();
}
