/*
 * Robolectric tests of SplUserDefault's static helpers after the game has started. They cover web
 * views placed by margins and size, loading a URL or inline HTML, going back on Back and being
 * removed. They also cover preferences, device id, MAC address and storage paths, and the order of
 * adapter calls on stop and on closing the app.
 */
package com.im82.famoushero.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.im82.famoushero.GameTest;
import com.im82.famoushero.SplWebView;
import com.im82.famoushero.adapter.MCGoogleAdapter;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

public class SplUserDefaultTest extends GameTest {

	@Test
	public void webViewsOpenInPlaceGoBackAndAreRemoved() {
		start();
		SplUserDefault.createWebView(10, 20, 300, 200, "http://127.0.0.1/notice.html");
		// A string that is not an http or https URL is loaded as data; the other two are loaded as
		// URLs.
		SplUserDefault.createWebView(0, 0, 100, 50, "<p>news</p>");
		SplUserDefault.createWebView(0, 0, 100, 50, "https://127.0.0.1/event.html");
		idle();
		List<SplWebView> views = onWindow(SplWebView.class);
		assertEquals(3, views.size());
		SplWebView page = views.get(0);
		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) page.getLayoutParams();
		assertEquals(Arrays.asList(10, 20, 300, 200),
				Arrays.asList(place.leftMargin, place.topMargin, place.width, place.height));
		assertEquals("http://127.0.0.1/notice.html", shadowOf(page).getLastLoadedUrl());
		assertEquals("<p>news</p>", shadowOf(views.get(1)).getLastLoadDataWithBaseURL().data);
		assertEquals("https://127.0.0.1/event.html", shadowOf(views.get(2)).getLastLoadedUrl());

		// False means the WebView loads the link itself, keeping navigation inside the view.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1/a"));
		shadowOf(page).pushEntryToHistory("http://127.0.0.1/notice.html");
		shadowOf(page).pushEntryToHistory("http://127.0.0.1/detail.html");
		// Robolectric's WebView hands no keys to the listener, so Back goes to it as View would.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mListenerInfo"), "mOnKeyListener");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// After one step back a single entry is left, so the second Back is not consumed and
		// passes on.
		assertTrue(keys.onKey(page, KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(keys.onKey(page, KeyEvent.KEYCODE_BACK, back));

		// A null argument removes every web view, all three here.
		SplUserDefault.removeWebView(null);
		idle();
		assertTrue(onWindow(SplWebView.class).isEmpty());
	}

	@Test
	public void preferencesDeviceAndStorage() throws Exception {
		start();
		assertNull(SplUserDefault.getSPValueForKey("NEVER_SET"));
		SplUserDefault.setSPValueForKey("ROLENAME", "hero");
		assertEquals("hero", SplUserDefault.getSPValueForKey("ROLENAME"));
		assertTrue(SplUserDefault.getDeviceId().matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
		assertTrue(SplUserDefault.getMacAddress().matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
		assertTrue(SplUserDefault.getPath("lua").endsWith("/lua/"));
		assertTrue(SplUserDefault.getMainExtendFilesPath().endsWith("/obb/"));
		String copy = SplUserDefault.getPath("lua") + "copy_me.txt";
		SplUserDefault.moveFileToCopyPath(copy);
		assertEquals("copied by moveFileToCopyPath\n", new String(Files.readAllBytes(Paths.get(copy)), "UTF-8"));
	}

	@Test
	public void stopPausesTheAdapterAndCloseAppDestroysItBeforeTheProcess() {
		start();
		final List<String> calls = new ArrayList<String>();
		// The subclass records the order of calls. Destroy also records whether the process was
		// already killed, which proves destroy runs before closeApp kills it.
		activity.adapter = new MCGoogleAdapter(activity, null) {
			@Override
			public void showPauseUI() {
				calls.add("pause");
			}

			@Override
			public void destroy() {
				calls.add("destroy, killed=" + ShadowProcess.wasKilled(android.os.Process.myPid()));
			}
		};
		// Stopping must only pause the adapter, not destroy it.
		controller.pause().stop();
		assertEquals(Arrays.asList("pause"), calls);
		SplUserDefault.closeApp();
		assertEquals(Arrays.asList("pause", "destroy, killed=false"), calls);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
