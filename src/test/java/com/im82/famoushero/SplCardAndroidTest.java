package com.im82.famoushero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.view.WindowManager;

import com.im82.famoushero.adapter.MCGoogleAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SplCardAndroidTest extends GameTest {

	@Test
	public void startBuildsTheManifestsAdapterAndTracesStepOne() throws Exception {
		start();
		assertSame(activity, SplCardAndroid.s_instance);
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals("mcgoogle", activity.adapterKey);
		assertTrue(activity.adapter instanceof MCGoogleAdapter);
		waitFor(() -> ((MCGoogleAdapter) activity.adapter).mHelper != null);
		boolean stepOne = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TCAgent")) {
			stepOne |= item.msg.equals("onEvent launch_step_1 label=mcgoogle");
		}
		assertTrue(stepOne);
	}
}
