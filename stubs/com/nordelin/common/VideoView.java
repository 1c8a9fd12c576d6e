// Stand-in for the ad SDK's video view: a SurfaceView that plays one URL through a MediaPlayer.
package com.nordelin.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public interface VideoViewListener {
		void onAvailable();
		void onPrepared();
		void onCompletion();
		void onError();
	}

	private VideoViewListener listener;
	private MediaPlayer player;
	private SurfaceHolder holder;
	private boolean prepared;
	private boolean startWanted;

	public VideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setVideoViewListener(VideoViewListener listener) { this.listener = listener; }

	public void setVideoURL(String url) throws IOException {
		stopPlayback();
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setDisplay(holder);
		player.setDataSource(url);
		player.prepareAsync();
	}

	// A start asked for before the player is prepared happens once it is.
	public void start() {
		if (prepared) player.start(); else startWanted = true;
	}

	public void pause() {
		startWanted = false;
		if (prepared) player.pause();
	}

	public void seekTo(int msec) { if (prepared) player.seekTo(msec); }
	public boolean isPlaying() { return prepared && player.isPlaying(); }
	public int getDuration() { return prepared ? player.getDuration() : 0; }
	public int getCurrentPosition() { return prepared ? player.getCurrentPosition() : 0; }
	public void setVolume(float left, float right) { if (player != null) player.setVolume(left, right); }

	public void stopPlayback() {
		if (player != null) player.release();
		player = null;
		prepared = false;
		startWanted = false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		listener.onPrepared();
		if (startWanted && player != null) player.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) { listener.onCompletion(); }

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		listener.onError();
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		if (player != null) player.setDisplay(holder);
		listener.onAvailable();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = null;
		if (player != null) player.setDisplay(null);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }
}
