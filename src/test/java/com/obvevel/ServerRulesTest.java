/*
 * Checks the server's rules for matching, chat polling, nicknames, ranking and votes by calling
 * the app's model classes directly, with no activity. Each test makes fresh members through
 * procMemberLoginUUID, mostly in a nation built from System.nanoTime, so that no other test's
 * search pairs with them. Each small helper wraps one model call. Answers are compared by
 * ERROR_CODE: the tests treat 0 as done, 1 as no partner yet, 88 as refused and 99 as room ended.
 */
package com.obvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.obvevel.TestServer.map;

import com.obvevel.model.ChatModel;
import com.obvevel.model.MainModel;
import com.obvevel.model.MemberModel;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server rules the jobs rest on, driven through the app's model classes. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** A nation no other test uses, so nobody searching elsewhere pairs with these members. */
	private static String nation() {
		return "N" + Long.toString(System.nanoTime(), 36);
	}

	/** A fresh member: {UUID, MM_IDX}. */
	private static String[] member(String nation) throws Exception {
		// An empty UUID asks the server for a new member; the answer carries its UUID and MM_IDX.
		JSONObject o = MemberModel.procMemberLoginUUID(map("UUID", "", "LANG", "ko", "NATION", nation));
		return new String[] { o.getString("UUID"), o.getString("MM_IDX") };
	}

	private static JSONObject search(String[] m) {
		return ChatModel.select_random_user(map("UUID", m[0], "NATION", "LOCAL"));
	}

	private static void out(String[] m, String room, int waited) {
		ChatModel.delete_out(map("UUID", m[0], "ZM_IDX", room, "WAIT_TIME", waited + ""));
	}

	private static String say(String[] m, String room, String text) throws Exception {
		// The CT_IDX returned here is what poll takes as MAX_CT_IDX.
		return ChatModel.insert_chat(map("UUID", m[0], "ZM_IDX", room, "CT_SUBJECT", text, "OTHER_MM_IDX", "", "CT_FILE_TIME", "0"), "N").getString("CT_IDX");
	}

	private static Map<String, Object> poll(String[] m, String room, String after, String mode) {
		return ChatModel.select_new_chat_list(map("UUID", m[0], "ZM_IDX", room, "MAX_CT_IDX", after, "MODE", mode));
	}

	private static String subjects(Map<String, Object> polled) throws Exception {
		JSONArray rows = (JSONArray) polled.get("LIST");
		String out = "";
		// Joins the rows' subjects in list order, e.g. one,two,three; an empty LIST gives an empty
		// string.
		for (int i = 0; i < rows.length(); i++) out += (i > 0 ? "," : "") + rows.getJSONObject(i).getString("CT_SUBJECT");
		return out;
	}

	private static String code(JSONObject answer) throws Exception {
		return answer.getString("ERROR_CODE");
	}

	/** LOCAL pairs only members of one nation; the member who waited finds the same room on its next search. */
	@Test
	public void localMatchPairsSameNationOnly() throws Exception {
		String here = nation();
		String[] a = member(here), abroad = member(nation()), c = member(here);
		// With nobody waiting, a search answers 1 and leaves the member waiting.
		assertEquals("1", code(search(a)));
		// abroad also waits, but in another nation, so c cannot be paired with it.
		assertEquals("1", code(search(abroad)));

		JSONObject match = search(c);
		assertEquals("0", code(match));
		assertEquals(a[1], match.getString("OTHER_MM_IDX"));
		assertEquals(here, match.getString("MM_NATION"));
		assertEquals("", match.getString("TRANS_LANGUAGE"));
		// a, which waited, searches again and gets the room c was put in, seen from its own side.
		JSONObject waited = search(a);
		assertEquals(match.getString("ZM_IDX"), waited.getString("ZM_IDX"));
		assertEquals(c[1], waited.getString("OTHER_MM_IDX"));
	}

	/** A poll gives the partner's rows after MAX_CT_IDX, never the caller's own; once the partner leaves it answers 99. */
	@Test
	public void newRowsAfterCursorThenEndedRoomAnswers99() throws Exception {
		String here = nation();
		String[] a = member(here), b = member(here);
		search(a);
		// a waits first, so b's search pairs the two and gives the room.
		String room = search(b).getString("ZM_IDX");
		say(a, room, "hi");
		say(b, room, "one");
		String two = say(b, room, "two");
		say(b, room, "three");

		// An empty cursor gives all of b's rows; a's own "hi" never comes back.
		assertEquals("one,two,three", subjects(poll(a, room, "", "RANDOM")));
		// With two's CT_IDX as the cursor, only later rows come.
		Map<String, Object> later = poll(a, room, two, "RANDOM");
		assertEquals("three", subjects(later));
		assertEquals("0", later.get("ERROR_CODE"));
		out(b, room, 30);
		// b leaving, with 30 waited seconds, ends the room for a's next poll.
		assertEquals("99", poll(a, room, two, "RANDOM").get("ERROR_CODE"));
	}

	/** A nickname another member holds is refused with 88 and not given; its holder may send it again. */
	@Test
	public void nicknameHeldByAnotherIs88() throws Exception {
		String nick = "nick" + Long.toString(System.nanoTime(), 36);
		String[] a = member("KR"), b = member("KR");
		assertEquals("0", nickname(a, nick));
		assertEquals("88", nickname(b, nick));
		assertEquals("0", nickname(a, nick));
		// The refused member keeps an empty nickname.
		assertEquals("", MainModel.all_select(map("UUID", b[0])).get("MM_NICKNAME"));
	}

	private static String nickname(String[] m, String nick) throws Exception {
		return code(MemberModel.procNicknameUpdate(map("UUID", m[0], "MM_NICKNAME", nick, "MM_PUSH", "Y")));
	}

	/** Waited seconds count once a search; ranking is by score, level is 1 + score / 600. */
	@Test
	public void rankingOrdersByWaitedSeconds() throws Exception {
		String[] low = member(nation()), high = member(nation());
		search(low);
		out(low, "", 500);
		search(high);
		out(high, "", 900);
		// A second delete_out without a new search adds nothing, so high stays at 900, not 1800.
		out(high, "", 900);

		// A list size of 100000 on page 0 lets both members' positions be found in one answer.
		Map<String, Object> ranking = ChatModel.ChatRankingList(map("UUID", low[0], "CURRENT_PAGE", "0", "LISTSIZE", "100000"));
		JSONArray list = (JSONArray) ranking.get("LIST");
		int lowAt = -1, highAt = -1;
		for (int i = 0; i < list.length(); i++) {
			String idx = list.getJSONObject(i).getString("MM_IDX");
			if (idx.equals(low[1])) lowAt = i;
			if (idx.equals(high[1])) highAt = i;
		}
		assertTrue(highAt >= 0 && highAt < lowAt);
		JSONObject top = list.getJSONObject(highAt), mine = (JSONObject) ranking.get("TOTAL");
		assertEquals(highAt + 1 + "", top.getString("NEW_RANKING"));
		assertEquals(900, top.getInt("SCORE"));
		// Level is 1 + 900 / 600 = 2 in integer division.
		assertEquals("2", top.getString("MM_LEVEL"));
		// TOTAL is the caller's own row, here low's: rank lowAt + 1 and score 500.
		assertEquals(lowAt + 1 + "", mine.getString("NEW_RANKING"));
		assertEquals(500, mine.getInt("SCORE"));
	}

	/** A debate vote counts once a member (88 after); the room's poll shows the yes and no counts. */
	@Test
	public void debateVoteCountsOnce() throws Exception {
		String[] a = member("KR"), b = member("KR");
		// The new room's index is read from this answer's ERROR_CODE.
		String room = code(ChatModel.chat_channel_write_proc(map("UUID", a[0], "ZM_ROOM_TITLE", "vote", "ZM_OPEN_YN", "Y", "ZM_CATE", "DEBATE"), null));
		assertEquals("0", code(ChatModel.debate_proc(map("UUID", a[0], "ZM_IDX", room, "VOTE", "Y"))));
		assertEquals("88", code(ChatModel.debate_proc(map("UUID", a[0], "ZM_IDX", room, "VOTE", "N"))));
		assertEquals("0", code(ChatModel.debate_proc(map("UUID", b[0], "ZM_IDX", room, "VOTE", "N"))));
		// a's second vote is not counted: one yes from a and one no from b.
		Map<String, Object> counts = poll(a, room, "", "CHANNEL");
		assertEquals("1", counts.get("ZM_YES_CNT"));
		assertEquals("1", counts.get("ZM_NO_CNT"));
	}
}
