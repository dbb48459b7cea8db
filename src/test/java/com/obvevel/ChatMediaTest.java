/*
 * Drives ChatActivity's media paths against the TestServer that is started once for the class. It
 * covers album and camera pictures, which are viewed and saved through ImageZoom, and voice
 * messages, which are recorded, played and sent from PopupChatVoice. Most tests begin with
 * openChannel, which creates a member and an open channel and keeps the controller in chat so that
 * close can tear it down. The main looper only moves when idle advances it, so every timer the
 * screens post runs at a time the test chooses.
 */
package com.obvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvevel.dialog.PopupChatImageMenus;
import com.obvevel.dialog.PopupChatVoice;
import com.obvevel.info.User;
import com.obvevel.model.ChatModel;
import com.obvevel.util.AudioRecoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;


import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

	/**
	 * Controller of the activity under test, ended by close; it is null if a test fails before
	 * building one.
	 */
	private ActivityController<ChatActivity> chat;

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	@After
	public void close() {
		if (chat != null) chat.pause().stop().destroy();
	}

	/** An album picture is scaled and sent, its row shows it, and ImageZoom saves it. */
	@Test
	public void albumPhotoIsSentShownAndSaved() throws Exception {
		ChatActivity activity = openChannel();
		activity.findViewById(R.id.btn_etc2).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked picture is a 3000 px JPEG from TestServer, returned to the activity as a file
		// URI in the result data.
		File picture = TestServer.jpeg(new File(activity.getCacheDir(), "album.jpg"), 3000);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		// The sent picture shows up as an image_file view in a list row, but its drawable loads
		// later, so the test waits before clicking it.
		ImageView image = (ImageView) shownInRow(activity, R.id.image_file);
		TestServer.waitUntil(() -> image.getDrawable() != null);
		image.performClick();
		Intent zoomIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageZoom.class.getName(), zoomIntent.getComponent().getClassName());

		ImageZoom zoom = Robolectric.buildActivity(ImageZoom.class, zoomIntent).setup().get();
		ImageView big = zoom.findViewById(R.id.zoom_image);
		TestServer.waitUntil(() -> big.getDrawable() != null);
		// 3000 px went in and 1500 px came out, so the album picture was halved before sending.
		assertEquals(1500, ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth());
		// A long click opens PopupChatImageMenus; its yes button shows the toast and inserts a row
		// into the external images MediaStore table.
		big.performLongClick();
		PopupChatImageMenus menu = (PopupChatImageMenus) ShadowDialog.getLatestDialog();
		menu.btn_yes.performClick();
		assertEquals("저장되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(zoom.getContentResolver()).getInsertStatements().get(0).getUri());
	}

	/** The camera writes where the app reads it back; a 1800 px picture is sent at 0.6 (1080 px). */
	@Test
	public void cameraPhotoIsReadBackAndScaled() throws Exception {
		ChatActivity activity = openChannel();
		activity.findViewById(R.id.btn_etc3).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test writes an 1800 px JPEG at the EXTRA_OUTPUT path and returns RESULT_OK with no
		// data, so the activity must read the picture back from the path it chose itself.
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		TestServer.jpeg(file, 1800);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

		shownInRow(activity, R.id.image_file).performClick();
		ImageZoom zoom = Robolectric.buildActivity(ImageZoom.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		ImageView big = zoom.findViewById(R.id.zoom_image);
		TestServer.waitUntil(() -> big.getDrawable() != null);
		// 1800 × 0.6 = 1080, while the album picture went out at 0.5, so the scale factor is not
		// fixed.
		assertEquals(1080, ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth());
	}

	/** Before a partner is found the album and camera only say that the search goes on. */
	@Test
	public void photoWaitsForPartner() {
		Context context = RuntimeEnvironment.getApplication();
		// With only NATION set and no MODE or ZM_IDX, the activity opens in partner search and
		// needs no channel.
		chat = Robolectric.buildActivity(ChatActivity.class, new Intent(context, ChatActivity.class).putExtra("NATION", "LOCAL")).setup();
		chat.get().findViewById(R.id.btn_etc2).performClick();
		chat.get().findViewById(R.id.btn_etc3).performClick();
		assertEquals(context.getString(R.string.chat_finding), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(chat.get()).getNextStartedActivity());
	}

	/** Nothing is sent for a file that is no picture, nor for a cancelled camera that left a file. */
	@Test
	public void unreadableOrCancelledPhotoSendsNothing() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no bitmap from a non-picture
		ChatActivity activity = openChannel();
		activity.findViewById(R.id.btn_etc2).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		// A text file returned as the album pick cannot be decoded while invalid image data is
		// refused, so no picture row may follow.
		File text = new File(activity.getCacheDir(), "note.txt");
		Files.write(text.toPath(), "no picture".getBytes());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
		activity.findViewById(R.id.btn_etc3).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		TestServer.jpeg(file, 800);
		// The camera file holds a real 800 px picture, but RESULT_CANCELED must keep it from being
		// sent.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);

		// Five seconds of looper time let any work that the two results posted run before the
		// checks.
		idle(5000);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(1, ((ListView) activity.findViewById(R.id.listView1)).getCount());
	}

	/** Record, play back, cancel, record again and send; the row's button counts the voice down. */
	@Test
	public void voiceMessageIsRecordedPlayedAndSent() throws Exception {
		// Every MediaPlayer source reports 2000 ms with no preparation delay, and this sets the
		// row countdown checked below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ChatActivity activity = openChannel();
		activity.findViewById(R.id.btn_etc1).performClick();
		PopupChatVoice popup = (PopupChatVoice) ShadowDialog.getLatestDialog();
		popup.btn_recoding_box.performClick();
		idle(2500);
		assertEquals("00:03", popup.text_running_time.getText().toString());
		popup.btn_recoding_box.performClick();
		assertTrue(popup.btn_recoding_controll_box.isShown());

		popup.btn_recoding_play.performClick();
		assertEquals("00:03", popup.text_total_time.getText().toString());
		idle(1500);
		// A 2.5 s recording read 00:03, playback took that 00:03 as its total, and 1.5 s into
		// playback the running clock has counted down to 00:02.
		assertEquals("00:02", popup.text_running_time.getText().toString());
		popup.btn_recoding_cancel.performClick();
		// Cancel resets both clocks, running to 00:00 and total back to the 05:00 limit, and
		// brings back the record box for a new take.
		assertEquals("00:00", popup.text_running_time.getText().toString());
		assertEquals("05:00", popup.text_total_time.getText().toString());
		assertTrue(popup.btn_recoding_box.isShown());

		popup.btn_recoding_box.performClick();
		idle(1500);
		popup.btn_recoding_box.performClick();
		// Fixed bytes go to AudioRecoding's record path before sending, so the file the send step
		// reads has content set by the test.
		Files.write(new File(AudioRecoding.getRecordFilePath()).toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		popup.btn_recoding_sending.performClick();
		assertFalse(popup.isShowing());

		// The row button counts down the 2000 ms duration: 00:02 on the click, 00:01 after 0.5 s,
		// and empty text 2.5 s after the click.
		Button voice = (Button) shownInRow(activity, R.id.voice_file);
		voice.performClick();
		assertEquals("00:02", voice.getText().toString());
		idle(500);
		assertEquals("00:01", voice.getText().toString());
		idle(2000);
		assertEquals("", voice.getText().toString());
	}

	/** Recording stops by itself at five minutes. */
	@Test
	public void recordingStopsAtFiveMinutes() throws Exception {
		ChatActivity activity = openChannel();
		activity.findViewById(R.id.btn_etc1).performClick();
		PopupChatVoice popup = (PopupChatVoice) ShadowDialog.getLatestDialog();
		popup.btn_recoding_box.performClick();
		idle(298500);
		assertTrue(popup.btn_recoding_box.isShown());
		// At 298.5 s, just under five minutes, the record box is still shown; one more second,
		// 299.5 s in all, stops the recording by itself at 05:00, and the control box shows as
		// after a manual stop.
		idle(1000);
		assertEquals("05:00", popup.text_running_time.getText().toString());
		assertTrue(popup.btn_recoding_controll_box.isShown());
	}

	/** A fresh member, stored as the app's user, opens a fresh public channel. */
	private ChatActivity openChannel() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// TestServer.member returns a new member's UUID, and storing it as MM_UUID makes
		// ChatActivity act as that member.
		String uuid = TestServer.member("US");
		User.setUserInfo("MM_UUID", uuid, context);
		Map<String, String> p = TestServer.map("UUID", uuid, "ZM_ROOM_TITLE", "media", "ZM_OPEN_YN", "Y", "ZM_CATE", "CHAT");
		// The channel is created open with an empty image array; the server answers with the new
		// room index in ERROR_CODE, which becomes ZM_IDX.
		String room = ChatModel.chat_channel_write_proc(p, new ByteArrayOutputStream[0]).getString("ERROR_CODE");
		Intent intent = new Intent(context, ChatActivity.class).putExtra("MODE", "CHANNEL")
				.putExtra("ZM_IDX", room).putExtra("ZM_ROOM_TITLE", "media");
		chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		return chat.get();
	}

	/** The first view with this id that a list row shows. */
	private static View shownInRow(ChatActivity activity, int id) throws InterruptedException {
		ListView list = activity.findViewById(R.id.listView1);
		View[] found = new View[1];
		// Rows appear only after sending, so the list's current children are rescanned on each
		// poll.
		TestServer.waitUntil(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View v = list.getChildAt(i).findViewById(id);
				if (v != null && v.isShown()) found[0] = v;
			}
			return found[0] != null;
		});
		return found[0];
	}


	/**
	 * Advances the paused main looper's clock by ms and runs each task that falls due, so delayed
	 * timers fire in order without any real waiting.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
