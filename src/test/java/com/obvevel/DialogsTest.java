/*
 * Exercises the settings and match dialogs against TestServer, with each test working as a new
 * member that caller logs in and stores as MM_UUID. Settings are seeded with saved and read back
 * with stored, and the PopupConfigEtc pickers are driven through pick. Server work in the dialogs
 * finishes off the main thread, so results are awaited with TestServer.waitUntil. Toasts are reset
 * wherever a test must tell one error apart from the next.
 */
package com.obvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.obvevel.TestServer.map;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevel.dialog.PopupChatDeny;
import com.obvevel.dialog.PopupChatMenus;
import com.obvevel.dialog.PopupChatOk;
import com.obvevel.dialog.PopupConfig;
import com.obvevel.dialog.PopupConfigEtc;
import com.obvevel.dialog.PopupConfigSelect;
import com.obvevel.dialog.PopupNation;
import com.obvevel.dialog.PopupZzimCheck;
import com.obvevel.info.User;
import com.obvevel.model.ChatModel;
import com.obvevel.model.MemberModel;

import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/**
	 * A plain Activity that serves only as the Context the dialogs and User need.
	 */
	private Activity activity;
	private String uuid;

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** A fresh member stored as the caller's user, as the app keeps it after login. */
	@Before
	public void caller() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// An empty UUID makes the login create a new member, and the returned UUID is kept for
		// saved and stored.
		uuid = MemberModel.procMemberLoginUUID(map("UUID", "", "LANG", "ko", "NATION", "KR")).getString("UUID");
		User.setUserInfo("MM_UUID", uuid, activity);
	}

	/**
	 * Writes all four profile fields through an UPDATE; an empty string leaves that field unset,
	 * so the dialogs ask for it.
	 */
	private void saved(String sex, String age, String local, String mission) {
		new MemberModel().procMember(map("UUID", uuid, "MODE", "UPDATE", "MM_SEX", sex, "MM_AGE", age, "MM_LOCAL", local, "MM_MISSION", mission));
	}

	private JSONObject stored() throws Exception {
		return (JSONObject) MemberModel.procMemberAllSelect(map("UUID", uuid)).get("LIST");
	}

	/**
	 * Takes one arrow step from the picker's starting entry, then presses OK, which hands that
	 * entry back to the dialog that opened it.
	 */
	private static void pick(PopupConfigEtc picker, boolean up) {
		(up ? picker.btn_arrow_up : picker.btn_arrow_down).performClick();
		picker.btn_ok.performClick();
	}

	/** PopupConfig loads the saved region, asks for each missing field in order, fills them with the pickers and saves. */
	@Test
	public void configAsksForMissingFieldsThenSaves() throws Exception {
		// Only the region is saved, so sex, age and mission are missing, and OK must stop on each
		// of them in that order with its own toast.
		saved("", "", "인천", "");
		PopupConfig popup = new PopupConfig(activity);
		popup.show();
		TestServer.waitUntil(() -> popup.btn_local.getText().toString().equals("인천"));

		popup.btn_ok.performClick();
		assertEquals("성별을 설정해 주세요.", ShadowToast.getTextOfLatestToast());
		popup.btn_sex_man.performClick();
		popup.btn_ok.performClick();
		assertEquals("나이를 설정해 주세요.", ShadowToast.getTextOfLatestToast());
		popup.btn_age.performClick();
		// Stepping down once from an unset age lands on the entry shown as 기타, which is stored as
		// 70.
		pick((PopupConfigEtc) ShadowDialog.getLatestDialog(), false);
		assertEquals("기타", popup.btn_age.getText().toString());
		popup.btn_ok.performClick();
		assertEquals("주제를 설정해 주세요.", ShadowToast.getTextOfLatestToast());
		popup.btn_mission.performClick();
		pick((PopupConfigEtc) ShadowDialog.getLatestDialog(), true);
		assertEquals("지금 만나길 원해", popup.text_mission.getText().toString());

		// With every field set, the save goes to the server, and the dialog closes only after it
		// answers, so the test waits for that.
		popup.btn_ok.performClick();
		TestServer.waitUntil(() -> !popup.isShowing());
		assertEquals("설정되었습니다.", ShadowToast.getTextOfLatestToast());
		JSONObject member = stored();
		assertEquals("1", member.getString("MM_SEX"));
		assertEquals("70", member.getString("MM_AGE"));
		assertEquals("인천", member.getString("MM_LOCAL"));
		assertEquals("지금 만나길 원해", member.getString("MM_MISSION"));
	}

	/** PopupConfigSelect loads the settings, the arrows step the chosen field and OK saves. */
	@Test
	public void configSelectStepsFieldsAndSaves() throws Exception {
		saved("1", "30", "인천", "애인 만들기");
		PopupConfigSelect popup = new PopupConfigSelect(activity);
		popup.show();
		Supplier<String> subject = () -> ((TextView) popup.findViewById(R.id.text_subject)).getText().toString();
		// The subject text shows the sex label first, so its value also tells the test that the
		// stored settings have loaded.
		TestServer.waitUntil(() -> subject.get().equals("남성"));

		popup.btn_local.performClick();
		assertEquals("인천", subject.get());
		popup.findViewById(R.id.btn_arrow_up).performClick();
		// btn_local switches the arrows to the region list, where one step up moves 인천 to 수원.
		assertEquals("수원", subject.get());

		popup.findViewById(R.id.btn_config_ok).performClick();
		// OK closes the dialog at once, before the save's answer; the toast and the stored region
		// arrive later, while the age stays 30.
		assertFalse(popup.isShowing());
		TestServer.waitUntil(() -> "설정되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject member = stored();
		assertEquals("수원", member.getString("MM_LOCAL"));
		assertEquals("30", member.getString("MM_AGE"));
	}

	/** The match dialogs show the partner; allow and deny-all are sent through the worker thread, which closes PopupZzimCheck. */
	@Test
	public void matchDialogsShowPartnerAndClose() throws Exception {
		// A real open channel gives the partner JSON a ZM_IDX the server knows; this call passes
		// null for the images.
		String room = ChatModel.chat_channel_write_proc(map("UUID", uuid, "ZM_ROOM_TITLE", "room", "ZM_OPEN_YN", "Y", "ZM_CATE", "CHAT"), null).getString("ERROR_CODE");
		JSONObject partner = new JSONObject().put("ZM_IDX", room).put("MM_SEX", "1").put("MM_AGE", "30")
				.put("MM_MISSION", "애인 만들기").put("DISTANCE", "5");

		PopupZzimCheck zzim = new PopupZzimCheck(activity, partner);
		zzim.show();
		// PopupZzimCheck writes the age with a space before 대, while PopupChatOk below writes it
		// without one.
		assertEquals("남자 30 대", zzim.text_sex.getText().toString());
		assertEquals("애인 만들기", zzim.text_mission.getText().toString());
		assertEquals("5KM", zzim.text_distance.getText().toString());
		// OK goes through the worker thread, and the dialog closes from there, so the test waits;
		// DENY_ALL stays empty.
		zzim.btn_ok.performClick();
		TestServer.waitUntil(() -> !zzim.isShowing());
		assertEquals("", User.getUserInfo("DENY_ALL", activity));

		PopupZzimCheck denyAll = new PopupZzimCheck(activity, partner);
		denyAll.show();
		// btn_close is the deny-all path and stores DENY_ALL as Y, which is why this check must
		// come after the allow case above.
		denyAll.btn_close.performClick();
		TestServer.waitUntil(() -> !denyAll.isShowing());
		assertEquals("Y", User.getUserInfo("DENY_ALL", activity));

		PopupChatOk ok = new PopupChatOk(activity, partner);
		ok.show();
		assertEquals("남자 30대", ok.text_sex.getText().toString());
		assertEquals("5KM", ok.text_distance.getText().toString());
		ok.btn_ok.performClick();
		assertFalse(ok.isShowing());

		// Sex 2 and age 70 read as 여자 기타, and an empty DISTANCE shows as 00KM.
		PopupChatDeny deny = new PopupChatDeny(activity, new JSONObject().put("MM_SEX", "2").put("MM_AGE", "70").put("DISTANCE", ""));
		deny.show();
		assertEquals("여자 기타", deny.text_sex.getText().toString());
		assertEquals("00KM", deny.text_distance.getText().toString());
		// PopupChatOk, PopupChatDeny and PopupChatMenus close on the click itself, with no wait.
		deny.btn_ok.performClick();
		assertFalse(deny.isShowing());

		PopupChatMenus menus = new PopupChatMenus(activity);
		menus.show();
		menus.btn_ok.performClick();
		assertFalse(menus.isShowing());
	}

	/** The age arrows of PopupConfigSelect step from the stored decade. */
	@Test
	public void configSelectStepsAgeFromStoredDecade() throws Exception {
		saved("1", "30", "인천", "애인 만들기");
		PopupConfigSelect popup = new PopupConfigSelect(activity);
		popup.show();
		TextView subject = popup.findViewById(R.id.text_subject);
		TestServer.waitUntil(() -> subject.getText().toString().equals("남성"));
		popup.btn_age.performClick();
		popup.findViewById(R.id.btn_arrow_up).performClick();
		// From the stored 30, one step up gives 40대 on screen and 40 in mm_age.
		assertEquals("40대", subject.getText().toString());
		assertEquals("40", popup.mm_age);
	}

	/** When the server refuses the load and the save (a member it no longer knows), both dialogs show the error. */
	@Test
	public void refusedSettingsShowError() throws Exception {
		// A prefixed UUID is unknown to the server, so both the load and the save are refused.
		User.setUserInfo("MM_UUID", "gone-" + uuid, activity);
		String error = activity.getString(R.string.error);
		PopupConfig popup = new PopupConfig(activity);
		popup.show();
		TestServer.waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		// Reset so that the next wait matches the save's error toast rather than the load's.
		ShadowToast.reset();
		popup.btn_sex_man.performClick();
		// Sex and the three picked fields are all filled, so OK passes its own checks and reaches
		// the server; after the refusal PopupConfig stays open.
		for (View field : new View[] { popup.btn_local, popup.btn_age, popup.btn_mission }) {
			field.performClick();
			pick((PopupConfigEtc) ShadowDialog.getLatestDialog(), true);
		}
		popup.btn_ok.performClick();
		TestServer.waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(popup.isShowing());

		ShadowToast.reset();
		PopupConfigSelect select = new PopupConfigSelect(activity);
		select.show();
		TestServer.waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		// PopupConfigSelect sends its save even though its load failed, and it shows the same
		// error.
		select.findViewById(R.id.btn_config_ok).performClick();
		TestServer.waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A country picked in PopupNation leaves the stored translation language as it is. */
	@Test
	public void countryPickKeepsTranslationLanguage() throws Exception {
		User.setUserInfo("TRANS_CODE", "en", activity);
		PopupNation popup = new PopupNation(activity, "option");
		popup.show();
		ListView list = popup.findViewById(R.id.pop_list);
		TestServer.waitUntil(() -> list.getAdapter() != null);
		// getView builds row 2 directly rather than waiting for the list to lay out its children,
		// and tapping that row's content picks JP.
		list.getAdapter().getView(2, null, list).findViewById(R.id.row_contents).performClick();
		assertEquals("JP", popup.selString);
		// Picking a country sets selString but leaves TRANS_CODE untouched.
		assertEquals("en", User.getUserInfo("TRANS_CODE", activity));
	}
}
