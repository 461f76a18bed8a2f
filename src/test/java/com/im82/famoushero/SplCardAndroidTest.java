/*
 * Checks SplCardAndroid's launch: the static instance, the keep-screen-on flag, the mcgoogle
 * channel and its adapter with a billing helper, the first launch step sent to TalkingData, and
 * the game view on the window. It also checks adapter lookup by channel name, and that a login
 * listener, while set, takes activity results ahead of the pay listener.
 */
package com.im82.famoushero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;

import com.im82.famoushero.adapter.MCGoogleAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SplCardAndroidTest extends GameTest {

	@Test
	public void startBuildsTheManifestsAdapterAndTracesStepOne() throws Exception {
		start();
		assertSame(activity, SplCardAndroid.s_instance);
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals("mcgoogle", activity.adapterKey);
		assertTrue(activity.adapter instanceof MCGoogleAdapter);
		// mHelper is created on the adapter's init thread, so the test waits for that thread
		// before checking it.
		waitForInit();
		assertTrue(((MCGoogleAdapter) activity.adapter).mHelper != null);
		// Launch step 1 reached TalkingData with the channel as its label.
		assertTrue(logged("TCAgent", "onEvent launch_step_1 label=mcgoogle"));
		assertEquals(1, onWindow(LuaGLSurfaceView.class).size());
	}

	@Test
	public void adapterLookupByChannelName() {
		start();
		assertTrue(SplBaseAdapter.getAdapterForType(activity, "mcgoogle", "") instanceof MCGoogleAdapter);
		// An unknown name, a null name and a name with no mapping, here a8, all give null.
		assertNull(SplBaseAdapter.getAdapterForType(activity, "nosuchchannel", ""));
		assertNull(SplBaseAdapter.getAdapterForType(activity, null, ""));
		assertNull(SplBaseAdapter.getAdapterForType(activity, "a8", ""));
	}

	@Test
	public void loginListenerTakesResultsBeforePayListener() throws Exception {
		start();
		waitForInit();
		final List<String> got = new ArrayList<String>();
		activity.setPayRequestListener((request, result, data) -> got.add("pay " + request));
		activity.setLoginRequestListener((request, result, data) -> got.add("login " + request));
		// With both listeners set, request 1 goes to the login listener; once it is cleared,
		// request 2 goes to the pay listener.
		deliverResult(1, Activity.RESULT_OK, null);
		activity.setLoginRequestListener(null);
		deliverResult(2, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("login 1", "pay 2"), got);
	}
}
