// Stand-in for the VAMP SDK's video options: AdLoader sets sound on/off from a response header; nothing reads it back.
package jp.obnotia.vamp.player.ad;

public final class VideoOptions {
    public void setSoundEnabled(final boolean soundEnabled) {
    }
}
