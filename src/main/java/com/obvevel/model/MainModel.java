/*
 * Fetches app-level data from the server: the push registration update, the user's profile, the
 * version record and per-nation text. Each static method opens its own HttpMultiPart, posts the
 * map to a path under Info.MASTER_URL and parses the reply. Any exception is printed and null is
 * returned, so callers must null-check.
 */
package com.obvevel.model;

import com.obvevel.info.Info;
import com.obvevel.util.HttpMultiPart;
import com.obvevel.util.MyLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainModel {

	/**
	 * GCM ID 업데이트하기
	 * */
	public static JSONObject gcm_update(Map<String, String>req) {
		
		JSONObject object = null;
		HttpMultiPart hmp = new HttpMultiPart();
		
		try {
			MyLog.p("res : "+req);
			String rest = hmp.transfer(Info.MASTER_URL + "/json/member/gcm_update_proc.php", req);
			MyLog.p("res : "+rest.trim());
			// Any body that is not JSON object text, including an empty one, makes this throw, and
			// null is returned.
			object = new JSONObject(rest);
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		return object;
	}
	
	/**
	 * 유저 정보를 가져온다.
	 * */
	public static Map<String, Object> all_select(Map<String, String>req) {
		
		// Assigned a map only inside the try; if a request or parse step fails, the partly filled
		// map is dropped and null returned.
		Map<String, Object> result = null;
		JSONObject object = null;
		HttpMultiPart hmp = new HttpMultiPart();
		
		try {
			result = new HashMap<String, Object>();
			MyLog.p("res : "+req);
			String rest = hmp.transfer(Info.MASTER_URL + "/json/all_select_proc.php", req);
			MyLog.p("res : "+rest.trim());
			object = new JSONObject(rest);
			
			// getString coerces numbers to text, so every field lands in the map as a string. A
			// missing one among the eight throws and nulls the whole result.
			result.put("MM_NICKNAME", object.getString("MM_NICKNAME"));
			result.put("MM_IDX", object.getString("MM_IDX"));
			result.put("MM_UUID", object.getString("MM_UUID"));
			result.put("MM_FILENAME", object.getString("MM_FILENAME"));
			result.put("MM_NATION", object.getString("MM_NATION"));
			
			result.put("MM_LEVEL", object.getString("MM_LEVEL"));
			result.put("MM_SCORE", object.getString("MM_SCORE"));
			result.put("MM_PUSH", object.getString("MM_PUSH"));
			
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}
	
	
	/**
	 * 버전 확인 하기
	 * */
	public static JSONObject version_select(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject object = null;
		
		try {
			
			String stream = hmp.transfer(Info.MASTER_URL + "/json/version_select_proc.php", _data);
			
			MyLog.p("res : "+stream.trim());
			
			object = new JSONObject(stream); 
		} catch(Exception e) {
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * 국가별 문구 가져 오기
	 * */
	public static JSONArray select_nation_proc(Map<String, String>_data) {
		
		JSONArray object = null;
		HttpMultiPart hmp = new HttpMultiPart();
		
		try {
			MyLog.p("req : "+_data);
			String rest = hmp.transfer(Info.MASTER_URL + "/json/select_nation_proc.php", _data);
			MyLog.p("res : "+rest);
			// A body of the text null, or an empty one, gives null without a parse attempt;
			// anything else must be a JSON array or the catch returns null.
			if(rest.equals("null") || rest.equals("")) {
				object = null;
			} else {
				object = new JSONArray(rest);
			}
			
		} catch (Exception e) {
			object = null;
			e.printStackTrace();
		}
		
		return object;
	}
	
}
