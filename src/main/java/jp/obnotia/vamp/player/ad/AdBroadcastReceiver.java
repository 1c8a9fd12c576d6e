/*
 * Carries ad playback events over the app-local broadcast bus. sendAction and sendFailure stamp
 * each intent with an ad broadcast id. A receiver built with the same id turns play, completed,
 * close, cancel and failed actions into calls on its AdEventListener. Intents carrying another id
 * are ignored, so several receivers can be registered at once without reacting to each other's ad.
 * The resume action is accepted and does nothing.
 */
package jp.obnotia.vamp.player.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import jp.obnotia.vamp.player.PlayerError;

public final class AdBroadcastReceiver extends BroadcastReceiver {

    public interface AdEventListener {
        void onPlay();

        void onClose(boolean isCancelled);

        void onCompleted();

        void onFailed(PlayerError error);
    }

    private AdEventListener listener;
    private long adBroadcastId;

    public AdBroadcastReceiver(final AdEventListener listener_, final long abid_) {
        listener = listener_;
        adBroadcastId = abid_;
    }

    public static boolean sendAction(final Context context_, final long abid_, final String action_) {
        final Intent i = new Intent(action_);
        i.putExtra("jp.obnotia.vamp.player.AdBroadcastIdentifier", abid_);
        // Uses the application context. The result is LocalBroadcastManager's answer, which is
        // false when no registered receiver matched the action.
        return LocalBroadcastManager.getInstance(context_.getApplicationContext()).sendBroadcast(i);
    }

    public static boolean sendFailure(final Context context_, final long abid_, final PlayerError err_) {
        final Intent i = new Intent("jp.obnotia.vamp.player.action.failed");
        i.putExtra("jp.obnotia.vamp.player.AdBroadcastIdentifier", abid_);
        // The error travels as a Serializable extra and is read back with getSerializableExtra in
        // onReceive; if the extra is absent, onFailed receives null.
        i.putExtra("jp.obnotia.vamp.player.err", err_);
        return LocalBroadcastManager.getInstance(context_.getApplicationContext()).sendBroadcast(i);
    }

    @Override
    public final void onReceive(final Context context_, final Intent intent_) {
        // An intent without the id extra reads as -1, so it is handled only by a receiver that was
        // created with id -1.
        final long abid = intent_.getLongExtra("jp.obnotia.vamp.player.AdBroadcastIdentifier", -1);
        if (adBroadcastId != abid) {
            return;
        }
        final String action = intent_.getAction();

        if ("jp.obnotia.vamp.player.action.play".equals(action)) {
            if (listener != null) {
                listener.onPlay();
            }
        }

        else if ("jp.obnotia.vamp.player.action.completed".equals(action)) {
            if (listener != null) {
                listener.onCompleted();
            }
        }

        else if ("jp.obnotia.vamp.player.action.close".equals(action)) {
            // Close and cancel both end in onClose and are told apart only by the isCancelled
            // flag.
            if (listener != null) {
                listener.onClose(false);
            }
        }

        else if ("jp.obnotia.vamp.player.action.cancel".equals(action)) {
            if (listener != null) {
                listener.onClose(true);
            }
        }

        else if ("jp.obnotia.vamp.player.action.failed".equals(action)) {
            final PlayerError error = (PlayerError) intent_.getSerializableExtra("jp.obnotia.vamp.player.err");
            if (listener != null) {
                listener.onFailed(error);
            }
        }

        else if ("jp.obnotia.vamp.player.action.resume".equals(action)) {
            // 再開時は何もしない
        }
    }
}
