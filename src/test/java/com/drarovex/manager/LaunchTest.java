/*
 * Checks that the first launch plays the ChargingActivity intro, which records "isFirstLaunch" and
 * only then starts MainActivity, and that a later launch finishes at once and goes straight to
 * MainActivity.
 */
package com.drarovex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class LaunchTest extends Phone {

	private Intent launcher() {
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	@Test
	public void introPlaysOnceThenLaunchesForwardAtOnce() {
		Activity intro = launch(launcher());
		assertTrue(intro instanceof ChargingActivity);
		// Nothing is started while the intro is still playing.
		assertNull(shadowOf(intro).getNextStartedActivity());
		waitFor(intro::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(prefs.contains("isFirstLaunch"));

		Activity again = launch(launcher());
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
