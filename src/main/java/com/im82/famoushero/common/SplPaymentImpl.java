package com.im82.famoushero.common;

import com.im82.famoushero.SplCardAndroid;

/**
 * The bridge to the game for payments: the outcome reaches the game's native code on the GL
 * thread.
 */
public class SplPaymentImpl {

	public static void payFailedCallBackDelay(final int key) {
		SplCardAndroid.s_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativePayFailed(key);
			}
		});
	}

	public static void checkOrder(final String channel, final String orderId, final float money,
			final int rechargeType, final int key) {
		SplCardAndroid.s_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativePaySucceeded(channel, orderId, money, rechargeType, key);
			}
		});
	}

	static native void nativePayFailed(int key);

	static native void nativePaySucceeded(String channel, String orderId, float money,
			int rechargeType, int key);
}
