/*
 * Plays the bundled splash video on a SurfaceView that fills this frame, and forwards completion
 * and taps to optional listeners. Playback starts in surfaceCreated, once the surface exists,
 * because the player needs a display to draw on. The listeners can be set after construction,
 * because the callbacks read the fields only when they fire.
 */
package com.im82.famoushero;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.im82.famoushero.mgoogle.R;

/**
 * The intro video (R.raw.splash), played over the game on a surface that fills the view.
 * _mediaPlayer stays null when the video can't be opened.
 */
public class SplVideoView extends FrameLayout implements SurfaceHolder.Callback {

	public MediaPlayer _mediaPlayer;
	public SurfaceView _surfaceView;
	private VideoFinishedListener _finishedListener = null;
	private VideoClickedListener _clickedListener = null;

	public SplVideoView(Context context) {
		super(context);
		// MediaPlayer.create returns null when the resource can't be opened; every later use of
		// the player checks for that.
		_mediaPlayer = MediaPlayer.create(context, R.raw.splash);
		_surfaceView = new SurfaceView(context);
		_surfaceView.getHolder().addCallback(this);
		addView(_surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (_mediaPlayer != null) {
			_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (_finishedListener != null) {
						_finishedListener.onVideoFinished();
					}
				}
			});
		}
		// The click listener is on the frame, not on the player, so taps are reported even when
		// _mediaPlayer is null.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_clickedListener != null) {
					_clickedListener.onClickedListener();
				}
			}
		});
	}

	public void setOnVideoFinishedListener(VideoFinishedListener listener) {
		_finishedListener = listener;
	}

	public void setOnVideoClickedListener(VideoClickedListener listener) {
		_clickedListener = listener;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The player gets the holder as its display only after the surface exists, and playback
		// starts at that moment rather than in the constructor.
		if (_mediaPlayer != null) {
			_mediaPlayer.setDisplay(holder);
			_mediaPlayer.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
