/*
 * Lets the user edit their nickname and push agreement and sends both to the server. The
 * constructor fills the field and the agreement pair from its arguments. The two buttons and two
 * checkboxes act as one radio group kept in _mm_push. OK rejects a blank nickname, works out what
 * to send, shows a progress dialog and runs nickname_write on a new thread. The worker posts 1
 * (saved), 88 (duplicate) or 99 (error); the handler cancels the progress dialog, shows a toast
 * and closes only on 1.
 */
package com.obvevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevel.R;
import com.obvevel.info.User;
import com.obvevel.model.MemberModel;
import com.obvevel.util.CommonUtil;
import com.obvevel.util.DeviceInfoUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PopupProfileWrite extends Dialog {

	public  Context mContext;
    
    public Button btn_ok;
    public Button btn_agree1;
    public Button btn_agree2;
    public EditText mm_nickname;
    public CheckBox chk_agree1;
    public CheckBox chk_agree2;
    public TextView text_info;
    
    private Thread mThread = null;
    /**
     * Created by processParsing and cancelled by every handler case, so each request gets a fresh
     * one.
     */
    private MyProgressDialog pd = null;
    
	private String _mm_uuid = "";
	/**
	 * If the argument is anything but "Y", the UI shows the second box checked, yet this keeps the
	 * raw value (e.g. "") until the user taps an option.
	 */
	private String _mm_push = "";
	private String _mm_nickname = "";
	private String _mm_nickname_send = "";
	
	public PopupProfileWrite(Context context, String g_mm_nickname, String mm_push) {
		super(context, android.R.style.Theme_Black_NoTitleBar);

		_mm_push = mm_push;
		_mm_nickname = g_mm_nickname;
		_mm_uuid = User.getUserInfo("MM_UUID", context);
		
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_profile_write);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		btn_ok = (Button)findViewById(R.id.popup_btn);
		mm_nickname = (EditText)findViewById(R.id.mm_nickname);
		text_info = (TextView)findViewById(R.id.text_info);
		
		btn_agree1 = (Button)findViewById(R.id.join_agree_btn_1);
		btn_agree2 = (Button)findViewById(R.id.join_agree_btn_2);
		chk_agree1 = (CheckBox)findViewById(R.id.join_agree_chk_1);
		chk_agree2 = (CheckBox)findViewById(R.id.join_agree_chk_2);
		
		btn_ok.setOnClickListener(new android.view.View.OnClickListener() {
 			public void onClick(View v) {
				
 				// Whitespace-only input counts as blank: "  " trims to "" and shows the
 				// nickname_subject toast without sending.
 				if(CommonUtil.nvl(mm_nickname.getText().toString()).trim().equals("")) {
 					Toast.makeText(mContext, mContext.getString(R.string.nickname_subject), Toast.LENGTH_SHORT).show();
 				} else {
 					
 					// An unchanged nickname is sent as an empty MM_NICKNAME; a changed one is sent
 					// as typed, untrimmed. _mm_nickname keeps the original, so a retry after a
 					// duplicate sends the typed nickname again.
 					if(_mm_nickname.equals(mm_nickname.getText().toString())) {
 						_mm_nickname_send = "";
 					} else {
 						_mm_nickname_send = mm_nickname.getText().toString();
 					}
			        
 					System.out.println(">>>"+_mm_nickname_send);
 					// The progress dialog is shown before the worker starts, so it exists when the
 					// handler cancels it.
 					processParsing(mThread, nickname_write); 
 				}
				
			}
		});
		
		// Prefilled with the same string kept in _mm_nickname, so OK without edits sends an empty
		// MM_NICKNAME.
		mm_nickname.setText(_mm_nickname);
		
		// Only an exact "Y" checks the first box.
		if(_mm_push.equals("Y")) {
			chk_agree1.setChecked(true);
			chk_agree2.setChecked(false);
		} else {
			chk_agree1.setChecked(false);
			chk_agree2.setChecked(true);
		}
		
		// Both buttons and both checkboxes force the pair: tapping an already-checked box keeps it
		// checked because setChecked(true) replaces the toggle.
		btn_agree1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chk_agree1.setChecked(true);
				chk_agree2.setChecked(false);
				_mm_push = "Y";
			}
		});
		
		btn_agree2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chk_agree2.setChecked(true);
				chk_agree1.setChecked(false);
				_mm_push = "N";
			}
		});
		
		chk_agree1.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				chk_agree1.setChecked(true);
				chk_agree2.setChecked(false);
				_mm_push = "Y";
			}
		});
		
		chk_agree2.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				chk_agree2.setChecked(true);
				chk_agree1.setChecked(false);
				_mm_push = "N";
			}
		});
		
		// Raises the keyboard and focuses the nickname field as soon as the dialog is built.
		InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(mm_nickname, InputMethodManager.SHOW_FORCED);
		mm_nickname.requestFocus();
	}
	
	/**
	 * 닉네임 업데이트
	 */
	private final Runnable nickname_write = new Runnable() {
		public void run() {
			try {
				nickname_write();
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(99);
			}
		}
	};
	
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			    case 1		:
			    	if( pd != null ) {
						pd.cancel();
					}
			    	
			    	Toast.makeText(mContext, mContext.getString(R.string.update_do), Toast.LENGTH_SHORT).show();
			    	dismiss();
			    	
			    break;
			    // A duplicate keeps the dialog open so another nickname can be entered and sent.
			    case 88 :
			    	if( pd != null ) {
						pd.cancel();
					}
			    	
			    	Toast.makeText(mContext, mContext.getString(R.string.nickname_dup), Toast.LENGTH_SHORT).show();
		    	break;
			    case 99	:
			    	if( pd != null ) {
						pd.cancel();
					}
			    	
			    	Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
			    	
		    	break;
			}
		}
	};
	
	/**
	 * 멤버 업데이트
	 * @throws Exception
	 */
	private void nickname_write() throws Exception {
		
		Map<String, String> data = new HashMap<String, String>();
		data.put("UUID", _mm_uuid);
		data.put("APPID", "iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");
		data.put("APPVER", "1.1.5");
		data.put("LANG", DeviceInfoUtil.getLanguage(mContext));
		
		data.put("MM_NICKNAME", _mm_nickname_send);
		data.put("MM_PUSH", _mm_push);
		
		JSONObject json = MemberModel.procNicknameUpdate(data);
    	// Only ERROR_CODE "88" counts as a duplicate; every other value is reported as saved
    	// (message 1).
    	if(json.getString("ERROR_CODE").equals("88")) {
			handler.sendEmptyMessage(88);
		} else {
			handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Define-Function Area
	 */
	public void processParsing(Thread thread, Runnable runnable) {

		pd = new MyProgressDialog(mContext);
		pd.show();
		
		Thread th = new Thread(runnable);
        th.start();
	}
}
