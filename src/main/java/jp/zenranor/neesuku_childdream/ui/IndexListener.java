package jp.zenranor.neesuku_childdream.ui;

/**
 * Reports the new index after a change; the caller defines its range.
 */
public interface IndexListener {
    public void onIndexChanged2(int index);
}
