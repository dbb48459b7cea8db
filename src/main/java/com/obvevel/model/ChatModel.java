/*
 * Wraps the chat server's endpoints as static calls. Each method builds a fresh HttpMultiPart and
 * posts the caller's form map to a fixed path under Info.MASTER_URL, adding byte buffers, a bitmap
 * or a voice flag where the method takes one. It then logs the reply through MyLog and parses the
 * text as JSON. No state is kept between calls, and no method relies on another having run first.
 * Every failure in transfer or parsing is caught and printed, and the method returns null, so
 * callers must null-check every result.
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
 * Has no fields; every method is static and independent of the others.
 */
public class ChatModel {
	
	/**
	 * 랭킹 리스트
	 * */
	public static Map<String, Object> ChatRankingList(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		// Starts as an empty map and is replaced by null on an empty reply or any exception. A
		// non-null result therefore means the reply parsed, though it can still lack LIST or TOTAL
		// when those values were empty.
		Map<String, Object> output = new HashMap<String, Object>();
		
		try {
			MyLog.p("req : "+_data);
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_ranking_list_proc.php", _data);
			MyLog.p("res : "+stream);
			
			// Both the literal text null and an empty body give a null result without a parse
			// attempt.
			if(stream.equals("null") || stream.equals("")) {
				output = null;
			} else {
				JSONObject objOriCont = new JSONObject(stream);
			
				// getString throws when the key is absent, which lands in the catch and nulls the
				// whole result. When LIST holds an array, org.json returns its JSON text, which is
				// parsed again here into a JSONArray.
				if( !CommonUtil.nvl(objOriCont.getString("LIST")).equals("") ) {
					output.put("LIST", new JSONArray(objOriCont.getString("LIST")));
				}
				if( !CommonUtil.nvl(objOriCont.getString("TOTAL")).equals("") ) {
					// TOTAL is reparsed as an object in the same way, so a TOTAL that is not
					// object text throws and discards LIST as well.
					output.put("TOTAL", new JSONObject(objOriCont.getString("TOTAL")));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			output = null;
		}
		return output;
	}
	
	/**
	 * 번역 하기
	 * */
	public static JSONObject select_tran_text(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		// Stays null unless a non-empty reply parses, so a null return covers both an empty reply
		// and any failure.
		JSONObject objOut = null;
		
		try {
			MyLog.p("res : "+_data);
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/trans_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			// The reply passes through CommonUtil.nvl before the emptiness test, so only a
			// non-empty body reaches the JSONObject parser.
			if( !CommonUtil.nvl(stream).equals("") ) {
				objOut = new JSONObject(stream); 
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	/**
	 * 찜 거부 허락
	 * */
	public static JSONObject chat_zzim_allow_proc(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;
		
		try {
			MyLog.p("res : "+_data);
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_zzim_allow_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			if( !CommonUtil.nvl(stream).equals("") ) {
				objOut = new JSONObject(stream); 
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	/**
	 * 그룹 글쓰기
	 * */
	public static JSONObject chat_channel_write_proc(Map<String, String> _data, ByteArrayOutputStream[] _bao) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;
		
		try {
			MyLog.p("res : "+_data);
			// This overload sends the array of ByteArrayOutputStream buffers along with the form
			// fields in one request; the array is passed on unchanged.
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_channel_write_proc.php", _data, _bao);
			MyLog.p("res : "+stream.trim());
			
			if( !CommonUtil.nvl(stream).equals("") ) {
				objOut = new JSONObject(stream); 
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	/**
	 * 채팅 신청 리스트
	 * */
	public static JSONArray select_request_list(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONArray array = null;
		
		try {
			MyLog.p("res : "+_data);
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_request_list_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			if( !CommonUtil.nvl(stream).equals("") ) {
				// The reply is parsed as a top-level JSON array, not an object; an object reply
				// throws here and the method returns null.
				array = new JSONArray(stream); 
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return array;
	}
	
	/**
	 * 채팅 친구 리스트
	 * */
	public static JSONArray select_friend_list(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONArray array = null;
		
		try {
			MyLog.p("res : "+_data);
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_friend_list_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			if( !CommonUtil.nvl(stream).equals("") ) {
				// Same array-shaped reply as the request list: an empty body gives null, and
				// anything that is not array text also ends as null through the catch.
				array = new JSONArray(stream); 
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return array;
	}
	
	/**
	 * 채팅 신청 허용 처리
	 * */
	public static JSONObject chat_request_allow_proc(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;
		
		try {
			MyLog.p("res : "+_data);
			// Posts to the same endpoint as request_allow, but this one skips parsing on an empty
			// reply while request_allow always parses.
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_request_allow_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			if( !CommonUtil.nvl(stream).equals("") ) {
				objOut = new JSONObject(stream); 
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	/**
	 * 친구 신청 리스트 삭제
	 * */
	public static JSONObject chat_request_line_delete_proc(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;
		
		try {
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_request_line_delete_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			if( !CommonUtil.nvl(stream).equals("") ) {
				objOut = new JSONObject(stream); 
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	/**
	 * 채팅 신청 목록 전체 삭제
	 * */
	public static JSONObject chat_request_all_delete_proc(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;
		
		try {
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_request_all_delete_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			if( !CommonUtil.nvl(stream).equals("") ) {
				objOut = new JSONObject(stream); 
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	/**
	 * 채팅 신청
	 * */
	public static JSONObject chat_request_proc(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;
		
		try {
			MyLog.p("res : "+_data);
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_request_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			if( !CommonUtil.nvl(stream).equals("") ) {
				objOut = new JSONObject(stream); 
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	/**
	 * 채팅 신청 승인
	 * */
	public static JSONObject chat_request_yes_proc(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;
		
		try {
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_request_yes_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			if( !CommonUtil.nvl(stream).equals("") ) {
				objOut = new JSONObject(stream); 
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	/**
	 * 채팅 신청 거부
	 * */
	public static JSONObject chat_request_no_proc(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;
		
		try {
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_request_no_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			if( !CommonUtil.nvl(stream).equals("") ) {
				objOut = new JSONObject(stream); 
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	/**
	 * Posts to chat_out_proc.php and returns the parsed object, or null on an empty reply or any
	 * failure.
	 */
	public static JSONObject chat_out_proc(Map<String, String> _data) {

		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;

		try {
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_out_proc.php", _data);
			MyLog.p("res : "+stream.trim());

			if( !CommonUtil.nvl(stream).equals("") ) {
				objOut = new JSONObject(stream);
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	/**
	 * 채팅 로그 업데이트
	 * */
	public static JSONObject chat_log_update_proc( Map<String, String> _data ) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;
		
		try {
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_log_update_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			if( !CommonUtil.nvl(stream).equals("") ) {
				objOut = new JSONObject(stream);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	/**
	 * 랜덤 유저 추출
	 * */
	public static JSONObject select_random_user(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;
		
		try {
			MyLog.p("res : "+_data);
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_random_user_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			if( !CommonUtil.nvl(stream).equals("") ) {
				objOut = new JSONObject(stream); 
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	/**
	 * 선톡 기능
	 * */
	public static JSONObject select_select_user(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;
		
		try {
			MyLog.p("res : "+_data);
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_select_user_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			if( !CommonUtil.nvl(stream).equals("") ) {
				objOut = new JSONObject(stream); 
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	/**
	 * 채팅방 리스트
	 * */
	public static JSONArray select_room_list(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONArray arrayOut = null;
		
		try {
			MyLog.p("res : "+_data);
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_room_select_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			if( !CommonUtil.nvl(stream).equals("") ) {
				// Room list replies are arrays, so an object-shaped reply fails here and null is
				// returned.
				arrayOut = new JSONArray(stream); 
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return arrayOut;
	}
	
	/**
	 * 방 나가기
	 * */
	public static JSONObject delete_out(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;
		
		try {
			
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_room_out_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			// Parses without the empty-reply guard the methods above use; an empty body throws
			// JSONException, which still ends as a null return.
			objOut = new JSONObject(stream);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	/**
	 * 토론방 처리
	 * */
	public static JSONObject debate_proc(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;
		
		try {
			
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_debate_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			objOut = new JSONObject(stream);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	/**
	 * 찜 하기
	 * */
	public static void insert_zzim_user(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		
		try {
			MyLog.p("res : "+_data);
			// The reply is only logged, never parsed or returned, so the caller cannot tell
			// success from failure.
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_zzim_user_proc.php", _data);
			MyLog.p("res : "+stream);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 나가기
	 * */
	public static JSONObject request_out(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;
		
		try {
			
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_request_out_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			objOut = new JSONObject(stream); 
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	/**
	 * 승인 처리  
	 * */
	public static JSONObject request_allow(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;
		
		try {
			MyLog.p("res : "+_data);
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_request_allow_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			// No empty check: the body is parsed directly, so an empty or non-object reply yields
			// null.
			objOut = new JSONObject(stream); 
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	/**
	 * 차단 하기
	 * */
	public static JSONObject delete_deny(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;
		
		try {
			
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_room_deny_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			objOut = new JSONObject(stream); 
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	/**
	 * 방 삭제하기
	 * */
	public static JSONObject delete_room(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;
		
		try {
			
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_room_delete_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			objOut = new JSONObject(stream); 
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	/**
	 * 찜 허용 여부 확인
	 * */
	public static JSONObject select_zzim_allow_check(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;
		
		try {
			MyLog.p("res : "+_data);
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_zzim_allow_check.php", _data);
			MyLog.p("res : "+stream.trim());
			
			objOut = new JSONObject(stream); 
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	/**
	 * 채팅 가져오기
	 * */
	public static Map<String, Object> select_chat_list(Map<String, String> _data) {
		HttpMultiPart hmp = new HttpMultiPart();
		Map<String, Object> output = new HashMap<String, Object>();
		
		try {
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_select_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			// Unlike ChatRankingList there is no check for the text null; such a reply fails the
			// JSONObject parse and the method returns null.
			JSONObject objOriCont = new JSONObject(stream);
			
			if( !CommonUtil.nvl(objOriCont.getString("LIST")).equals("") ) {
				output.put("LIST", new JSONArray(objOriCont.getString("LIST")));
			}
			// COUNT and LIMIT are kept as strings, so callers must convert them. LIST, COUNT and
			// LIMIT must all exist, or getString throws and the whole map becomes null.
			if( !CommonUtil.nvl(objOriCont.getString("COUNT")).equals("") ) {
				output.put("COUNT", objOriCont.getString("COUNT"));
			}
			if( !CommonUtil.nvl(objOriCont.getString("LIMIT")).equals("") ) {
				output.put("LIMIT", objOriCont.getString("LIMIT"));
			}
		} catch(Exception e) {
			e.printStackTrace();
			output = null;
		}
		
		return output;
	}
	
	/**
	 * 채팅 가져오기
	 * */
	public static Map<String, Object> select_new_chat_list(Map<String, String> _data) {
		HttpMultiPart hmp = new HttpMultiPart();
		Map<String, Object> output = new HashMap<String, Object>();
		
		try {
			MyLog.p("res : "+_data);
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_new_select_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			JSONObject objOriCont = new JSONObject(stream);
			
			// All six keys must be present, since a missing one makes getString throw and discards
			// everything. A key whose value is empty is simply left out; for example, a reply with
			// an empty ERROR_CODE yields a map holding LIST and the four counts only.
			if( !CommonUtil.nvl(objOriCont.getString("LIST")).equals("") ) {
				output.put("LIST", new JSONArray(objOriCont.getString("LIST")));
			}
			if( !CommonUtil.nvl(objOriCont.getString("ERROR_CODE")).equals("") ) {
				output.put("ERROR_CODE", objOriCont.getString("ERROR_CODE"));
			}
			if( !CommonUtil.nvl(objOriCont.getString("ZM_USER_CNT")).equals("") ) {
				output.put("ZM_USER_CNT", objOriCont.getString("ZM_USER_CNT"));
			}
			if( !CommonUtil.nvl(objOriCont.getString("ZM_CHAT_CNT")).equals("") ) {
				output.put("ZM_CHAT_CNT", objOriCont.getString("ZM_CHAT_CNT"));
			}
			if( !CommonUtil.nvl(objOriCont.getString("ZM_YES_CNT")).equals("") ) {
				output.put("ZM_YES_CNT", objOriCont.getString("ZM_YES_CNT"));
			}
			if( !CommonUtil.nvl(objOriCont.getString("ZM_NO_CNT")).equals("") ) {
				output.put("ZM_NO_CNT", objOriCont.getString("ZM_NO_CNT"));
			}
		} catch(Exception e) {
			e.printStackTrace();
			output = null;
		}
		
		return output;
	}
	
	/**
	 * 사진 가져오기
	 * */
	public static JSONArray select_chat_images_list(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONArray arrayOut = null;
		
		try {
			// No logging and no empty check here: the raw reply goes straight to the JSONArray
			// parser, and any failure returns null.
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_images_select_proc.php", _data);
			arrayOut = new JSONArray(stream); 
		} catch(Exception e) {
			e.printStackTrace();
		}
		return arrayOut;
		
	}
	
	/**
	 * 차단 상태 알아 오기
	 * */
	public static JSONObject select_chat_deny_check(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;
		
		try {
			
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_deny_check_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			// Parsed as an object with no guard, so a null return means the transfer failed, the
			// body was empty or it was not object text.
			objOut = new JSONObject(stream);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	/**
	 * 미션 가져 오기
	 * */
	public static JSONObject select_mission_select_list(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;
		
		try {
			
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_mission_select_proc.php", _data);
			MyLog.p("res : "+stream.trim());
			
			objOut = new JSONObject(stream); 
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	/**
	 * Sends one chat message to chat_proc.php. A _voice_yn of exactly "Y" routes through
	 * transfer_voice and any other value through the plain transfer. A null _voice_yn throws
	 * inside the try, so the method returns null.
	 */
	public static JSONObject insert_chat(Map<String, String> _data, String _voice_yn) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;
		
		try {
			String stream = null;
			MyLog.p("res : "+_data);
			
			if(_voice_yn.equals("Y")) {
				stream = hmp.transfer_voice(Info.MASTER_URL + "/json/chat/chat_proc.php", _data);	
			} else {
				stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_proc.php", _data);
			}
			
			MyLog.p("res : "+stream.trim());
			
			objOut = new JSONObject(stream); 
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	public static JSONObject insert_chat_image(Map<String, String> _data, Bitmap _selPhoto) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;
		
		try {
			// Posts the bitmap under the multipart field name file1 to the same chat_proc.php
			// endpoint insert_chat uses, together with the form fields.
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_proc.php", _data, _selPhoto, "file1");	
		
			MyLog.p("res : "+stream.trim());
			
			objOut = new JSONObject(stream); 
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
	
	/**
	 * 방 샀을때 처리 하기
	 * */
	public static JSONObject insert_chat_room_buy(Map<String, String> _data) {
		
		HttpMultiPart hmp = new HttpMultiPart();
		JSONObject objOut = null;
		
		try {
			// Posts the purchase fields to chat_room_proc.php, and the reply must be a JSON object
			// or the method returns null.
			String stream = hmp.transfer(Info.MASTER_URL + "/json/chat/chat_room_proc.php", _data);	
		
			MyLog.p("res : "+stream.trim());
			
			objOut = new JSONObject(stream); 
		} catch(Exception e) {
			e.printStackTrace();
		}
		return objOut;
	}
}
