/*
 * Shows a full-screen dialog where the user picks four profile settings (sex, area, age decade and
 * mission) and sends them to the server. The constructor binds the views and listeners, then
 * starts a worker thread running profile_detail to load the stored profile. That result reaches
 * handler, which copies the values into the mm_ fields and sets the list indexes. The four tab
 * buttons set mode, and the up and down arrows step the value of the current mode. Either OK
 * button runs member_default_update on another thread, and handler turns each reply code into a
 * toast or a UI update.
 */
package com.obvevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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

/**
 * The mm_ fields hold values in the form sent to the server. They are written by handler on load
 * and by the arrow listeners, and read by member_default_update on a worker thread.
 */
public class PopupConfigSelect extends Dialog {
	public  String 		_mm_uuid			= "";
	public  String 		mm_sex				= "";
	public  String 		mm_local			= "";
	public  String 		mm_age				= "";
	public  String 		mm_mission			= "";
	private Thread 		mThread				= null;
	private MyProgressDialog pd				= null;
	public  Button 		btn_ok;
	public  Button 		btn_close;
	public  Context		mContext;
	public  LinearLayout btn_sex;
	public  LinearLayout btn_local;
	public  LinearLayout btn_age;
	public  LinearLayout btn_mission;
	public  Button btn_config_close;
	private Button btn_config_ok;
	public  TextView	btn_sex_txt;
	public  TextView	btn_local_txt;
	public  TextView	btn_age_txt;
	public  TextView	btn_mission_txt;
	public  ImageView	btn_sex_img;
	public  ImageView	btn_local_img;
	public  ImageView	btn_age_img;
	public  ImageView	btn_mission_img;
	private Button		btn_arrow_up;
	private Button		btn_arrow_down;
	private TextView	text_subject;
	private TextView	text_title;
	private JSONObject item_object	= new JSONObject();
	
	/**
	 * Twenty entries, indexes 0 to 19; the local arrow branches wrap at these bounds.
	 */
	public String[] areas		= {"서울","경기","인천","수원","충북","충남","대전","강원","전북","전남","광주","경북","경남","대구","부산","울산","포항","제주","해외","기타"};
	/**
	 * Sixteen entries, indexes 0 to 15; the mission arrow branches wrap at these bounds.
	 */
	public String[] missions	= {"우리 채팅만 해요","지금 만나길 원해","주말에 영화 보기","내 고민을 들어줘","내 비밀을 들어줘","놀이 동산 가고파","애인 만들기","커피 한잔 합시다","신나는 드라이브","찜질방 에서 수다","주말에 놀러 가자","우리 친구해요","스포츠 경기 봐요","골프 치러 가실분","채팅 말고 폰팅해","내 친구 소개하기"};
	/**
	 * Selects which value the arrows change: "sex", "local", "mission" or "age". It starts on
	 * "sex" to match the title set below.
	 */
	private String mode		= "sex";
	/**
	 * Holds the decade digit, so 3 means mm_age "30". The value 7 is sent as "70" but shown with
	 * the last label rather than as a decade.
	 */
	private int age_count	= 0;
	private int mission_count = 0;
	/**
	 * local_count and mission_count are indexes into areas and missions; handler sets them from
	 * the loaded profile.
	 */
	private int local_count = 0;
	/**
	 * Set to "Y" when either OK button starts an update and again when the server confirms it.
	 */
	public String update_mode	= "";
	
	public PopupConfigSelect(Context context) {
		// The window background is made transparent below so that only the layout's own drawing
		// shows.
		super(context,android.R.style.Theme_Black_NoTitleBar);
		// Read once here; both requests send it as UUID.
		_mm_uuid = User.getUserInfo("MM_UUID", context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_config_select);
		Window dialogWindow=this.getWindow();
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 참조 변수 할당       
        btn_ok  				= (Button)findViewById(R.id.popup_btn);	
        btn_sex  		= (LinearLayout)findViewById(R.id.btn_sex);
        btn_local  		= (LinearLayout)findViewById(R.id.btn_local);
        btn_age  		= (LinearLayout)findViewById(R.id.btn_age);
        btn_mission  	= (LinearLayout)findViewById(R.id.btn_mission);
        btn_config_close = (Button)findViewById(R.id.btn_config_close);
        btn_config_ok 	= (Button)findViewById(R.id.btn_config_ok);
        btn_sex_txt 	= (TextView)findViewById(R.id.btn_sex_txt);
        btn_local_txt 	= (TextView)findViewById(R.id.btn_local_txt);
        btn_age_txt 	= (TextView)findViewById(R.id.btn_age_txt);
        btn_mission_txt = (TextView)findViewById(R.id.btn_mission_txt);
        btn_sex_img 	= (ImageView)findViewById(R.id.btn_sex_img);
        btn_local_img 	= (ImageView)findViewById(R.id.btn_local_img);
        btn_age_img 	= (ImageView)findViewById(R.id.btn_age_img);
        btn_mission_img = (ImageView)findViewById(R.id.btn_mission_img);
        btn_arrow_up 	= (Button)findViewById(R.id.btn_arrow_up);
        btn_arrow_down 	= (Button)findViewById(R.id.btn_arrow_down);
        text_subject 	= (TextView)findViewById(R.id.text_subject);
        text_title 		= (TextView)findViewById(R.id.text_title);
        
        text_title.setText("성별 선택 하기");
        
        // Stores the SETTING flag locally, starts the update and dismisses without waiting. The
        // result arrives later as a toast through handler.
        btn_config_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				update_mode = "Y";
				User.setUserInfo("SETTING", "Y", mContext);
				processParsing(mThread,MemberModifyProc);
				dismiss();
			}
		});
        
        btn_arrow_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sex toggles between "1" and "2", so up and down act the same; an empty value
				// becomes "1".
				if(mode.equals("sex")){
					mm_sex = mm_sex.equals("1") ? "2":"1";
					if(mm_sex.equals("1")) text_subject.setText("남자");
					else text_subject.setText("여자");
				}else if(mode.equals("local")){
					// Wraps after the last area, for example 18 becomes 19, and 19 becomes 0.
					if(local_count>18) local_count = 0;
					else local_count++;
					text_subject.setText(areas[local_count]);
					mm_local = areas[local_count];
				}else if(mode.equals("mission")){
					// Wraps after the last mission: 15 becomes 0.
					if(mission_count>14) mission_count = 0;
					else mission_count++;
					text_subject.setText(missions[mission_count]);
					mm_mission = missions[mission_count];
				}else if(mode.equals("age")){
					// Steps one decade up to 6; from 6 or above it goes to 7, shown with the last
					// label and sent as "70". For example, 5 becomes 6 ("60"), and 6 becomes 7.
					if(age_count>5){
						age_count = 7;
						text_subject.setText("기타");
						mm_age = age_count+"0";
					}else{
						age_count++;
						text_subject.setText(age_count+"0대");
						mm_age = age_count+"0";
					}
				}
			}
		});
        
        btn_arrow_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mode.equals("sex")){
					mm_sex = mm_sex.equals("1") ? "2":"1";
					if(mm_sex.equals("1")) text_subject.setText("남자");
					else text_subject.setText("여자");
				}else if(mode.equals("local")){
					// Going down from the first area wraps to the last index, 19.
					if(local_count==0){ local_count = 19; }
					else local_count--;
					text_subject.setText(areas[local_count]);
					mm_local = areas[local_count];
				}else if(mode.equals("mission")){
					// Going down from the first mission wraps to the last index, 15.
					if(mission_count==0){ mission_count = 15; }
					else mission_count--;
					text_subject.setText(missions[mission_count]);
					mm_mission = missions[mission_count];
				}else if(mode.equals("age")){
					// Age stops at 1 ("10"). Going down from 7 gives 6, which is shown as a decade
					// again.
					if(age_count>1){
						age_count--;
						text_subject.setText(age_count+"0대");
						mm_age = age_count+"0";
						if(age_count==7){
							text_subject.setText("기타");
						}else{
							text_subject.setText(age_count+"0대");
						}
					}
				}
			}
		});   
        
        btn_config_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        // Each tab button shows its own icon and text with the _p drawable and dark color, dims
        // the other three, then shows the current value for its mode.
        btn_sex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mode = "sex";
				btn_sex_img.setBackgroundResource(R.drawable.sex_p);
				btn_sex_txt.setTextColor(Color.parseColor("#323232"));
				btn_local_img.setBackgroundResource(R.drawable.local_n);
				btn_local_txt.setTextColor(Color.parseColor("#c2c1c1"));
				btn_mission_img.setBackgroundResource(R.drawable.mission_n);
				btn_mission_txt.setTextColor(Color.parseColor("#c2c1c1"));
				btn_age_img.setBackgroundResource(R.drawable.age_n);
				btn_age_txt.setTextColor(Color.parseColor("#c2c1c1"));
				text_title.setText("성별 선택 하기");
				if(mm_sex.equals("1")) text_subject.setText("남자");
				else text_subject.setText("여자");
			}
		});
        
        
        btn_local.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mode = "local";
				btn_sex_img.setBackgroundResource(R.drawable.sex_n);
				btn_sex_txt.setTextColor(Color.parseColor("#c2c1c1"));
				btn_local_img.setBackgroundResource(R.drawable.local_p);
				btn_local_txt.setTextColor(Color.parseColor("#323232"));
				btn_mission_img.setBackgroundResource(R.drawable.mission_n);
				btn_mission_txt.setTextColor(Color.parseColor("#c2c1c1"));
				btn_age_img.setBackgroundResource(R.drawable.age_n);
				btn_age_txt.setTextColor(Color.parseColor("#c2c1c1"));
				text_title.setText("지역 선택 하기");
				text_subject.setText(mm_local);
			}
		});
        btn_mission.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mode = "mission";
				btn_sex_img.setBackgroundResource(R.drawable.sex_n);
				btn_sex_txt.setTextColor(Color.parseColor("#c2c1c1"));
				btn_local_img.setBackgroundResource(R.drawable.local_n);
				btn_local_txt.setTextColor(Color.parseColor("#c2c1c1"));
				btn_mission_img.setBackgroundResource(R.drawable.mission_p);
				btn_mission_txt.setTextColor(Color.parseColor("#323232"));
				btn_age_img.setBackgroundResource(R.drawable.age_n);
				btn_age_txt.setTextColor(Color.parseColor("#c2c1c1"));
				text_title.setText("주제 선택 하기");
				text_subject.setText(mm_mission);
			}
		});
        btn_age.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mode = "age";
				btn_sex_img.setBackgroundResource(R.drawable.sex_n);
				btn_sex_txt.setTextColor(Color.parseColor("#c2c1c1"));
				btn_local_img.setBackgroundResource(R.drawable.local_n);
				btn_local_txt.setTextColor(Color.parseColor("#c2c1c1"));
				btn_mission_img.setBackgroundResource(R.drawable.mission_n);
				btn_mission_txt.setTextColor(Color.parseColor("#c2c1c1"));
				btn_age_img.setBackgroundResource(R.drawable.age_p);
				btn_age_txt.setTextColor(Color.parseColor("#323232"));
				text_title.setText("나이 선택 하기");
				// "70" is the code for the last age choice, so it gets that label instead of a
				// decade suffix.
				if(mm_age.equals("70")) text_subject.setText("기타");
				else text_subject.setText(mm_age+"대");
			}
		});
        // 버튼 클릭시
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Starts the same update as btn_config_ok, but leaves the dialog open and does not
            	// write SETTING.
            	update_mode = "Y";
            	processParsing(mThread,MemberModifyProc);
            }
        });

        // The medium face is used for tab labels and buttons, and the bold face for the title and
        // current value.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(),"font/KoPubDotumMedium.ttf");
        Typeface tf_bold = Typeface.createFromAsset(getContext().getAssets(),"font/KoPubDotumBold.ttf");
        btn_sex_txt.setTypeface(tf);
        btn_local_txt.setTypeface(tf);
        btn_age_txt.setTypeface(tf);
        btn_mission_txt.setTypeface(tf);
        text_subject.setTypeface(tf_bold);
        text_title.setTypeface(tf_bold);
        btn_ok.setTypeface(tf);
        btn_config_close.setTypeface(tf);
        btn_config_ok.setTypeface(tf);
        
        // Runs last because handler writes into text_subject, which must already be bound.
        processParsing(mThread,profile_detail);
	}
	
	/**
	 * Wraps member_default_update so processParsing can run it on a new thread.
	 */
	private final Runnable MemberModifyProc = new Runnable() {
	    public void run() {
	    	member_default_update();
	    }
	};
	
	/**
	 * Runs on a worker thread started by processParsing. It reports back only through handler. A
	 * reply that cannot be read sends message 99, the error toast.
	 */
	protected void member_default_update(){
		// Each mm_ value is sent as it is held, so a field that was never filled by the load or an
		// arrow goes out as "".
		Map<String, String> pamaMap = new HashMap<String, String>();
		pamaMap.put("APPID", "iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");
		pamaMap.put("APPVER", "1.1.5");
		pamaMap.put("LANG", Info.LANGUAGE_CODE);				
		pamaMap.put("UUID",_mm_uuid);
		pamaMap.put("MODE","UPDATE");
		pamaMap.put("MM_LOCAL",mm_local);
		pamaMap.put("MM_AGE",mm_age);
		pamaMap.put("MM_SEX",mm_sex);
		pamaMap.put("MM_MISSION",mm_mission);
		MemberModel member = new MemberModel();		
		JSONObject jsonData = member.procMember(pamaMap);
		try {
			// ERROR_CODE "0" sends 5 and any other code sends 2. A missing key or a null jsonData
			// throws into the catch, which sends 99.
			if(jsonData.getString("ERROR_CODE").equals("0")){
				handler.sendEmptyMessage(5);
			}else{
				handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(99);
		}
	}
	
	
	/**
	 * The thread parameter is ignored; each call starts a fresh Thread for afterTask, so two calls
	 * can run at the same time.
	 */
	public void processParsing(Thread thread, Runnable afterTask) {
		Thread thread2=new Thread(afterTask);
		thread2.start();		
	}
	
	/**
	 * Any exception from profile_detail, including a failed request, becomes message 99.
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
	 * Writes item_object on the worker thread and then posts a message, so handler reads it only
	 * after the write. A present LIST sends 1 and an absent one sends 90.
	 */
	private void profile_detail() throws Exception{
		Map<String, String> pamaMap = new HashMap<String, String>();				
		pamaMap.put("UUID",_mm_uuid);
		pamaMap.put("APPID", "iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");
		pamaMap.put("APPVER", "1.1.5");
		pamaMap.put("LANG", DeviceInfoUtil.getLanguage(mContext));
		Map<String, Object> jsonData = MemberModel.procMemberAllSelect(pamaMap);
		// If LIST is not a JSONObject the cast throws, and the profile_detail Runnable turns that
		// into 99.
		item_object = (JSONObject) jsonData.get("LIST");
		if(item_object!=null) handler.sendEmptyMessage(1);
		else{ 
			handler.sendEmptyMessage(90);
		}
		
	}
	/**
	 * Created while the dialog is built, so its messages run on that thread's looper, and the view
	 * and field updates happen there. Codes: 1 loaded, 5 saved, and 2, 90 or 99 for errors.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(pd!=null) pd.cancel();
				try {
					// Empty values fall back to defaults: the last areas entry, sex "2" and the
					// first missions entry. A missing key makes getString throw, which skips the
					// remaining fields.
					if(CommonUtil.nvl(item_object.getString("MM_LOCAL")).equals("")) mm_local = "기타";
					else mm_local = CommonUtil.nvl(item_object.getString("MM_LOCAL"));
					if(CommonUtil.nvl(item_object.getString("MM_SEX")).equals("")) mm_sex = "2";
					else mm_sex = CommonUtil.nvl(item_object.getString("MM_SEX"));
					if(CommonUtil.nvl(item_object.getString("MM_MISSION")).equals("")) mm_mission = "우리 채팅만 해요";
					else mm_mission = CommonUtil.nvl(item_object.getString("MM_MISSION"));
					// An age of "0" maps to "70" with age_count 7, the same state the up arrow
					// reaches past 60.
					if(CommonUtil.nvl(item_object.getString("MM_AGE")).equals("0")){
						mm_age = "70";
						age_count = 7;
					}else{
						mm_age = CommonUtil.nvl(item_object.getString("MM_AGE"));
						// A decade such as "30" sets age_count to 3, so the arrows step from it.
						if(!mm_age.equals("")) age_count = Integer.parseInt(mm_age) / 10;
					}
					
					
					// Only sex is shown here because mode starts at "sex".
					if(mm_sex.equals("1")) text_subject.setText("남성");
					else text_subject.setText("여성");
					
					// Counts entries before the match, so a value equal to areas[2] leaves
					// local_count at 2. The count adds onto the field, which starts at 0.
					for(int i=0;i<areas.length;i++){
						if(areas[i].equals(mm_local)) break;
						local_count++;
					}
					// Same search as for areas; a match with missions[0] leaves mission_count at
					// 0.
					for(int i=0;i<missions.length;i++){
						if(missions[i].equals(mm_mission)) break;
						mission_count++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Confirms the update with a toast and sets update_mode again.
			case 5:
				if(pd!=null) pd.cancel();
				update_mode = "Y";
				Toast.makeText(mContext, "설정되었습니다.", Toast.LENGTH_SHORT).show();
				break;
			// All three error codes show the same toast.
			case 2:
			case 90:
			case 99:
				Toast.makeText(mContext,mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
