package jp.zenranor.neesuku_childdream.ui;

/**
 * Receives only the new index; the previous index is not passed.
 */
public interface IndexListener2{
    void onIndexChanged(int newindex);
}
