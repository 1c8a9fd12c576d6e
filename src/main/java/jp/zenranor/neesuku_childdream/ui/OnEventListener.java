/*
 * Single callback with no arguments, used to report an event to a listener.
 */
package jp.zenranor.neesuku_childdream.ui;

public interface OnEventListener {
    public void onEvent();
}
