// Stand-in for the VAMP SDK's video options: whether the ad starts with sound.
package jp.obnotia.vamp.player.ad;

import java.io.Serializable;

@SuppressWarnings("serial") public final class VideoOptions implements Serializable {
    private boolean soundEnabled;

    public void setSoundEnabled(final boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }
}
