/*
 * Checks LoadingActivity's timed hand-over by moving the main looper's clock by hand instead of
 * waiting: nothing at 1.5 s, MainActivity by 2.1 s, and nothing at all when the splash is closed
 * first.
 */
package com.obvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/** The splash shows the version and hands over to MainActivity after about 2 s. */
	@Test
	public void splashShowsVersionThenOpensMain() {
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals("v1.1.5", ((TextView) activity.findViewById(R.id.version)).getText().toString());

		// 1.5 s of looper time passes at once; the hand-over is not due yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// Another 0.6 s takes the clock past 2 s, so the pending hand-over runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/** Back within the 2 s closes the splash, and MainActivity does not open after it. */
	@Test
	public void closedSplashOpensNothing() {
		ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		splash.pause().stop().destroy();
		// 1 s more puts the clock at 2.5 s, past the point where the hand-over would have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
