package jp.zenranor.neesuku_childdream.ui;

/**
 * Called when the user taps the settings button of their own profile.
 */
public interface OnClickProfileSettingsListener {
    void onClickProfileSettings();
}
