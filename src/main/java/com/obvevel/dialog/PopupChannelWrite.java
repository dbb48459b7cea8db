/*
 * Collects a new chat room's settings and submits them. The constructor wires the views: a title
 * field, CHAT/DEBATE category buttons, a paired open/private choice that shows a password field,
 * and a nation picker preset from the stored MM_NATION. Pressing OK checks the title and, for a
 * private room, the password. processParsing then shows a progress dialog and runs channel_write
 * on a new thread. channel_write sends the fields through ChatModel.chat_channel_write_proc and
 * posts message 1, which closes both dialogs. Any exception posts 99, which closes the progress
 * dialog and shows an error toast.
 */
package com.obvevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.obvevel.info.Info;
import com.obvevel.R;
import com.obvevel.info.User;
import com.obvevel.model.ChatModel;
import com.obvevel.util.CommonUtil;
import com.obvevel.util.DeviceInfoUtil;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PopupChannelWrite extends Dialog {

	public Context mContext;
	public Button btn_ok;
	public EditText chat_txt;
	public FrameLayout urlBox;
	public ImageView link_image;
	public TextView link_title;
	public TextView link_desc; 
	public LinearLayout bg_linear;
	public CheckBox chk_agree1;
	public CheckBox chk_agree2;
	public Button btn_agree1;
	public Button btn_agree2;
	public ImageView btn_image_org;
	public LinearLayout btn_image;
	public TextView btn_image_txt;
	public EditText chat_pwd;
	public LinearLayout btn_nation; 
	public ImageView global_img;
	public LinearLayout linear_div;
	public TextView text_info;
	public Button chat_cate1;
	public Button chat_cate2;
	public Button chat_cate3;

	public String _mm_uuid = ""; 
	/**
	 * Set by channel_write after a successful request and before message 1 dismisses the dialog.
	 */
	public String _zm_idx = "";
	public String _zm_room_title = "";
	public int age_count = 0;
	public String allow_yn = "A";

	/**
	 * Sent as-is by channel_write; the handlers below change _zm_cate, _zm_nation, _zm_open_yn and
	 * _zm_pwd.
	 */
	public String _zm_title = "";
	public String _zm_link = "";
	public String _zm_image = "";
	public String _zm_desc = "";
	public String _zm_open_yn = "Y";
	public String _zm_pwd = "";
	public String _zm_cate = "CHAT";
	public String _zm_nation = "";

	public Bitmap selPhoto = null;
	/**
	 * Passed as the only entry of the image array in channel_write.
	 */
	public ByteArrayOutputStream bos1  = new ByteArrayOutputStream();


	private Thread mThread = null;

	/**
	 * Showing while a request runs; processParsing checks it to ignore repeat presses.
	 */
	private MyProgressDialog pd = null;

	public PopupChannelWrite(Context context ) {
		super(context, android.R.style.Theme_Black_NoTitleBar);

		_mm_uuid = User.getUserInfo("MM_UUID", context);	
		mContext = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_channel_write);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		btn_ok = (Button) findViewById(R.id.popup_btn); 

		chat_txt = (EditText) findViewById(R.id.chat_txt); 



		bg_linear = (LinearLayout) findViewById(R.id.bg_linear); 
		urlBox =  (FrameLayout) findViewById(R.id.urlBox); 
		link_image =  (ImageView) findViewById(R.id.link_image);
		link_title =  (TextView) findViewById(R.id.link_title); 
		link_desc =  (TextView) findViewById(R.id.link_desc);
		btn_agree1 = (Button) findViewById(R.id.join_agree_btn_1);
		btn_agree2 = (Button) findViewById(R.id.join_agree_btn_2);
		chk_agree1 = (CheckBox) findViewById(R.id.join_agree_chk_1);
		chk_agree2 = (CheckBox) findViewById(R.id.join_agree_chk_2);

		btn_image_org =  (ImageView) findViewById(R.id.btn_image_org); 
		btn_image_txt =  (TextView) findViewById(R.id.btn_image_txt); 
		btn_image =  (LinearLayout) findViewById(R.id.btn_image); 

		chat_pwd =  (EditText) findViewById(R.id.chat_pwd); 

		btn_nation =  (LinearLayout) findViewById(R.id.btn_nation);  
		global_img = (ImageView) findViewById(R.id.global_img);
		linear_div = (LinearLayout) findViewById(R.id.linear_div);
		text_info =  (TextView) findViewById(R.id.text_info);

		// Starts in open mode, matching the initial _zm_open_yn of "Y".
		chk_agree1.setChecked(true);


		chat_cate1 = (Button) findViewById(R.id.chat_cate1); 
		chat_cate2 = (Button) findViewById(R.id.chat_cate2); 
		chat_cate3 = (Button) findViewById(R.id.chat_cate3); 

		// 채팅이 처음 값이다 (_zm_cate "CHAT")
		chat_cate1.setSelected(true);

		//채팅 버튼
		chat_cate1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Each category button selects itself, deselects the other and sets _zm_cate, so
				// _zm_cate follows the last button pressed; "CHAT" is the default.
				chat_cate1.setSelected(true);
				chat_cate2.setSelected(false);

				_zm_cate = "CHAT";

			}
		});

		//토론 버튼
		chat_cate2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				chat_cate2.setSelected(true);
				chat_cate1.setSelected(false);

				_zm_cate = "DEBATE";

			}
		});

		//언어권	
		btn_nation.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 

				final PopupNation popup5; 
				// On dismiss, an empty selString keeps the current nation. Otherwise the choice is
				// stored in _zm_nation and its flag loaded; "JP", for example, loads MASTER_URL +
				// "/images/global/JP.png".
				popup5 = new PopupNation(mContext , "option");

				popup5.setOnDismissListener(new OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if(!popup5.selString.equals("")) {
							_zm_nation = popup5.selString;
							AQuery aq = new AQuery(mContext);
							String global_url = Info.MASTER_URL + "/images/global/"+_zm_nation+".png";
							aq.id(global_img).image( global_url , true,true);
						}
					} 
				});
				popup5.show();

			}
		}); 

		
		// A non-empty stored MM_NATION presets both the flag image and _zm_nation; otherwise
		// _zm_nation stays "" until the picker sets it.
		String mm_nation = "";
		
		if( ! User.getUserInfo("MM_NATION", mContext ).equals("") ){
			mm_nation = User.getUserInfo("MM_NATION", mContext );
		} 

		//초기값 셋팅
		if( !mm_nation.equals("") ) {
			AQuery aq = new AQuery(mContext);
			String global_url = Info.MASTER_URL + "/images/global/"+mm_nation+".png";
			aq.id(global_img).image( global_url , true,true);
			_zm_nation = mm_nation;
		}


		//공개버튼
		btn_agree1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Buttons and check boxes act as one two-way choice. Each handler checks its own
				// box, unchecks the other, shows or hides the password field, and clears both the
				// field and _zm_pwd, so a password typed in one mode never carries over.
				chk_agree1.setChecked(true);
				chk_agree2.setChecked(false);

				chat_pwd.setVisibility(View.GONE);
				
				_zm_pwd = "";
				chat_pwd.setText("");
				
			}
		});

		//비공개 버튼
		btn_agree2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				chk_agree2.setChecked(true);
				chk_agree1.setChecked(false);

				chat_pwd.setVisibility(View.VISIBLE);
				
				_zm_pwd = "";
				chat_pwd.setText("");

			}
		});

		//공개 체크 
		chk_agree1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Setting the box to checked after its own tap toggle means a tapped box stays
				// checked, so one of the two boxes is always checked.
				chk_agree1.setChecked(true);
				chk_agree2.setChecked(false);

				chat_pwd.setVisibility(View.GONE);
				
				_zm_pwd = "";
				chat_pwd.setText("");

			}
		});

		//비공개 체크 
		chk_agree2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				chk_agree2.setChecked(true);
				chk_agree1.setChecked(false);

				chat_pwd.setVisibility(View.VISIBLE);
				
				_zm_pwd = "";
				chat_pwd.setText("");
				
			}
		});


		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {   


				// A title that is empty or only whitespace shows a toast and sends nothing.
				if( CommonUtil.nvl( chat_txt.getText().toString() ).trim().equals("") ) { 
					Toast.makeText(mContext, mContext.getString(R.string.subject_empty), Toast.LENGTH_SHORT ).show(); 
				}
				else {

				
					// With one box kept checked, exactly one branch sets _zm_open_yn. In private
					// mode the password is taken untrimmed, so only a completely empty field is
					// rejected.
					if(chk_agree1.isChecked()) {
						_zm_open_yn = "Y";
					}

				
					if(chk_agree2.isChecked()) {
						_zm_open_yn = "N";
						_zm_pwd = chat_pwd.getText().toString();

						if(_zm_pwd.equals("")) {
							Toast.makeText(mContext, mContext.getString(R.string.pwd_empty), Toast.LENGTH_SHORT ).show();
							return;
						}
					}

					processParsing(mThread, channel_write);
				}


			}
		});

		// Forces the soft keyboard up for the title field as soon as the dialog is built.
		InputMethodManager mgr = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput( chat_txt, InputMethodManager.SHOW_FORCED);

		chat_txt.requestFocus();

	}

	// 프로세스 부분
	private final Handler handler = new Handler(){
		// Bound to the looper of the thread that constructs the dialog. Cases 1 and 5 close the
		// progress dialog and this dialog; 99 closes only the progress dialog, so the form stays
		// open for another try.
		public void handleMessage(Message msg){
			switch(msg.what){

			// 성공
			case 1:
				if(pd != null) pd.cancel();
				dismiss();
				break;
			case 5:

				if(pd != null) pd.cancel();
				dismiss();
				break;
			case 99:

				if(pd != null) pd.cancel();

				Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT ).show();

				break;


			}

		}
	};


	public void processParsing(Thread thread, Runnable runnable){

		// A second press while a request is running starts no second room.
		if(pd != null && pd.isShowing()) return;
		// Shown on the calling thread before the worker starts; every handler case cancels it,
		// which lets the next press through the guard above.
		pd = new MyProgressDialog( mContext );
		pd.show();


		Thread thread1 = new Thread(runnable);
		thread1.start();

	}
	
	/*********************************************************************************************************
	 * Function Name : channel_write
	 * 설명 : 챗방 개설
	 *********************************************************************************************************/
	private final Runnable channel_write = new Runnable(){
		@Override
		public void run() {
			try {

				// Any exception from the request posts 99, so the progress dialog is always closed
				// on failure.
				channel_write();

			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(99);
			}
		}
	};

	/*********************************************************************************************************
	 * Function Name : channel_write
	 * 설명 : 챗방 개설
	 *********************************************************************************************************/
	private void channel_write() throws Exception {

		// The title is read directly from chat_txt on the worker thread; the other values come
		// from the fields kept up to date by the click handlers.
		Map<String, String> data = new HashMap<String, String>();		

		data.put("UUID", _mm_uuid);    
		data.put("APPID", "iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");
		data.put("APPVER", "1.1.5");
		data.put("LANG", DeviceInfoUtil.getLanguage( mContext ) );
		data.put("ZM_ROOM_TITLE", chat_txt.getText().toString() );


		data.put("ZM_TITLE", _zm_title );
		data.put("ZM_LINK", _zm_link );
		data.put("ZM_IMAGE", _zm_image );
		data.put("ZM_DESC", _zm_desc );
		data.put("ZM_OPEN_YN", _zm_open_yn );
		data.put("ZM_PWD", _zm_pwd );
		data.put("ZM_CATE", _zm_cate );
		data.put("ZM_NATION", _zm_nation );		

		// bos1 is wrapped in a one-element array, the form chat_channel_write_proc takes for
		// images.
		ByteArrayOutputStream[] imgs = {bos1 };
		
		JSONObject json_result  = ChatModel.chat_channel_write_proc(data, imgs );

		// The ERROR_CODE value is kept as _zm_idx. A missing key throws, and run() sends message 99.
		_zm_idx = CommonUtil.nvl( json_result.getString("ERROR_CODE") );
		_zm_room_title = chat_txt.getText().toString();

		// Sent only after _zm_idx and _zm_room_title are set, so they already hold the result when
		// the handler dismisses the dialog.
		handler.sendEmptyMessage(1);

	}
	


}
