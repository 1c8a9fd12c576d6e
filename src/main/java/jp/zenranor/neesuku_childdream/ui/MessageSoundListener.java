package jp.zenranor.neesuku_childdream.ui;

/**
 * Receives the sound resource id of a talk sound; the host plays it.
 */
public interface MessageSoundListener {
    void onMessageSound(int soundId);
}
