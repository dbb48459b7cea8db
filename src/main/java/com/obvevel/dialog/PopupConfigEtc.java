/*
 * Shows a chooser dialog for one profile setting, selected by mode "age", "area" or "mission", and
 * lets the user step through the values with up and down arrows. age_count is the shared cursor:
 * for area and mission it indexes areas or missions and wraps at both ends, and for age it holds a
 * decade from 1 to 6, with 7 (or 0 when reached by going up) meaning 기타. OK writes the choice into
 * the parent PopupConfig's field and its visible label, then closes; saving is left to the
 * parent's own OK. Each chooser opens at the first value, not at the parent's current selection.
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
import android.widget.TextView;
import android.widget.Toast;

import com.obvevel.R;
import com.obvevel.info.User;

public class PopupConfigEtc extends Dialog {
	public Context mContext;
	public PopupConfig _pc;
	public String _mm_uuid = "";
	public Button btn_ok;
	public Button btn_arrow_up;
	public Button btn_arrow_down;
	public TextView text_subject;
	public TextView text_title;
	public Button btn_close;
	/**
	 * Cursor into the current list, or the age decade; its range depends on mode.
	 */
	public int age_count = 0;
	public String[] areas 	= {"서울", "경기", "인천", "수원", "충북", "충남", "대전", "강원", "전북", "전남", "광주", "경북", "경남", "대구", "부산", "울산", "포항", 	 "제주", "해외", "기타"};
	public String[] missions= {"우리 채팅만 해요", "지금 만나길 원해", "주말에 영화 보기", "내 고민을 들어줘","내 비밀을 들어줘", "놀이 동산 가고파", 	"애인 만들기", 		"커피 한잔 합시다", "신나는 드라이브", "찜질방 에서 수다", "주말에 놀러 가자", "우리 친구해요", 	 "스포츠 경기 봐요", "골프 치러 가실분", "채팅 말고 폰팅해", "내 친구 소개하기"};	
	/**
	 * Message 5 closes this dialog and 99 shows the error toast.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {			
			switch (msg.what) {
			case 5:
				PopupConfigEtc.this.dismiss();
				break;			
			case 99:
				Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};	
	public PopupConfigEtc(final Context context, final PopupConfig pc_in, final String mode, final String pn_in) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		this._mm_uuid = User.getUserInfo("MM_UUID", context);		
		this._pc = pc_in;
		this.mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_config_etc);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		btn_ok = 	(Button)findViewById(R.id.popup_btn);
		btn_arrow_up = 	(Button)findViewById(R.id.btn_arrow_up);
		btn_arrow_down = 	(Button)findViewById(R.id.btn_arrow_down);
		
		text_subject = 	(TextView)findViewById(R.id.text_subject);
		text_title = 	(TextView)findViewById(R.id.text_title);
		btn_close = (Button)findViewById(R.id.btn_close);
		
		Typeface face = 	Typeface.createFromAsset(getContext().getAssets(),"font/KoPubDotumBold.ttf");
		text_subject.setTypeface(face);
		text_title.setTypeface(face);
		btn_ok.setTypeface(face);
		// Any other mode leaves the title and subject as the layout set them, and the arrows and
		// OK then do nothing but close.
		if(mode.equals("age")){
				age_count = 1;
				text_title.setText("나이 선택 하기");
				text_subject.setText("10대");				
		}else if(mode.equals("area")){
				age_count = 0;
				text_title.setText("지역 선택 하기");
				text_subject.setText(areas[age_count]);	
		}else if(mode.equals("mission")){
				age_count = 0;
				text_title.setText("주제 선택 하기");
				text_subject.setText(missions[age_count]);
		}
		btn_arrow_up.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mode.equals("age")){
					// Going up runs 1 to 6 ("10대" to "60대"); above 5 the cursor becomes 0 and
					// shows 기타, and the next press goes back to 1.
					if(age_count > 5){
						age_count = 0;
						text_subject.setText("기타");	
					}else{
						age_count = age_count + 1;
						text_subject.setText(age_count+"0대");				
					}					
				}else if(mode.equals("area")){
					// areas has 20 entries (0 to 19), so stepping up from 19 wraps to 0.
					if(age_count > 18){
						age_count = 0;
					}else{
						age_count = age_count + 1;
					}
					text_subject.setText(areas[age_count]);					
				}else if(mode.equals("mission")){
					// missions has 16 entries (0 to 15), so stepping up from 15 wraps to 0.
					if(age_count > 14){
						age_count = 0;
					}else{
						age_count = age_count + 1;
					}
					text_subject.setText(missions[age_count]);					
				}
			}
		});
		btn_arrow_down.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mode.equals("age")){
					// Going down from 1, or from the 0 reached by going up, lands on 7 (기타); going
					// down from 7 gives 6, "60대".
					if(age_count <= 1){
						age_count = 7;
						text_subject.setText("기타");	
					}else{
						age_count = age_count - 1;
						text_subject.setText(age_count+"0대");				
					}				
				}else if(mode.equals("area")){
					// Stepping down from the first area wraps to the last, index 19.
					if(age_count == 0){
						age_count = 19;
					}else{
						age_count = age_count - 1;
					}	
					text_subject.setText(areas[age_count]);					
				}else if(mode.equals("mission")){
					if(age_count == 0){
						age_count = 15;
					}else{
						age_count = age_count - 1;
					}	
					text_subject.setText(missions[age_count]);					
				}
				
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mode.equals("age")){
					// 위로 넘겨 선택한 '기타'(0)는 7로 저장
					if(age_count == 0){
						age_count = 7;
					}
					if(age_count == 7){
						_pc.btn_age.setText("기타");	
					}else{
						_pc.btn_age.setText(age_count+"0대");
					}
					// The stored value is the decade with 0 appended, e.g. 3 gives "30" and 7
					// gives "70", which PopupConfig shows as 기타.
					_pc.mm_age = age_count + "0";
				}else if(mode.equals("area")){
					// Only the parent's field and label change here; nothing reaches the server
					// until the parent's OK is pressed.
					_pc.mm_local = areas[age_count];
					_pc.btn_local.setText(areas[age_count]);
				}else if(mode.equals("mission")){
					_pc.mm_mission = missions[age_count];
					_pc.text_mission.setText(missions[age_count]);					
				}
				PopupConfigEtc.this.dismiss();
			}
		});		
		btn_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PopupConfigEtc.this.dismiss();
			}
		});		
	}
	// 스레드 실행
	public void processParsing(Thread thread, Runnable run) {
		// Each call starts a new thread running the given runnable.
		Thread thread2 = new Thread(run);
		thread2.start();
	}	
	
}
