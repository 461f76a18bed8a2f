package com.im82.famoushero;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.Session;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Starts SplCardAndroid as Robolectric launches it, with the game's native side recorded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { NativeCalls.Account.class, NativeCalls.Payment.class,
		NativeCalls.Download.class, NativeCalls.Adapter.class })
public abstract class GameTest {
	protected ActivityController<SplCardAndroid> controller;
	protected SplCardAndroid activity;

	@Before
	public void resetProcess() {
		Session.setActiveSession(null);
		NativeCalls.calls.clear();
	}

	protected SplCardAndroid start() {
		controller = Robolectric.buildActivity(SplCardAndroid.class).setup();
		activity = controller.get();
		return activity;
	}

	/** Runs the main looper until the condition holds, for work that other threads post. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
