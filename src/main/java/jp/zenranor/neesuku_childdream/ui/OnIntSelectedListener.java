/*
 * Callback that is handed an int index when one is selected.
 */
package jp.zenranor.neesuku_childdream.ui;

public interface OnIntSelectedListener {
    void onIntSelected( int index );
}
