/*
 * Plays one VAST video ad in a frame layout with overlaid close, replay, sound and link controls,
 * and reports playback events to an AdViewListener. startAd takes the ad configuration from the
 * listener, starts a background poller and loads the video. Every 100 ms the poller posts
 * updatePlaybackState, which plays or pauses as the view's center moves on or off screen and fires
 * the VAST start and quartile events from playback progress. VideoView callbacks drive
 * preparation, completion with its end card, and errors. reset clears the configuration so that
 * startAd can load again.
 */
package com.nordelin.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelin.ads.vast.VastEventState;
import com.nordelin.common.AsyncTasks;
import com.nordelin.common.HttpGetImageViewBitmapTask;
import com.nordelin.common.Log;
import com.nordelin.common.VideoView;
import com.nordelin.common.util.DeviceUtils;
import com.nordelin.common.util.Strings;
import com.nordelin.common.util.Views;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AdView extends FrameLayout implements VideoView.VideoViewListener {

	private Context context;
	private AdViewListener listener;
	/**
	 * Set by a successful startAd and cleared by reset; many playback methods dereference it
	 * without a check.
	 */
	private AdConfiguration config;
	/**
	 * Last viewability seen by updatePlaybackState; in-view and out-of-view handling runs only
	 * when a new reading differs from it.
	 */
	private boolean inView;
	/**
	 * Read by showPlaybackControls to choose which sound button to show.
	 */
	private boolean unmuted;
	private VideoView videoView;
	private ImageView endCreditImage;
	private ImageView closeButton;
	private ImageView replayButton;
	private ImageView soundOnButton;
	private ImageView soundOffButton;
	private TextView linkTextView;
	/**
	 * While false, hideCloseButton leaves the close button as it is.
	 */
	private boolean closeButtonHidden;
	private boolean linkTextHidden;
	/**
	 * Holds only a weak reference back to this view, so the polling thread does not keep a dropped
	 * view alive.
	 */
	private final ViewabilityPoller poller = new ViewabilityPoller(this);
	
	@Override
	public void onAvailable() {
		Log.d(AdView.this.toString() + ": onAvailable");
	}

	public AdView(AdViewListener listener, Context context) {
		super(context);
		this.context = context;
		this.listener = listener;
		initViews();
		// Starts at once if the listener is already ready; otherwise startAd has to be called
		// later.
		if (this.listener.isReady()) {
			startAd();
		}
	}
	
	// indicates default constructor cannot use.
	public AdView(Context context) {
		super(context);
		throw new AndroidRuntimeException("Default constructor cannot use.");
	}
	
	public AdView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		// Inflated from a layout, the view takes its host, the player screen, from its context.
		this.listener = (AdViewListener) context;
		initViews();
		applyAttributes(context, attributeSet);
	}
	
	public AdView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		this.context = context;
		this.listener = (AdViewListener) context;
		initViews();
		applyAttributes(context, attributeSet);
	}
	
	private void applyAttributes(Context context, AttributeSet attributeSet) {
	}

	/**
	 * Runs a plain thread that, while running, posts a task every 100 ms to call
	 * updatePlaybackState on the view if the view still exists. stop clears the thread reference
	 * so the loop exits at its next check, and the next start then makes a fresh thread.
	 */
	private static class ViewabilityPoller implements Runnable {
		private WeakReference<AdView> adViewRef;
		private volatile Thread thread = null;
		private Handler handler = null;

		public ViewabilityPoller(AdView adView) {
			adViewRef = new WeakReference<AdView>(adView);
		}

		boolean running = false;

		@Override
		public void run() {
			// A loop whose thread stop has dropped ends, even if start has set running again.
			while (running && thread == Thread.currentThread()) {
				// Only the weak reference is held across the sleep, so a dropped AdView can be
				// collected.
				if (adViewRef.get() == null) {
					this.stop();
					return;
				}
				
				// The handler belongs to the thread that called start, so updatePlaybackState runs
				// there and not on the polling thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						final AdView adView = adViewRef.get();
						if (adView == null) {
							return;
						}
						
						adView.updatePlaybackState();
					}
				});

				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) {
				}
			}
		}

		public void start() {
			// A thread that is still set has already been started, so starting it again throws
			// IllegalThreadStateException, which is swallowed below; a second start without a stop
			// therefore does nothing.
			if (thread == null) {
				thread = new Thread(this);
			}
			if (handler == null) {
				// Created on the first start, so it binds to the looper of the thread calling
				// start.
				handler = new Handler();
			}
			try {
				// set before starting so the new thread does not see a stale false and exit at once
				running = true;
				thread.start();
			} catch (IllegalThreadStateException ex) {
			}
		}

		public void stop() {
			running = false;
			// Clearing the reference ends a sleeping loop, because its next check compares the
			// field with the current thread.
			thread = null;
		}
	}
	
	/**
	 * Sizes are the base size plus 5 dp, converted to pixels: for base 30 at density 2 the button
	 * is 70 px square with 10 px of padding on each side. The image is fetched asynchronously, so
	 * the button is blank until the download finishes.
	 */
	private ImageView createControlButton(int backgroundWidth, int backgroundHeight, int gravity, String url) {
		float density = context.getResources().getDisplayMetrics().density;
		
		int displayWidth = (int)((backgroundWidth + 5) * density);
		int displayHeight = (int)((backgroundHeight + 5) * density);
		int padding = (int)(Math.floor(5 * density));
		ImageView button = new ImageView(context);
		button.setAlpha(1.0f);
		button.setBackgroundColor(0);
		button.setPadding(padding, padding, padding, padding);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(displayWidth, displayHeight);
		layoutParams.gravity = gravity;
		button.setLayoutParams(layoutParams);
		
		AsyncTasks.safeExecuteOnExecutor(new HttpGetImageViewBitmapTask(button), new String[]{url});
		
		return button;
	}
	
	private void initViews() {
		inView = false;
		linkTextHidden = true;
		closeButtonHidden = true;
		
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		setBackgroundColor(listener.getBackgroundColor());
		
		// build video view.
		videoView = new VideoView(context);
		videoView.setVideoViewListener(this);
		videoView.setOnClickListener(new ClickListener());
		FrameLayout.LayoutParams videoViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		videoViewLayoutParams.gravity = Gravity.CENTER;
		// Children are added in the order video, end credit image, link text, then buttons, so
		// each later one draws on top of the earlier ones.
		addView(videoView, videoViewLayoutParams);
		
		// build end credit image view.
		endCreditImage = new ImageView(context);
		endCreditImage.setVisibility(INVISIBLE);
		endCreditImage.setBackgroundColor(0);
		FrameLayout.LayoutParams endCreditLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		endCreditLayoutParams.gravity = Gravity.CENTER;
		addView(endCreditImage, endCreditLayoutParams);
		
		// build link text view.
		float textPadding = (int)(Math.floor(5 * context.getResources().getDisplayMetrics().density));
		linkTextView = new TextView(context);
		linkTextView.setId(new SecureRandom().nextInt());
		linkTextView.setTextColor(0xFFFFFFFF);
		linkTextView.setTextSize(12);
		linkTextView.setPadding((int)(2 * textPadding), (int)textPadding, (int)(2 * textPadding), (int)textPadding);
		
		linkTextView.setGravity(Gravity.CENTER);
		linkTextView.setVisibility(INVISIBLE);

		GradientDrawable drawable = new GradientDrawable();
		int backgroundColor = Color.argb(0x80, 0, 0, 0);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(backgroundColor);
        drawable.setStroke(1, 0xFFFFFFFF);
        drawable.setCornerRadius( 7.5f);
        linkTextView.setBackgroundDrawable(drawable);
        linkTextView.setOnClickListener(new ClickThroughListener());
		
		FrameLayout.LayoutParams linkTextviewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		linkTextviewLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		linkTextviewLayoutParams.setMargins((int)textPadding, (int)textPadding, (int)textPadding, (int)textPadding);
		addView(linkTextView, linkTextviewLayoutParams);
		
		int baseControlSize = listener.getBaseControlSize();
		
		// build close button.
		closeButton = createControlButton(baseControlSize, baseControlSize, Gravity.TOP | Gravity.END, "http://cdn.apvdr.com/ui/uvat-2.x/close.png");
		closeButton.setVisibility(INVISIBLE);
		closeButton.setOnClickListener(new CloseClickListener());
		addView(closeButton);
		
		// build replay button.
		replayButton = createControlButton(baseControlSize, baseControlSize, Gravity.BOTTOM | Gravity.START, "http://cdn.apvdr.com/ui/uvat-2.x/replay.png");
		replayButton.setVisibility(INVISIBLE);
		replayButton.setOnClickListener(new ReplayClickListener());
		addView(replayButton);
		
		// build sound on button.
		soundOnButton = createControlButton(baseControlSize, baseControlSize, Gravity.BOTTOM | Gravity.START, "http://cdn.apvdr.com/ui/uvat-2.x/soundon.png");
		soundOnButton.setVisibility(INVISIBLE);
		soundOnButton.setOnClickListener(new MuteClickListener());
		addView(soundOnButton);
		
		// build sound off button.
		soundOffButton = createControlButton(baseControlSize, baseControlSize, Gravity.BOTTOM | Gravity.START, "http://cdn.apvdr.com/ui/uvat-2.x/soundoff.png");
		soundOffButton.setVisibility(INVISIBLE);
		soundOffButton.setOnClickListener(new UnmuteClickListener());
		addView(soundOffButton);
	}

	/**
	 * Used both for VideoView errors and for startAd exceptions; reset runs before the listener is
	 * told, so playback has already stopped when onFailedToPlayAd fires.
	 */
	private void handleError(ErrorCode errorCode, Throwable throwable) {
		Log.e(errorCode, throwable);
		reset();
		listener.onFailedToPlayAd(errorCode);
	}

	/**
	 * Clearing config is what lets startAd load again; stopping the poller ends the periodic state
	 * updates.
	 */
	private void reset() {
		Log.d(AdView.this.toString() + ": reset");
		poller.stop();
		videoView.stopPlayback();
		inView = false;
		config = null;
	}

	private void updatePlaybackState() {
		// Nothing is tracked until the listener reports that it is ready.
		if (listener.isReady()) {
			boolean viewability = getViewability();
			if (viewability != inView) {
				if (viewability) {
					onInView();
				}
				else {
					onOutView();
				}
			}
			
			trackProgress();
		}
	}

	/**
	 * Acts only while the video is not playing, as after completion; the VAST ad is rewound along
	 * with the video, and the playback controls replace the end card.
	 */
	private void replay() {
		if (this.videoView != null && !this.videoView.isPlaying()) {
			videoView.pause();
			videoView.seekTo(0);
			videoView.start();

			config.getVastAd().rewind();

			listener.onReplay();
			
			showPlaybackControls();
		}
	}

	/**
	 * Called on each poll tick. Because of the else-if chain, at most one VAST event fires per
	 * tick, in the order start after 1000 ms of playback, then first quartile, midpoint and third
	 * quartile by the fraction played. For a 20000 ms video at position 5200 the fraction is 0.26,
	 * so the first quartile fires if it is the next state.
	 */
	private void trackProgress() {
		if (this.videoView != null && this.videoView.isPlaying()) {
			float duration = this.videoView.getDuration();
			float time = this.videoView.getCurrentPosition();
			float percentage = time / duration;

			// The skip check is separate from the event chain and runs once per ad, because
			// handleSkipOffset sets the flag.
			if (!config.getVastAd().wasThroughSkipOffset() && time > config.getVastAd().getSkipOffset()) {
				handleSkipOffset();
			}
			
			// Impressions and start are reported together, the first time the check passes after
			// one second of playback.
			if (config.getVastAd().compareStateNext(VastEventState.START) && time > 1000) {
				config.getVastAd().impressions();
				config.getVastAd().start();
			}
			else if (config.getVastAd().compareStateNext(VastEventState.FIRST_QUARTILE) && percentage > 0.25) {
				config.getVastAd().firstQuartile();
			}
			else if (config.getVastAd().compareStateNext(VastEventState.MIDPOINT) && percentage > 0.5) {
				config.getVastAd().midpoint();
			}
			else if (config.getVastAd().compareStateNext(VastEventState.THIRD_QUARTILE) && percentage > 0.75) {
				config.getVastAd().thirdQuartile();
			}
		}
	}

	/**
	 * The close button shows and the listener is told only when the placement's skip offset is
	 * above -1; the flag is set in either case, so this runs once.
	 */
	private void handleSkipOffset() {
		if (config.getPlacementInfo().getSkipOffset() > -1) {
			showCloseButton();
			listener.onThroughSkipOffset();
		}
		config.getVastAd().setWasThroughSkipOffset(true);
	}

	private void onInView() {
		inView = true;

		// play is called only when the VAST ad's next state is COMPLETE, while inView is reported
		// whenever an ad is loaded.
		if (config != null && config.getVastAd() != null) {
			if (config.getVastAd().compareStateNext(VastEventState.COMPLETE)) {
				play();
			}

			config.getVastAd().inView();
		}
	}

	private boolean getViewability() {
		// viewable when the view's center lies inside the content area and the device screen
		if (getWindowVisibility() != View.VISIBLE) {
			return false;
		}

		// Casts the context to an Activity; when the content view is found, its window position
		// offsets the checks below.
		ViewGroup contentViewGroup = (ViewGroup) ((Activity)getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
		int contentX = 0;
		int contentY = 0;
		if (contentViewGroup != null) {
			// The starting values are overwritten, because getLocationInWindow puts x in index 0
			// and y in index 1.
			int[] groupLocation = {contentViewGroup.getTop(), contentViewGroup.getLeft()};
			contentViewGroup.getLocationInWindow(groupLocation);
			contentX = groupLocation[0];
			contentY = groupLocation[1];
		}

		int[] location = {getTop(), getLeft()};
		getLocationInWindow(location);
		int viewX = location[0];
		int viewY = location[1];

		Point deviceDimensionPoint = DeviceUtils.getDeviceDimensions(context);
		int deviceWidth = deviceDimensionPoint.x;
		int deviceHeight = deviceDimensionPoint.y;

		int width = getWidth();
		int height = getHeight();

		int centerY = viewY + height / 2;
		int centerX = viewX + width / 2;

		// Example: a view at y 300, height 200, x 0, width 400, content at (0, 75) and a 1080 by
		// 1920 screen give a center of (200, 400). Then 325 > 0, 200 > 0, 475 < 1920 and 200 <
		// 1080 all hold, so the view counts as viewable.
		return viewY + height / 2 - contentY > 0 && centerX - contentX > 0 && centerY + contentY < deviceHeight && centerX + contentX < deviceWidth;
	}

	private void onOutView() {
		inView = false;

		// Pauses only when an ad is loaded, and pause reports to VAST only if the video was
		// actually playing.
		if (config != null && config.getVastAd() != null) {
			pause();
			config.getVastAd().outView();
		}
	}

	/**
	 * Replay replaces the sound controls; the end credit image and the link text appear only when
	 * the ad supplies them.
	 */
	private void showEndCard() {
		replayButton.setVisibility(VISIBLE);
		soundOffButton.setVisibility(INVISIBLE);
		soundOnButton.setVisibility(INVISIBLE);
		
		if (config.getVastAd() != null) {
			if (!Strings.isNullOrEmpty(config.getVastAd().getEndCreditImageUrl())) {
				endCreditImage.setVisibility(VISIBLE);
			}
			if (!Strings.isNullOrEmpty(config.getVastAd().getLinkText())) {
				showLinkText();
			}
		}
	}

	/**
	 * Reverses showEndCard when play or replay begins.
	 */
	private void showPlaybackControls() {
		replayButton.setVisibility(INVISIBLE);
		
		if (endCreditImage != null) {
			endCreditImage.setVisibility(INVISIBLE);
		}
		
		if (linkTextView != null) {
			hideLinkText();
		}
		
		if (unmuted) {
			soundOnButton.setVisibility(VISIBLE);
		}
		else {
			soundOffButton.setVisibility(VISIBLE);
		}
	}

	/**
	 * Stops playback, clears state, detaches this view from its parent and then reports the close
	 * to the listener.
	 */
	public void close() {
		if (videoView != null) {
			videoView.stopPlayback();
		}
		
		reset();
		Views.removeFromParent(this);
		listener.onClose();		
	}

	/**
	 * Hides the button only when the hidden flag is set; with the flag false, a close button that
	 * is showing stays visible.
	 */
	public void hideCloseButton() {
		if (closeButtonHidden) {
			closeButton.setVisibility(INVISIBLE);
		}
	}

	public void hideLinkText() {
		if (linkTextHidden && linkTextView != null) {
			linkTextView.setVisibility(INVISIBLE);
		}
	}

	public boolean isCloseButtonHidden() {
		return closeButtonHidden;
	}

	public boolean isLinkTextHidden() {
		return linkTextHidden;
	}

	/**
	 * unmuted decides which sound button showPlaybackControls shows later.
	 */
	public void mute() {
		soundOffButton.setVisibility(VISIBLE);
		soundOnButton.setVisibility(INVISIBLE);
		videoView.setVolume(0, 0);
		// Requires config to be set; mute is called from onPrepared and from the sound button.
		config.getVastAd().mute();
		listener.onMute();
		unmuted = false;
	}

	@Override
	public void onCompletion() {
		Log.d(AdView.this.toString() + ": onCompletion");

		// Complete is reported only when it is the VAST ad's next state; the listener call and the
		// end card follow either way.
		if (config.getVastAd().compareStateNext(VastEventState.COMPLETE)) {
			config.getVastAd().complete();
		}

		listener.onCompletion();
		showEndCard();
	}

	@Override
	public void onError() {
		Log.d(AdView.this.toString() + ": onError");
		handleError(ErrorCode.UNSPECIFIED, null);
	}

	@Override
	public void onPrepared() {
		Log.d(AdView.this.toString() + ": onPreapared");
		// Sound follows the placement setting; either path records unmuted and reports to VAST and
		// the listener.
		if (config.getPlacementInfo().isSoundEnabled()) {
			unmute();
		}
		else {
			mute();
		}
		
		// The start position comes from the VAST ad, and the state update then runs at once, so
		// viewability is checked without waiting for the next poll tick.
		videoView.seekTo(config.getVastAd().getSeekTo());
		updatePlaybackState();
	}

	/**
	 * A screen-off event fully resets the view, so the ad has to be started again afterward.
	 */
	public void onScreenOff() {
		reset();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		Log.d(AdView.this.toString() + ": onWindowVisibilityChanged:" + visibility);
		super.onWindowVisibilityChanged(visibility);
		// Any state other than visible resets the view and clears the ad configuration; becoming
		// visible only notifies the listener and does not restart playback.
		if (visibility == View.VISIBLE) {
			listener.onAdViewVisible();
		}
		else {
			reset();
			listener.onAdViewInvisible();
		}
	}

	public void pause() {
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
			config.getVastAd().pause();
		}
	}

	public void play() {
		showPlaybackControls();
		if (videoView != null && !videoView.isPlaying()) {
			// A position past zero means paused playback is continuing, so VAST is told of a
			// resume; a start from zero sends no resume here.
			if (videoView.getCurrentPosition() > 0) {
				config.getVastAd().resume();
			}
			videoView.start();
			if (listener != null) {
				listener.onPlaying();
			}
		}
	}

	public void setCloseButtonHidden(boolean hidden) {
		closeButtonHidden = hidden;
	}

	public void setLinkTextHidden(boolean hidden) {
		linkTextHidden = hidden;
	}

	public void showCloseButton() {
		closeButton.setVisibility(VISIBLE);
	}

	public void showLinkText() {
		if (linkTextView != null) {
			linkTextView.setVisibility(VISIBLE);
		}
	}
	
	public void startAd() {
		Log.d(AdView.this.toString() + ": startAd");
		// Ignored while an ad is loaded, so reset has to clear config before a new ad can be
		// taken.
		if (listener.isReady() && config == null ) {
			try {
				config = listener.getAdConfiguration();
				// Any exception while loading, including one from a missing VAST ad, goes to
				// handleError, which resets and reports the failure.
				if (!Strings.isNullOrEmpty(config.getVastAd().getEndCreditImageUrl())) {
					AsyncTasks.safeExecuteOnExecutor(new HttpGetImageViewBitmapTask(endCreditImage), new String[]{config.getVastAd().getEndCreditImageUrl()});
				}
				if (!Strings.isNullOrEmpty(config.getVastAd().getLinkText())) {
					linkTextView.setText(config.getVastAd().getLinkText());
				}
	
				// start polling viewability and playback progress.
				poller.start();
	
				// The poller is already running before the video source is set; trackProgress acts
				// only once the video plays.
				videoView.setVideoURL(config.getVastAd().getBestMediaFileUrl());
			}
			catch(Exception e) {
				handleError(ErrorCode.UNSPECIFIED, e);
			}
		}
	}
	
	public void unmute() {
		soundOffButton.setVisibility(INVISIBLE);
		soundOnButton.setVisibility(VISIBLE);
		videoView.setVolume(1, 1);
		config.getVastAd().unmute();
		listener.onUnmute();
		unmuted = true;
	}

	/**
	 * Taps on the video reach the listener only once it reports that it is ready.
	 */
	private class ClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Log.d(toString() + ": onClick");
            if (listener.isReady()) {
            	listener.onClick();
            }
		}
	}
	
	private class ClickThroughListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Log.d(toString() + ": onClick");
            if (listener.isReady()) {
            	listener.onClickThrough();
            }
		}
	}
	
	private class CloseClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Log.d(toString() + ": onClick");
			close();
		}
	}
	
	private class ReplayClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Log.d(toString() + ": onClick");
			AdView.this.replay();
		}
	}
	
	/**
	 * Attached to the sound-off button, so tapping it while muted turns the sound on.
	 */
	private class UnmuteClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Log.d(toString() + ": onClick");
			unmute();
		}
	}
	
	/**
	 * Attached to the sound-on button, so tapping it mutes.
	 */
	private class MuteClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Log.d(toString() + ": onClick");
			mute();
		}
	}
}
