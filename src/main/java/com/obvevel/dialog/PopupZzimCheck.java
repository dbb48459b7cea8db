/*
 * Shows another user's request (sex, age band, mission text and distance, read from the JSON item)
 * and sends the current user's answer to the server. Accept, refuse and close each set allow_yn
 * and then run zzim_allow on a new thread. That thread posts its result to handler, which closes
 * the dialog when the request succeeds or shows an error toast and leaves it open. Close also
 * stores DENY_ALL=Y in the user info before refusing. The arrow buttons only move age_count, which
 * nothing else in this class reads.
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

public class PopupZzimCheck extends Dialog {
	public Context mContext;
	public Button btn_ok,btn_no;
	public Button btn_arrow_up,btn_arrow_down;
	public TextView text_sex,text_mission,text_distance;
	public Button btn_close;
	public LinearLayout bg_linear;
	/**
	 * Read once at construction, so the whole request goes out under the UUID stored at that
	 * moment.
	 */
	public String _mm_uuid = "";
	public int age_count = 0;
	/**
	 * Starts as "A"; every button that sends a request sets it to "Y" or "N" first.
	 */
	public String allow_yn = "A";
	private Thread mThread = null;
	private MyProgressDialog pd = null;
	public JSONObject _itemObj = new JSONObject();
	
	public PopupZzimCheck(Context context,JSONObject itemObj) {
		super(context,android.R.style.Theme_Black_NoTitleBar);
		_itemObj = itemObj;
		_mm_uuid = User.getUserInfo("MM_UUID", context);
		mContext = context;
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.dialog_zzim_check);
		 getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		 btn_ok = (Button) findViewById(R.id.popup_btn_y);
		 btn_no = (Button) findViewById(R.id.popup_btn_n);
		 btn_arrow_up = (Button) findViewById(R.id.btn_arrow_up);
		 btn_arrow_down = (Button) findViewById(R.id.btn_arrow_down);
		 text_sex = (TextView) findViewById(R.id.text_sex);
		 text_mission = (TextView) findViewById(R.id.text_mission);
		 text_distance = (TextView) findViewById(R.id.text_distance);
		 btn_close = (Button) findViewById(R.id.btn_close);
		 bg_linear = (LinearLayout)findViewById(R.id.bg_linear);
		 
		  Typeface face = Typeface.createFromAsset(getContext().getAssets(),"font/KoPubDotumBold.ttf");
		  Typeface faceMedium = Typeface.createFromAsset(getContext().getAssets(),"font/KoPubDotumBold.ttf");
		  text_sex.setTypeface(face);
		  text_mission.setTypeface(face);
		  text_distance.setTypeface(face);
		  btn_close.setTypeface(face);
		  btn_ok.setTypeface(faceMedium);
		  btn_no.setTypeface(faceMedium);
		  btn_arrow_up.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Keeps age_count within 0 to 4: up stops once it reaches 4, and down below stops
				// at 0.
				if(age_count <= 3 ){
					age_count++;
					
				}
			}
		});
		  
		  btn_arrow_down.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(age_count >= 1 ){
						age_count--;
					}
				}
			});
		  
		  btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				allow_yn = "Y";
				processParsing(mThread,zzim_allow);
			}
		});
		  
		  btn_no.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					allow_yn = "N";
					processParsing(mThread,zzim_allow);
				}
			});
		  
		  btn_close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stored before the refusal is sent, so it persists even if the request later
					// fails.
					User.setUserInfo("DENY_ALL", "Y", mContext);
					allow_yn = "N";
					processParsing(mThread,zzim_allow);
				}
			});
		  
		  // getString throws JSONException for a missing key, which skips every label after it;
		  // those keep their layout text.
		  try{
		  String sex = "";
		  if(CommonUtil.nvl(_itemObj.getString("MM_SEX")).equals("1")){
			  sex = "남자";
		  }else{
			  sex = "여자";
		  }
		  
		  // Ages "0" and "70" get the fixed label after the sex; any other value, such as "30", is
		  // shown as the number followed by the suffix.
		  if(CommonUtil.nvl(_itemObj.getString("MM_AGE")).equals("0")||CommonUtil.nvl(_itemObj.getString("MM_AGE")).equals("70")){
			  text_sex.setText(sex + " " + "기타");
		  }else{
			  text_sex.setText(sex + " "+CommonUtil.nvl(_itemObj.getString("MM_AGE"))+" 대");  
		  }
		  
		  // An empty or null mission, as nvl returns it, falls back to a fixed default line.
		  if(CommonUtil.nvl(_itemObj.getString("MM_MISSION")).equals("")){
			  text_mission.setText("우리 채팅만 해요");
		  }else{
			  text_mission.setText(CommonUtil.nvl(_itemObj.getString("MM_MISSION")));
		  }
		  
		  text_distance.setText(CommonUtil.nvl(_itemObj.getString("DISTANCE"))+"KM");
		  }catch(JSONException e){
			  e.printStackTrace();
		  }
		 
		
	}
	
	/**
	 * Runs on the worker thread. It reads allow_yn, which the click set before Thread.start, so it
	 * sees that value. A missing ZM_IDX throws here, and the runnable turns that into message 99.
	 */
	private void zzim_allow()  throws Exception{
		 	 Map<String, String> param = new HashMap<String, String>();
	 		 param.put("UUID", _mm_uuid);
	 		 param.put("APPID", "iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");
	 		 param.put("APPVER", "1.1.5");
	 		 param.put("LANG", DeviceInfoUtil.getLanguage(mContext));
	 		 param.put("ALLOW", allow_yn);
	 		 param.put("ZM_IDX", _itemObj.getString("ZM_IDX"));
			 
			  ChatModel.chat_zzim_allow_proc(param);		
			  // Sent only after chat_zzim_allow_proc returns without throwing, so the dialog
			  // closes only on success.
			  handler.sendEmptyMessage(1);
   }
	
	/**
	 * Starts a new thread for the runnable and returns at once, leaving the UI thread free while
	 * the request runs.
	 */
	public void processParsing(Thread thread, Runnable runnable) {
		Thread mThread = new Thread(runnable);
		mThread.start();
	}
	
	 private final Runnable zzim_allow = new Runnable() {
			
			@Override
			public void run() {
				try { 
					zzim_allow();
				}catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(99);
				}
			}
		};
		
	    /**
	     * Created with no looper argument, so it is bound to the constructing thread's looper and
	     * its dismiss and toast run there, not on the worker.
	     */
	    private final Handler handler = new Handler() {
		       
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	           
	            case 1:
	            	dismiss();
                break;
	            case 99:
	            	Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();

	            break; 
	            // Nothing in this class sends message 5.
	            case 5:
	            	dismiss();

                break; 
	            
	            }//switch End
	            
	        } // handleMessage End
	    };
}//class end
