/*
 * Robolectric shadows that replace the app's native methods with recorders: each call appends a
 * short string to the shared calls list, which tests compare with the sequence they expect. The
 * shadows apply only to classes listed in a @Config, as GameTest does.
 */
package com.im82.famoushero;

import com.im82.famoushero.adapter.MCGoogleAdapter;
import com.im82.famoushero.common.SplAccount;
import com.im82.famoushero.common.SplPaymentImpl;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The game's native side, as the tests see it: each native call it gets is recorded. */
public class NativeCalls {
	/**
	 * Static and shared by all tests; GameTest clears it before each one.
	 */
	public static final List<String> calls = new ArrayList<String>();

	@Implements(SplAccount.class)
	public static class Account {
		@Implementation
		protected static void nativeCallbackFB() {
			calls.add("callbackFB");
		}
	}

	@Implements(SplPaymentImpl.class)
	public static class Payment {
		@Implementation
		protected static void nativePayFailed(int key) {
			// The key is recorded so tests can tell which payment failed.
			calls.add("payFailed " + key);
		}
	}

	@Implements(SplDownloadTask.class)
	public static class Download extends ShadowPausedAsyncTask<String, Integer, Integer> {
		@Implementation
		protected static void updateFinished(int result) {
			calls.add("update " + result);
		}
	}

	@Implements(MCGoogleAdapter.class)
	public static class Adapter {
		@Implementation
		protected static void fbInviteCallback() {
			calls.add("fbInvite");
		}
	}
}
