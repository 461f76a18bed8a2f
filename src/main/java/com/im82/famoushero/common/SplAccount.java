package com.im82.famoushero.common;

import com.im82.famoushero.SplCardAndroid;

/**
 * The bridge to the game for the account: the game's native code answers and is told here.
 */
public class SplAccount {

	/**
	 * Tells the game, on the GL thread, that the Facebook login finished.
	 */
	public static void callbackFB() {
		SplCardAndroid.s_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeCallbackFB();
			}
		});
	}

	/**
	 * The id of the server the player is on, as the game reports it.
	 */
	public static int getCurrentServerIdByAdapter() {
		return nativeGetCurrentServerId();
	}

	static native void nativeCallbackFB();

	static native int nativeGetCurrentServerId();
}
