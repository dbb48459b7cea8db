/*
 * Wraps the app's member, match, code and about server calls. Each method passes the caller's
 * string map to a script under Info.MASTER_URL through a fresh HttpMultiPart, sometimes with image
 * data. It logs the request and the reply with MyLog, then returns the reply as a JSONObject, a
 * JSONArray, a Map or the raw String. No state is shared between calls, so static and instance
 * methods behave alike and can be called in any order. Every exception, from transport to JSON
 * parsing, is printed and swallowed, so a null result is the only error signal callers get.
 */
package com.obvevel.model;

import android.graphics.Bitmap;

import com.obvevel.info.Info;
import com.obvevel.util.CommonUtil;
import com.obvevel.util.HttpMultiPart;
import com.obvevel.util.MyLog;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields and no explicit constructor, so an instance is only needed to reach the non-static
 * methods.
 */
public class MemberModel {

	/**
	 * Posts the map to the UUID login script and parses the trimmed reply as one JSON object.
	 * Returns null in three cases: transfer throws, transfer yields null (the trim call throws
	 * first), or the text is empty or not a JSON object, because the JSONObject constructor throws
	 * on those.
	 */
	public static JSONObject procMemberLoginUUID(Map< String, String > map)
	{
		// A new HttpMultiPart is built per call, so concurrent calls never share one transfer
		// object.
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			// transfer returns the reply body itself, so this method waits until the request
			// finishes and blocks the calling thread meanwhile.
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/login_uuid_proc.php", map);
			MyLog.p("res : " + response.trim());
			obj = new JSONObject(response.trim());
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Same request-and-parse shape as procMemberLoginUUID, aimed at its own login script; it is an
	 * instance method, so a MemberModel must be created to call it.
	 */
	public JSONObject procMemberLoginKakao(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/login_kakao_proc.php", map);
			MyLog.p("res : " + response.trim());
			obj = new JSONObject(response.trim());
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	
	/**
	 * Sends the map to the nickname check script; the parsed object is returned as is, so reading
	 * its fields is left to the caller.
	 */
	public JSONObject procNickname_check(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/nickname_check_proc.php", map);
			MyLog.p("res : " + response.trim());
			obj = new JSONObject(response.trim());
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Static counterpart of the nickname check shape for the nickname update script; null again
	 * means the request or the parse failed.
	 */
	public static JSONObject procNicknameUpdate(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/nickname_update_proc.php", map);
			MyLog.p("res : " + response.trim());
			obj = new JSONObject(response.trim());
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Posts to friend_invate_proc and returns the trimmed, parsed reply or null.
	 */
	public static JSONObject procFriendInvate(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/friend_invate_proc.php", map);
			MyLog.p("res : " + response.trim());
			obj = new JSONObject(response.trim());
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Plain login against login_proc; the reply is trimmed before both logging and parsing.
	 */
	public JSONObject procMemberLogin(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/login_proc.php", map);
			MyLog.p("res : " + response.trim());
			obj = new JSONObject(response.trim());
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Unlike the other object-returning methods, obj starts as an empty JSONObject, so an empty
	 * reply yields that empty object instead of null. Example: a reply of "" skips parsing and
	 * returns {}; a reply of "{}" parses to an equal empty object; a reply that is not JSON throws
	 * and the catch replaces obj with null.
	 */
	public JSONObject procFriendAdd(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = new JSONObject();
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/friend_add_proc.php", map);
			MyLog.p("res : " + response.trim());
			// The emptiness test looks at the untrimmed reply passed through CommonUtil.nvl, while
			// the parse uses the trimmed text.
			if(!CommonUtil.nvl(response).equals("")) obj = new JSONObject(response.trim());
		} catch (Exception e) { e.printStackTrace(); obj = null;}
		return obj;
	}
	
	/**
	 * Sends the map alone to app_member_proc, the same script that procMemberImage and
	 * procMemberJob use with attached images. On this side only the fields and files tell the
	 * calls apart. The reply is parsed without trimming.
	 */
	public JSONObject procMember(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/app_member_proc.php", map);
			MyLog.p("res : " + response);
			obj = new JSONObject(response);
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Sends the map plus an array of already-encoded image byte streams to app_member_proc through
	 * the three-argument transfer overload; how the streams become parts is decided inside
	 * HttpMultiPart.
	 */
	public JSONObject procMemberImage(Map< String, String > map, ByteArrayOutputStream[] bitmap_arr)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/app_member_proc.php", map, bitmap_arr);
			MyLog.p("res : " + response);
			obj = new JSONObject(response);
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Same upload shape as procMemberImage but to image_proc, the script that
	 * procMemberImageDelete also calls without images.
	 */
	public JSONObject procMemberImageTemp(Map< String, String > map, ByteArrayOutputStream[] bitmap_arr)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/image_proc.php", map, bitmap_arr);
			MyLog.p("res : " + response);
			obj = new JSONObject(response);
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	
	/**
	 * Shares image_proc with procMemberImageTemp; with no byte streams it uses the two-argument
	 * transfer, so the request carries only what is in the map.
	 */
	public JSONObject procMemberImageDelete(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/image_proc.php", map);
			MyLog.p("res : " + response);
			obj = new JSONObject(response);
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	
	/**
	 * Static query against ting_check_proc; the untrimmed reply is parsed as one object.
	 */
	public static JSONObject procMemberTingCheck(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/ting_check_proc.php", map);
			MyLog.p("res : " + response);
			obj = new JSONObject(response);
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	
	/**
	 * Attaches a single Bitmap under the part name "file5" and posts it with the map to
	 * app_member_proc, the script shared with procMember and procMemberImage. Turning the Bitmap
	 * into bytes is left to HttpMultiPart.
	 */
	public JSONObject procMemberJob(Map< String, String > map, Bitmap bitmap)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/app_member_proc.php", map, bitmap, "file5");
			MyLog.p("res : " + response);
			obj = new JSONObject(response);
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Posts one Bitmap as part "file1" to talent_proc; procTalentDelete calls the same script
	 * without a file and returns the raw reply instead.
	 */
	public JSONObject procMemberTalent(Map< String, String > map, Bitmap bitmap)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/talent_proc.php", map, bitmap, "file1");
			MyLog.p("res : " + response);
			obj = new JSONObject(response);
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	
	/**
	 * Posts one Bitmap as part "file1" to badge_proc and parses the reply as a JSON object.
	 */
	public JSONObject procMemberTalentBadge(Map< String, String > map, Bitmap bitmap)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/badge_proc.php", map, bitmap, "file1");
			MyLog.p("res : " + response);
			obj = new JSONObject(response);
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	
	
	/**
	 * Shares interest_proc with procInterestDelete; this one parses the reply into a JSONObject,
	 * while the delete returns raw text.
	 */
	public JSONObject procMemberInterest(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/interest_proc.php", map);
			MyLog.p("res : " + response);
			obj = new JSONObject(response);
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	
	/**
	 * Static status request; null covers transport and parse failures alike.
	 */
	public static JSONObject procMemberStatus(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/member_status_proc.php", map);
			MyLog.p("res : " + response);
			obj = new JSONObject(response);
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Static single-member query returning the parsed reply object.
	 */
	public static JSONObject procMemberSelect(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/member_select_proc.php", map);
			MyLog.p("res : " + response);
			obj = new JSONObject(response);
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Reads the LIST field of the reply and, when it is not empty, parses its text again as a
	 * nested JSON object stored under "LIST". Returns an empty map when LIST is empty. Returns
	 * null when the request fails, the reply is not an object or LIST is missing, because
	 * getString throws on a missing key.
	 */
	public static Map<String, Object> procMemberAllSelect(Map< String, String > map)
	{
		Map<String, Object> rObjMap = null;
		HttpMultiPart hmp = new HttpMultiPart();
		try {
			rObjMap = new HashMap<String, Object>();
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/member_all_select_proc.php", map);
			MyLog.p("res : " + response);
			JSONObject obj = new JSONObject(response);
			// getString hands back the value as text, so LIST must be a JSON object or a string
			// holding one. A JSON null arrives as the text "null", passes the empty check and
			// fails the second parse, which nulls the whole result.
			if(!CommonUtil.nvl(obj.getString("LIST")).equals("")) 
				rObjMap.put("LIST", new JSONObject(obj.getString("LIST")));
		} catch (Exception e) { e.printStackTrace(); rObjMap = null; }
		return rObjMap;
	}
	
	/**
	 * Copies FRIEND_IMAGE and FRIEND_NICKNAME from the reply into a map after passing each through
	 * CommonUtil.nvl. Both keys must be present: if either is missing, getString throws and the
	 * method returns null rather than a partial map.
	 */
	public static Map<String, Object> procMemberFriendSelect(Map< String, String > map)
	{
		Map<String, Object> rObjMap = null;
		HttpMultiPart hmp = new HttpMultiPart();
		try {
			rObjMap = new HashMap<String, Object>();
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/member_friend_proc.php", map);
			MyLog.p("res : " + response);
			JSONObject obj = new JSONObject(response);
			rObjMap.put("FRIEND_IMAGE", CommonUtil.nvl(obj.getString("FRIEND_IMAGE")));
			rObjMap.put("FRIEND_NICKNAME", CommonUtil.nvl(obj.getString("FRIEND_NICKNAME")));
		} catch (Exception e) { e.printStackTrace(); rObjMap = null; }
		return rObjMap;
	}
	
	/**
	 * Static call to member_proc; what the request asks for depends entirely on the map the caller
	 * builds.
	 */
	public static JSONObject procMemberDelete(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/member_proc.php", map);
			MyLog.p("res : " + response);
			obj = new JSONObject(response);
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Uploads the byte stream array with the map to background_update_proc and parses the reply;
	 * the streams must already hold encoded image data.
	 */
	public static JSONObject procProfileBackgroundUpdate(Map< String, String > map, ByteArrayOutputStream[] bitmap)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/background_update_proc.php", map, bitmap);
			MyLog.p("res : " + response);
			obj = new JSONObject(response);
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Static call to member_clear_proc returning the parsed reply or null.
	 */
	public static JSONObject procMemberClear(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/member_clear_proc.php", map);
			MyLog.p("res : " + response);
			obj = new JSONObject(response);
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	
	/**
	 * Returns the profile reply as raw text without parsing, so the caller does its own JSON
	 * handling. Null means transfer threw or gave nothing back.
	 */
	public static String procMemberProfileSelect(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		String response = null;
		try {
			MyLog.p("req : " + map);
			response = hmp.transfer(Info.MASTER_URL + "/json/member/member_profile_select_proc.php", map);
			MyLog.p("res : " + response);
		} catch (Exception e) { e.printStackTrace(); }
		return response;
	}
	
	/**
	 * Raw-text variant for job_select_proc; nothing is parsed, so malformed JSON reaches the
	 * caller unchanged.
	 */
	public static String procMemberJobSelect(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		String response = null;
		try {
			MyLog.p("req : " + map);
			response = hmp.transfer(Info.MASTER_URL + "/json/member/job_select_proc.php", map);
			MyLog.p("res : " + response);
		} catch (Exception e) { e.printStackTrace(); }
		return response;
	}
	
	/**
	 * Queries zzim_select_proc under /json/match rather than /json/member and returns the reply
	 * text.
	 */
	public String procZzimSelect(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		String response = null;
		try {
			MyLog.p("req : " + map);
			response = hmp.transfer(Info.MASTER_URL + "/json/match/zzim_select_proc.php", map);
			MyLog.p("res : " + response);
		} catch (Exception e) { e.printStackTrace(); }
		return response;
	}
	
	// 랭킹
	public Map<String, Object> procRankingSelect(Map< String, String > map)
	{
		// The map is built before the request, so a reply whose fields are both empty still
		// returns an empty map, while the literal reply "null" gives null.
		Map<String, Object> rObjMap = null;
		HttpMultiPart hmp = new HttpMultiPart();
		try {
			rObjMap = new HashMap<String, Object>();
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/match/ranking_select_proc.php", map);
			MyLog.p("res : " + response);
			// The check compares the whole text, so "null" with surrounding whitespace skips it
			// and fails in the JSONObject constructor, which still yields null through the catch.
			if(response.equals("null")) {
				rObjMap = null;
			} else {
				JSONObject obj = new JSONObject(response);
				// LIST is reparsed as an array and MY as an object. For example,
				// {"LIST":"[1,2]","MY":""} gives a map with a two-element LIST array and no MY
				// key. Either key missing makes getString throw, so the whole result becomes null.
				if(!CommonUtil.nvl(obj.getString("LIST")).equals("")) 
					rObjMap.put("LIST", new JSONArray(obj.getString("LIST")));
				if(!CommonUtil.nvl(obj.getString("MY")).equals("")) 
					rObjMap.put("MY", new JSONObject(obj.getString("MY")));
			}
		} catch (Exception e) { e.printStackTrace(); rObjMap = null; }
		return rObjMap;
	}
	
	// ABOUT - 내가 좋아하는 카드
	public JSONArray procLikeListSelect(Map< String, String > map)
	{
		// Returns the reply parsed as a JSON array. Gives null for the literal text "null", an
		// empty reply, a failed request or a reply that is not an array.
		JSONArray rObjMap = null;
		HttpMultiPart hmp = new HttpMultiPart();
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/about/like_list_select_proc.php", map);
			MyLog.p("res : " + response);
			if(response.equals("null")) rObjMap = null;
			else if(response.equals("")) rObjMap = null;
			else rObjMap = new JSONArray(response);
		} catch (Exception e) { e.printStackTrace(); rObjMap = null; }
		return rObjMap;
	}
	
	/**
	 * Same three-way handling as procLikeListSelect, against friend_deny_select_proc: "null" and
	 * "" map to null, and anything else must parse as an array.
	 */
	public JSONArray procFriendDenySelect(Map< String, String > map)
	{
		JSONArray rObjMap = null;
		HttpMultiPart hmp = new HttpMultiPart();
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/friend_deny_select_proc.php", map);
			MyLog.p("res : " + response);
			if(response.equals("null")) rObjMap = null;
			else if(response.equals("")) rObjMap = null;
			else rObjMap = new JSONArray(response);
		} catch (Exception e) { e.printStackTrace(); rObjMap = null; }
		return rObjMap;
	}
	
	/**
	 * Object-returning form of the same checks, sent to friend_deny_proc; a JSON array reply fails
	 * the parse and returns null.
	 */
	public JSONObject procFriendDenyNo(Map< String, String > map)
	{
		JSONObject rObjMap = null;
		HttpMultiPart hmp = new HttpMultiPart();
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/friend_deny_proc.php", map);
			MyLog.p("res : " + response);
			if(response.equals("null")) rObjMap = null;
			else if(response.equals("")) rObjMap = null;
			else rObjMap = new JSONObject(response);
		} catch (Exception e) { e.printStackTrace(); rObjMap = null; }
		return rObjMap;
	}
	
	// 인벤토리 추가
	public JSONObject procInvenAppend(Map< String, String > map)
	{
		// Posts to inven_append_proc and applies the "null" and empty checks before parsing one
		// object; any of those cases returns null.
		JSONObject rObjMap = null;
		HttpMultiPart hmp = new HttpMultiPart();
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/inven_append_proc.php", map);
			MyLog.p("res : " + response);
			if(response.equals("null")) rObjMap = null;
			else if(response.equals("")) rObjMap = null;
			else rObjMap = new JSONObject(response);
		} catch (Exception e) { e.printStackTrace(); rObjMap = null; }
		return rObjMap;
	}
	
	/**
	 * When the reply parses, all four keys are always filled: LIST as a JSONArray, and COUNT,
	 * INVEN and VIEW_DT as strings. Each defaults to an empty array or "0" when its value is
	 * empty. Example: {"LIST":"","COUNT":"3","INVEN":"","VIEW_DT":""} gives LIST=[], COUNT="3",
	 * INVEN="0", VIEW_DT="0".
	 */
	public Map<String, Object> procCardsSelect(Map< String, String > map)
	{
		Map<String, Object> rObjMap = null;
		HttpMultiPart hmp = new HttpMultiPart();
		try {
			rObjMap = new HashMap<String, Object>();
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/match/cards_select_proc.php", map);
			MyLog.p("res : " + response);
			if(response.equals("null")) {
				rObjMap = null;
			} else {
				JSONObject obj = new JSONObject(response);
				// A missing key, unlike an empty one, makes getString throw, so the defaults never
				// cover absent fields; the method then returns null.
				if(!CommonUtil.nvl(obj.getString("LIST")).equals("")) 
					rObjMap.put("LIST", new JSONArray(obj.getString("LIST")));
				else rObjMap.put("LIST", new JSONArray());
				
				// COUNT is kept as text, and its default "0" is text too, so callers that need a
				// number must parse it themselves.
				if(!CommonUtil.nvl(obj.getString("COUNT")).equals("")) 
				    rObjMap.put("COUNT", obj.getString("COUNT"));
				else rObjMap.put("COUNT", "0");
				
				if(!CommonUtil.nvl(obj.getString("INVEN")).equals("")) 
					rObjMap.put("INVEN", obj.getString("INVEN"));
				else rObjMap.put("INVEN", "0");
				
				if(!CommonUtil.nvl(obj.getString("VIEW_DT")).equals("")) 
					rObjMap.put("VIEW_DT", obj.getString("VIEW_DT"));
				else rObjMap.put("VIEW_DT", "0");
			}
		} catch (Exception e) { e.printStackTrace(); rObjMap = null; }
		return rObjMap;
	}
	
	/**
	 * Sends to zzim_proc and returns the raw reply, leaving any success check to the caller.
	 */
	public String procZzimProc(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		String response = null;
		try {
			MyLog.p("req : " + map);
			response = hmp.transfer(Info.MASTER_URL + "/json/match/zzim_proc.php", map);
			MyLog.p("res : " + response);
		} catch (Exception e) { e.printStackTrace(); }
		return response;
	}
	
	/**
	 * Single-item query to zzim_select_one_proc returning raw text or null.
	 */
	public String procZzimSelectOne(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		String response = null;
		try {
			MyLog.p("req : " + map);
			response = hmp.transfer(Info.MASTER_URL + "/json/match/zzim_select_one_proc.php", map);
			MyLog.p("res : " + response);
		} catch (Exception e) { e.printStackTrace(); }
		return response;
	}
	
	/**
	 * The reply from zzim_update_view_proc is only logged; nothing reports success or failure to
	 * the caller.
	 */
	public void procZzimUpdateDt(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/match/zzim_update_view_proc.php", map);
			MyLog.p("res : " + response);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	
	/**
	 * Calls talent_proc without a file, unlike procMemberTalent, and hands back the raw reply.
	 */
	public String procTalentDelete(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		String response = null;
		try {
			MyLog.p("req : " + map);
			response = hmp.transfer(Info.MASTER_URL + "/json/member/talent_proc.php", map);
			MyLog.p("res : " + response);
		} catch (Exception e) { e.printStackTrace(); }
		return response;
	}
	
	/**
	 * Calls interest_proc and returns raw text; the same script answers procMemberInterest, which
	 * parses its reply into an object.
	 */
	public String procInterestDelete(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		String response = null;
		try {
			MyLog.p("req : " + map);
			response = hmp.transfer(Info.MASTER_URL + "/json/member/interest_proc.php", map);
			MyLog.p("res : " + response);
		} catch (Exception e) { e.printStackTrace(); }
		return response;
	}
	
	/**
	 * Returns interest_select_proc's reply text untouched.
	 */
	public String procInterestSelect(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		String response = null;
		try {
			MyLog.p("req : " + map);
			response = hmp.transfer(Info.MASTER_URL + "/json/member/interest_select_proc.php", map);
			MyLog.p("res : " + response);
		} catch (Exception e) { e.printStackTrace(); }
		return response;
	}
	
	
	/**
	 * Returns badge_select_proc's reply text; null only when transfer throws or returns nothing.
	 */
	public String procBadgeSelect(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		String response = null;
		try {
			MyLog.p("req : " + map);
			response = hmp.transfer(Info.MASTER_URL + "/json/member/badge_select_proc.php", map);
			MyLog.p("res : " + response);
		} catch (Exception e) { e.printStackTrace(); }
		return response;
	}
	
	/**
	 * Returns image_select_proc's reply text without parsing.
	 */
	public String procMemberImageSelect(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		String response = null;
		try {
			MyLog.p("req : " + map);
			response = hmp.transfer(Info.MASTER_URL + "/json/member/image_select_proc.php", map);
			MyLog.p("res : " + response);
		} catch (Exception e) { e.printStackTrace(); }
		return response;
	}
	
	/**
	 * Returns profile_check_proc's reply text for the caller to interpret.
	 */
	public String procMemberProfileCheck(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		String response = null;
		try {
			MyLog.p("req : " + map);
			response = hmp.transfer(Info.MASTER_URL + "/json/member/profile_check_proc.php", map);
			MyLog.p("res : " + response);
		} catch (Exception e) { e.printStackTrace(); }
		return response;
	}
	
	/**
	 * Static query to push_select_proc; the reply is trimmed before it is logged and parsed.
	 */
	public static JSONObject procPushSelect(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/push_select_proc.php", map);
			MyLog.p("res : " + response.trim());
			obj = new JSONObject(response.trim());
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Sends to push_proc and, like procPushSelect, trims the reply before parsing it into an
	 * object.
	 */
	public static JSONObject procPushUpdate(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/push_proc.php", map);
			MyLog.p("res : " + response.trim());
			obj = new JSONObject(response.trim());
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Posts to sns_proc and returns the trimmed, parsed reply or null.
	 */
	public static JSONObject procSnsSignUpdate(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/sns_proc.php", map);
			MyLog.p("res : " + response.trim());
			obj = new JSONObject(response.trim());
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Posts to pwd_proc; as in every method here, the whole request map is written to MyLog before
	 * sending.
	 */
	public static JSONObject procPasswdUpdate(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/pwd_proc.php", map);
			MyLog.p("res : " + response.trim());
			obj = new JSONObject(response.trim());
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Posts to /json/code/common_select_proc and expects a JSON array; an object reply or an empty
	 * one makes the constructor throw, and null is returned.
	 */
	public JSONArray procCommonSelect(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONArray obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/code/common_select_proc.php", map);
			MyLog.p("res : " + response);
			obj = new JSONArray(response);
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Posts one Bitmap as part "file1" to member_job_proc, a different script and part name from
	 * procMemberJob, which uses "file5" on app_member_proc.
	 */
	public JSONObject procMemberJobTmpUpdate(Map< String, String > map, Bitmap bitmap)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/member_job_proc.php", map, bitmap, "file1");
			MyLog.p("res : " + response);
			obj = new JSONObject(response);
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Fetches /json/code/join_default_select_proc and returns its text unparsed.
	 */
	public String procJoinDefaultCodeSelect(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		String response = null;
		try {
			MyLog.p("req : " + map);
			response = hmp.transfer(Info.MASTER_URL + "/json/code/join_default_select_proc.php", map);
			MyLog.p("res : " + response);
		} catch (Exception e) { e.printStackTrace(); }
		return response;
	}
	
	/**
	 * Parses chat_talk_end_proc's reply into an object, or returns null on any failure.
	 */
	public JSONObject procChatTalkEndSelect(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/chat_talk_end_proc.php", map);
			MyLog.p("res : " + response);
			obj = new JSONObject(response);
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Parses the global_match_proc reply and returns only its ERROR_CODE value as text, after
	 * CommonUtil.nvl. The result is null when the request fails, the reply is not an object or
	 * ERROR_CODE is missing, since getString throws and response keeps its initial null.
	 */
	public String procGlobalMatchUpdate(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		String response = null;
		try {
			MyLog.p("req : " + map);
			String tmp = hmp.transfer(Info.MASTER_URL + "/json/member/global_match_proc.php", map);
			MyLog.p("res : " + tmp);
			JSONObject tmpJs = new JSONObject(tmp);
			response = CommonUtil.nvl(tmpJs.getString("ERROR_CODE"));
		} catch (Exception e) { e.printStackTrace(); }
		return response;
	}
	
	
	/**
	 * Uses the same global_match_proc script as procGlobalMatchUpdate but expects an array; only
	 * the map contents set the two uses apart.
	 */
	public JSONArray procGlobalMatchList(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONArray response = null;
		try {
			MyLog.p("req : " + map);
			String tmp = hmp.transfer(Info.MASTER_URL + "/json/member/global_match_proc.php", map);
			MyLog.p("res : " + tmp);
			// An object reply, such as one carrying only an ERROR_CODE, fails here and returns
			// null.
			response =  new JSONArray(tmp);
		} catch (Exception e) { e.printStackTrace(); }
		return response;
	}
	
	/**
	 * Static and void: the hold_proc reply is logged and then dropped.
	 */
	public static void procHolding(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/hold_proc.php", map);
			MyLog.p("res : " + response.trim());
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Logout request whose reply is only logged; a null reply makes trim throw, and it ends in the
	 * catch like any other failure.
	 */
	public static void procLogout(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/logout_proc.php", map);
			MyLog.p("res : " + response.trim());
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Sends to sms_proc and returns the trimmed, parsed reply.
	 */
	public static JSONObject procIdFindSMS(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/sms_proc.php", map);
			MyLog.p("res : " + response.trim());
			obj = new JSONObject(response.trim());
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Queries id_select_proc and returns the parsed reply object.
	 */
	public static JSONObject procIdFind(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/id_select_proc.php", map);
			MyLog.p("res : " + response.trim());
			obj = new JSONObject(response.trim());
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Posts to pwd_lose_proc; callers get the parsed object or null.
	 */
	public static JSONObject procPwdFind(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/pwd_lose_proc.php", map);
			MyLog.p("res : " + response.trim());
			obj = new JSONObject(response.trim());
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Posts to email_sign_proc and parses the trimmed reply.
	 */
	public static JSONObject procEmailSign(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/email_sign_proc.php", map);
			MyLog.p("res : " + response.trim());
			obj = new JSONObject(response.trim());
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}

	/**
	 * Posts to repute_proc and returns the parsed reply or null.
	 */
	public static JSONObject procReputeInsert(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/repute_proc.php", map);
			MyLog.p("res : " + response.trim());
			obj = new JSONObject(response.trim());
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Returns repute_check_proc's raw text; unlike its neighbours, it never logs the reply.
	 */
	public static String procReputeCheck(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		String response = null;
		try {
			MyLog.p("req : " + map);
			response = hmp.transfer(Info.MASTER_URL + "/json/member/repute_check_proc.php", map);
		} catch (Exception e) { e.printStackTrace(); }
		return response;
	}
	
	/**
	 * Posts to alarm_update_proc and parses the trimmed reply into an object.
	 */
	public static JSONObject procMemberAlarmUpdate(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject obj = null;
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/alarm_update_proc.php", map);
			MyLog.p("res : " + response.trim());
			obj = new JSONObject(response.trim());
		} catch (Exception e) { e.printStackTrace(); }
		return obj;
	}
	
	/**
	 * Void like procHolding: the score_insert_proc reply is only logged.
	 */
	public static void procMemberScoreInsert(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		try {
			MyLog.p("req : " + map);
			String response = hmp.transfer(Info.MASTER_URL + "/json/member/score_insert_proc.php", map);
			MyLog.p("res : " + response.trim());
		} catch (Exception e) { e.printStackTrace(); }
		
	}
	
	
	
	/**
	 * Returns alarm_select_proc's reply text unparsed, for the caller to read as JSON.
	 */
	public String procMemberAlarmList(Map< String, String > map)
	{
		HttpMultiPart hmp = new HttpMultiPart();
		String response = null;
		try {
			MyLog.p("req : " + map);
			response = hmp.transfer(Info.MASTER_URL + "/json/member/alarm_select_proc.php", map);
			MyLog.p("res : " + response);
		} catch (Exception e) { e.printStackTrace(); }
		return response;
	}
}
