/*
 * Shows a full-screen dialog where the user views and edits four profile settings (sex, region,
 * age and topic) and saves them to the server. The constructor binds the views and wires the
 * listeners, then starts a background thread that runs profile_detail. That thread fills
 * item_object and posts message 1 to the handler, which copies the fields into the mm_* strings
 * and updates the buttons on the UI thread. Region, age and topic are chosen in PopupConfigEtc,
 * which writes straight into this dialog's public mm_* fields and views. OK checks that all four
 * are set and runs member_default_update on another thread; its result message either closes the
 * dialog or shows an error toast.
 */
package com.obvevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevel.R;
import com.obvevel.info.Info;
import com.obvevel.info.User;
import com.obvevel.model.MemberModel;
import com.obvevel.util.CommonUtil;
import com.obvevel.util.DeviceInfoUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupConfig extends Dialog {
	public Context mContext;
	
	/**
	 * Read from stored user info under MM_UUID and sent as UUID in both the load and the update
	 * request.
	 */
	public String _mm_uuid = "";
	public Button btn_ok;
	public Button btn_sex_man;
	public Button btn_sex_woman;
	public Button btn_local;
	public Button btn_age;
	public Button btn_close;
	public TextView text_mission;
	public LinearLayout btn_mission;
	
	private Thread mThread = null;
	private MyProgressDialog pd = null;
	/**
	 * Current selections; an empty string means unset, and OK will not save until all four are
	 * non-empty.
	 */
	public String mm_sex = "";
	public String mm_local = "";
	public String mm_age = "";
	public String mm_mission = "";
	// 회원 정보
	private JSONObject item_object = new JSONObject();
	/**
	 * Body of the save thread started by the OK button.
	 */
	private final Runnable MemberModifyProc = new Runnable() {
		public void run() {
			member_default_update();
		}
	};	
	/**
	 * Wraps the load so that any exception, including a failed cast or a network error, still
	 * posts 99 and shows the error toast.
	 */
	private final Runnable profile_detail = new Runnable() {
		public void run() {
			try {
				profile_detail();
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(99);
			}
		}
	};	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the dialog, so the
	 * worker threads post here instead of touching views themselves.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {			
			switch (msg.what) {
			// 내 정보 보기
			case 1:
				if (pd != null) {
					pd.cancel();
				}		
				try {
					// If a key is missing, getString throws and control jumps to the catch, so the
					// remaining fields and views are left as they were.
					mm_age = CommonUtil.nvl(item_object.getString("MM_AGE"));
					mm_local = CommonUtil.nvl(item_object.getString("MM_LOCAL"));
					mm_sex = CommonUtil.nvl(item_object.getString("MM_SEX"));
					mm_mission = CommonUtil.nvl(item_object.getString("MM_MISSION"));
					// Age is stored as a decade string: "70" shows 기타, "0" or empty shows the 나이
					// placeholder, and any other value gets 대 appended, e.g. "30" becomes "30대".
					if(!mm_age.equals("")){
						if(mm_age.equals("70")){
							btn_age.setText("기타");
						}else if(mm_age.equals("0")){
							btn_age.setText("나이");
						}else{
							btn_age.setText(mm_age + "대");
						}
					}else{
						btn_age.setText("나이");						
					}
					if(!mm_local.equals("")){
						btn_local.setText(mm_local);						
					}
					// "1" highlights the man button and "2" the woman button; any other value
					// leaves both backgrounds as the layout set them.
					if(mm_sex.equals("1")){
						btn_sex_man.setBackgroundResource(R.drawable.man_p);
						btn_sex_woman.setBackgroundResource(R.drawable.woman_n);
					}else if(mm_sex.equals("2")){
						btn_sex_man.setBackgroundResource(R.drawable.man_n);
						btn_sex_woman.setBackgroundResource(R.drawable.woman_p);
					}
					if(!mm_mission.equals("")){
						text_mission.setText(mm_mission);
					}else{
						text_mission.setText("주제설정");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}		
				break;
			// The update succeeded, so the dialog closes.
			case 5:
				if (pd != null) {
					pd.cancel();
				}		
				Toast.makeText(mContext, "설정되었습니다.", Toast.LENGTH_SHORT).show();
				PopupConfig.this.dismiss();
				break;				
			// 2 means the server returned a non-zero ERROR_CODE, 90 means no LIST came back, and
			// 99 means an exception; all three show the same toast and leave the dialog open.
			case 2:
			case 90:
			case 99:
				Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};	
	public PopupConfig(final Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		this._mm_uuid = User.getUserInfo("MM_UUID", context);		
		this.mContext = context;
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_config);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		btn_ok = 	(Button)findViewById(R.id.popup_btn);
		btn_sex_man = 	(Button)findViewById(R.id.btn_sex_man);
		btn_sex_woman = 	(Button)findViewById(R.id.btn_sex_woman);
		btn_local = 	(Button)findViewById(R.id.btn_local);
		btn_age = 	(Button)findViewById(R.id.btn_age);
		btn_close = (Button)findViewById(R.id.btn_close);
		text_mission = 	(TextView)findViewById(R.id.text_mission);
		btn_mission = 	(LinearLayout)findViewById(R.id.btn_mission);
		
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				PopupConfig.this.dismiss();
			}
		});
		// 성별 남자
		btn_sex_man.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				mm_sex = "1";
				btn_sex_man.setBackgroundResource(R.drawable.man_p);
				btn_sex_woman.setBackgroundResource(R.drawable.woman_n);				
			}
		});
		// 성별 여자
		btn_sex_woman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				mm_sex = "2";
				btn_sex_man.setBackgroundResource(R.drawable.man_n);
				btn_sex_woman.setBackgroundResource(R.drawable.woman_p);				
			}
		});		
		// 지역 선택
		btn_local.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes this dialog so that the chooser can write its pick back into mm_local and
				// btn_local.
				PopupConfigEtc popup2 = new PopupConfigEtc(mContext, PopupConfig.this, "area", "");
				popup2.show();
			}
		});
		// 나이 선택
		btn_age.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupConfigEtc popup2 = new PopupConfigEtc(mContext, PopupConfig.this, "age", "");
				popup2.show();
			}
		});		
		// 주제 선택
		btn_mission.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupConfigEtc popup2 = new PopupConfigEtc(mContext, PopupConfig.this, "mission", "");
				popup2.show();
			}
		});
		// 확인 버튼
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked in the order sex, region, age, topic, and only the first missing one is
				// reported.
				if(mm_sex.equals("")){
					Toast.makeText(mContext, "성별을 설정해 주세요.", Toast.LENGTH_SHORT).show();
				}else if(mm_local.equals("")){
					Toast.makeText(mContext, "지역을 설정해 주세요.", Toast.LENGTH_SHORT).show();
				}else if(mm_age.equals("")){
					Toast.makeText(mContext, "나이를 설정해 주세요.", Toast.LENGTH_SHORT).show();					
				}else if(mm_mission.equals("")){
					Toast.makeText(mContext, "주제를 설정해 주세요.", Toast.LENGTH_SHORT).show();					
				}else{
					// The SETTING flag is stored before the request runs, so it stays Y even if
					// the save later fails.
					User.setUserInfo("SETTING", "Y", mContext);
					processParsing(mThread, MemberModifyProc);
				}
			}
		});
		Typeface face = 	Typeface.createFromAsset(getContext().getAssets(),"font/KoPubDotumMedium.ttf");
		text_mission.setTypeface(face);
		btn_age.setTypeface(face);
		btn_local.setTypeface(face);
		btn_ok.setTypeface(face);
		// The load starts last, after every view is bound, because handler case 1 writes into
		// those views.
		processParsing(mThread, profile_detail);
	}
	// 회원 기본 정보 업데이트
	protected void member_default_update(){
		// Sends the four current mm_* values with MODE UPDATE; the server's ERROR_CODE decides
		// which handler message is posted.
		Map<String, String> data = new HashMap<String, String>();
		data.put("APPID", 		"YOUR_APP_ID");
		data.put("APPVER", 		"1.1.5");
		data.put("LANG", 		Info.LANGUAGE_CODE);
		data.put("UUID",  _mm_uuid);
		data.put("MODE", 		"UPDATE");
		data.put("MM_LOCAL", 	mm_local);	
		data.put("MM_AGE", 		mm_age);
		data.put("MM_SEX", 		mm_sex);		
		data.put("MM_MISSION", 	mm_mission);
		MemberModel member = new MemberModel();
		JSONObject object = member.procMember(data);
		try {
			// "0" posts 5 (success) and any other code posts 2; a null response or a missing key
			// throws and posts 99.
			if (object.getString("ERROR_CODE").equals("0")) {
				handler.sendEmptyMessage(5);
			}else{
				handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(99);
		}
	}
	// 스레드 실행
	public void processParsing(Thread thread, Runnable run) {
		// Each call starts a new thread running the given runnable.
		Thread thread2 = new Thread(run);
		thread2.start();
	}
	// 회원 정보
	private void profile_detail() throws Exception {
		Map<String, String> data = new HashMap<String, String>();
		data.put("UUID", _mm_uuid);
		data.put("APPID", 		"YOUR_APP_ID");
		data.put("APPVER", 		"1.1.5");
		data.put("LANG", 		DeviceInfoUtil.getLanguage(mContext));
		// The LIST entry is cast to JSONObject; a null value posts 90 instead of filling the
		// views.
		item_object = (JSONObject) MemberModel.procMemberAllSelect(data).get("LIST");
		if (item_object != null) {
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(90);
		}
	}	
	
}
