package jp.zenranor.neesuku_childdream.ui;

/**
 * Receives the number of friends once the friend list is shown.
 */
public interface OnSetFriendsListListener {
    public void onSetFriendsCount(int count);
}
