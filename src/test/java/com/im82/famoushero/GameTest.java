/*
 * Base class for tests that launch SplCardAndroid under Robolectric, with NativeCalls shadowing
 * the native methods. resetProcess clears static state before each test: the active Facebook
 * session, SplDataTalk's context and the recorded native calls. start builds the activity through
 * setup(), which runs create, start and resume. The helpers then pump the main looper, wait for
 * log lines written by background threads, deliver activity results and search the window's view
 * tree.
 */
package com.im82.famoushero;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Session;
import com.im82.famoushero.common.SplDataTalk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts SplCardAndroid as Robolectric launches it, in a fresh process (the sandbox keeps static
 * state between tests), with the game's native side recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { NativeCalls.Account.class, NativeCalls.Payment.class,
		NativeCalls.Download.class, NativeCalls.Adapter.class })
public abstract class GameTest {
	protected ActivityController<SplCardAndroid> controller;
	protected SplCardAndroid activity;

	@Before
	public void resetProcess() {
		// Without this, a session from an earlier test would carry over.
		Session.setActiveSession(null);
		// A null _context makes traceStep queue steps again until initDataTalking runs, as it does
		// on a fresh launch.
		ReflectionHelpers.setStaticField(SplDataTalk.class, "_context", null);
		// calls is static, so it would otherwise keep entries from earlier tests.
		NativeCalls.calls.clear();
	}

	protected SplCardAndroid start() {
		controller = Robolectric.buildActivity(SplCardAndroid.class).setup();
		activity = controller.get();
		return activity;
	}

	/** Waits until the adapter's init thread has started billing setup, then runs what it posted. */
	protected void waitForInit() throws Exception {
		// The log line is the only sign here that the background init reached billing setup.
		waitFor(() -> logged(SplLog.TAG, "googleend"));
		idle();
	}

	protected void deliverResult(int requestCode, int resultCode, Intent data) {
		activity.onActivityResult(requestCode, resultCode, data);
	}

	protected static boolean logged(String tag, String start) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(start)) {
				return true;
			}
		}
		return false;
	}

	protected static void idle() {
		// Runs the tasks now queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for work that other threads post. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 seconds of wall time, polling every 10 ms and pumping the looper
		// between checks so that posted work can make the condition true.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
			idle();
		}
	}

	protected <T extends View> List<T> onWindow(Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(activity.getWindow().getDecorView(), type, found);
		return found;
	}

	// Walks the view tree depth-first, each parent before its children, so matches come back in
	// tree order.
	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}
}
