/*
 * Robolectric tests that drive the channel screens against the TestServer started once per class.
 * Rooms, posts and memberships are created directly through ChatModel, then the activities and
 * dialogs are clicked and their lists read back. Every room title ends with the run suffix T, and
 * rows() keeps only such rows, so rooms left by other tests or runs never count. Activities go
 * through start() and are torn down by stop() after each test, and asynchronous results are
 * awaited with TestServer.waitUntil rather than fixed sleeps.
 */
package com.obvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.obvevel.TestServer.map;
import static com.obvevel.TestServer.member;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvevel.dialog.PopupChannelWrite;
import com.obvevel.dialog.PopupImage;
import com.obvevel.dialog.PopupPassword;
import com.obvevel.dialog.PopupWebView;
import com.obvevel.dialog.PopupYesNo;
import com.obvevel.info.ChatComment;
import com.obvevel.info.Info;
import com.obvevel.info.User;
import com.obvevel.model.ChatModel;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


import org.json.JSONObject;
import org.junit.After;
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
public class ChannelTest {

	/** Ends this run's room titles, so other tests' rooms never count. */
	static final String T = "-" + Long.toString(System.nanoTime(), 36);

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** A new member stored as the app's user. */
	static String login(String nation) throws Exception {
		// Storing MM_UUID and MM_NATION makes every activity started afterwards act as this
		// member.
		String uuid = member(nation);
		User.setUserInfo(map("MM_UUID", uuid, "MM_NATION", nation), RuntimeEnvironment.getApplication());
		return uuid;
	}

	/** A room made through ChatModel, with more fields as key/value pairs; returns its ZM_IDX. */
	static String room(String uuid, String title, String nation, String... more) throws Exception {
		Map<String, String> d = map(more);
		// putAll runs after the extra pairs, so uuid, suffixed title and nation override any
		// duplicate in more.
		d.putAll(map("UUID", uuid, "ZM_ROOM_TITLE", title + T, "ZM_NATION", nation));
		// The new room's ZM_IDX is read from the response's ERROR_CODE field.
		return ChatModel.chat_channel_write_proc(d, null).getString("ERROR_CODE");
	}

	static void post(String uuid, String zm, String text) {
		ChatModel.insert_chat(map("UUID", uuid, "ZM_IDX", zm, "CT_SUBJECT", text), "N");
	}

	/**
	 * Shared by all tests in the class and emptied after each one.
	 */
	static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** Starts the activity; it is destroyed after the test, so its timers stop. */
	static <A extends Activity> A start(Class<A> c, Intent intent) {
		ActivityController<A> a = Robolectric.buildActivity(c, intent);
		started.add(a);
		// setup() runs the activity through create, start and resume, so its first loads begin
		// here.
		return a.setup().get();
	}

	@After
	public void stop() {
		// Controllers are taken through pause, stop and destroy in lifecycle order.
		for (ActivityController<?> a : started) a.pause().stop().destroy();
		started.clear();
	}

	static ChatSelectActivity list(Intent intent) {
		return start(ChatSelectActivity.class, intent);
	}

	/** This run's room rows as the list draws them, by title. */
	static Map<String, View> rows(Activity a) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_roomList)).getRefreshableView();
		ListAdapter ad = lv.getAdapter();
		Map<String, View> out = new LinkedHashMap<String, View>();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			// Only JSONObject items are rooms; other adapter items are skipped. A null convertView
			// makes getView build a fresh row from the current data.
			View row = ad.getItem(i) instanceof JSONObject ? ad.getView(i, null, lv) : null;
			// For example, the title "busy"+T is stored under "busy"; rows without the suffix are
			// ignored.
			if (row != null && text(row, R.id.zm_room_title).endsWith(T)) out.put(text(row, R.id.zm_room_title).replace(T, ""), row);
		}
		return out;
	}

	static List<String> titles(Activity a) {
		// The LinkedHashMap keeps list order, so this is the on-screen order of this run's rooms.
		return new ArrayList<String>(rows(a).keySet());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the nation's row in the PopupNation just opened. */
	static void pickNation(String nation) throws Exception {
		ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.pop_list);
		// The nation list fills in later, so its adapter is awaited before reading it.
		TestServer.waitUntil(() -> lv.getAdapter() != null);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((JSONObject) lv.getAdapter().getItem(i)).getString("NATION").equals(nation))
				lv.getAdapter().getView(i, null, lv).findViewById(R.id.row_contents).performClick();
	}

	/** btn_channel opens the list of the member's nation, PopupSearch reorders it, PopupNation switches and stores the nation. */
	@Test
	public void channelListByNationAndOrder() throws Exception {
		// busy gets a post and new does not, while tokyo sits in another nation and must stay off
		// the KR list.
		String owner = member("KR");
		post(owner, room(owner, "busy", "KR"), "hi");
		room(owner, "new", "KR");
		room(owner, "tokyo", "JP");
		login("KR");
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.btn_channel).performClick();
		// Robolectric only records the intent MainActivity fired; list() starts it for real.
		ChatSelectActivity a = list(shadowOf(main).getNextStartedActivity());
		// In the default order the room made later comes first.
		TestServer.waitUntil(() -> titles(a).equals(List.of("new", "busy")));

		a.findViewById(R.id.btn_home).performClick();
		// The ordering picked in the dialog from btn_home puts busy, the room with a post, first.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_mission).performClick();
		TestServer.waitUntil(() -> titles(a).equals(List.of("busy", "new")));

		a.findViewById(R.id.btn_nation).performClick();
		pickNation("JP");
		TestServer.waitUntil(() -> titles(a).equals(List.of("tokyo")));
		// The picked nation is also stored in the user info as CHANNEL_NATION.
		assertEquals("JP", User.getUserInfo("CHANNEL_NATION", a));
	}

	/**
	 * Sends a synthetic drag: down at y=10, moves in 20 px steps from 30 to 900, and up at 900,
	 * all stamped with the same time, far enough to trigger a pull-to-refresh.
	 */
	static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 900; y += 20) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
	}

	/** A nation without rooms shows blank_title; pulling the list down shows a room made since. */
	@Test
	public void emptyListThenPullToRefresh() throws Exception {
		login("TH");
		ChatSelectActivity a = list(null);
		TestServer.waitUntil(() -> a.findViewById(R.id.blank_title).isShown());
		// The room is made only after the empty state shows, so it can appear only through the
		// refresh.
		room(member("TH"), "fresh", "TH");
		pull(a.findViewById(R.id.lv_roomList));
		TestServer.waitUntil(() -> titles(a).equals(List.of("fresh")));
		assertFalse(a.findViewById(R.id.blank_title).isShown());
	}


	/** PopupChannelWrite refuses an empty title and a private room without password, then makes the private room in the picked nation with an album picture. */
	@Test
	public void createPrivateChannelWithPicture() throws Exception {
		login("DE");
		ChatSelectActivity a = list(null);
		a.findViewById(R.id.btn_plus).performClick();
		PopupChannelWrite w = (PopupChannelWrite) ShadowDialog.getLatestDialog();
		// The first OK has no title and yields the subject_empty toast.
		w.btn_ok.performClick();
		assertEquals(a.getString(R.string.subject_empty), ShadowToast.getTextOfLatestToast());
		w.chat_txt.setText("secret" + T);
		// btn_agree2 makes the room private, so OK now asks for a password.
		w.btn_agree2.performClick();
		w.btn_ok.performClick();
		assertEquals(a.getString(R.string.pwd_empty), ShadowToast.getTextOfLatestToast());
		w.chat_pwd.setText("4321");
		w.btn_nation.performClick();
		pickNation("FR");
		w.btn_image.performClick();
		((PopupImage) ShadowDialog.getLatestDialog()).btn_album.performClick();
		Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
		// The album result is a file Uri for a generated JPEG; the number is its width, which the
		// camera test reads back through selPhoto.
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(TestServer.jpeg(new File(a.getCacheDir(), "p.jpg"), 40))));
		// btn_image_txt hides once a picture is set.
		assertEquals(View.GONE, w.btn_image_txt.getVisibility());
		w.btn_ok.performClick();
		TestServer.waitUntil(() -> !w.isShowing());

		// The room was made in FR while the user is DE, so the list has to switch nations to show
		// it.
		a.findViewById(R.id.btn_nation).performClick();
		pickNation("FR");
		TestServer.waitUntil(() -> titles(a).equals(List.of("secret")));
		View row = rows(a).get("secret");
		// zm_open_yn marks a private room and image_file a room with a picture.
		assertEquals(View.VISIBLE, row.findViewById(R.id.zm_open_yn).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.image_file).getVisibility());
	}

	/** The camera's picture is read back from the file PopupImage asked the camera to write; a cancelled camera changes nothing. */
	@Test
	public void cameraPictureFillsChannelPicture() throws Exception {
		login("DE");
		ChatSelectActivity a = list(null);
		a.findViewById(R.id.btn_plus).performClick();
		PopupChannelWrite w = (PopupChannelWrite) ShadowDialog.getLatestDialog();
		w.btn_image.performClick();
		((PopupImage) ShadowDialog.getLatestDialog()).btn_camera.performClick();
		Intent shot = shadowOf(a).getNextStartedActivityForResult().intent;
		// Writes the picture to the EXTRA_OUTPUT path the popup handed over, as a camera would,
		// then answers with no data.
		TestServer.jpeg(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40);
		shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
		assertEquals(View.GONE, w.btn_image_txt.getVisibility());

		// An album picture, then a cancelled camera: the album picture stays.
		w.btn_image.performClick();
		((PopupImage) ShadowDialog.getLatestDialog()).btn_album.performClick();
		Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(TestServer.jpeg(new File(a.getCacheDir(), "p.jpg"), 60))));
		w.btn_image.performClick();
		((PopupImage) ShadowDialog.getLatestDialog()).btn_camera.performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// The cancelled camera leaves the 60 px album picture, not the earlier 40 px camera one.
		assertEquals(60, w.selPhoto.getWidth());
	}

	/** A public room opens at once; a private one asks the password, refuses a wrong one and opens on the right one; entering joins. */
	@Test
	public void enterPublicAndPrivateChannels() throws Exception {
		String owner = member("GB");
		String open = room(owner, "open", "GB");
		// ZM_OPEN_YN "N" with ZM_PWD makes the room private.
		String locked = room(owner, "locked", "GB", "ZM_OPEN_YN", "N", "ZM_PWD", "9876");
		login("GB");
		ChatSelectActivity a = list(null);
		TestServer.waitUntil(() -> titles(a).size() == 2);

		rows(a).get("open").findViewById(R.id.row_contents).performClick();
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), in.getComponent().getClassName());
		// Both extras are checked in one string, so a wrong ZM_IDX or MODE fails alike.
		assertEquals(open + " CHANNEL", in.getStringExtra("ZM_IDX") + " " + in.getStringExtra("MODE"));

		enter(a, "locked", "1111");
		assertEquals(a.getString(R.string.input_password_err), ShadowToast.getTextOfLatestToast());
		// A wrong password starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
		enter(a, "locked", "9876");
		assertEquals(locked, shadowOf(a).getNextStartedActivity().getStringExtra("ZM_IDX"));
		// Each room holds its owner and, after entering, the logged-in member.
		TestServer.waitUntil(() -> members(open) == 2 && members(locked) == 2);
	}

	static void enter(Activity a, String title, String pwd) {
		rows(a).get(title).findViewById(R.id.row_contents).performClick();
		PopupPassword p = (PopupPassword) ShadowDialog.getLatestDialog();
		p.chat_pwd.setText(pwd);
		p.btn_ok.performClick();
		// Idling the main looper runs work posted by OK before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int members(String zm) {
		// The member list is fetched with an empty UUID, and its length is the count.
		return ChatModel.select_friend_list(map("UUID", "", "ZM_IDX", zm)).length();
	}

	/** A link shared to MainActivity opens the list, which reads the page into PopupChannelWrite's link box; the new room opens with the link. */
	@Test
	public void sharedLinkMakesLinkedChannel() throws Exception {
		// Port 0 lets the system pick a free port; the handler serves the same page for every
		// path.
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", ex -> {
			// The entity in the title checks decoding, and og:description supplies the
			// description.
			byte[] b = "<title>Cats &amp; dogs</title><meta property=\"og:description\" content=\"All about pets\">".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		page.start();
		try {
			login("IN");
			String url = "http://127.0.0.1:" + page.getAddress().getPort() + "/pets";
			// The address is buried in share text, so it has to be picked out of it.
			Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look " + url);
			MainActivity main = start(MainActivity.class, share);
			ChatSelectActivity a = list(shadowOf(main).getNextStartedActivity());
			TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PopupChannelWrite);
			PopupChannelWrite w = (PopupChannelWrite) ShadowDialog.getLatestDialog();
			assertTrue(w.urlBox.isShown());
			assertEquals("Cats & dogs", w.link_title.getText().toString());
			assertEquals("All about pets", w.link_desc.getText().toString());

			w.chat_txt.setText("pets" + T);
			w.btn_ok.performClick();
			TestServer.waitUntil(() -> !w.isShowing());
			// The intent fired after the room was created is started for real to show the new
			// room's link.
			ChatActivity chat = start(ChatActivity.class, shadowOf(a).getNextStartedActivity());
			assertEquals(View.VISIBLE, chat.urlBox.getVisibility());
			assertEquals("Cats & dogs", chat.link_title.getText().toString());
			TestServer.waitUntil(() -> rows(a).containsKey("pets"));
			// The room list row carries the same link title.
			assertEquals("Cats & dogs", text(rows(a).get("pets"), R.id.link_title));
		} finally {
			page.stop(0);
		}
	}

	/** ChatActivity as a room row starts it. */
	static ChatActivity open(String zm, String title, String count, String cate, String link, String linkTitle) {
		// Builds the same extras a room row puts in its intent, with the run suffix on the title.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("MODE", "CHANNEL")
				.putExtra("ZM_IDX", zm).putExtra("ZM_ROOM_TITLE", title + T).putExtra("ZM_USER_CNT", count)
				.putExtra("ZM_CATE", cate).putExtra("ZM_LINK", link).putExtra("ZM_TITLE", linkTitle);
		return start(ChatActivity.class, in);
	}

	static List<String> texts(ChatActivity a) {
		ListView lv = a.findViewById(R.id.listView1);
		ListAdapter ad = lv.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItem(i) instanceof ChatComment) out.add(text(ad.getView(i, null, lv), R.id.comment));
		return out;
	}

	static void join(String uuid, String zm) {
		ChatModel.insert_zzim_user(map("UUID", uuid, "ZM_IDX", zm));
	}

	/** History, live messages and member count; btn_x lists the members; the link box opens the page in PopupWebView. */
	@Test
	public void channelChatShowsHistoryLiveMembersAndLink() throws Exception {
		String owner = member("ES");
		// Only the loaded address is checked, so nothing has to answer at this address.
		String link = "http://127.0.0.1:9/page";
		String zm = room(owner, "talk", "ES", "ZM_LINK", link, "ZM_TITLE", "A page");
		post(owner, zm, "hello");
		join(login("ES"), zm);
		ChatActivity a = open(zm, "talk", "2", "CHAT", link, "A page");
		TextView header = a.findViewById(R.id.mm_nickname);
		// The count comes from the ZM_USER_CNT extra "2".
		assertEquals(a.getString(R.string.Channel) + "(2)", header.getText().toString());
		TestServer.waitUntil(() -> texts(a).contains("hello"));

		join(member("ES"), zm);
		post(owner, zm, "live");
		// A member joining and a new post show up without reopening, so both the messages and the
		// count refresh while the chat is open.
		TestServer.waitUntil(() -> texts(a).contains("live") && header.getText().toString().endsWith("(3)"));

		a.findViewById(R.id.btn_x).performClick();
		assertEquals("talk" + T, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.pop_list);
		// The member list fills asynchronously: owner, the logged-in member and the one who joined
		// later.
		TestServer.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);

		a.urlBox.performClick();
		assertEquals(link, shadowOf(((PopupWebView) ShadowDialog.getLatestDialog()).mWebView).getLastLoadedUrl());
	}

	static void choose(ChatActivity a, boolean fullscreen) {
		// For a video link the link box asks first with PopupYesNo.
		a.urlBox.performClick();
		PopupYesNo p = (PopupYesNo) ShadowDialog.getLatestDialog();
		(fullscreen ? p.btn_yes : p.btn_no).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A YouTube link asks PopupYesNo: yes opens the fullscreen player, no plays inline; a tap closes it, and it plays again. */
	@Test
	public void youtubeLinkOffersFullscreenOrInline() throws Exception {
		String link = "http://www.youtube.com/watch?v=abc123";
		String zm = room(member("ES"), "tube", "ES", "ZM_LINK", link, "ZM_TITLE", "A video");
		login("ES");
		ChatActivity a = open(zm, "tube", "1", "CHAT", link, "A video");
		choose(a, true);
		Intent full = shadowOf(a).getNextStartedActivity();
		assertEquals(FullscreenActivity.class.getName(), full.getComponent().getClassName());
		// The id is taken from the link's v= parameter, "abc123".
		assertEquals("abc123", full.getStringExtra("PLAY_ID"));

		View player = a.findViewById(R.id.player_box);
		WebView web = a.findViewById(R.id.player_webview);
		// Running twice shows the inline player can be closed and opened again.
		for (int i = 0; i < 2; i++) {
			choose(a, false);
			assertEquals(View.VISIBLE, player.getVisibility());
			assertEquals(Info.MASTER_URL + "/json/youtube.php?play_id=abc123", shadowOf(web).getLastLoadedUrl());
			a.urlBox.performClick();
			assertEquals(View.GONE, player.getVisibility());
		}
	}

	/** A room made after 토론 is a DEBATE room: its row opens the vote box, the first vote counts, a second one is refused (88). */
	@Test
	public void debateVotesOnce() throws Exception {
		login("ES");
		ChatSelectActivity list = list(null);
		list.findViewById(R.id.btn_plus).performClick();
		PopupChannelWrite w = (PopupChannelWrite) ShadowDialog.getLatestDialog();
		w.chat_txt.setText("vote" + T);
		// chat_cate2 picks the debate category.
		w.chat_cate2.performClick();
		w.btn_ok.performClick();
		TestServer.waitUntil(() -> rows(list).containsKey("vote"));
		rows(list).get("vote").findViewById(R.id.row_contents).performClick();
		ChatActivity a = start(ChatActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals(View.VISIBLE, a.debateBox.getVisibility());
		a.debate_yes.performClick();
		TestServer.waitUntil(() -> a.getString(R.string.debate_ok).equals(ShadowToast.getTextOfLatestToast()));
		// The yes count goes from nothing to "1" after the first vote.
		TestServer.waitUntil(() -> a.debate_yes_txt.getText().toString().equals("1"));
		a.debate_no.performClick();
		// A second vote, even the other way, only brings the debate_ing toast.
		TestServer.waitUntil(() -> a.getString(R.string.debate_ing).equals(ShadowToast.getTextOfLatestToast()));
	}
}
