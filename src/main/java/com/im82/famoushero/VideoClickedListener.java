package com.im82.famoushero;

/**
 * Told by SplVideoView when the player taps the intro video.
 */
public interface VideoClickedListener {
	void onClickedListener();
}
