/*
 * Describes another user from a JSON item in an accept dialog: sex with age band, and distance,
 * drawn in a font loaded from the app's assets. Its button sets allow_yn to "Y" and dismisses the
 * dialog. A Runnable sends allow_yn and the item's ZM_IDX to ChatModel.chat_zzim_allow_proc on a
 * worker thread. It then posts code 1 to the Handler, which dismisses the dialog on the thread
 * that created it. processParsing starts such a Runnable on a new thread.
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
import com.obvevel.info.User;
import com.obvevel.model.ChatModel;
import com.obvevel.util.CommonUtil;
import com.obvevel.util.DeviceInfoUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupChatOk extends Dialog {
	public Context mContext;

	public String _mm_uuid = "";
	public int age_count = 0;
	/**
	 * Starts as "A" and becomes "Y" on a button click. zzim_allow sends whichever value it holds
	 * at that moment as ALLOW.
	 */
	public String allow_yn = "A";
	private Thread mThread = null; // Process 처리용 쓰레드
	private MyProgressDialog pd = null;
	

	public TextView text_sex, text_mission, text_distance;
	public Button btn_ok;
	public LinearLayout bg_linear;

	public JSONObject _itemObj = new JSONObject();

	public PopupChatOk(Context context, JSONObject itemObj) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		_itemObj = itemObj;
		_mm_uuid = User.getUserInfo("MM_UUID", context);
		mContext = context;
		// 다이얼로그 타이틀바 없애기
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.dialog_chat_ok);

		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		btn_ok = (Button) findViewById(R.id.popup_btn);
		text_sex = (TextView) findViewById(R.id.text_sex);
		text_mission = (TextView) findViewById(R.id.text_mission);
		text_distance = (TextView) findViewById(R.id.text_distance);
		bg_linear = (LinearLayout) findViewById(R.id.bg_linear);
		
		Typeface bold_typeface = Typeface.createFromAsset(getContext().getAssets(), "font/KoPubDotumBold.ttf");
		// medium_typeface is read from the same file as bold_typeface, so the button text and the
		// labels use one font.
		Typeface medium_typeface = Typeface.createFromAsset(getContext().getAssets(), "font/KoPubDotumBold.ttf");
	
		text_sex.setTypeface(bold_typeface);
		text_mission.setTypeface(bold_typeface);
		text_distance.setTypeface(bold_typeface);
		
		btn_ok.setTypeface(medium_typeface);

		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Set before dismiss, so any later zzim_allow run sends "Y" and not the default
				// "A".
				allow_yn = "Y";
				dismiss();
			}
		});

		// getString throws JSONException for a missing key, which skips every later line. For
		// example, without DISTANCE, text_distance keeps its layout text while text_sex is already
		// set.
		try {
			String sex = "";

			String age = "";
			String dis = "";

			if (CommonUtil.nvl(itemObj.getString("MM_SEX")).equals("1")) {
				sex = "남자";
			} else {
				sex = "여자";
			}

			// An age of "0", "" or "70" shows as "기타". Otherwise "대" is appended, so "20" shows as
			// "20대".
			if (CommonUtil.nvl(itemObj.getString("MM_AGE")).equals("0") || CommonUtil.nvl(itemObj.getString("MM_AGE")).equals("") || CommonUtil.nvl(itemObj.getString("MM_AGE")).equals("70")) {
				age = "기타";
			} else {
				age = CommonUtil.nvl(itemObj.getString("MM_AGE")) + "대";
			}
			text_sex.setText(sex + " " + age);

			// An empty distance becomes "00KM". Otherwise the value is shown as given, so "12"
			// shows as "12KM".
			if (CommonUtil.nvl(itemObj.getString("DISTANCE")).equals("")) {
				dis = "00";
			} else {
				dis = CommonUtil.nvl(itemObj.getString("DISTANCE"));
			}
			text_distance.setText(dis + "KM");
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
	
	private final Runnable zzim_allow = new Runnable() {
		public void run() {
			try {
				// Failures, including a missing ZM_IDX, are only printed. No message 1 follows, so
				// the dialog is not dismissed by this path.
				zzim_allow();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private void zzim_allow() throws Exception {
		
		Map<String, String> parameters = new HashMap<String, String>();

		parameters.put("UUID", _mm_uuid);
		parameters.put("APPID", "iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");
		parameters.put("APPVER", "1.1.5");
		parameters.put("LANG", DeviceInfoUtil.getLanguage(mContext));

		parameters.put("ALLOW", allow_yn);
		parameters.put("ZM_IDX", _itemObj.getString("ZM_IDX"));

		ChatModel.chat_zzim_allow_proc(parameters);

		// Closes the dialog through the Handler so that dismiss runs on the Handler's thread, not
		// on this worker thread.
		handler.sendEmptyMessage(1);

	}
	
	/*
	 * 스레드에서 넘어온 메세지 처리
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 1 and 5 both dismiss, 99 shows the error toast, and any other code is ignored.
			// The Handler uses the Looper of the thread that created the dialog.
			switch (msg.what) {
			case 1:
				dismiss();
				break;
			case 5:
				dismiss();
				break;
			case 99:
				Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public void processParsing(Thread t, Runnable r) {
		t = new Thread(r);
		t.start();
	}

}
