/*
 * Drives MainActivity and its profile popup under Robolectric against the server that TestServer
 * starts. Each test first makes a member through MemberModel and, for a returning user, stores its
 * UUID on the device. It then builds the activity and lets TestServer.waitUntil run the main
 * looper until the server's answer shows in a view. Nicknames carry System.nanoTime so that no
 * earlier member holds them, since a held nickname is refused with 88.
 */
package com.obvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.obvevel.dialog.PopupProfileWrite;
import com.obvevel.info.User;
import com.obvevel.model.MemberModel;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** A new member on the server with this nickname and push consent; returns its UUID. */
	static String member(String nickname, String push) throws Exception {
		// The member is logged in for nation US, then given its nickname and push flag by a second
		// request; only the UUID is kept.
		String uuid = TestServer.member("US");
		MemberModel.procNicknameUpdate(TestServer.map("UUID", uuid, "MM_NICKNAME", nickname, "MM_PUSH", push));
		return uuid;
	}

	/** A returning user: a member whose UUID is stored on the device. */
	static String returning(String nickname) throws Exception {
		String uuid = member(nickname, "Y");
		// With MM_UUID stored, MainActivity loads this member on start; without it, as in
		// StartApp, a new member is logged in, so this must run before the activity is built.
		User.setUserInfo("MM_UUID", uuid, RuntimeEnvironment.getApplication());
		return uuid;
	}

	static String welcome(Context context, String nickname) {
		// The nickname label as the tests expect it: the nickname, one space, then the app's
		// welcome string.
		return nickname + " " + context.getString(R.string.welcome);
	}

	/** A returning user registers for push, is told the version is current, stops retrying and reloads on resume. */
	@Test
	public void returningUserRegistersPushAndReloadsOnResume() throws Exception {
		String nick = "j3" + System.nanoTime();
		String uuid = returning(nick);
		long start = System.currentTimeMillis();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		Button like = activity.findViewById(R.id.btn_like);
		TextView title = activity.findViewById(R.id.main_title);
		TextView nickname = activity.findViewById(R.id.mm_nickname);
		like.setText(""); // the layout's own label, until the server's VERSION sets it
		// The title is blanked for the same reason as the button, so the title check below sees
		// the text the answer set, not the layout's.
		title.setText("");
		TestServer.waitUntil(() -> like.getText().toString().equals(activity.getString(R.string.review)));

		assertEquals(activity.getString(R.string.main_title), title.getText().toString());
		assertEquals(welcome(activity, nick), nickname.getText().toString());
		assertFalse(GCMRegistrar.getRegistrationId(activity).isEmpty());

		// the code is known: no tick may follow (one that fired before the cancel may still answer first)
		long answered = System.currentTimeMillis();
		// If the answer took 3.5 s or more, this waits a further 3.5 s so that a tick already sent
		// before the cancel has come back. An answer within 3.5 s of start skips the wait.
		// Example: answered 5 s after start, the loop runs until 8.5 s.
		TestServer.waitUntil(() -> answered - start < 3500 || System.currentTimeMillis() - answered > 3500);
		like.setText("");
		long cleared = System.currentTimeMillis();
		// Waiting 4 s of wall time moves the looper clock much further, up to 200 steps of 100 ms,
		// or 20 s, so any retry still scheduled would have fired and rewritten the label.
		TestServer.waitUntil(() -> System.currentTimeMillis() - cleared > 4000);
		assertEquals("", like.getText().toString());

		// The nickname is changed on the server directly, so only a reload can bring nick + "b" to
		// the screen.
		MemberModel.procNicknameUpdate(TestServer.map("UUID", uuid, "MM_NICKNAME", nick + "b", "MM_PUSH", "Y"));
		// Pause then resume reloads without recreating the activity, so the same nickname view is
		// checked.
		controller.pause().resume();
		TestServer.waitUntil(() -> nickname.getText().toString().equals(welcome(activity, nick + "b")));
		controller.destroy();
	}

	/** An installed version other than the server's VERSION asks for an update. */
	@Test
	public void olderInstallIsAskedToUpdate() throws Exception {
		returning("j3u" + System.nanoTime());
		Context context = RuntimeEnvironment.getApplication();
		// Any versionName other than the server's VERSION takes the update path; it is set on
		// Robolectric's package info before setup, so the activity reads it.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.0.0";
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		Button like = activity.findViewById(R.id.btn_like);
		// The like button relabelled to update marks the version answer; the title then carries
		// the update message.
		TestServer.waitUntil(() -> like.getText().toString().equals(activity.getString(R.string.update)));
		assertEquals(activity.getString(R.string.version_msg),
				((TextView) activity.findViewById(R.id.main_title)).getText().toString());
		controller.destroy();
	}

	/** A new nickname and push consent are saved, the popup closes and the main screen shows the nickname. */
	@Test
	public void profileSavesNicknameAndPush() throws Exception {
		String nick = "j4" + System.nanoTime();
		returning(nick);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		TextView nickname = activity.findViewById(R.id.mm_nickname);
		TestServer.waitUntil(() -> nickname.getText().toString().equals(welcome(activity, nick)));

		activity.findViewById(R.id.btn_profile).performClick();
		PopupProfileWrite popup = (PopupProfileWrite) ShadowDialog.getLatestDialog();
		assertEquals(nick, popup.mm_nickname.getText().toString());
		assertTrue(popup.chk_agree1.isChecked());
		popup.mm_nickname.setText(nick + "n");
		// btn_agree2 switches the consent choice; the reopened popup below shows it as chk_agree2
		// checked and chk_agree1 cleared.
		popup.btn_agree2.performClick();
		popup.btn_ok.performClick();
		// OK sends the update in the background; the popup closes only once the answer has come,
		// unlike the 88 case, which keeps it open.
		TestServer.waitUntil(() -> !popup.isShowing());
		assertEquals(activity.getString(R.string.update_do), ShadowToast.getTextOfLatestToast());
		TestServer.waitUntil(() -> nickname.getText().toString().equals(welcome(activity, nick + "n")));

		activity.findViewById(R.id.btn_profile).performClick();
		PopupProfileWrite again = (PopupProfileWrite) ShadowDialog.getLatestDialog();
		assertEquals(nick + "n", again.mm_nickname.getText().toString());
		assertTrue(again.chk_agree2.isChecked());
		assertFalse(again.chk_agree1.isChecked());
		controller.destroy();
	}

	/** A blank nickname is refused before any request; a nickname another member holds (88) keeps the popup open, also when OK is pressed again. */
	@Test
	public void profileRefusesBlankAndTakenNickname() throws Exception {
		String taken = "j4t" + System.nanoTime();
		member(taken, "Y");
		returning(taken + "x");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PopupProfileWrite popup = new PopupProfileWrite(activity, taken + "x", "Y");
		popup.show();

		popup.mm_nickname.setText("  ");
		// The blank check treats spaces as blank and answers at once. The toast is there with no
		// waiting, and no other dialog has replaced the popup.
		popup.btn_ok.performClick();
		assertEquals(activity.getString(R.string.nickname_subject), ShadowToast.getTextOfLatestToast());
		assertSame(popup, ShadowDialog.getLatestDialog());

		popup.mm_nickname.setText(taken);
		popup.btn_ok.performClick();
		// The taken nickname needs the server's 88, so this waits for the toast.
		TestServer.waitUntil(() -> activity.getString(R.string.nickname_dup).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(popup.isShowing());

		// The toast is cleared so the wait below sees only a toast from this second press, showing
		// that OK still sends after a refusal.
		ShadowToast.reset();
		popup.btn_ok.performClick();
		TestServer.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.nickname_dup), ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());
	}

	/** Btn_like opens the store listing. */
	@Test
	public void likeOpensStoreListing() throws Exception {
		returning("j6" + System.nanoTime());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.btn_like).performClick();
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.obvevel", intent.getDataString());
		controller.destroy();
	}
}
