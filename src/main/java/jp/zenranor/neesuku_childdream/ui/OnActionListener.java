/*
 * Single callback with no arguments, used to signal that an action happened.
 */
package jp.zenranor.neesuku_childdream.ui;

public interface OnActionListener {
    void onAction();
}
