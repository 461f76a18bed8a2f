package com.im82.famoushero.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Session;
import com.im82.famoushero.GameTest;
import com.im82.famoushero.NativeCalls;
import com.im82.famoushero.SplCardAndroid;
import com.im82.famoushero.common.SplUserDefault;
import com.im82.famoushero.mgoogle.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FacebookTest extends GameTest {

	@Before
	public void startLoggedOut() throws Exception {
		MCGoogleAdapter.inviteArray = new String[0];
		MCGoogleAdapter.isFaceBookLogin = false;
		start();
		waitForInit();
	}

	@Test
	public void loginSavesTheAccountAndListsInvitableFriends() throws Exception {
		activity.adapter.login();
		// Waiting for both the callbackFB report and a non-empty friend list covers whichever of
		// the two arrives later.
		waitFor(() -> NativeCalls.calls.contains("callbackFB") && MCGoogleAdapter.getFbInviteFriendArray().length > 0);
		assertEquals("100004211873650", SplUserDefault.getSPValueForKey("USERNAME_FB"));
		assertEquals("Mei Lin", SplUserDefault.getSPValueForKey("NICKNAM_FB"));
		String token = Session.getActiveSession().getAccessToken();
		assertEquals(token, SplUserDefault.getSPValueForKey("PASSWORD_FB"));
		assertEquals(token, SplUserDefault.getSPValueForKey("PASSWORD"));
		assertEquals("facebook", SplUserDefault.getSPValueForKey("LOGIN_TYPE"));
		// Each friend entry is picture URL, id and name, joined by commas.
		assertArrayEquals(new String[] { "http://127.0.0.1/face/chen.png,AVlq3kzT1,Chen",
				"http://127.0.0.1/face/wang.png,AVkR8w0b2,Wang" }, MCGoogleAdapter.getFbInviteFriendArray());
	}

	@Test
	public void accountWithoutFriendsPermissionIsAskedForIt() throws Exception {
		// The account is copied with only public_profile granted, and the stub reads the copy
		// through the facebook.account property. The property is cleared in finally so that other
		// tests read the shipped file.
		JSONObject account = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/com/facebook/account.json")), "UTF-8"));
		account.put("permissions", new JSONArray().put("public_profile"));
		File file = File.createTempFile("account", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), account.toString().getBytes("UTF-8"));
		System.setProperty("facebook.account", file.getPath());
		try {
			activity.adapter.login();
			idle();
		} finally {
			System.clearProperty("facebook.account");
		}
		assertEquals(activity.getString(R.string.need_perms_alert_text),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void inviteShowsTheRequestAndTellsTheGameWhenSent() {
		Session.openActiveSession(activity, true, null, null);
		MCGoogleAdapter.requestInviteFBFriend("AVlq3kzT1", "Chen");
		// Running one main-looper task shows the invite dialog without answering it; the later
		// idle() lets it finish and close.
		shadowOf(Looper.getMainLooper()).runOneTask();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView text = (TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(activity.getString(R.string.faceBookInvite, "Chen") + "\nAVlq3kzT1", text.getText().toString());
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("fbInvite"), NativeCalls.calls);

		// A new Session that was never opened is made active, so the stub's request answers with
		// an error. That gives a network_error toast and no second fbInvite.
		Session.setActiveSession(new Session(activity));
		MCGoogleAdapter.requestInviteFBFriend("AVkR8w0b2", "Wang");
		idle();
		assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("fbInvite"), NativeCalls.calls);
	}

	@Test
	public void recreatedActivityKeepsTheOpenSession() {
		String token = Session.openActiveSession(activity, true, null, null).getAccessToken();
		Bundle saved = new Bundle();
		// The saved bundle carries the session. Clearing the active session makes the rebuilt
		// activity restore the session from the bundle rather than reuse the old one.
		controller.saveInstanceState(saved);
		Session.setActiveSession(null);
		Robolectric.buildActivity(SplCardAndroid.class).setup(saved);
		assertTrue(Session.getActiveSession().isOpened());
		assertEquals(token, Session.getActiveSession().getAccessToken());
	}
}
