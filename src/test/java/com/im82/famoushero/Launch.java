/*
 * Builds SplCardAndroid under Robolectric as a launch would, then prints the chosen channel, its
 * adapter class and the window's view tree, with no assertions. It runs no GameTest reset and uses
 * no native shadows.
 */
package com.im82.famoushero;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app (README): SplCardAndroid as the manifest declares it, created, started, resumed
 * and visible, and prints what came up.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() {
		SplCardAndroid activity = Robolectric.buildActivity(SplCardAndroid.class).setup().get();
		System.out.println("SplCardAndroid is up. Channel: " + activity.adapterKey + ", adapter: "
				+ (activity.adapter == null ? "none" : activity.adapter.getClass().getName()));
		System.out.println("Views on the window:");
		print(activity.getWindow().getDecorView(), "  ");
	}

	/**
	 * Each nesting level adds two spaces of indent, so the printout shows the view hierarchy.
	 */
	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getName());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
