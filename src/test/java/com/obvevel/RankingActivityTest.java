/*
 * Checks the ranking screen's rows by making members with chosen scores and opening
 * RankingActivity the way the main screen does. member builds a score from one LOCAL search
 * followed by delete_out with the waited seconds. ranking hands the intent that MainActivity's
 * btn_ranking started to a new RankingActivity. The tests read the list adapter's views directly:
 * position 0 is the caller's own row, then the ranked members follow.
 */
package com.obvevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevel.info.User;
import com.obvevel.model.ChatModel;
import com.obvevel.model.MainModel;
import com.obvevel.model.MemberModel;


import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/**
	 * A new member with this nickname ("" = none) that waited score seconds in a LOCAL search (a nation
	 * of its own, so nobody matches it); returns its UUID.
	 */
	static String member(String nickname, int score) throws Exception {
		String uuid = TestServer.member("XR");
		MemberModel.procNicknameUpdate(TestServer.map("UUID", uuid, "MM_NICKNAME", nickname, "MM_PUSH", "Y"));
		if (score > 0) {
			// delete_out only counts waited seconds after a search, so the search must come first.
			ChatModel.select_random_user(TestServer.map("UUID", uuid, "NATION", "LOCAL"));
			ChatModel.delete_out(TestServer.map("UUID", uuid, "ZM_IDX", "", "WAIT_TIME", String.valueOf(score)));
		}
		return uuid;
	}

	/** Opens the ranking from the main screen's btn_ranking and waits for the list. */
	static ListView ranking(String uuid) throws Exception {
		User.setUserInfo("MM_UUID", uuid, RuntimeEnvironment.getApplication());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.btn_ranking).performClick();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// The main activity is destroyed once its intent is taken, so only the ranking screen runs
		// during the wait.
		main.destroy();
		RankingActivity activity = Robolectric.buildActivity(RankingActivity.class, intent).setup().get();
		ListView lv = activity.findViewById(R.id.listView1);
		TestServer.waitUntil(() -> lv.getAdapter() != null);
		return lv;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Own row in the header, the top three with medals, then numbered rows, times from SCORE. */
	@Test
	public void rankingShowsOwnRowMedalsAndTimes() throws Exception {
		JSONArray top = (JSONArray) ChatModel.ChatRankingList(TestServer.map("CURRENT_PAGE", "0", "LISTSIZE", "1")).get("LIST");
		// d is one more than the top score in whole days, so every member made below outranks all
		// earlier ones. Example: a top SCORE of 200000 s gives 200000 / 86400 = 2, so d = 3; an
		// empty list gives d = 0.
		int d = top.length() == 0 ? 0 : top.getJSONObject(0).getInt("SCORE") / 86400 + 1; // above any earlier member
		String tag = "r" + System.nanoTime() % 100000;
		member(tag + "a", (d + 200) * 86400 + 5 * 3600 + 7 * 60);
		String own = member(tag + "b", (d + 150) * 86400 + 2 * 3600);
		member(tag + "c", (d + 100) * 86400 + 60);
		member(tag + "d", (d + 50) * 86400);
		ListAdapter rows = ranking(own).getAdapter();

		View header = rows.getView(0, null, null);
		assertEquals("2.", text(header, R.id.my_text_ranking));
		assertEquals(tag + "b", text(header, R.id.my_nickname));
		// Level is 1 + score / 600: (d + 150) * 86400 / 600 = (d + 150) * 144, and 2 h = 7200 s
		// adds 12.
		assertEquals("Lv." + (1 + (d + 150) * 144 + 12), text(header, R.id.my_level));
		assertEquals((d + 150) + "일 2시간 0분 대기", text(header, R.id.my_timer));

		int[] medals = { R.drawable.icon_medal_1, R.drawable.icon_medal_2, R.drawable.icon_medal_3 };
		// The list shows times in the d/h/m form: a's 5 h 7 m stays 5h 7m, and c's extra 60 s
		// comes out as 0h 1m.
		String[] times = { (d + 200) + "d 5h 7m", (d + 150) + "d 2h 0m", (d + 100) + "d 0h 1m", (d + 50) + "d 0h 0m" };
		for (int i = 0; i < 4; i++) {
			View row = rows.getView(i + 1, null, null);
			ImageView medal = row.findViewById(R.id.medal_image);
			assertEquals(tag + (char) ('a' + i), text(row, R.id.mm_nickname));
			assertEquals(times[i], text(row, R.id.text_time));
			// Ranks 1 to 3 show a medal and hide the number; rank 4 shows its number instead.
			assertEquals(i < 3 ? View.VISIBLE : View.GONE, medal.getVisibility());
			assertEquals(i < 3 ? View.GONE : View.VISIBLE, row.findViewById(R.id.text_ranking).getVisibility());
			if (i < 3) assertEquals(medals[i], shadowOf(medal.getDrawable()).getCreatedFromResId());
		}
		// Position 4 holds rank 4 because position 0 is the own row.
		assertEquals("4.", text(rows.getView(4, null, null), R.id.text_ranking));
	}

	/** A member with no score waits unranked; with no nickname its number stands in. */
	@Test
	public void unrankedMemberWaitsUnderItsNumber() throws Exception {
		String own = member("", 0);
		// A score of 0 skips the search, so the member has no ranking entry.
		View header = ranking(own).getAdapter().getView(0, null, null);
		assertEquals("Wait", text(header, R.id.my_level));
		assertEquals("", text(header, R.id.my_text_ranking));
		assertEquals("", text(header, R.id.my_timer));
		// With no nickname the own row shows MM_IDX, read back from the server here.
		String idx = MainModel.all_select(TestServer.map("UUID", own)).get("MM_IDX").toString();
		assertEquals(idx, text(header, R.id.my_nickname));
	}
}
