package com.im82.famoushero;

/**
 * Told by SplVideoView when the intro video has played to its end.
 */
public interface VideoFinishedListener {
	void onVideoFinished();
}
