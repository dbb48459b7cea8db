/*
 * Robolectric tests of ChatActivity's random one-to-one chat. Each test registers fresh members
 * through MemberModel under a random nation so only they can pair, and plays the partner's side
 * directly through ChatModel (search, insert_chat, delete_out) while the activity keeps fetching.
 * The list's first item is a status header, which header(), rows() and row() allow for, and
 * close() destroys whatever activity a test left running.
 */
package com.obvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevel.dialog.PopupChatClose;
import com.obvevel.dialog.PopupNation;
import com.obvevel.info.User;
import com.obvevel.model.ChatModel;
import com.obvevel.model.MainModel;
import com.obvevel.model.MemberModel;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/**
	 * The last chat built by open(); close() destroys it after the test.
	 */
	private ActivityController<ChatActivity> chat;

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** A test that stopped early leaves no search or timers behind. */
	@After
	public void close() {
		// The isDestroyed check skips a chat that a test already destroyed itself.
		if (chat != null && !chat.get().isDestroyed()) chat.pause().stop().destroy();
	}

	/** Frames wait for the clock, so the search clock shows only the time that the test lets pass. */
	@Before
	public void frames() {
		ShadowChoreographer.setPaused(true);
	}

	/** LOCAL search clock, match, history, text and emoticon, polling, blank text, leaving with X, points. */
	@Test
	public void localChatMatchesTalksAndLeavesWithPoints() throws Exception {
		// The abroad member's nation differs only by its prefix, so a LOCAL search never pairs it
		// with these two.
		String nation = "L" + UUID.randomUUID();
		Map<String, String> me = login(nation, "ko"), partner = login(nation, "ko"), abroad = login("F" + nation, "ko");
		search(abroad, "LOCAL");
		ActivityController<ChatActivity> c = open(me, "LOCAL");
		ChatActivity a = c.get();
		assertEquals(a.getString(R.string.local) + " " + a.getString(R.string.app_name), text(a.findViewById(R.id.mm_nickname)));
		TextView stat = header(a);
		String finding = a.getString(R.string.chat_finding);
		// The clock runs while nobody of the same nation searches (the member abroad, searching longer, is no match);
		// then the partner comes and writes before the app's next search finds it: that row is the history.
		TestServer.waitUntil(() -> text(stat).equals(finding + "0:07"));
		JSONObject room = search(partner, "LOCAL");
		say(partner, room, "hello");
		TestServer.waitUntil(() -> rows(a) == 1);
		assertEquals(a.getString(R.string.chat_new_friend), text(stat));
		assertEquals("hello", text(row(a, 0).findViewById(R.id.comment)));

		EditText input = a.findViewById(R.id.chat_txt);
		// Whitespace-only text counts as empty: a toast and nothing sent.
		input.setText("  ");
		a.findViewById(R.id.btn_chat_send).performClick();
		TestServer.waitUntil(() -> a.getString(R.string.subject_empty).equals(ShadowToast.getTextOfLatestToast()));
		input.setText("hi");
		a.findViewById(R.id.btn_chat_send).performClick();
		TestServer.waitUntil(() -> rows(a) == 2);
		assertEquals("hi", text(row(a, 1).findViewById(R.id.comment)));
		// A successful send clears the input.
		assertEquals("", text(input));
		a.findViewById(R.id.btn_emo3).performClick();
		TestServer.waitUntil(() -> rows(a) == 3);
		View emo = row(a, 2).findViewById(R.id.icon_emo);
		assertEquals(View.VISIBLE, emo.getVisibility());
		// The emoticon travels as the text "emo3" and is drawn as the emo3 drawable.
		assertEquals(R.drawable.emo3, shadowOf(emo.getBackground()).getCreatedFromResId());
		// An empty MAX_CT_IDX fetches the partner's whole view, where "hi" comes before "emo3".
		JSONArray got = (JSONArray) ChatModel.select_new_chat_list(with(partner, room, "MAX_CT_IDX", "")).get("LIST");
		assertEquals("hi", got.getJSONObject(0).getString("CT_SUBJECT"));
		assertEquals("emo3", got.getJSONObject(1).getString("CT_SUBJECT"));

		say(partner, room, "how are you");
		TestServer.waitUntil(() -> rows(a) == 4);
		assertEquals("how are you", text(row(a, 3).findViewById(R.id.comment)));

		a.findViewById(R.id.btn_x).performClick();
		PopupChatClose close = (PopupChatClose) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.chat_end2), text(close.text_title));
		close.btn_yes.performClick();
		// After X and yes, the partner's fetch answers ERROR_CODE 99.
		TestServer.waitUntil(() -> "99".equals(ChatModel.select_new_chat_list(with(partner, room, "MAX_CT_IDX", "")).get("ERROR_CODE")));
		// Ending with X keeps the activity open; Back then finishes it without asking.
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();
		String points = ShadowToast.getTextOfLatestToast();
		// The digits are parsed out of "+N point", e.g. "+12 point" gives 12, which must be at
		// least 7.
		assertTrue(points, points.matches("\\+\\d+ point") && Integer.parseInt(points.replaceAll("\\D", "")) >= 7);
		// The toast must match the score stored on the server.
		TestServer.waitUntil(() -> points.equals("+" + MainModel.all_select(with(me, null)).get("MM_SCORE") + " point"));
	}

	/** The partner leaving shows the closing row and ends sending, X then searches again, Back asks first. */
	@Test
	public void partnerLeavingEndsChatThenXSearchesAgainAndBackAsks() throws Exception {
		String nation = "R" + UUID.randomUUID();
		Map<String, String> me = login(nation, "ko"), partner = login(nation, "ko");
		search(partner, "LOCAL");
		ChatActivity a = open(me, "LOCAL").get();
		TextView stat = header(a);
		String connected = a.getString(R.string.chat_new_friend);
		TestServer.waitUntil(() -> connected.equals(text(stat)));
		JSONObject first = search(partner, "LOCAL");
		say(partner, first, "bye");
		TestServer.waitUntil(() -> rows(a) == 1);
		// WAIT_TIME 0 makes the partner leave at once.
		ChatModel.delete_out(with(partner, first, "WAIT_TIME", "0"));
		TestServer.waitUntil(() -> rows(a) == 2);
		View closing = row(a, 1);
		assertEquals(View.VISIBLE, closing.findViewById(R.id.date_wrapper).getVisibility());
		assertEquals(a.getString(R.string.chat_end), text(closing.findViewById(R.id.group_date_name)));
		a.findViewById(R.id.btn_chat_send).performClick();
		// Once the chat has ended, send only toasts chat_finding.
		assertEquals(a.getString(R.string.chat_finding), ShadowToast.getTextOfLatestToast());

		assertEquals("1", search(partner, "LOCAL").getString("ERROR_CODE"));
		a.findViewById(R.id.btn_x).performClick();
		// After the partner left, X asks nothing and searches again.
		assertNull(ShadowDialog.getLatestDialog());
		TestServer.waitUntil(() -> rows(a) == 0 && connected.equals(text(stat)));
		JSONObject second = search(partner, "LOCAL");
		// The new match is a different room.
		assertNotEquals(first.getString("ZM_IDX"), second.getString("ZM_IDX"));
		say(partner, second, "again");
		TestServer.waitUntil(() -> rows(a) == 1);

		back(a);
		PopupChatClose ask = (PopupChatClose) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.chat_room_end), text(ask.text_title));
		ask.btn_no.performClick();
		// No keeps both the chat and the activity.
		assertFalse(ask.isShowing() || a.isFinishing());
		back(a);
		((PopupChatClose) ShadowDialog.getLatestDialog()).btn_yes.performClick();
		assertTrue(a.isFinishing());
		TestServer.waitUntil(() -> "99".equals(ChatModel.select_new_chat_list(with(partner, second, "MAX_CT_IDX", "")).get("ERROR_CODE")));
	}

	/**
	 * In GLOBAL chat a second tap on the typed text translates it into the partner's language; a second tap on the
	 * same partner's message (not one on another) opens the language list and appends the translation.
	 */
	@Test
	public void globalChatTranslatesTypedTextAndPartnerMessage() throws Exception {
		// Different nations let only the GLOBAL search pair them, with Korean on my side and
		// English on the partner's.
		Map<String, String> me = login("G" + UUID.randomUUID(), "ko"), partner = login("H" + UUID.randomUUID(), "en");
		search(partner, "GLOBAL");
		ChatActivity a = open(me, "GLOBAL").get();
		assertEquals(a.getString(R.string.global) + " " + a.getString(R.string.app_name), text(a.findViewById(R.id.mm_nickname)));
		TextView stat = header(a);
		TestServer.waitUntil(() -> a.getString(R.string.chat_new_friend).equals(text(stat)));

		JSONObject room = search(partner, "GLOBAL");
		say(partner, room, "hello");
		say(partner, room, "bye");
		TestServer.waitUntil(() -> rows(a) == 2);
		EditText input = a.findViewById(R.id.chat_txt);
		input.setText("안녕");
		// The first tap on the typed text leaves it unchanged.
		input.performClick();

		// Tapping hello first means the next tap on bye is not a repeat, so no dialog opens.
		row(a, 0).findViewById(R.id.comment).performClick();
		TextView bye = row(a, 1).findViewById(R.id.comment);
		bye.performClick();
		assertNull(ShadowDialog.getLatestDialog());
		bye.performClick();
		bye.performClick();
		PopupNation langs = (PopupNation) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.select_trans), text(langs.findViewById(R.id.title)));
		ListView list = langs.findViewById(R.id.pop_list);
		TestServer.waitUntil(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View lang = list.getAdapter().getView(i, null, list);
			// The row labelled 日本語 is picked; picking closes the popup.
			if (text(lang.findViewById(R.id.nation_nm)).equals("日本語")) lang.findViewById(R.id.row_contents).performClick();
		}
		assertFalse(langs.isShowing());
		// The translation is appended after a newline, tagged with the language; the other message
		// stays as it was.
		TestServer.waitUntil(() -> text(row(a, 1).findViewById(R.id.comment)).equals("bye\n[ja] bye"));
		assertEquals("hello", text(row(a, 0).findViewById(R.id.comment)));

		assertEquals("안녕", text(input));
		input.performClick();
		// The second tap replaces the text with its translation, tagged with the partner's
		// language.
		TestServer.waitUntil(() -> text(input).equals("[en] 안녕"));
	}

	/** A chat opened with its room and partner loads the history and polls; its voice popup cancels cleanly. */
	@Test
	public void directChatWithKnownPartnerLoadsRoom() throws Exception {
		String nation = "D" + UUID.randomUUID();
		Map<String, String> me = login(nation, "ko"), partner = login(nation, "ko");
		search(partner, "LOCAL");
		// My search pairs with the waiting partner; mine carries my side's room and partner ids,
		// room the partner's side.
		JSONObject mine = search(me, "LOCAL"), room = search(partner, "LOCAL");
		say(partner, room, "hello");
		// Passing ZM_IDX and OTHER_MM_IDX opens the known room instead of searching.
		ChatActivity a = open(me, new Intent().putExtra("NATION", "LOCAL").putExtra("ZM_IDX", mine.getString("ZM_IDX"))
				.putExtra("OTHER_MM_IDX", mine.getString("OTHER_MM_IDX"))).get();
		TestServer.waitUntil(() -> rows(a) == 1);
		say(partner, room, "again");
		TestServer.waitUntil(() -> rows(a) == 2);
		a.findViewById(R.id.btn_etc1).performClick();
		// Cancelling the popup from btn_etc1 must not throw.
		ShadowDialog.getLatestDialog().cancel();
	}

	/** In SELECT mode a match stops the search clock. */
	@Test
	public void selectModeMatchStopsSearchClock() throws Exception {
		String nation = "S" + UUID.randomUUID();
		Map<String, String> me = login(nation, "ko"), partner = login(nation, "ko");
		search(partner, "LOCAL");
		ChatActivity a = open(me, new Intent().putExtra("NATION", "LOCAL").putExtra("MODE", "SELECT")).get();
		JSONObject[] room = { null };
		// The array lets the lambda hand back the partner's room once its search returns
		// ERROR_CODE 0.
		TestServer.waitUntil(() -> (room[0] = search(partner, "LOCAL")).optString("ERROR_CODE").equals("0"));
		say(partner, room[0], "hello");
		TestServer.waitUntil(() -> rows(a) == 1);
		String shown = text(header(a));
		// Two more seconds pass on the looper; an unchanged header shows the clock stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(shown, text(header(a)));
	}

	private static Map<String, String> login(String nation, String lang) {
		Map<String, String> m = new HashMap<>();
		m.put("UUID", UUID.randomUUID().toString());
		m.put("LANG", lang);
		m.put("NATION", nation);
		// The member is only registered here; open() is what makes it the app's user.
		MemberModel.procMemberLoginUUID(m);
		return m;
	}

	/**
	 * Starts from UUID and MODE RANDOM plus the room's ids, then the key/value pairs override
	 * them; an odd number of them throws ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, String> with(Map<String, String> member, JSONObject room, String... kv) {
		Map<String, String> m = new HashMap<>();
		m.put("UUID", member.get("UUID"));
		m.put("MODE", "RANDOM");
		if (room != null) {
			m.put("ZM_IDX", room.optString("ZM_IDX"));
			m.put("OTHER_MM_IDX", room.optString("OTHER_MM_IDX"));
		}
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	private static JSONObject search(Map<String, String> member, String mode) {
		// The mode travels in the NATION field.
		return ChatModel.select_random_user(with(member, null, "NATION", mode));
	}

	private static void say(Map<String, String> member, JSONObject room, String text) throws Exception {
		// Every write must return ERROR_CODE "0", so a refused message fails the test at once.
		assertEquals("0", ChatModel.insert_chat(with(member, room, "CT_SUBJECT", text, "CT_FILE_TIME", "0"), "N").getString("ERROR_CODE"));
	}

	private ActivityController<ChatActivity> open(Map<String, String> me, String nation) {
		return open(me, new Intent().putExtra("NATION", nation));
	}

	private ActivityController<ChatActivity> open(Map<String, String> me, Intent extras) {
		// The user is stored before the activity is built, so onCreate already sees it.
		User.setUserInfo("MM_UUID", me.get("UUID"), RuntimeEnvironment.getApplication());
		return chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtras(extras)).setup();
	}

	private static void back(ChatActivity a) {
		// Only the key-down event is sent.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static TextView header(ChatActivity a) {
		ListView lv = a.findViewById(R.id.listView1);
		// Item 0 is the status header holding text_stat; getView builds it fresh, so each call
		// reads the current state.
		return lv.getAdapter().getView(0, null, lv).findViewById(R.id.text_stat);
	}

	private static int rows(ChatActivity a) {
		// Subtracting 1 leaves out the header, so an empty chat counts 0.
		return ((ListView) a.findViewById(R.id.listView1)).getAdapter().getCount() - 1;
	}

	private static View row(ChatActivity a, int i) {
		ListView lv = a.findViewById(R.id.listView1);
		// i + 1 skips the header, so row 0 is the first message.
		return lv.getAdapter().getView(i + 1, null, lv);
	}
}
