/*
 * Runs the app's start once and prints what it shows, asserting nothing. It starts the server
 * itself, idles the splash's 2 s, feeds the intent the splash started to a new MainActivity, and
 * waits for the nickname label. No MM_UUID is stored first, so MainActivity logs a new member in.
 */
package com.obvevel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): the server replacement on 127.0.0.1, the launcher LoadingActivity under
 * Robolectric, the hand-over to MainActivity and the first-run login, then what the main screen
 * shows. An example run, not a test: surefire's default run leaves it out, and it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		TestServer.start();
		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		System.out.println("splash: " + ((TextView) splash.findViewById(R.id.version)).getText());
		// 2 s of looper time lets the splash's delayed hand-over run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TextView nickname = main.findViewById(R.id.mm_nickname);
		// The label fills only once the login answer has arrived.
		TestServer.waitUntil(() -> nickname.getText().length() > 0);
		System.out.println("main screen: " + nickname.getText());
		System.out.println("main screen: " + ((TextView) main.findViewById(R.id.btn_ranking)).getText());
		System.out.println("main screen: " + ((TextView) main.findViewById(R.id.main_title)).getText());
	}
}
