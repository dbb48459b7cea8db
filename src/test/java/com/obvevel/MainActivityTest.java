/*
 * Runs MainActivity's start-up against TestServer. On a first run the activity logs in and fills
 * the member view. With a UUID the server does not know, member info never arrives and the profile
 * button stays inert.
 */
package com.obvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.obvevel.info.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** With no stored UUID the app logs in, stores the UUID and nation and shows the member. */
	@Test
	public void firstRunLogsInAndShowsMember() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView nickname = activity.findViewById(R.id.mm_nickname);
		// Login and the member load finish off the main thread, so the test waits for the nickname
		// text.
		TestServer.waitUntil(() -> nickname.getText().length() > 0);

		String uuid = User.getUserInfo("MM_UUID", context);
		assertFalse(uuid.isEmpty());
		assertEquals(uuid + " " + activity.getString(R.string.welcome), nickname.getText().toString());
		assertEquals("Lv.1", ((Button) activity.findViewById(R.id.btn_ranking)).getText().toString());
		// MM_NATION comes from the login answer; the test never set it.
		assertEquals("US", User.getUserInfo("MM_NATION", context));
		assertTrue(activity.findViewById(R.id.global_img).isShown());
	}

	/** Until member info loads (here it can't: the server knows no such UUID) the profile button opens nothing. */
	@Test
	public void profileWaitsForMemberInfo() throws Exception {
		User.setUserInfo("MM_UUID", "unknown", RuntimeEnvironment.getApplication());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.btn_profile).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		// Torn down here by hand, because this class keeps no controller field for an @After
		// method.
		main.pause().stop().destroy();
	}
}
