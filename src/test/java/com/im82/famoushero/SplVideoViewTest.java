/*
 * Robolectric tests of the splash video. After start, a SplVideoView is on the window only when
 * the raw splash resource can be opened. A tap removes the view only once the VideoPlayed flag is
 * set in the SplConfig preferences file. On a first launch, only the player's completion removes
 * it, and that completion also sets the flag.
 */
package com.im82.famoushero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.im82.famoushero.mgoogle.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class SplVideoViewTest extends GameTest {

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(SplConfig.SP_FILE_NAME, 0);
	}

	/** The host's part: the splash video can be opened. */
	private SplVideoView startWithVideo() {
		// ShadowMediaPlayer opens only data sources it has media info for. Here 1000 is the
		// duration in milliseconds and 0 the preparation delay, so the video is ready at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.splash),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		start();
		assertEquals(1, onWindow(SplVideoView.class).size());
		return onWindow(SplVideoView.class).get(0);
	}

	@Test
	public void firstLaunchPlaysToTheEndThenRecordsIt() {
		SplVideoView video = startWithVideo();
		MediaPlayer player = video._mediaPlayer;
		// On a first launch VideoPlayed is unset, so this tap must leave the view in place and
		// only completion takes it away.
		video.performClick();
		assertEquals(1, onWindow(SplVideoView.class).size());
		shadowOf(player).invokeCompletionListener();
		assertTrue(onWindow(SplVideoView.class).isEmpty());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(prefs().getBoolean("VideoPlayed", false));
		assertTrue(logged("TCAgent", "onEvent launch_step_2"));
	}

	@Test
	public void laterLaunchSkipsTheVideoOnATap() {
		prefs().edit().putBoolean("VideoPlayed", true).commit();
		startWithVideo().performClick();
		assertTrue(onWindow(SplVideoView.class).isEmpty());
	}

	@Test
	public void pauseAndResumeThePlayingVideo() {
		SplVideoView video = startWithVideo();
		SurfaceHolder holder = video._surfaceView.getHolder();
		// Robolectric creates no real surface, so each registered callback is told by hand that
		// the surface exists. The test expects playback to be running after that.
		for (SurfaceHolder.Callback callback : shadowOf(video._surfaceView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		assertTrue(video._mediaPlayer.isPlaying());
		controller.pause();
		assertFalse(video._mediaPlayer.isPlaying());
		controller.resume();
		assertTrue(video._mediaPlayer.isPlaying());
	}

	@Test
	public void gameStartsWithoutAVideoThatCantBeOpened() {
		start();
		assertTrue(onWindow(SplVideoView.class).isEmpty());
		assertEquals(1, onWindow(LuaGLSurfaceView.class).size());
	}
}
