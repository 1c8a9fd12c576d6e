/*
 * Routes ad player events, sent as local broadcasts, to one AdManager. Senders call
 * sendLocalBroadcast with an action and an identifier. Each receiver registered through register
 * gets every broadcast that matches the shared filter, but it acts only on those whose identifier
 * equals its own, and then calls the matching AdManager callback. A close event also unregisters
 * the receiver, so later events for that identifier are not received.
 */
package com.nordelin.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.nordelin.common.Log;

public class AdManagerBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Target of each dispatched event; onReceive returns early when it is null.
	 */
	private final AdManager adManager;
	/**
	 * Compared with the identifier extra of each broadcast, so several receivers can share one
	 * filter without handling each other's events.
	 */
	private final long identifier;
	/**
	 * Shared by all instances; getIntentFilter builds it lazily and register reads it directly.
	 */
	private static IntentFilter intentFilter;
	public static final String ACTION_READY_TO_PLAY = "com.nordelin.action.readytoplay";
	public static final String ACTION_PLAYING = "com.nordelin.action.playing";
	public static final String ACTION_COMPLETION = "com.nordelin.action.completion";
	public static final String ACTION_CLICK = "com.nordelin.action.click";
	public static final String ACTION_CLICK_THROUGH = "com.nordelin.action.clickthrough";
	public static final String ACTION_UNMUTE = "com.nordelin.action.unmute";
	public static final String ACTION_MUTE = "com.nordelin.action.mute";
	public static final String ACTION_CLOSE = "com.nordelin.action.close";
	public static final String ACTION_REPLAY = "com.nordelin.action.replay";
	public static final String ACTION_FAILED_TO_PLAY = "com.nordelin.action.failedtoplay";
	public static final String ACTION_FINISH = "com.nordelin.action.finish";

	public AdManagerBroadcastReceiver(AdManager adManager, long identifier) {
		this.adManager = adManager;
		this.identifier = identifier;
		// Makes sure the static filter exists before register hands it to LocalBroadcastManager,
		// since register reads the field and not the getter.
		AdManagerBroadcastReceiver.intentFilter = getIntentFilter();
	}
	
	static void sendLocalBroadcast(Context context, long identifier, String action) {
		Intent intent = new Intent(action);
		// Same extra key that onReceive reads; the value lets each receiver pick out its own
		// events.
		intent.putExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", identifier);
		// The application context reaches the same process-wide LocalBroadcastManager whichever
		// context the caller holds.
		LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
	}
	
	public static IntentFilter getIntentFilter() {
		// Built only once; later calls return the same instance holding the eleven actions
		// declared above.
		if (AdManagerBroadcastReceiver.intentFilter == null) {
			AdManagerBroadcastReceiver.intentFilter = new IntentFilter();
			AdManagerBroadcastReceiver.intentFilter.addAction(ACTION_READY_TO_PLAY);
			AdManagerBroadcastReceiver.intentFilter.addAction(ACTION_PLAYING);
			AdManagerBroadcastReceiver.intentFilter.addAction(ACTION_COMPLETION);
			AdManagerBroadcastReceiver.intentFilter.addAction(ACTION_CLICK);
			AdManagerBroadcastReceiver.intentFilter.addAction(ACTION_CLICK_THROUGH);
			AdManagerBroadcastReceiver.intentFilter.addAction(ACTION_UNMUTE);
			AdManagerBroadcastReceiver.intentFilter.addAction(ACTION_MUTE);
			AdManagerBroadcastReceiver.intentFilter.addAction(ACTION_CLOSE);
			AdManagerBroadcastReceiver.intentFilter.addAction(ACTION_REPLAY);
			AdManagerBroadcastReceiver.intentFilter.addAction(ACTION_FAILED_TO_PLAY);
			AdManagerBroadcastReceiver.intentFilter.addAction(ACTION_FINISH);
		}
		
		return AdManagerBroadcastReceiver.intentFilter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("[AdManagerBroadcastReceiver] onReceive");
		
		if (adManager == null) {
			return;
		}
		
		// A broadcast without the extra yields -1, so it is dropped unless this receiver was built
		// with identifier -1.
		long broadcastIdentifier = intent.getLongExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", -1L);
		
		if (identifier != broadcastIdentifier) {
			return;
		}

		String action = intent.getAction();

		// Each matched action calls one AdManager callback; an action with no branch, such as the
		// finish action, passes through with no effect.
		if (ACTION_READY_TO_PLAY.equals(action)) {
			adManager.onReadyToPlayAd();
		} else if (ACTION_PLAYING.equals(action)) {
			adManager.onPlaying();
		} else if (ACTION_COMPLETION.equals(action)) {
			adManager.onCompletion();
		} else if (ACTION_CLICK.equals(action)) {
			adManager.onClick();
		} else if (ACTION_CLICK_THROUGH.equals(action)) {
			adManager.onClickThrough();
		} else if (ACTION_MUTE.equals(action)) {
			adManager.onMute();
		} else if (ACTION_UNMUTE.equals(action)) {
			adManager.onUnmute();
		} else if (ACTION_CLOSE.equals(action)) {
			adManager.onClose();
			// After the close callback the receiver unregisters itself, so no later broadcast
			// reaches the AdManager.
			unregister();
		} else if (ACTION_REPLAY.equals(action)) {
			adManager.onReplay();
		} else if (ACTION_FAILED_TO_PLAY.equals(action)) {
			adManager.onFailedToPlayAd(ErrorCode.UNSPECIFIED);
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			adManager.onScreenOff();
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			adManager.onScreenOn();
		}
	}

	/**
	 * Context last passed to register; while it is non-null, unregister has something to remove.
	 */
	private Context registeredContext;

	/**
	 * A registration failure is logged, not thrown, and the context is still kept, so a later
	 * unregister still tries to remove the receiver.
	 */
	public void register(Context context) {
		registeredContext = context;
		try {
			LocalBroadcastManager.getInstance(registeredContext).registerReceiver(this, AdManagerBroadcastReceiver.intentFilter);
		}
		catch (Exception e) {
			Log.e(ErrorCode.UNSPECIFIED, e);
		}
	}

	public void unregister() {
		if (registeredContext != null) {
			try {
				LocalBroadcastManager.getInstance(registeredContext).unregisterReceiver(this);
			}
			catch (Exception e) {}
			
			// Cleared even when unregistering threw, so a repeated call to unregister does
			// nothing.
			registeredContext = null;
		}
	}
}
