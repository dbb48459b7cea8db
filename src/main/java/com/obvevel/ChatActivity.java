/*
 * Runs one chat screen in one of three flows chosen by the MODE extra: a CHANNEL group room with
 * an optional link card and debate vote, a SELECT flow, and a random flow that asks the server for
 * a partner before the room opens. Every server call runs on a fresh worker thread started by
 * processParsing or processParsing2. Each worker stores its result in a field such as jarray,
 * newarray, result or the match fields, then posts a numbered message that `handler` turns into UI
 * changes on the main thread. Loading goes from Talk_list, which fetches a page, to handler case
 * 2, which renders it and points mTimer at Talk_Realtime_list. From then on, case 3 adds rows
 * newer than max_ct_idx every three seconds. mTimer2 reports chat-log activity on its own
 * three-second schedule, and a voice popup records, plays back and sends clips through the same
 * send path as text.
 */
package com.obvevel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.obvevel.dialog.MyProgressDialog;
import com.obvevel.dialog.PopupChatClose;
import com.obvevel.dialog.PopupChatVoice;
import com.obvevel.dialog.PopupGroupFriendList;
import com.obvevel.dialog.PopupWebView;
import com.obvevel.dialog.PopupYesNo;
import com.obvevel.info.ChatArrayAdapter;
import com.obvevel.info.ChatComment;
import com.obvevel.info.Info;
import com.obvevel.info.User;
import com.obvevel.model.ChatModel;
import com.obvevel.util.AndroidUtil;
import com.obvevel.util.AudioRecoding;
import com.obvevel.util.CommonUtil;
import com.obvevel.util.DeviceInfoUtil;
import com.obvevel.util.ImageReScale;
import com.obvevel.util.WebViewSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker threads write fields such as jarray, newarray, result, max_ct_idx and the match fields,
 * and the main thread reads them when the posted message arrives. Touch these fields only in that
 * write-then-post order.
 */
public class ChatActivity extends Activity {
	private LinearLayout playerView;
	public FrameLayout urlBox;
	public FrameLayout debateBox;
	public TextView link_title;
	public ImageView link_image;
	public TextView link_desc;
	public LinearLayout debate_yes;
	public LinearLayout debate_no;
	public TextView debate_yes_txt;
	public TextView debate_no_txt;
	private ImageView icon_play;
	private TextView text_stat;
	private LinearLayout text_stat_round;
	private ListView lv;
	private Button btn_chat_send;
	private Button btn_x;
	private Button btn_home;
	private TextView mm_nickname;
	private LinearLayout emo_box;
	private LinearLayout etc_box;
	/**
	 * Twenty emoticon buttons found by the resource names btn_emo1 to btn_emo20; the loop in
	 * onCreate and the array size must both stay at 20.
	 */
	private Button[] btn_emo;

	private Button btn_emoticon;
	private Button btn_voice;
	private EditText chat_txt;
	private LinearLayout btn_etc1;
	private LinearLayout btn_etc2;
	private LinearLayout btn_etc3;
	
	private LinearLayout chat_box;
	private LinearLayout header_bg;

	/**
	 * Last translation response, written by chat_trans on a worker thread and read by handler case
	 * 13; chat_random_proc uses a local of the same name and does not touch it.
	 */
	private JSONObject result;
	private AndroidUtil andUtil; 
	private AudioRecoding recoding;
	private WebView mWebView;
	private Timer mTimer;
	private Timer mTimer2;
	private TimerTask mTask;
	private TimerTask mTask2;
	/**
	 * Only the value "A" matters here: handler case 4 then keeps polling for a partner instead of
	 * opening the room.
	 */
	private String _allow_yn = ""; // 채팅 매칭시 수락여부
	
	private String _mm_uuid	= null;
	/**
	 * Room index sent as ZM_IDX; the random flow replaces it with the index from a successful
	 * match.
	 */
	private String _zm_idx;
	private String _other_mm_idx;
	
	/**
	 * Paging offset sent as LIMIT; Talk_list overwrites it with the LIMIT value the server
	 * returns.
	 */
	private int limit			= 0;
	private int page_size		= 1000;

	/**
	 * Rows for handler case 2: either a page from Talk_list or the single echo row Talk_proc
	 * builds after a send; each write replaces the whole array.
	 */
	private JSONArray jarray	= new JSONArray();
	/**
	 * Rows for handler case 3 from Talk_Realtime_list; it can be null, and case 3 then skips the
	 * list work.
	 */
	private JSONArray newarray 	= new JSONArray();
	private Thread mThread		= null;
	/**
	 * Progress dialog shown by processParsing; later handler cases cancel it, and each new call
	 * replaces the reference.
	 */
	private MyProgressDialog pd = null;
	
	private ChatArrayAdapter adapter;
	public String debate_str = "";
	/**
	 * CT_IDX values already handled by case 3; a value seen again stops the batch that holds it.
	 */
	private ArrayList<String> itemList = new ArrayList<String>();
	/**
	 * Scratch list rebuilt by cases 2 and 3 before its rows go into the adapter.
	 */
	private List<ChatComment> new_list = new  ArrayList<ChatComment>();
	/**
	 * Day labels already shown; a row whose label is already here gets an empty label, so only the
	 * first row of a day carries it.
	 */
	private List<String>             group = new ArrayList<String>();
	
	/**
	 * When true, case 2 puts the loaded rows in front of the rows already shown, then clears the
	 * flag.
	 */
	private boolean more_click 		= false;
	/**
	 * True while the recorder runs; a countdown tick in recording mode cancels the timer once this
	 * is false.
	 */
	private boolean voice_recoding 	= false;
	/**
	 * Set by the voice popup's send button so that Talk_proc posts the clip with
	 * insert_chat(...,"Y") and an empty subject.
	 */
	private boolean voice_data 		= false;
	/**
	 * Blocks a second Talk_proc while one is in flight; it is cleared only by handler case 1 or
	 * 22.
	 */
	private boolean chat_sending 	= false;
	private boolean chat_deny		= false;
	private boolean etc_box_view 	= false;
	
	/**
	 * Countdown behind both voice recording and playback; startTimer replaces it each time.
	 */
	private CountDownTimer timer;
	/**
	 * Index of the newest message seen, sent as MAX_CT_IDX so the realtime poll asks only for
	 * later rows.
	 */
	private String max_ct_idx 				= "";
	/**
	 * Channel counters refreshed by each realtime poll; an empty user count makes case 3 close the
	 * channel view.
	 */
	private String zm_user_cnt 				= "";
	private String zm_yes_cnt 				= "";
	private String zm_no_cnt 				= "";
	
	private LinearLayout btn_recoding_box;
	private LinearLayout btn_recoding_controll_box;
	private TextView text_running_time;
	private TextView text_total_time;
	private ImageView icon_voice;
	
	private LinearLayout progress_start; 
	private LinearLayout progress_end; 
	
	private static final int PICK_FROM_CAMERA = 0;
	private static final int PICK_FROM_ALBUM  = 1;
	private static final int CROP_FROM_CAMERA = 2;
	
	/**
	 * The send, emoticon, album and camera buttons answer with a "finding" toast until this is
	 * true.
	 */
	private boolean user_connect 			= false; // 대화시작
	private Bitmap selPhoto 				= null;
	private String selPhotoPath 			= null;
	private Uri    mImageCaptureUri;
	/**
	 * Set to 0 before the camera and to 2 before the album; an album result is used only when it
	 * is still 2.
	 */
	private int    current_focus 			= 0;

	private String _mm_age;
	private String _mm_sex;
	private String _mm_local;
	private String _mm_nation;
	private String _distance;
	/**
	 * Keeps the delayed starters in onCreate and case 9 from starting a second partner search.
	 */
	private boolean random_chat_finding 	= false;
	private String mode;

	private String _zm_title	= "";
	private String _zm_desc		= "";
	private String _zm_link		= "";
	private String _zm_image	= "";
	private String _zm_room_title	= "";
	private String _zm_cate		= "";
	
	/**
	 * Vibration length in milliseconds passed to every vibrate call here.
	 */
	private int vab_int			= 100;
	/**
	 * When not empty, holds "emo" plus the tag of the pressed emoticon button, and the next send
	 * uses it instead of the typed text.
	 */
	private String emo_nm 		= "";
	private boolean emo_box_view= false;
	private String _nation 		= "";

	/**
	 * Target language from the last match; while it is empty, chat_trans sends nothing.
	 */
	private String target_trans = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		
		
		lv = (ListView) findViewById(R.id.listView1);		
		btn_chat_send 		= (Button) findViewById(R.id.btn_chat_send);
		btn_x 		 		= (Button) findViewById(R.id.btn_x);
		btn_home 	 		= (Button) findViewById(R.id.btn_home);
		
		mm_nickname 		= (TextView) findViewById(R.id.mm_nickname);
		chat_box 	 		= (LinearLayout)findViewById(R.id.chat_box);
		emo_box 	 		= (LinearLayout)findViewById(R.id.emo_box);
		etc_box 	 		= (LinearLayout)findViewById(R.id.etc_box);
		btn_voice 	 		= (Button) findViewById(R.id.btn_voice);
		btn_emoticon 		= (Button) findViewById(R.id.btn_emoticon);
		chat_txt 	 		= (EditText) findViewById(R.id.chat_txt);
		btn_etc1 	 		= (LinearLayout) findViewById(R.id.btn_etc1);
		btn_etc2 	 		= (LinearLayout) findViewById(R.id.btn_etc2);
		btn_etc3	 		= (LinearLayout) findViewById(R.id.btn_etc3);
		header_bg	 		= (LinearLayout) findViewById(R.id.header_bg);
		
		mode						= CommonUtil.nvl(getIntent().getStringExtra("MODE"));
		_zm_idx						= CommonUtil.nvl(getIntent().getStringExtra("ZM_IDX"));
		_nation						= CommonUtil.nvl(getIntent().getStringExtra("NATION"));
		
		//채널
		_zm_room_title				= CommonUtil.nvl(getIntent().getStringExtra("ZM_ROOM_TITLE"));
		zm_user_cnt					= CommonUtil.nvl(getIntent().getStringExtra("ZM_USER_CNT"),"0");  //채널유저
		_zm_title					= CommonUtil.nvl(getIntent().getStringExtra("ZM_TITLE"));  		  //제목
		_zm_desc					= CommonUtil.nvl(getIntent().getStringExtra("ZM_DESC"));  		  //설명
		_zm_link					= CommonUtil.nvl(getIntent().getStringExtra("ZM_LINK"));  		  //링크
		_zm_image					= CommonUtil.nvl(getIntent().getStringExtra("ZM_IMAGE"));  		  //이미지
		_zm_cate					= CommonUtil.nvl(getIntent().getStringExtra("ZM_CATE"));  		  //카테고리
		
		// Size and loop bound must match: a layout without one of these ids leaves null in the
		// array, and setOnClickListener then throws.
		btn_emo 					= new Button[20];
		andUtil 			= new AndroidUtil();
		selPhoto 			= null;
		
		for(int i=0; i < 20; i++){
			int id = getResources().getIdentifier("btn_emo"+(i+1), "id", getPackageName());
			btn_emo[i] = (Button) findViewById(id);
			btn_emo[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					InputMethodManager imm= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(chat_txt.getWindowToken(), 0);
					
					emo_box.setVisibility(View.GONE);
					emo_box_view = false;
					
					etc_box.setVisibility(View.GONE);
					etc_box_view = false;
					btn_voice.setBackgroundResource(R.drawable.btn_chat_opt_plus);
					// A button tagged 3 gives "emo3", which Talk_proc sends as CT_SUBJECT in place
					// of the text box.
					emo_nm = "emo"+v.getTag();
					
					processParsing2(mThread,Talk_proc);
				}				
			});
		}
		
		// Closes both panels on any touch; returning false lets the EditText still handle the
		// touch for focus and the keyboard.
		chat_txt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				emo_box.setVisibility(View.GONE);
				emo_box_view = false;
				
				etc_box.setVisibility(View.GONE);
				etc_box_view = false;
				
				btn_voice.setBackgroundResource(R.drawable.btn_chat_opt_plus);		

				return false;
			}
		});
		
		// In GLOBAL rooms a second tap on non-empty text asks for a translation of it.
		if(_nation.equals("GLOBAL")){
			chat_txt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(!user_connect){
						Toast.makeText(ChatActivity.this,getString(R.string.chat_finding),Toast.LENGTH_SHORT).show();
					}else{
						if(chat_txt.getText().toString().length() > 0){
							// The first tap makes the counter 1 and the second makes it 2, which
							// starts chat_trans and sets the counter back to 0.
							touch_chat_txt++;
							if(touch_chat_txt >= 2 ){
								processParsing2(mThread,chat_trans);
								touch_chat_txt = 0;
								
							}
						}
					}
				}
			});
		}
		
		btn_emoticon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!user_connect){
					Toast.makeText(ChatActivity.this,getString(R.string.chat_finding),Toast.LENGTH_SHORT).show();
				}else{
					
					InputMethodManager imm= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(chat_txt.getWindowToken(), 0);
					
					// Toggles the emoticon panel and always closes the extras panel, so at most
					// one of the two is open.
					if(emo_box_view){
						emo_box.setVisibility(View.GONE);
						emo_box_view = false;
					}else{
						emo_box.setVisibility(View.VISIBLE);
						emo_box_view = true;
					}					
					
					etc_box.setVisibility(View.GONE);
					etc_box_view = false;
					
					btn_voice.setBackgroundResource(R.drawable.btn_chat_opt_plus);		
				}
			}
		});
		
		// Toggles the extras panel and swaps the button image between plus and close to match
		// etc_box_view.
		btn_voice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!user_connect){
					Toast.makeText(ChatActivity.this,getString(R.string.chat_finding),Toast.LENGTH_SHORT).show();
				}else{
					if(etc_box_view){
						etc_box.setVisibility(View.GONE);
						etc_box_view = false;
						btn_voice.setBackgroundResource(R.drawable.btn_chat_opt_plus);
					}else{
						etc_box.setVisibility(View.VISIBLE);
						etc_box_view = true;
						btn_voice.setBackgroundResource(R.drawable.btn_chat_opt_close);
					}
					
					emo_box.setVisibility(View.GONE);
					emo_box_view = false;
					
					InputMethodManager imm= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(chat_txt.getWindowToken(), 0);
				}
			}
		});
		
		// In SELECT mode, with no partner, the button vibrates and leaves; otherwise, with no
		// partner, it restarts the search; in both modes an open chat first asks through
		// ChatClosePop with "X".
		btn_x.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mode.equals("SELECT")){
					if(!user_connect){
						Vibrator vibe = (Vibrator)getSystemService(VIBRATOR_SERVICE);
				    	vibe.vibrate(vab_int);
						finish();					
					}else{
						ChatClosePop(getString(R.string.chat_end2),"X");
					}
				}else{
					if(!user_connect){
						// Hidden now and shown again by chatReStart half a second later, which
						// gives visible feedback that the search restarted.
						text_stat_round.setVisibility(View.GONE);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								chatReStart();
							}
						}, 500);
					}else{
						ChatClosePop(getString(R.string.chat_end2),"X");
					}
				}
			}
		});
		
		// CHANNEL rooms just stop both timers and leave; other rooms leave directly when no
		// partner is connected and ask first when one is.
		btn_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mode.equals("CHANNEL")){
					if(mTimer   != null){mTimer.cancel();}
					if(mTimer2  != null){mTimer2.cancel();}
					finish();
				}else{
					if(!user_connect){
						// Removes posts with what 0 from myHandler, which includes the
						// self-reposting elapsed-time runnable.
						myHandler.removeMessages(0); 
						
						// Stops any clip the list adapter is playing or recording, so audio does
						// not continue after the screen closes.
						if(adapter.recoding != null ){
							adapter.recoding.stopPlaying();
							adapter.recoding.stopRecording();
						}
						
						if(mTimer   != null){mTimer.cancel(); }
						if(mTimer2  != null){mTimer2.cancel();}
						finish();
					}else{
						ChatClosePop(getString(R.string.chat_room_end),"HOME");
					}
				}
			}
		});
		
		btn_etc1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				etc_box.setVisibility(View.GONE);
				etc_box_view = false;

				emo_box.setVisibility(View.GONE);
				emo_box_view = false;
				
				btn_voice.setBackgroundResource(R.drawable.btn_chat_opt_plus);
				// The voice popup opens without the user_connect check the other extras buttons
				// make.
				DialogVoice();
			}
		});
		
		// 사진첩
		btn_etc2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!user_connect){
					Toast.makeText(ChatActivity.this,getString(R.string.chat_finding),Toast.LENGTH_SHORT).show();
				}else{
					doTakeAlbumAction();
				}
			}
		});
		
		// 카메라
		btn_etc3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!user_connect){
					Toast.makeText(ChatActivity.this,getString(R.string.chat_finding),Toast.LENGTH_SHORT).show();
				}else{
					doTakePhotoAction();
				}
			}
		});

		
		// 대화전송
		btn_chat_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!user_connect){
					Toast.makeText(ChatActivity.this,getString(R.string.chat_finding),Toast.LENGTH_SHORT).show();
				}else{
					processParsing2(mThread,Talk_proc);
				}
			}
		});

		// Sent as UUID with every request; it is also compared with each row's MM_UUID to tell the
		// user's own messages from the partner's.
		_mm_uuid  		= User.getUserInfo("MM_UUID", this); 
		// The status text, link card and debate box live in this list header, so they scroll
		// together with the messages.
		View hView = getLayoutInflater().inflate(R.layout.chat_item_header_random, null, false);  
		
		text_stat    		= (TextView) hView.findViewById(R.id.text_stat);
		text_stat_round    	= (LinearLayout) hView.findViewById(R.id.text_stat_round);
		urlBox 				= (FrameLayout) hView.findViewById(R.id.urlBox);
		debateBox 			= (FrameLayout) hView.findViewById(R.id.debateBox);
		link_image 			= (ImageView) hView.findViewById(R.id.link_image);
		link_title 			= (TextView) hView.findViewById(R.id.link_title);
		link_desc 			= (TextView) hView.findViewById(R.id.link_desc);
		debate_yes 			= (LinearLayout) hView.findViewById(R.id.debate_yes);
		debate_no 			= (LinearLayout) hView.findViewById(R.id.debate_no);
		debate_yes_txt 		= (TextView) hView.findViewById(R.id.debate_yes_txt);
		debate_no_txt 		= (TextView) hView.findViewById(R.id.debate_no_txt);
		icon_play 			= (ImageView) hView.findViewById(R.id.icon_play);
			
		// Each vote button stores Y or N in debate_str before debate_proc reads it on the worker;
		// processParsing shows a dialog that case 91 or 92 closes.
		if(_zm_cate.equals("DEBATE")){
			debateBox.setVisibility(View.VISIBLE);	
			debate_yes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					debate_str = "Y";
					processParsing(mThread,debate_proc);
				}
			});
			
			debate_no.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					debate_str = "N";
					processParsing(mThread,debate_proc);
				}
			});
		}
		
		
		// The header is added before setAdapter, the order that older platform versions require
		// for header views.
		lv.addHeaderView(hView); 
		adapter = new ChatArrayAdapter(this, R.layout.chat_item);
		lv.setAdapter(adapter);
		
		_other_mm_idx				= CommonUtil.nvl(getIntent().getStringExtra("OTHER_MM_IDX"));
		// A channel has no single partner, so the partner index is "0" and the room counts as
		// connected at once; random_chat_finding true blocks any search, and btn_x now opens the
		// member list.
		if(mode.equals("CHANNEL")){
			header_bg.setBackgroundResource(R.color.header_bg_channel);
			_other_mm_idx = "0";
			user_connect 		= true;
			mm_nickname.setText(getString(R.string.Channel)+"("+zm_user_cnt+")");
			random_chat_finding = true;
			text_stat.setText(_zm_room_title);
			btn_x.setBackgroundResource(R.drawable.chat_friend);
			btn_x.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PopupGroupFriendList popup = new PopupGroupFriendList(ChatActivity.this,_zm_idx,_zm_room_title);
					popup.setOnDismissListener(new DialogInterface.OnDismissListener() {						
						@Override
						public void onDismiss(DialogInterface dialog) {}
					});
					popup.show();
				}
			});
			
			// The link card appears only when a title came in; the image loads through AQuery with
			// memory and file caching on and no target width.
			if(!_zm_title.equals("")){
				urlBox.setVisibility(View.VISIBLE);
		    	link_title.setText(_zm_title);
				link_desc.setText(_zm_desc);
				if(!_zm_image.equals("")){
					AQuery aq = new AQuery(getApplicationContext());
					aq.id(link_image).image(_zm_image, true, true, 0, 0, new BitmapAjaxCallback() {
					   @Override
					   public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
						   iv.setImageBitmap(bm);
						   iv.invalidate();
					   }
				   });
				}
				
				urlBox.setVisibility(View.VISIBLE);
				// Only links that contain the plain-http YouTube watch prefix get the play icon
				// and the video choices; other links open in a popup WebView.
				if(!_zm_link.equals("")){
					mWebView = (WebView) findViewById(R.id.player_webview);
					playerView = (LinearLayout) findViewById(R.id.player_box);
					mWebView = new WebViewSetting().Setting(mWebView);
					
					mWebView.setVerticalScrollBarEnabled(false);
					mWebView.setHorizontalScrollBarEnabled(false);
					if(_zm_link.indexOf("http://www.youtube.com/watch?v") != -1){
				    	icon_play.setVisibility(View.VISIBLE);
				    }
					urlBox.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if(_zm_link.indexOf("http://www.youtube.com/watch?v") != -1){
								String youtube_id = _zm_link.replaceAll("&feature=youtube_gdata_player","");
								if(youtube_id.indexOf("=") != -1){
									String[] arr = youtube_id.split("=");
									youtube_id = arr[1];
								}
								
								// A second tap while the inline player is visible blanks the
								// WebView and hides it.
								if(playerView.getVisibility() == View.VISIBLE){
									mWebView.loadUrl("about:blank");
									mWebView.clearHistory();
									mWebView.clearCache(true);
									playerView.setVisibility(View.GONE);
								}else{
									final PopupYesNo popup = new PopupYesNo(ChatActivity.this);
									final String play_id = youtube_id;
									popup.setOnDismissListener(new DialogInterface.OnDismissListener() {										
										@Override
										public void onDismiss(DialogInterface dialog) {
											// "Y" opens the full-screen player with PLAY_ID, "N"
											// loads the inline player page for the id, and any
											// other value does nothing.
											if(popup.youtube_sel.equals("Y")){
												Intent intent = new Intent(ChatActivity.this, FullscreenActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
												intent.putExtra("PLAY_ID", play_id);
												startActivity(intent);
												
											}else if(popup.youtube_sel.equals("N")){
												playerView.setVisibility(View.VISIBLE);
												mWebView.loadUrl(Info.MASTER_URL + "/json/youtube.php?play_id="+play_id);
											}
										}
									});
									popup.show();
								}		
							}else{
								PopupWebView popup = new PopupWebView(ChatActivity.this);
								popup.show();
								popup.mWebView.loadUrl(_zm_link);
							}
						}
					});
				}
		    }
			
			// Channel history loads at once; handler case 2 or 90 then starts the realtime poll.
			processParsing2(mThread,Talk_list);
		}else{
			// LOCAL gets its own header colour and title; every other nation value uses the global
			// ones.
			if(_nation.equals("LOCAL")){
				header_bg.setBackgroundResource(R.color.header_bg_local);
				mm_nickname.setText(getString(R.string.local)+" "+getString(R.string.app_name));
			}else{
				header_bg.setBackgroundResource(R.color.header_bg);
				mm_nickname.setText(getString(R.string.global)+" "+getString(R.string.app_name));
			}
			
			// A direct chat with a known partner loads its room at once; random matching is skipped.
			if(!_other_mm_idx.equals("")){
				user_connect 		= true;
				btn_x.setBackgroundResource(R.drawable.chat_x);
				text_stat.setText(getString(R.string.chat_new_friend));
				processParsing2(mThread,Talk_list);
			}else{
				// The search starts after one second, unless something already set
				// random_chat_finding, and the elapsed "finding" clock starts with it.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if(!random_chat_finding){
							random_chat_finding = true;
							processParsing2(mThread,chat_random_proc);
							
							motion_start = true;
							startTime = SystemClock.uptimeMillis();
							myHandler.postDelayed(updateTimerMethod, 0);
						}
					}
				}, 1000);
			}
		}
		
		// Recorder for the voice popup; AudioRecodingPlay replaces it at the start of every
		// recording.
		recoding = new AudioRecoding("");	
		
		// The log update runs in every mode: first after one second, then every three seconds
		// until mTimer2 is cancelled.
		mTask2		= new TimerTask(){
			@Override
			public void run() {
				processParsing2(mThread,chat_log_update_proc);
			}
		};
		mTimer2 = new Timer();
		mTimer2.schedule(mTask2, 1000,3000);
	}

	/**
	 * Tap counter for the GLOBAL translate gesture; it resets after each translation request.
	 */
	private int touch_chat_txt=0;
	
	/**
	 * Leaves the current room on the server and returns the screen to searching: both timers are
	 * rebuilt, the list and its dedup state are emptied, and the elapsed clock starts again from
	 * zero.
	 */
	private void chatReStart(){
		Vibrator vibe = (Vibrator)getSystemService(VIBRATOR_SERVICE);
    	vibe.vibrate(vab_int);
    	
    	text_stat_round.setVisibility(View.VISIBLE);
		myHandler.removeMessages(0); 
		processParsing2(mThread,chat_out_proc);
		
		// A cancelled java.util.Timer cannot take new tasks, so each timer is cancelled and a new
		// one is created before scheduling.
		if(mTimer   != null){mTimer.cancel(); }
		if(mTimer2  != null){mTimer2.cancel();}
		
		// mTimer now polls for a partner every three seconds until a handler case moves it to
		// message polling or cancels it.
		mTask		= new TimerTask(){
			@Override
			public void run() {
				processParsing2(mThread,chat_random_proc);
			}
		};
		mTimer = new Timer();
		mTimer.schedule(mTask, 1000,3000);
		
		mTask2		= new TimerTask(){
			@Override
			public void run() {
				processParsing2(mThread,chat_log_update_proc);
			}
		};
		mTimer2 = new Timer();
		mTimer2.schedule(mTask2, 1000,3000);
		
		selPhoto = null;
		selPhotoPath = null;
		
		// A new adapter drops every row of the previous chat. new_list, itemList and group are
		// cleared as well, so index duplicates and day labels from the old room carry nothing over.
		adapter = new ChatArrayAdapter(this, R.layout.chat_item);
		lv.setAdapter(adapter);
		adapter.clear();
		new_list.clear();
		itemList.clear();
		group.clear();
		
		text_stat.setText(getString(R.string.chat_finding));
		// Restarting from uptimeMillis makes the displayed search time and the WAIT_TIME sent on
		// leaving count from this restart.
		startTime = SystemClock.uptimeMillis();
		motion_start = true;
		myHandler.postDelayed(updateTimerMethod, 0);
	}
	
	/**
	 * The parameter mode hides the activity's field of the same name; here it is the caller's tag,
	 * "HOME" or "X".
	 */
	private void ChatClosePop(String title,final String mode){
		final PopupChatClose popup = new PopupChatClose(ChatActivity.this,title);
		popup.btn_no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		
		popup.btn_yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// "HOME" stops both timers, reports leaving and closes the screen; "X" only marks
				// the chat as ended and reports it, so the next btn_x press takes the
				// not-connected path.
				if(mode.equals("HOME")){
					if(mTimer   != null){mTimer.cancel(); }
					if(mTimer2  != null){mTimer2.cancel();}
					processParsing2(mThread,chat_out_proc);
					finish();
					popup.dismiss();
				}else{
					user_connect = false;
					processParsing2(mThread,chat_out_proc);
					btn_x.setBackgroundResource(R.drawable.chat_x);
					popup.dismiss();
				}
			}
		});

		popup.show();
	}
	
	@SuppressWarnings("deprecation")
	private void doTakePhotoAction() {
		current_focus = 0;
	    System.out.println("doTakePhotoAction");
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    String url = "DCIM/AT" + String.valueOf(System.currentTimeMillis()) + ".jpg";
	    // setImage reads selPhotoPath, the same file the camera writes to through mImageCaptureUri.
	    String img_url = new File(Environment.getExternalStorageDirectory(), url).getPath();
	    selPhotoPath = img_url;
	    mImageCaptureUri = Uri.fromFile(new File(img_url));
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}
	
	/**
	 * The focus value 2 is what lets onActivityResult accept the picked image.
	 */
	private void doTakeAlbumAction() {
		System.out.println("doTakeAlbumAction");
		current_focus = 2;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent, PICK_FROM_ALBUM);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode != RESULT_OK) { return; }
		Uri selPhotoUri;

		switch (requestCode) {
		case PICK_FROM_CAMERA: {
			System.out.println("PICK_FROM_CAMERA" + current_focus);
			// The previous bitmap is recycled before setImage loads the new capture from
			// selPhotoPath.
			if (selPhoto != null) { selPhoto.recycle(); }
			selPhoto = null;
			setImage();
			break;
		}
		case PICK_FROM_ALBUM: {
			System.out.println("WriteNews _ pick_from_album data !!!");
			System.out.println("current_focus = " + current_focus);
			if(current_focus == 2){
				try {
					selPhotoUri = data.getData();
					// Turns the picked content URI into a file path for setImage; if this throws,
					// selPhotoPath keeps its earlier value and setImage still runs.
					selPhotoPath = andUtil.getRealPathFromURI(this, selPhotoUri);
				} catch (Exception e) {
					e.printStackTrace();
				}
				setImage();	
			}else{
				return;
			}
			break;
		}
		case CROP_FROM_CAMERA: {
			final Bundle extras = data.getExtras();
			if (extras != null) {
				final Bitmap photo = extras.getParcelable("data");
			}
			// The crop branch deletes the capture file behind mImageCaptureUri.
			File f = new File(mImageCaptureUri.getPath());

			if (f.exists()) { f.delete(); }

			break;
		}
		}// switch 끝
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	/**
	 * Loads the chosen picture, shrinks wide images by one factor picked by width band, rotates it
	 * by the file's camera data, then uploads it through Talk_proc behind a progress dialog.
	 */
	public void setImage() {
		try {
			ImageReScale imgReScale = new ImageReScale();
			selPhoto = imgReScale.loadBackgroundBitmap(getApplicationContext(), selPhotoPath);
			// Only one band applies: width 2400 is halved to 1200, 1800 times 0.6 gives 1080, 1200
			// times 0.7 gives 840, and 1000 or less stays as it is.
			if (selPhoto.getWidth() > 2000) {
				selPhoto = Bitmap.createScaledBitmap(selPhoto,Math.round(selPhoto.getWidth() / 2), Math.round(selPhoto.getHeight() / 2), true);
			} else if (selPhoto.getWidth() > 1500) {
				selPhoto = Bitmap.createScaledBitmap(selPhoto, (int) Math.round(selPhoto.getWidth() * 0.6),(int) Math.round(selPhoto.getHeight() * 0.6), true);
			} else if (selPhoto.getWidth() > 1000) {
				selPhoto = Bitmap.createScaledBitmap(selPhoto, (int) Math.round(selPhoto.getWidth() * 0.7),(int) Math.round(selPhoto.getHeight() * 0.7), true);
			} 
			if (selPhoto != null) {
				// Rotation reads the orientation from the file at selPhotoPath and applies it to
				// the scaled bitmap.
				selPhoto = andUtil.bitmapRotate(selPhotoPath, selPhoto); // 카메라회전
			} else {
				File file = new File(selPhotoPath);
				if (file.exists()) {
					selPhoto = imgReScale.loadBackgroundBitmap( getApplicationContext(), selPhotoPath);
					
					selPhoto = andUtil.bitmapRotate(selPhotoPath, selPhoto); // 카메라회전
				}
			}
			// selPhoto is now set, so Talk_proc goes through insert_chat_image and leaves
			// CT_SUBJECT empty.
			processParsing(mThread,Talk_proc);
			
			etc_box_view = false;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("error" + e);
		}
	}
	
	/**
	 * Worker wrapper: an exception from the send is only printed, and no handler message follows
	 * it.
	 */
	private final Runnable Talk_proc = new Runnable() {
		public void run() {
			try {
				Talk_proc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Sends one message and shows it at once: a photo or voice clip uses an empty subject, an
	 * emoticon sends emo_nm, and otherwise the typed text is sent. The reply is turned into one
	 * local row for handler case 2.
	 */
	private void Talk_proc() throws Exception {
    	if(!chat_sending){
    		chat_sending = true;
    		Map<String, String> data = new HashMap<String, String>();  // 데이터 객체
    		String _ct_subject = "";
    		if(selPhoto == null){
	    		if(voice_data){
	    			_ct_subject = "";
	    		}else{
	    			if(emo_nm.equals("")){
		    			String str = CommonUtil.nvl(chat_txt.getText().toString());
						if(str.trim().equals("")){
							// Blank text posts case 1, which clears chat_sending along with the
							// other send state, so the next press can send again.
							handler.sendEmptyMessage(1);
							return;
						}
	    			}
	    			
					if(emo_nm.equals("")){
						_ct_subject = chat_txt.getText().toString();
					}else{
						_ct_subject = emo_nm;
					}
				}
    		}
			data.put("UUID"	, _mm_uuid);		
			// Every request in this class carries the same fixed APPID and APPVER pair.
			data.put("APPID"	, "iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");		
			data.put("APPVER", "1.1.5");		
			data.put("LANG"	, DeviceInfoUtil.getLanguage(this));		
			data.put("ZM_IDX"	, _zm_idx);
			data.put("CT_SUBJECT", _ct_subject);
			data.put("OTHER_MM_IDX", _other_mm_idx);
			// Seconds counted by the voice countdown; after a reset it is 0 for text, emoticon and
			// photo sends.
			data.put("CT_FILE_TIME", time_value+"");
			
			JSONObject obj = null;

			if(selPhoto == null) {
				if(voice_data){
					obj = ChatModel.insert_chat(data,"Y"); 
				}else{
					obj = ChatModel.insert_chat(data,"N");
				}
			}else{
				obj = ChatModel.insert_chat_image(data,selPhoto);
			}

			// 즉시 리스트에 남기도록
			obj.getString("ERROR_CODE");
			
			String ct_filename 	= CommonUtil.nvl(obj.getString("CT_FILENAME"));
			String ct_file_dt 	= CommonUtil.nvl(obj.getString("CT_FILE_DT"));
			String ct_file_type = CommonUtil.nvl(obj.getString("CT_FILE_TYPE"));
			String ct_file_time = CommonUtil.nvl(obj.getString("CT_FILE_TIME"));
			String ct_file_sv   = CommonUtil.nvl(obj.getString("CT_FILE_SV"));  
			String reg_dt 		= obj.getString("REG_DT");
			// The echo row has an empty CT_IDX, so case 2 leaves max_ct_idx unchanged while
			// rendering it.
			String ct_idx 		= "";
			String group_dt 	= obj.getString("GROUP_DT");
			String mm_uuid		= obj.getString("MM_UUID");
			String mm_idx		= obj.getString("MM_IDX");
			// The row carries the same keys as a server list row, so case 2 can parse it in the
			// same way; the nickname and profile fields are empty because the row is the user's
			// own.
			JSONObject objjson = new JSONObject();  
	        try {  
	            objjson.put( "MI_IMG_NAME"   , "");  
	            objjson.put( "MI_IMG_DT"     , "");   
	            objjson.put( "MI_IMG_SV"     , "");  
	            objjson.put( "MM_NICKNAME"   , "" );  
	            objjson.put( "MM_NATION" , "" );
	            objjson.put( "MM_UUID"   , mm_uuid);  
	            objjson.put( "MM_IDX"   , mm_idx );
	            objjson.put( "CT_IDX"    , ct_idx);   
	  	        objjson.put( "CT_SUBJECT", _ct_subject);
	            objjson.put( "CT_FILENAME"   , ct_filename);  
	            objjson.put( "CT_FILE_DT", ct_file_dt);  
	            objjson.put( "CT_FILE_TYPE"  , ct_file_type);   
	            objjson.put( "CT_FILE_SV", ct_file_sv); 
	            objjson.put( "CT_FILE_TIME"  , ct_file_time);   
	            objjson.put( "REG_DT" 	 , reg_dt);  
	            objjson.put( "GROUP_DT"   , group_dt);
	            objjson.put( "VIEW_DT"   , "");
	        } catch (JSONException e) {  
	        	e.printStackTrace();  
	        }  
	        // The single echo row replaces whatever jarray held before.
	        jarray = new JSONArray();
	        jarray.put(objjson);  

			// Both messages go to the same main-thread queue in order, so case 22 resets the input
			// state before case 2 renders the row.
			handler.sendEmptyMessage(22);
			handler.sendEmptyMessage(2);
		}
    }
	
	/**
	 * Main-thread handler that runs the elapsed-time runnable.
	 */
	private final Handler myHandler = new Handler();

	private final Runnable Talk_Realtime_list = new Runnable() {
		public void run() {
			try {
				Talk_Realtime_list();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Asks for messages after max_ct_idx. ERROR_CODE "99" posts case 5, which ends the chat view;
	 * otherwise channel counters are refreshed and the rows go to case 3.
	 */
	private void Talk_Realtime_list() throws Exception {
		Map<String, String> data = new HashMap<String, String>();  // 데이터 객체	
		data.put("UUID"	, _mm_uuid);		
		data.put("APPID"	, "iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");		
		data.put("APPVER", "1.1.5");		
		data.put("LANG"	, DeviceInfoUtil.getLanguage(this));
		data.put("ZM_IDX"	, _zm_idx);
		data.put("MAX_CT_IDX", max_ct_idx);
		data.put("MODE", mode);
		
		Map<String, Object> result = ChatModel.select_new_chat_list(data); 
		if(CommonUtil.nvl(result.get("ERROR_CODE")).equals("99")){
			handler.sendEmptyMessage(5);
		}else{
			if(mode.equals("CHANNEL")){
				zm_user_cnt	= CommonUtil.nvl(result.get("ZM_USER_CNT"));
				zm_yes_cnt	= CommonUtil.nvl(result.get("ZM_YES_CNT"));
				zm_no_cnt	= CommonUtil.nvl(result.get("ZM_NO_CNT"));
			}
			
			// The LIST value can be null; case 3 then updates only the counters.
			newarray = (JSONArray)result.get("LIST");
			handler.sendEmptyMessage(3);
		}
	}
	
	private final Runnable Talk_list = new Runnable() {
		public void run() {
			try {
				Talk_list();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Loads up to 100 rows starting at the limit offset, then stores the server's next offset in
	 * limit.
	 */
	private void Talk_list() throws Exception {
		Map<String, String> data = new HashMap<String, String>();  // 데이터 객체	
		data.put("UUID"	, _mm_uuid);		
		data.put("APPID"	, "iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");		
		data.put("APPVER", "1.1.5");		
		data.put("LANG"	, DeviceInfoUtil.getLanguage(this));
		data.put("ZM_IDX"	, _zm_idx);
		data.put("LIMIT"	, limit+"");
		data.put("PAGE_SIZE"	, "100");
		data.put("MODE", mode);
		
		Map<String, Object> result = ChatModel.select_chat_list(data);  // 실제 서비스 호출
		jarray = (JSONArray)result.get("LIST");
		// A LIMIT value that is missing or not a number throws here, so no message is posted and
		// polling does not start.
		limit = Integer.parseInt((String) result.get("LIMIT")); 
		
		if(jarray != null) {
			handler.sendEmptyMessage(2);
		} else {
			// A missing list posts case 90, which starts realtime polling without rendering
			// anything.
			handler.sendEmptyMessage(90);
		}
	}
	
	/**
	 * Sends the vote from debate_str; ERROR_CODE "88" shows the debate_ing toast through case 91,
	 * and any other code shows debate_ok through case 92.
	 */
	private final Runnable debate_proc = new Runnable() {
		public void run() {
			try {
				Map<String, String> data = new HashMap<String, String>();  // 데이터 객체
				data.put("UUID"			, _mm_uuid);
				data.put("APPID"		, "iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");
				data.put("APPVER"		, "1.1.5");
				data.put("LANG"			, DeviceInfoUtil.getLanguage(getApplicationContext()));
				data.put("ZM_IDX"		, _zm_idx);
				data.put("VOTE"		, debate_str);
				
				JSONObject ok = ChatModel.debate_proc(data);
				String error_code = CommonUtil.nvl(ok.getString("ERROR_CODE"));
				if(error_code.equals("88")){
					handler.sendEmptyMessage(91);
				}else{
					handler.sendEmptyMessage(92);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Maps the server reply onto the handler: "Y" opens the room through case 8, "N" retries the
	 * search through case 9, and anything else resets the search flags through case 12.
	 */
	private final Runnable Zzim_allow_check = new Runnable() {
		public void run() {
			try {
				Map<String, String> data = new HashMap<String, String>();  // 데이터 객체
				
				data.put("UUID"			, _mm_uuid);
				data.put("APPID"		, "iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");
				data.put("APPVER"		, "1.1.5");
				data.put("LANG"			, DeviceInfoUtil.getLanguage(getApplicationContext()));
				data.put("ZM_IDX"		, _zm_idx);
				
				JSONObject ok = ChatModel.select_zzim_allow_check(data);
				if(CommonUtil.nvl(ok.getString("ERROR_CODE")).equals("Y")){
					handler.sendEmptyMessage(8);
				}else if(CommonUtil.nvl(ok.getString("ERROR_CODE")).equals("N")){
					handler.sendEmptyMessage(9);
				}else{
					handler.sendEmptyMessage(12);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Reports leaving the room with WAIT_TIME as whole seconds of finalTime, so 125400 ms is sent
	 * as "125"; case 88 then closes any progress dialog.
	 */
	private final Runnable chat_out_proc = new Runnable() {
		public void run() {
			try {
				Map<String, String> data = new HashMap<String, String>();  // 데이터 객체
				
				data.put("UUID"			, _mm_uuid);
				data.put("APPID"		, "iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");
				data.put("APPVER"		, "1.1.5");
				data.put("LANG"			, DeviceInfoUtil.getLanguage(getApplicationContext()));
				data.put("ZM_IDX"		, _zm_idx);	
				data.put("WAIT_TIME"	, (int) (finalTime / 1000)+"");
				
				ChatModel.delete_out(data);
				
				handler.sendEmptyMessage(88);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * SELECT and random rooms are both reported as RANDOM; only CHANNEL keeps its own mode name.
	 */
	private final Runnable chat_log_update_proc = new Runnable() {
		public void run() {
			try {
				Map<String, String> data = new HashMap<String, String>();  // 데이터 객체
				
				data.put("UUID"			, _mm_uuid);
				data.put("APPID"		, "iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");
				data.put("APPVER"		, "1.1.5");
				data.put("LANG"			, DeviceInfoUtil.getLanguage(getApplicationContext()));
				if(mode.equals("CHANNEL")){
					data.put("MODE"			, "CHANNEL");
				}else{
					data.put("MODE"			, "RANDOM");
				}
				data.put("NATION"		, _nation);	
				
				ChatModel.chat_log_update_proc(data);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private final Runnable chat_random_proc = new Runnable() {
		public void run() {
			try {
				chat_random_proc();	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * ERROR_CODE "0" means a partner was found: the match fields are stored and case 4 opens the
	 * room. Any other code posts case 99, which schedules another try outside SELECT mode.
	 */
	private void chat_random_proc() throws Exception {
		Map<String, String> data = new HashMap<String, String>();  // 데이터 객체
		
		data.put("UUID"			, _mm_uuid);
		data.put("APPID"		, "iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");
		data.put("APPVER"		, "1.1.5");
		data.put("LANG"			, DeviceInfoUtil.getLanguage(this));
		data.put("NATION"		, _nation);
		
		JSONObject result = ChatModel.select_random_user(data);
				
		if(result.getString("ERROR_CODE").equals("0")){
			// Each key is read with getString, so a reply missing any one of them throws before
			// case 4 is posted.
			_other_mm_idx 		= CommonUtil.nvl(result.getString("OTHER_MM_IDX")); 
			_zm_idx 			= CommonUtil.nvl(result.getString("ZM_IDX")); 
			_mm_age 			= CommonUtil.nvl(result.getString("MM_AGE")); 
			_mm_sex 			= CommonUtil.nvl(result.getString("MM_SEX")); 
			_mm_local 			= CommonUtil.nvl(result.getString("MM_LOCAL")); 
			_distance 			= CommonUtil.nvl(result.getString("DISTANCE")); 
			_allow_yn 			= CommonUtil.nvl(result.getString("ALLOW_YN"));
			_mm_nation 			= CommonUtil.nvl(result.getString("MM_NATION"));
			target_trans        = CommonUtil.nvl(result.getString("TRANS_LANGUAGE"));
			
			handler.sendEmptyMessage(4);
		}else{
			handler.sendEmptyMessage(99);  
		}
	}
	
	
	/**
	 * Sends the current text and target language, then posts case 13 with the response left in the
	 * field result.
	 */
	private final Runnable chat_trans = new Runnable() {
		public void run() {
			try {
				if(!target_trans.equals("")){
					String touch_text = chat_txt.getText().toString();
					
					Map<String, String> data = new HashMap<String, String>();  // 데이터 객체
					
					data.put("UUID"			, _mm_uuid);
					data.put("APPID"		, "iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");
					data.put("APPVER"		, "1.1.5");
					data.put("LANG"			, DeviceInfoUtil.getLanguage(getApplicationContext()));
					data.put("TEXT"			, touch_text);
					data.put("TARGET"		, target_trans);
					
					result = ChatModel.select_tran_text(data);
					
					
					if(result != null){handler.sendEmptyMessage(13);}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Runs every UI change for the worker results: each message code below is posted by a worker
	 * or timer task after it has filled the fields that code reads.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Blank text: shows a toast and clears all pending send state, including the photo and
			// the voice flags.
			case 1:
				Toast.makeText(ChatActivity.this,getString(R.string.subject_empty),Toast.LENGTH_SHORT).show();
				if(pd != null)pd.cancel();
				
				time_value 		= 0;
				time_value_old  = 0;
				emo_nm 		= "";
				voice_data 	= false;
				chat_sending 	= false; 
				selPhoto = null;
				selPhotoPath = null;
				break;
			case 80:
				if(pd != null)pd.cancel();
				finish();
				break;
			// Renders jarray, appending the rows or, when more_click is set, putting them before
			// the rows already shown, then moves mTimer to realtime polling.
			case 2:
				if(pd != null)pd.cancel();
				
				chat_txt.setText(null);
				emo_nm 		= "";
				new_list.clear();

				try {
					ChatComment obj = null;
					String ct_subject = "";
					String mm_idx = "";
					String mm_uuid = "";
					String mm_sns_name = "";
					String mm_nation = "";
					String mi_img_name = "";
					String mi_img_dt = "";
					String mi_img_sv = "";
					String profile_img = "";
					String ct_filename = "";
					String ct_file_dt = "";
					String ct_file_type	= "";
					String ct_file_time	= "";
					String ct_file_sv	= "";
					String filename	= "";
					String reg_dt	= "";
					String group_dt	= "";
					String view_dt  = "";
					for(int i = 0; i < jarray.length(); i++){
						JSONObject mObject = jarray.getJSONObject(i);
						
						// Only a non-empty CT_IDX moves max_ct_idx, so the echo row from Talk_proc
						// leaves the poll position alone.
						if(!CommonUtil.nvl(mObject.getString("CT_IDX")).equals("")){
							max_ct_idx		= mObject.getString("CT_IDX");
						}

						ct_subject  	= mObject.getString("CT_SUBJECT");
						mm_idx  		= mObject.getString("MM_IDX");
						mm_uuid  		= mObject.getString("MM_UUID");
						mm_sns_name  	= mObject.getString("MM_NICKNAME");
						mi_img_name  	= mObject.getString("MI_IMG_NAME");
						mi_img_dt  		= mObject.getString("MI_IMG_DT");
						mi_img_sv		= mObject.getString("MI_IMG_SV");
						mm_nation		= mObject.getString("MM_NATION");
						profile_img		= "";
						// getString returns "null" for a JSON null, so both the empty string and
						// "null" mean there is no profile image.
						if(!mi_img_name.equals("") && ! mi_img_name.equals("null")){
							profile_img = "http://"+mi_img_sv+"/files/user/"+mi_img_dt+"/ss_"+mi_img_name;
						}
						ct_filename	 	= mObject.getString("CT_FILENAME");
						ct_file_dt	 	= mObject.getString("CT_FILE_DT");
						ct_file_type 	= mObject.getString("CT_FILE_TYPE");
						ct_file_time 	= mObject.getString("CT_FILE_TIME");
						ct_file_sv 		= mObject.getString("CT_FILE_SV");
						view_dt 		= CommonUtil.nvl(mObject.getString("VIEW_DT"));
						filename 		= "";
						if(!ct_filename.equals("") && ! ct_filename.equals("null")){
							if(ct_file_type.equals("IMAGE")){
								filename = "http://"+ct_file_sv+"/files/chat/"+ct_file_dt+"/s_"+ct_filename;
							}else{
								filename = "http://"+ct_file_sv+"/files/voice/"+ct_file_dt+"/"+ct_filename;
							}
						}
						reg_dt	 	= mObject.getString("REG_DT");
						// For Korean, the AM and PM markers are replaced with the Korean words for
						// them.
						if(Info.LANGUAGE_CODE.equals("ko")){
							reg_dt = reg_dt.replace("AM", "오전").replace("PM", "오후"); 
						}
						// GROUP_DT must split on "-" into at least year, month and day; fewer
						// parts throw an exception that the JSONException catch does not handle.
						String[] group_arr = mObject.getString("GROUP_DT").split("-");

						// Korean labels put spaces between the parts; other languages join them
						// directly; both end with the weekday from getYoil.
						if(DeviceInfoUtil.getLanguage(getApplicationContext()).equals("ko")){
							group_dt = group_arr[0]+getString(R.string.time_chat_year)+" "+group_arr[1]+getString(R.string.time_chat_month)+" "+group_arr[2]+getString(R.string.time_chat_day)+" "+AndroidUtil.getYoil(getApplicationContext(),group_arr[0],group_arr[1],group_arr[2]);
						}else{
							group_dt = group_arr[0]+getString(R.string.time_chat_year)+group_arr[1]+getString(R.string.time_chat_month)+group_arr[2]+getString(R.string.time_chat_day)+" "+AndroidUtil.getYoil(getApplicationContext(),group_arr[0],group_arr[1],group_arr[2]);
						}
						
						boolean flag = false;
						for (int g = 0; g < group.size(); g++) {
							String item = group.get(g);
							if (group_dt.equals(item)){
								flag = true;
								break;
							}else{
								flag = false;
							}	
						}
						// A label already in group is blanked for this row; a new label is
						// remembered so later rows of that day get a blank one.
						if(flag){
							group_dt = "";
						}else{
							group.add(group_dt);
						}

						if (i == 0) {
							group.add(group_dt);
						}
			
						// The user's own rows pass false and no profile image; the partner's rows
						// pass true with the profile URL and nickname.
						if(mm_uuid.equals(_mm_uuid)){
							obj = new  ChatComment(false, ct_subject, "", "홍길동", filename, reg_dt, ct_file_type,"",0,ct_file_time,mm_uuid,max_ct_idx,view_dt,mm_nation,mm_idx);
						}else{
							obj = new  ChatComment(true, ct_subject, profile_img, mm_sns_name, filename, reg_dt, ct_file_type, "",0, ct_file_time,mm_uuid,max_ct_idx,"",mm_nation,mm_idx);
						}
						new_list.add(obj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The loaded rows go first and the old adapter's rows follow in a new adapter,
				// then the list scrolls to the top.
				if(more_click){
					System.out.println("more_click");
					List<ChatComment> item = new ArrayList<ChatComment>();
					item.addAll(new_list); 
					for(int i=0; i < adapter.getCount(); i++){
						ChatComment one = adapter.getItem(i);
						item.add(one);
					}

					adapter = new ChatArrayAdapter(ChatActivity.this, R.layout.chat_item);
					lv.setAdapter(adapter);
					
					for(ChatComment obj : item){
						adapter.add(obj);
					}
					
					lv.scrollTo(0, 0);
					
					more_click = false;
				}else{
					for (ChatComment item : new_list) {
						adapter.add(item);
					}
					adapter.notifyDataSetChanged();
					// Selecting the last position after 100 ms, once the list has taken the new
					// rows, scrolls to the newest message.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							lv.setSelection(adapter.getCount());
						}
					}, 100);
					
				}
				
				// Cancelling first also stops a partner-search poll that may still be running on
				// mTimer.
				if(mTimer != null){ mTimer.cancel(); }
				mTask		= new TimerTask(){
					@Override
					public void run() {
						processParsing2(mThread,Talk_Realtime_list);
					}
				};
				mTimer = new Timer();
				mTimer.schedule(mTask, 1000,3000);

				break;
				// 새글
			case 3:
				// 새글이 있으면 
				if(mode.equals("CHANNEL")){
					if(CommonUtil.nvl(zm_user_cnt).equals("")){
						Vibrator vibe = (Vibrator)getSystemService(VIBRATOR_SERVICE);
						vibe.vibrate(vab_int);
						
						adapter.add(new  ChatComment(false, "", "", "", "", "", "", "Y",0,"","",max_ct_idx,"","",""));
						adapter.notifyDataSetChanged();
						
						if(mTimer != null){ mTimer.cancel(); }
						if(mTimer2 != null){ mTimer2.cancel(); }
						
					}else{
						mm_nickname.setText(getString(R.string.Channel)+"("+zm_user_cnt+")");
						debate_yes_txt.setText(zm_yes_cnt);
						debate_no_txt.setText(zm_no_cnt);
					}
				}
				
				
				new_list.clear();
				ChatComment obj = null;
				// 지금 들어온 리스트에 서로 같은게 있는데 같은게 있으면 return 처리
				
				boolean new_flag = false; 
				if(newarray != null){
					try {
						String ct_subject = "";
						String mm_idx = "";
						String mm_uuid = "";
						String mm_sns_name = "";
						String mm_nation = "";
						String mi_img_name = "";
						String mi_img_dt = "";
						String mi_img_sv = "";
						
						String profile_img = "";
						String ct_filename = "";
						String ct_file_dt = "";
						String ct_file_type	= "";
						String ct_file_time	= "";
						String ct_file_sv	= "";
						String filename	= "";
						String reg_dt	= "";
						String group_dt	= "";
						String view_dt	= "";
						
						for(int i = 0; i < newarray.length(); i++){
							JSONObject nObject = newarray.getJSONObject(i);
						
							// max_ct_idx moves to each row's index before the duplicate check.
							max_ct_idx = nObject.getString("CT_IDX");
						
							// A CT_IDX already in itemList sets new_flag and ends the loop; with
							// new_flag set, none of the rows collected in this batch reach the
							// adapter.
							if(itemList.contains(max_ct_idx)){
								// 앞에서 새글 긁어오다가 여기서 중지 되는부분 처리해줘야됨
								new_flag = true;
								break;
							}else{
								itemList.add(max_ct_idx); 
							}	
							ct_subject  	= nObject.getString("CT_SUBJECT");
							mm_idx  		= nObject.getString("MM_IDX");
							mm_uuid  		= nObject.getString("MM_UUID");
							mm_sns_name  	= nObject.getString("MM_NICKNAME");
							mi_img_name  	= nObject.getString("MI_IMG_NAME");
							mi_img_dt  		= nObject.getString("MI_IMG_DT");
							mi_img_sv		= nObject.getString("MI_IMG_SV");
							mm_nation		= nObject.getString("MM_NATION");
							
							profile_img		= "";
							if(!mi_img_name.equals("") && ! mi_img_name.equals("null")){
								profile_img  = "http://"+mi_img_sv+"/files/user/"+mi_img_dt+"/ss_"+mi_img_name;
							}
							
							ct_filename	 	= nObject.getString("CT_FILENAME");
							ct_file_dt	 	= nObject.getString("CT_FILE_DT");
							ct_file_type 	= nObject.getString("CT_FILE_TYPE");
							ct_file_time 	= nObject.getString("CT_FILE_TIME");
							ct_file_sv 		= nObject.getString("CT_FILE_SV");
							view_dt 		= CommonUtil.nvl(nObject.getString("VIEW_DT"));
							filename 		= "";
							
							if(!ct_filename.equals("") && ! ct_filename.equals("null")){
								if(ct_file_type.equals("IMAGE")){
									filename = "http://"+ct_file_sv+"/files/chat/"+ct_file_dt+"/s_"+ct_filename;
								}else{
									filename = "http://"+ct_file_sv+"/files/voice/"+ct_file_dt+"/"+ct_filename;
								}
							}
							
							reg_dt	 	= nObject.getString("REG_DT");
							if(Info.LANGUAGE_CODE.equals("ko")){
								reg_dt = reg_dt.replace("AM", "오전").replace("PM", "오후"); 
							}
							String[] group_arr = nObject.getString("GROUP_DT").split("-");
							
							if(DeviceInfoUtil.getLanguage(getApplicationContext()).equals("ko")){
								group_dt = group_arr[0]+getString(R.string.time_chat_year)+" "+group_arr[1]+getString(R.string.time_chat_month)+" "+group_arr[2]+getString(R.string.time_chat_day)+" "+AndroidUtil.getYoil(getApplicationContext(),group_arr[0],group_arr[1],group_arr[2]);
							}else{
								group_dt = group_arr[0]+getString(R.string.time_chat_year)+group_arr[1]+getString(R.string.time_chat_month)+group_arr[2]+getString(R.string.time_chat_day)+" "+AndroidUtil.getYoil(getApplicationContext(),group_arr[0],group_arr[1],group_arr[2]);
							}
							
							boolean flag = false;
							for (int g = 0; g < group.size(); g++) {
								String item = group.get(g);
								if (group_dt.equals(item)){
									flag = true;
									break;
								}else{
									flag = false;
								}
							}
							if(flag){
								group_dt = "";
							}else{
								group.add(group_dt);
							}

							if (i == 0) {
								group.add(group_dt);
							}
							
							if(mm_uuid.equals(_mm_uuid)){
								// Same split between own rows and the partner's rows as in case 2,
								// but each row carries its own CT_IDX.
								obj = new  ChatComment(false, ct_subject, "", "홍길동", filename, reg_dt, ct_file_type,"",0,ct_file_time,mm_uuid,nObject.getString("CT_IDX"),view_dt,mm_nation,mm_idx);
							}else{
								obj = new  ChatComment(true, ct_subject, profile_img, mm_sns_name, filename, reg_dt, ct_file_type, "",0,ct_file_time,mm_uuid,nObject.getString("CT_IDX"),"",mm_nation,mm_idx);
							}
							new_list.add(obj);
						}
						
						if(new_flag){
							// 새글이 없으면 
						}else{
							for (ChatComment item : new_list) {
								adapter.add(item);
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
					new Handler().postDelayed(new Runnable() {
						public void run() {
							lv.setSelection(adapter.getCount());
						}
					}, 100);
				}

				break;
			// Match found. SELECT connects directly. Otherwise ALLOW_YN "A" keeps polling for a
			// partner and leaves through the inner break; any other value connects with a sound.
			// Both connecting paths stop the elapsed clock, vibrate and load the room history.
			case 4:
				if(pd != null)pd.cancel();
				
				if(mode.equals("SELECT")){
					btn_x.setBackgroundResource(R.drawable.chat_x);
					user_connect = true;
					motion_start = false;
				}else{
					if(_allow_yn.equals("A")){
						if(mTimer   != null){mTimer.cancel(); }
						
						mTask		= new TimerTask(){
							@Override
							public void run() {
								processParsing2(mThread,chat_random_proc);
							}
						};
						mTimer = new Timer();
						mTimer.schedule(mTask, 1000,3000);
						break;
					}else{
						user_connect 		= true;
						btn_x.setBackgroundResource(R.drawable.chat_x);
						text_stat.setText(getString(R.string.chat_new_friend));
						recoding.startWavPlaying(getApplicationContext(), "push2");
						
						motion_start = false;
					}
				}
				Vibrator vibe = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		    	vibe.vibrate(vab_int);
		    	processParsing2(mThread,Talk_list);
				break;
			// The room ended: the chat counts as disconnected. Outside CHANNEL, btn_x shows
			// reload, an end-marker row is added, both timers stop and the list scrolls to the
			// end.
			case 5:
				if(pd != null)pd.cancel();
				
				user_connect = false;
				if(!mode.equals("CHANNEL")){
					Vibrator vibe2 = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			    	vibe2.vibrate(vab_int);
					
					btn_x.setBackgroundResource(R.drawable.chat_reload);
					adapter.add(new  ChatComment(false, "", "", "", "", "", "", "Y",0,"","",max_ct_idx,"","",""));
					adapter.notifyDataSetChanged();
					
					if(mTimer != null){ mTimer.cancel(); }
					if(mTimer2 != null){ mTimer2.cancel(); }
					new Handler().postDelayed(new Runnable() {
						public void run() {
							lv.setSelection(adapter.getCount());
						}
					}, 100);
				}
				break;
			case 7:
				if(pd != null)pd.cancel();
				Toast.makeText(ChatActivity.this,getString(R.string.subject_empty),Toast.LENGTH_SHORT).show();
				break;
			// Opens the room the same way as the connecting path of case 4.
			case 8:
				user_connect 		= true;
				btn_x.setBackgroundResource(R.drawable.chat_x);
				text_stat.setText(getString(R.string.chat_new_friend));
				recoding.startWavPlaying(getApplicationContext(), "push2");
				
				Vibrator vibe4 = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		    	vibe4.vibrate(vab_int);
				
		    	processParsing2(mThread,Talk_list);
				break;
			// Clears the search flags and tries again after two seconds, unless another search has
			// set random_chat_finding first.
			case 9:
				user_connect = false;
				random_chat_finding = false;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if(!random_chat_finding){
							random_chat_finding = true;
							processParsing2(mThread,chat_random_proc);
						}
					}
				}, 2000);
				break;
			case 12:
				user_connect = false;
				random_chat_finding = false;
				break;
			// Puts the translated T_TEXT into the text box; an empty translation leaves the text
			// as it was.
			case 13:
				try {
					if(pd != null)pd.cancel();
					if(!CommonUtil.nvl(result.getString("T_TEXT")).equals("")){
						chat_txt.setText(CommonUtil.nvl(result.getString("T_TEXT")));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Resets the input after a send so the next message starts empty and chat_sending no
			// longer blocks it.
			case 22:
				
				chat_txt.setText(null);
				time_value 		= 0;
				time_value_old  = 0;
				emo_nm 		= "";
				voice_data 	= false;
				chat_sending 	= false; 
				selPhoto = null;
				selPhotoPath = null;
				if (selPhoto != null) { selPhoto.recycle(); }
				selPhotoPath = null;
				
				break;
			case 88:
				if(pd != null)pd.cancel();
				break;
			// Nothing to render, but new-message polling still starts.
			case 90:
				if(pd != null)pd.cancel();
				
				if(mTimer != null){ mTimer.cancel(); }
				mTask		= new TimerTask(){
					@Override
					public void run() {
						processParsing2(mThread,Talk_Realtime_list);
					}
				};
				mTimer = new Timer();
				mTimer.schedule(mTask, 1000,3000);
				break;
			case 91:
				if(pd != null) pd.cancel();
				Toast.makeText(ChatActivity.this,getString(R.string.debate_ing),Toast.LENGTH_SHORT).show();
				break;
			case 92:
				if(pd != null) pd.cancel();
				Toast.makeText(ChatActivity.this,getString(R.string.debate_ok),Toast.LENGTH_SHORT).show();
				break;
			// No partner yet: outside SELECT the search repeats every three seconds; in SELECT
			// this case schedules nothing, so a failed try is not retried.
			case 99:
				if(pd != null)pd.cancel();
				if(!mode.equals("SELECT")){
					if(mTimer != null){ mTimer.cancel(); }
					mTask		= new TimerTask(){
						@Override
						public void run() {
							processParsing2(mThread,chat_random_proc);
						}
					};
					mTimer = new Timer();
					mTimer.schedule(mTask, 1000,3000);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows a progress dialog, then runs targetTmp on a new thread; the handler case that the task
	 * posts is what closes the dialog.
	 */
	public void processParsing(Thread thread, Runnable targetTmp) {
		pd = new MyProgressDialog(this);
		pd.show();
		Thread mThread = new Thread(targetTmp);
		mThread.start();
	}
	
	/**
	 * Runs targetTmp on a new thread with no dialog; each call makes its own thread, so
	 * timer-driven requests can overlap.
	 */
	public void processParsing2(Thread thread, Runnable targetTmp) {
		Thread mThread = new Thread(targetTmp);
		mThread.start();
	}

	private boolean motion_start 	= false;
	private long startTime 			= 0L;
	 
	long timeInMillies 				= 0L;
	long timeSwap 					= 0L;
	long finalTime 					= 0L;
	
	/**
	 * Shows how long the search has run as m:ss after the "finding" text; finalTime 125400 ms
	 * gives 125 s, shown as 2:05. It reposts itself with no delay until motion_start is false or
	 * its posts are removed from myHandler.
	 */
	private Runnable updateTimerMethod = new Runnable() {
	    public void run() {
	        if (motion_start) {
	            timeInMillies = SystemClock.uptimeMillis() - startTime;

	            finalTime = timeSwap + timeInMillies;

	            int seconds = (int) (finalTime / 1000);
	            int minutes = seconds / 60;
	            seconds = seconds % 60;

	            text_stat.setText(getString(R.string.chat_finding)+""+minutes + ":" + String.format("%02d", seconds));
	            myHandler.postDelayed(this, 0);
	        }
	    }
	};
	
	/**
	 * playMode "Y" counts playback; any other value first resets the popup for a new recording.
	 * Each one-second tick advances time_value, redraws the time and progress bar, and in
	 * recording mode stops at five minutes.
	 */
	private void startTimer(long startTime,final String playMode){
		if(!playMode.equals("Y")){
			AudioRecodingInit();
		}
		
		timer = new CountDownTimer(startTime, 1000) {
        	  
            @Override
            public void onTick(long millis){
            	if(playMode.equals("Y") || voice_recoding == true){             		
            		time_value++;
	            	
	                // Only minutes and seconds are shown: 75 seconds gives minute 1 and second 15,
	                // displayed as "01:15".
	                int day = time_value / (24 * 3600);
	    			int hour = (time_value - day * 60 * 60 * 24) / 3600;
	    			int minute = (time_value - day * 60 * 60 * 24 - hour * 3600) / 60;
	    			int second = time_value % 60;
	    			
	    			String second_str = "";
	    			String minute_str = "";
	    			
	    			if(second < 10){
	    				second_str = "0";
	    				second_str += second;
	    			}else{
	    				second_str = second+"";
	    			}
	    			
	    			if(minute < 10){
	    				minute_str = "0";
	    				minute_str += minute;
	    			}else{
	    				minute_str = minute+"";
	    			}
					
					text_running_time.setText(minute_str+":"+second_str);
					
					int rate = 0;
					if(playMode.equals("Y")){
						// Playback uses the share of the clip length, so 3 of 12 seconds gives 25;
						// recording uses the share of 300 seconds, so 75 seconds also gives 25.
						// The two layout weights split the bar at that rate.
						rate = (int) Math.round((double)time_value/(double)time_value_old * 100);
					}else{
						rate = (int) Math.round((double)time_value/(double)300 * 100);
					}
				
					progress_start.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, rate));
					progress_end.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, (100-rate)));
					
					if(!playMode.equals("Y")){
						// 타이밍 비교
						if(text_running_time.getText().equals("05:00")){
							// 녹음중지
							AudioRecodingControllerView();
						}
					}
            	}else{
            		timer.cancel();
            	}
            }

            // The countdown ran out, so both playback and recording are stopped.
            @Override
            public void onFinish() {
            	timer.cancel();	
            	
            	recoding.stopPlaying();
            	
				recoding.stopRecording();
            }

        };
        timer.start();
	}
	
	/**
	 * Stops the recording and its countdown, then swaps the record button for the play and send
	 * controls.
	 */
	private void AudioRecodingControllerView(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		
		voice_recoding = false;	
		recoding.stopRecording();
		
		btn_recoding_box.setVisibility(View.GONE);	
    	btn_recoding_controll_box.setVisibility(View.VISIBLE);	
	}
	
	/**
	 * Starts a new recorder and a five-minute countdown. voice_recoding must be set after
	 * startTimer, because startTimer's AudioRecodingInit sets it to false.
	 */
	private void AudioRecodingPlay(){
		recoding = new AudioRecoding("");
		recoding.startRecording();
		
		startTimer((5*60)*1000,"N"); // 5MIN
		
		voice_recoding = true;
		icon_voice.setBackgroundResource(R.drawable.icon_voice_stop);
	}
	
	/**
	 * Seconds counted in the current recording or playback; time_value_old holds the clip length
	 * used as the playback total, and both are set back to 0 after a send.
	 */
	private int time_value 			= 0;
	private int time_value_old 		= 0;
	
	/**
	 * Returns the popup to its idle recording state: empty progress bar, 00:00 of 05:00, the
	 * waiting icon and the record button shown.
	 */
	private void AudioRecodingInit(){
		if(timer != null) timer.cancel();
		voice_data = false;
		recoding.stopPlaying();
		progress_start.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0));
		progress_end.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 100));		
		
		text_running_time.setText("00:00");
		text_total_time.setText("05:00");
		time_value 		= 0;
		
		voice_recoding  = false;
		icon_voice.setBackgroundResource(R.drawable.icon_voice_wait);
		
		btn_recoding_box.setVisibility(View.VISIBLE);
    	btn_recoding_controll_box.setVisibility(View.GONE);
	}
	
	
	/**
	 * Opens the voice popup and points the activity's timer and progress fields at its views, so
	 * startTimer and the recording helpers draw into the popup that is open now.
	 */
	private void DialogVoice(){
		final PopupChatVoice popup = new PopupChatVoice(ChatActivity.this);
		text_running_time = popup.text_running_time;
		text_total_time = popup.text_total_time;
		btn_recoding_box = popup.btn_recoding_box;
		btn_recoding_controll_box = popup.btn_recoding_controll_box;
		icon_voice = popup.icon_voice;
		
		progress_start = popup.progress_start; 
		progress_end = popup.progress_end; 
		
		popup.btn_recoding_box.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(voice_recoding){
					AudioRecodingControllerView();
				}else{
					// 녹음시작
					AudioRecodingPlay();
				}
			}
		});
		
		popup.btn_recoding_controll_box.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		popup.btn_recoding_play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VoicePlayer();
			}
		});

		popup.btn_recoding_sending.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// voice_data makes Talk_proc post the recorded clip with the seconds in time_value
				// as CT_FILE_TIME.
				voice_data = true;
				
				popup.dismiss();
				processParsing(mThread,Talk_proc);
			}
		});
		
		popup.btn_recoding_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AudioRecodingInit();
			}
		});
		
		// Backing out of the popup resets it in the same way as the cancel button.
		popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				AudioRecodingInit();
			}
		});
		
		popup.show();
             
        // The keyboard is hidden once the popup is up, so it does not cover the recording
        // controls.
        InputMethodManager imm= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(chat_txt.getWindowToken(), 0);

	}
	
	/**
	 * Plays the recorded clip. The total length is captured from time_value on the first play and
	 * kept in time_value_old, shown as mm:ss, and counted against by a new countdown.
	 */
	private void VoicePlayer(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		recoding.stopPlaying();
		
		time_value_old = (time_value_old > 0 ? time_value_old : time_value) ;
		time_value 		= 0;
		
		int day = time_value_old / (24 * 3600);
		int hour = (time_value_old - day * 60 * 60 * 24) / 3600;
		int minute = (time_value_old - day * 60 * 60 * 24 - hour * 3600) / 60;
		int second = time_value_old % 60;
		
		String second_str = "";
		String minute_str = "";
		
		if(second < 10){
			second_str = "0";
			second_str += second;
		}else{
			second_str = second+"";
		}
		
		if(minute < 10){
			minute_str = "0";
			minute_str += minute;
		}else{
			minute_str = minute+"";
		}
		
		text_total_time.setText(minute_str+":"+second_str);
		
		// 시간은 time_value_old총 
		System.out.println(time_value_old);
		
		// The countdown gets one second more than the clip, so 12 seconds gives 13000 ms and the
		// last tick has time before onFinish stops playback.
		startTimer(((time_value_old+1)*1000),"Y");
		recoding.startPlaying();
	}

	/**
	 * Back closes a channel directly. In other rooms it behaves like btn_home: it leaves at once,
	 * reporting the exit and stopping audio and timers, when no partner is connected, and asks
	 * first when one is.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mode.equals("CHANNEL")){
				finish();
			}else{
				if(!user_connect){
					myHandler.removeMessages(0);
					if(!mode.equals("CHANNEL")){
						processParsing2(mThread,chat_out_proc);
					}
					if(adapter.recoding != null ){
						adapter.recoding.stopPlaying();
						adapter.recoding.stopRecording();
					}
					if(mTimer   != null){mTimer.cancel(); }
					if(mTimer2  != null){mTimer2.cancel();}
					finish();					
				}else{
					ChatClosePop(getString(R.string.chat_room_end),"HOME");
				}
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	protected void onDestroy() {
		if(mWebView != null){
		    mWebView.loadUrl("about:blank");
		    mWebView.clearHistory();
		    mWebView.clearCache(true);
			mWebView = null;
		}
		myHandler.removeMessages(0); 
		
		if(!mode.equals("CHANNEL")){
			// The points equal whole seconds of finalTime, so 125400 ms shows "+125 point".
			Toast.makeText(ChatActivity.this,"+"+(int) (finalTime / 1000)+" point",Toast.LENGTH_SHORT).show();
			processParsing2(mThread,chat_out_proc);
		}
		
		if(adapter.recoding != null ){
			adapter.recoding.stopPlaying();
			adapter.recoding.stopRecording();
		}
		// The voice popup's own recorder and countdown stop as well.
		if(timer != null) timer.cancel();
		if(recoding != null ){
			recoding.stopPlaying();
			recoding.stopRecording();
		}
		
		if(mTimer   != null){mTimer.cancel(); }
		if(mTimer2  != null){mTimer2.cancel();}
		
		super.onDestroy();
	}
}
