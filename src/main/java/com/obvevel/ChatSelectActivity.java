/*
 * Shows a pull-to-refresh list of channel chat rooms fetched from the server, filtered by a chosen
 * nation and category, and opens ChatActivity for a tapped room. Network work runs on plain
 * background threads started by processParsing, which also shows a progress dialog, or by
 * processParsing2, which does not. Each worker stores its result in fields such as item_array or
 * the _url_* link fields and then posts a numbered message to handler, which rebuilds the list or
 * opens popups on the UI thread. onCreate wires the buttons, starts the first room fetch and
 * schedules a repeating background update. If the launching intent carried a URL, it also parses
 * that page to prefill a new-channel popup, whose picture is later filled in through
 * onActivityResult and setImage.
 */
package com.obvevel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.obvevel.info.Info;
import com.obvevel.dialog.MyProgressDialog;
import com.obvevel.dialog.PopupChannelWrite;
import com.obvevel.dialog.PopupImage;
import com.obvevel.dialog.PopupNation;
import com.obvevel.dialog.PopupPassword;
import com.obvevel.dialog.PopupSearch;
import com.obvevel.info.User;
import com.obvevel.model.ChatModel;
import com.obvevel.model.MainModel;
import com.obvevel.util.AndroidUtil;
import com.obvevel.util.CommonUtil;
import com.obvevel.util.DeviceInfoUtil;
import com.obvevel.util.ImageReScale;
import com.obvevel.util.Util_HtmlPaser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSelectActivity extends Activity{

	 /**
	  * Request codes that onActivityResult switches on; whatever starts the camera or gallery
	  * intent must use these same values.
	  */
	 private static final int PICK_FROM_CAMERA  = 0;
     private static final int PICK_FROM_ALBUM   = 1;
     private static final int CROP_FROM_CAMERA  = 2;
	
	private Uri mImageCaptureUri;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    private File mFileTemp;
	
    private LinearLayout btn_nation;
    private ImageView global_img;
    private LinearLayout header_bg;
	
	private PullToRefreshListView lv;
	private ChatRoomArrayAdapter adapter;
	private Thread  mThread = null;
	private MyProgressDialog  pd = null;

	/* Setting */
	private AndroidUtil andUtil;
	/**
	 * Loaded from User info in onCreate before the first fetch starts, then sent as UUID in every
	 * request.
	 */
	private String _mm_uuid = "";
	/**
	 * Sent as OTHER_MM_IDX by chat_request_proc.
	 */
	private String _other_mm_idx = "";
	
	/**
	 * Set from the tapped row's ZM_IDX just before chat_zzim_user is started, and read by
	 * Chat_Zzim_User on that worker thread.
	 */
	public String _zm_idx;
	public String _zm_room_title = "";
	public String zm_user_cnt = "";
	public String _zm_cate = "";
	
	/* LinkParam */
	public String _url_link = "";
	/**
	 * Filled by htmlpaser from the page at _url_link, then copied into popup4 and into the
	 * ChatActivity extras in handler case 8.
	 */
	public String _url_title = "";
	public String _url_desc = "";
	public String _url_image = "";	
	
	private TextView blank_title;
	private TextView mm_nickname;
	
	private Button btn_home;
	private Button btn_plus;
	
	/* Popup */
	public PopupChannelWrite popup4;
	private int search_type = 0;
	private boolean zzim_allow_popup = false; 
	
	/* Photo Process */
	private String selPhotoPath = null;
	private int current_focus = 0;
	
	/* Array*/
	private JSONObject result;
	/**
	 * Written by the Chat_Room_Select workers and read by handler cases 1 and 2; the message is
	 * sent only after the assignment, so the handler sees the new array.
	 */
	private JSONArray item_array;
	
	/* Timer */
	private TimerTask mTask2; 
	/**
	 * Repeats chat_log_update_proc until it is cancelled on the back key or in onDestroy.
	 */
	private Timer mTimer2; 
	
	private Typeface face;
	
	/* 국가 선택 (채널) */
	private String _sel_nation = "";
	/**
	 * Filter values sent as SEL_NATION and ZM_CATE with every room-list request; both start empty
	 * until a popup or saved user info sets them.
	 */
	private String _sel_cate = "";
	
	/**
	 * Runs on a processParsing2 thread, so it shows no dialog. The parser's map is wrapped in a
	 * JSONObject, and getString throws JSONException for a missing key. The catch then leaves the
	 * remaining fields with their previous values, but message 8 is still sent below.
	 */
	private final Runnable htmlpaser = new Runnable() {
		public void run() {
			
			System.out.println("---------- htmlpaser ---------"+_url_link);
			Util_HtmlPaser paser = new Util_HtmlPaser(); 
	    	Map<String, String> map = new HashMap<String, String>();
	    	
	    	map = paser.isUrlCheck(_url_link);
	    	
	    	JSONObject obj = new JSONObject(map);
			
			try {
				_url_link = CommonUtil.nvl(obj.getString("HTML_URL"));
				_url_title = CommonUtil.nvl(obj.getString("HTML_TITLE"));
				
				if(obj.getString("HTML_DESC") != null) {
					_url_desc = CommonUtil.getStripsSubstring(CommonUtil.nvl(obj.getString("HTML_DESC")),70);
				}
				if(obj.getString("HTML_IMG") != null) {
					_url_image = CommonUtil.nvl(obj.getString("HTML_IMG"));
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Sent whatever the parse outcome; case 8 opens the popup only when _url_title ended
			// up non-empty.
			handler.sendEmptyMessage(8);
		}
	};
	
	/**
	 * Started every 3 seconds by mTimer2 through processParsing2. It sends an update with MODE
	 * CHANNEL and an empty GCM_CODE, then posts message 22, which only dismisses pd.
	 */
	private final Runnable chat_log_update_proc = new Runnable()
  	{
  		public void run()
  		{
  			try
  			{

  				Map<String,String> data = new HashMap<String, String>();
  				data.put("UUID", _mm_uuid);
  			    data.put("APPID","iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");
  			    data.put("APPVER", "1.1.5");
  			    data.put("LANG",DeviceInfoUtil.getLanguage(getApplicationContext()));
  			    data.put("GCM_CODE", "");
  			    data.put("MODE", "CHANNEL");
  		    	MainModel.gcm_update(data);
  		    	handler.sendEmptyMessage(22);
  			}
  			catch(Exception e)
  			{
  				e.printStackTrace();
  			}
  		}
  	};
  	
  	/**
  	 * Maps the server ERROR_CODE to a handler message: "88" goes to case 4, "77" to case 7 (which
  	 * clears and reloads the list), and anything else to case 5. A missing ERROR_CODE throws into
  	 * the catch, so no message is sent and pd stays open.
  	 */
  	private final Runnable chat_request_proc = new Runnable()
  	{
  		public void run()
  		{
  			try
  			{

  				Map<String,String> data = new HashMap<String, String>();
  				data.put("UUID", _mm_uuid);
  			    data.put("APPID","iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");
  			    data.put("APPVER", "1.1.5");
  			    data.put("LANG",DeviceInfoUtil.getLanguage(getApplicationContext()));
  			    data.put("OTHER_MM_IDX", _other_mm_idx);
  			    JSONObject request = ChatModel.chat_request_proc(data);
		    	
  			    if(request.getString("ERROR_CODE").equals("88")){
		    		handler.sendEmptyMessage(4);
		    	}else if(request.getString("ERROR_CODE").equals("77")){
		    		handler.sendEmptyMessage(7);
		    	}else{
		    		handler.sendEmptyMessage(5);
		    	}
  			}
  			catch(Exception e)
  			{
  				e.printStackTrace();
  			}
  		}
  	};
  	
  	/**
  	 * Runs Chat_Zzim_User off the UI thread after a room is opened; nothing is posted back to the
  	 * handler.
  	 */
  	private final Runnable chat_zzim_user = new Runnable() {
  		public void run() {
  			try {
  				Chat_Zzim_User();
  			} catch(Exception e) { 
  				e.printStackTrace();
  			}
  		}
  	};
  	
  	/**
  	 * Used by pull-to-refresh; it runs the same query as chat_room_list but reports success as
  	 * message 2.
  	 */
  	private final Runnable chat_room_list_check = new Runnable()
	{
		public void run()
		{
			try
			{
				Chat_Room_Select_Check();
			}
			catch(Exception e) { e.printStackTrace(); }
		}
	};
  	
	/**
	 * Used for the first load and after every popup dismissal; it reports success as message 1.
	 */
	private final Runnable chat_room_list = new Runnable()
	{
		public void run()
		{
			try
			{
				Chat_Room_Select();
			}
			catch(Exception e) { e.printStackTrace(); }
		}
	};
	
	/* Main Procc */
	private final Handler handler = new Handler() {
		// Created as a field on the UI thread, so every message the workers post runs here, where
		// touching views is allowed.
		public void handleMessage(Message msg)
		{
			switch( msg.what )
			{
				case 1:
					try
					{
						if( pd != null )
							pd.cancel();
						
						/* After UI 표기 */
						lv.setVisibility(View.VISIBLE);
						blank_title.setVisibility(View.GONE);
						
						// Copies item_array into a fresh list for a new adapter. getView always
						// inflates chat_room_wait_items, so the zzim_items id passed below does
						// not shape the rows.
						ArrayList<JSONObject> list = new ArrayList<JSONObject>();
						
						for(int i=0; i<item_array.length(); i++)
						{
							
							JSONObject obj = item_array.getJSONObject(i);
							list.add(obj);
						}
						
						adapter = new ChatRoomArrayAdapter(getApplicationContext(), R.layout.zzim_items, list);
						lv.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
					break;
				// Same work as case 1; this path is reached from pull-to-refresh through
				// Chat_Room_Select_Check.
				case 2:
					try
					{
						if( pd != null )
							pd.cancel();
						
						/* After UI 표기 */
						lv.setVisibility(View.VISIBLE);
						blank_title.setVisibility(View.GONE);
						
						ArrayList<JSONObject> list = new ArrayList<JSONObject>();
						
						for(int i=0; i<item_array.length(); i++)
						{
							
							JSONObject obj = item_array.getJSONObject(i);
							list.add(obj);
						}
						
						adapter = new ChatRoomArrayAdapter(getApplicationContext(), R.layout.zzim_items, list);
						lv.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
					break;
				// Cases 4 and 5 only close the dialog and show a short toast for the request
				// result.
				case 4: /* chat_request_proc */
						if( pd != null )
							pd.cancel();
						Toast.makeText(ChatSelectActivity.this, "이미 신청하였습니다.", Toast.LENGTH_SHORT).show();
					break;
				case 5: /* chat_request_proc */
					if( pd != null )
						pd.cancel();
						Toast.makeText(ChatSelectActivity.this, "신청하였습니다.", Toast.LENGTH_SHORT).show();
				break;
				// After the toast, the current rows are dropped and chat_room_list refetches them
				// with a new progress dialog.
				case 7:
					if( pd != null )
						pd.cancel();
					Toast.makeText(ChatSelectActivity.this, "대화 상대가 아닙니다.", Toast.LENGTH_SHORT).show();
					
					adapter.clear();
					adapter.notifyDataSetChanged();
					
					processParsing(mThread, chat_room_list);
					break;
				case 8:	
					if(pd != null) { pd.cancel(); }
					// An empty title means htmlpaser found nothing usable, so no popup is shown.
					if(_url_title.equals("") == false){
						popup4 = new PopupChannelWrite(ChatSelectActivity.this);
						popup4.btn_image.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								photo_album_pop();
							}
						});
						
						// On dismissal the list is always reloaded. ChatActivity opens only when
						// the popup left both a room index and a room title, and it receives the
						// parsed link fields too.
						popup4.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								processParsing(mThread, chat_room_list);
								if(popup4._zm_idx.equals("") == false && popup4._zm_room_title.equals("") == false) {
									Intent intent =new Intent(ChatSelectActivity.this, ChatActivity.class);
									// CLEAR_TOP with SINGLE_TOP reuses an existing ChatActivity in
									// the task, dropping activities above it and delivering this
									// intent to it instead of stacking a second instance.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									intent.putExtra("ZM_IDX",popup4._zm_idx);
									intent.putExtra("ZM_ROOM_TITLE",popup4._zm_room_title);
									intent.putExtra("MODE","CHANNEL");
									intent.putExtra("ZM_CATE",popup4._zm_cate);
									
									intent.putExtra("ZM_TITLE",_url_title);
									intent.putExtra("ZM_DESC", _url_desc);
								  	intent.putExtra("ZM_LINK",_url_link);
								  	intent.putExtra("ZM_IMAGE",_url_image);
								  	
								  	
									startActivity(intent);
								}
					        }
						});
						
						popup4.urlBox.setVisibility(View.VISIBLE);
						popup4.link_title.setText(_url_title);
						popup4.link_desc.setText(_url_desc);
						
						if(!_url_image.equals("")) {
							AQuery aq = new AQuery(getApplicationContext());
							// The custom callback sets whatever bitmap AQuery delivers straight
							// onto the view and redraws it; both cache flags are on, so repeated
							// URLs come from cache.
							aq.id(popup4.link_image).image(_url_image, true, true,0,0, new BitmapAjaxCallback() {
								@Override
								public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
									iv.setImageBitmap(bm);
									iv.invalidate();
								}
							});
						}
						// Copies the parsed link into the popup so whatever it submits carries the
						// same title, link, image and description.
						popup4._zm_title = _url_title;
						popup4._zm_link = _url_link;
						popup4._zm_image = _url_image;
						popup4._zm_desc = _url_desc;
						popup4.show();
					}
					break;
				case 22:
					if(pd != null) { pd.cancel(); }
					break;
				// Reached when the list came back null or empty. An empty adapter replaces the
				// rows, and blank_title is shown instead of being hidden as in cases 1 and 2.
				case 90:
					if( pd != null ){ pd.cancel(); }
					/* After UI 표기 */
					adapter = new ChatRoomArrayAdapter(getApplicationContext(), R.layout.chat_room_wait_items, new ArrayList<JSONObject>());
						lv.setAdapter(adapter);
						lv.setVisibility(View.VISIBLE);
						blank_title.setVisibility(View.VISIBLE);
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_select_main);

        andUtil = new AndroidUtil();
        
		lv = (PullToRefreshListView)findViewById(R.id.lv_roomList);
		
		btn_nation = (LinearLayout)findViewById(R.id.btn_nation);
		global_img = (ImageView)findViewById(R.id.global_img);
		header_bg = (LinearLayout)findViewById(R.id.header_bg);
		// Placeholder so adapter is non-null before the first message; the handler replaces it on
		// every successful load.
		adapter = new ChatRoomArrayAdapter(this, R.layout.chat_room_wait_items, null);
		
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView)
			{
				// Waits 2000 ms, stops the pull animation, then refetches with a progress dialog
				// through chat_room_list_check.
				refreshView.postDelayed(new Runnable() {
					@Override
					public void run()
					{
						refreshView.onRefreshComplete();
						processParsing(mThread, chat_room_list_check);
					}
				}, 2000);
			}
		});
		
		/* List Footer 생성 */
		ListView listView = lv.getRefreshableView();
		LinearLayout linear_footer; 
			
		LayoutInflater l = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		linear_footer = (LinearLayout) l.inflate(R.layout.chat_ranking_list_footer, null);
		
		// The footer is added before any setAdapter call, which older ListView versions require.
		listView.addFooterView(linear_footer);
		
		// An absent URL extra leaves a value that the check at the end of onCreate treats as "no
		// link to parse".
		_url_link = CommonUtil.nvl(getIntent().getStringExtra("URL"));
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        blank_title = (TextView)findViewById(R.id.blank_title);
        
        mm_nickname = (TextView)findViewById(R.id.mm_nickname);
        
        btn_home = (Button)findViewById(R.id.btn_home);
		btn_plus = (Button)findViewById(R.id.btn_plus);	
        
		btn_home.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				// The popup is seeded with the current category. Dismissing it always stores
				// search_cate and reloads, even when the category did not change.
				final PopupSearch popup5 = new PopupSearch(ChatSelectActivity.this, _sel_cate);
				popup5.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						_sel_cate = popup5.search_cate;
						processParsing(mThread, chat_room_list);
			        }
				});
				popup5.show();
			}
    	});
		
		btn_nation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final PopupNation popup5 = new PopupNation(ChatSelectActivity.this, "option");
				popup5.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// Only a non-empty selection is saved as CHANNEL_NATION, which sets the
						// flag image from MASTER_URL/images/global/<code>.png and reloads the
						// list. Dismissing without a choice changes nothing.
						if(popup5.selString.equals("") == false) {
							_sel_nation = popup5.selString;
							User.setUserInfo("CHANNEL_NATION", _sel_nation, getApplicationContext());
							
							AQuery aq = new AQuery(getApplicationContext());
							String global_url = Info.MASTER_URL + "/images/global/"+_sel_nation+".png";
							aq.id(global_img).image(global_url, true, true);
							
							processParsing(mThread, chat_room_list);
						}
					}
				});
				popup5.show();
			}
		});

		String mm_nation = "";
	    // A saved CHANNEL_NATION wins over the profile MM_NATION. If both are empty, no flag loads
	    // and _sel_nation stays empty, so the request sends an empty SEL_NATION.
	    if(User.getUserInfo("CHANNEL_NATION",getApplicationContext()).equals("")){
	    	mm_nation = User.getUserInfo("MM_NATION",getApplicationContext());
	    }else{
	    	mm_nation = User.getUserInfo("CHANNEL_NATION",getApplicationContext());
	    }
	    
	    
	    if(mm_nation.equals("") == false) {
			AQuery aq = new AQuery(getApplicationContext());
			String global_url = Info.MASTER_URL + "/images/global/"+mm_nation+".png";
			aq.id(global_img).image(global_url, true, true);
			_sel_nation = mm_nation;
		}
		
		btn_plus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap builds a new popup4, which is the popup setImage later writes the photo
				// into. Unlike the link popup in case 8, dismissing it only reloads the list.
				popup4 = new PopupChannelWrite(ChatSelectActivity.this);
				popup4.btn_image.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						photo_album_pop();
					}
				});
				
				popup4.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						
						processParsing(mThread, chat_room_list);
			        }
				});
				popup4.show();
			}
		});
		
		// Read before the first worker starts on the next line; starting the thread after the
		// write makes the value visible to it.
		_mm_uuid = User.getUserInfo("MM_UUID", this);
		
		processParsing(this.mThread, chat_room_list);
		
		mTask2 = new TimerTask() {
			public void run() {
				processParsing2(mThread,chat_log_update_proc);
			}
		};
		mTimer2 = new Timer();
  		// First run after 1000 ms, then every 3000 ms on the Timer's own thread. Each tick starts
  		// another thread through processParsing2.
  		mTimer2.schedule(mTask2, 1000L, 3000);
		
		// Parsing runs only when a URL was passed in; its result arrives as handler message 8.
		if(_url_link.equals("") == false) {
			processParsing2(mThread,htmlpaser);
		}
	}
	
	/**
	 * This activity is passed to PopupImage, so the chosen picture comes back through
	 * onActivityResult below.
	 */
	protected void photo_album_pop() {
		PopupImage pop = new PopupImage(this, this, "N");
		pop.show();
	}
	/* Photo Intent */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		switch (requestCode) {
          case PICK_FROM_CAMERA: 
              // A cancelled camera keeps the picture chosen before.
              if(resultCode != RESULT_OK) break;
              // The previous bitmap is recycled before being replaced, so its memory is freed
              // right away rather than at garbage collection.
              if(popup4.selPhoto != null) { 
            	  popup4.selPhoto.recycle();
              }
              
              popup4.selPhoto = null;
              // PopupImage asks the camera to write TEMP_PHOTO_FILE_NAME on external storage.
              selPhotoPath = PopupImage.getTempPhotoFile().getPath();
              setImage();
              
              break;
          case PICK_FROM_ALBUM: 
        	  	System.out.println("WriteNews _ pick_from_album data !!!");
              // If the album returns no data or the path cannot be resolved, the error is logged
              // and setImage still runs with the previous selPhotoPath.
              try {
                  Uri selPhotoUri = data.getData();
                  selPhotoPath = andUtil.getRealPathFromURI(ChatSelectActivity.this, selPhotoUri);
              } catch (Exception e) {
            	  e.printStackTrace();
              }
              setImage();
              break;
          case CROP_FROM_CAMERA: 
              
              final Bundle extras = data.getExtras();
              if (extras != null)
              {
                  Bitmap photo = extras.getParcelable("data"); // CROP된 BITMAP
              }
              File f = new File(mImageCaptureUri.getPath());    
              
              if (f.exists()) f.delete();
              break;
         }
          
         // Passes every request code on to the base class after the local handling.
         super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Loads the picked file and shrinks it by width before showing and encoding it. Widths over
	 * 2000 are halved, over 1500 scaled by 0.6, over 1000 by 0.7, and anything else is kept. For
	 * example, 2400x1800 becomes 1200x900, 1800x1200 becomes 1080x720, and 1200x900 becomes
	 * 840x630. popup4 must already exist.
	 */
	public void setImage() {
		
		try {
	        	
	        	 ImageReScale imgReScale = new ImageReScale();
	        	 popup4.selPhoto = imgReScale.loadBackgroundBitmap(ChatSelectActivity.this, selPhotoPath);
	        	 
	        	 if(popup4.selPhoto.getWidth() > 2000) {
	        		 popup4.selPhoto =  Bitmap.createScaledBitmap ( popup4.selPhoto,  Math.round(popup4.selPhoto.getWidth() / 2),  Math.round(popup4.selPhoto.getHeight() / 2),  true ) ;
	 	         }else if(popup4.selPhoto.getWidth() > 1500) {
	 	        	 popup4.selPhoto =  Bitmap.createScaledBitmap ( popup4.selPhoto,  (int) Math.round(popup4.selPhoto.getWidth() * 0.6),  (int) Math.round(popup4.selPhoto.getHeight() * 0.6),  true ) ;
	 	         }else if(popup4.selPhoto.getWidth() > 1000) {
	 	        	popup4.selPhoto =  Bitmap.createScaledBitmap ( popup4.selPhoto,  (int) Math.round(popup4.selPhoto.getWidth() * 0.7),  (int) Math.round(popup4.selPhoto.getHeight() * 0.7),  true ) ;
	 	         }
	
	        	 if(popup4.selPhoto != null) {
	        		 // The scaled bitmap is passed with its file path through bitmapRotate. A
	        		 // 100x100 thumbnail then replaces the button's text label in the popup.
	        		 popup4.selPhoto =  andUtil.bitmapRotate(selPhotoPath, popup4.selPhoto);
                     Bitmap tbm = Bitmap.createScaledBitmap(popup4.selPhoto, 100, 100, true);
                     popup4.btn_image_org.setImageBitmap(tbm);
                     popup4.btn_image_txt.setVisibility(View.GONE);
        		 } else {
                     File file = new File(selPhotoPath);
                     if (file.exists()) {
                    	 popup4.selPhoto = imgReScale.loadBackgroundBitmap(ChatSelectActivity.this, selPhotoPath);
                    	 popup4.selPhoto = andUtil.bitmapRotate(selPhotoPath, popup4.selPhoto);
                     }
        		 }
        		 
        		 // reset discards bytes from any earlier pick, so bos1 ends up holding only this
        		 // photo as a quality-100 JPEG.
        		 popup4.bos1.reset();
        		 popup4.selPhoto.compress(Bitmap.CompressFormat.JPEG, 100, popup4.bos1);
    			
	            } catch (Exception e) {
	            	e.printStackTrace();
	            	System.out.println("error"+e);
	            }
	}
	
	/**
	 * Ignores p_thread and starts a fresh thread each call. It touches no views, which is why the
	 * Timer thread and dismissal callbacks can use it.
	 */
	public void processParsing2(Thread p_thread, Runnable p_runnable) {
		Thread thread = new Thread(p_runnable);
		
		thread.start();
	}
	
	/**
	 * Must run on the UI thread because it creates and shows a dialog. Any earlier dialog is
	 * cancelled first, since only the one in pd is tracked and later cancelled by a handler
	 * message.
	 */
	public void processParsing(Thread p_thread, Runnable p_runnable)
  	{
  		if(pd != null) { pd.cancel(); }
  		pd = new MyProgressDialog(this);
  		pd.show();
  		Thread thread = new Thread(p_runnable);
  		
  		thread.start();
  	}
	
	/**
	 * Reads _zm_idx as set by the row click just before this worker was started. The server reply
	 * is ignored.
	 */
	private void Chat_Zzim_User() throws Exception {
		 

		Map<String,String> data = new HashMap<String, String>();
		 	data.put("UUID",_mm_uuid);
		    data.put("APPID","iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");
		    data.put("APPVER", "1.1.5");
		    data.put("LANG",DeviceInfoUtil.getLanguage(this));
		    data.put("ZM_IDX",_zm_idx);
		  
		ChatModel.insert_zzim_user(data);
		
	}
	
	/**
	 * Always asks for page 0 with 500 rows, so at most 500 rooms are listed and there is no
	 * paging.
	 */
	private void Chat_Room_Select_Check() throws Exception
	{
		
		Map<String,String> data = new HashMap<String, String>();
	 		data.put("UUID",_mm_uuid);
	 	    data.put("APPID","iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");
	 	    data.put("APPVER", "1.1.5");
	 	    data.put("LANG",DeviceInfoUtil.getLanguage(this));
	 	    data.put("CURRENT_PAGE","0");
	 	    data.put("LISTSIZE","500");
	 	    data.put("MODE", "CHANNEL");
	 	   data.put("SEL_NATION", _sel_nation);
	 	   data.put("ZM_CATE", _sel_cate);

	 	   item_array = ChatModel.select_room_list(data);
	 	   
		 	// A null or empty array goes to case 90, which shows blank_title instead of rows.
		 	if (item_array != null && item_array.length() > 0) {
		 		handler.sendEmptyMessage(2);
		 	} else {
		 		handler.sendEmptyMessage(90);
		 	}
	}
	
	/**
	 * Same request as Chat_Room_Select_Check; only the success message number differs.
	 */
	private void Chat_Room_Select() throws Exception
	{
		
		Map<String,String> data = new HashMap<String, String>();
	 		data.put("UUID",_mm_uuid);
	 	    data.put("APPID","iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");
	 	    data.put("APPVER", "1.1.5");
	 	    data.put("LANG",DeviceInfoUtil.getLanguage(this));
	 	    data.put("CURRENT_PAGE","0");
	 	    data.put("LISTSIZE","500");
	 	    data.put("MODE", "CHANNEL");
	 	    data.put("SEL_NATION", _sel_nation);
	 	    data.put("ZM_CATE", _sel_cate);
		 	item_array = ChatModel.select_room_list(data);
		 	
		 	if ( item_array != null && item_array.length() > 0 ){
		 		handler.sendEmptyMessage(1);
		 	}else{
		 		handler.sendEmptyMessage(90);
		 	}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	/**
	 * Back cancels the update timer before finishing. The second cancel in onDestroy has no
	 * effect, because Timer.cancel may be called more than once.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mTimer2 != null) mTimer2.cancel();
			finish();
			result = true;
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		
		try {
			if (mTimer2 != null) mTimer2.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
	
	/**
	 * An inner class, so rows can read and write activity fields such as _zm_idx, start activities
	 * and call processParsing2.
	 */
	public class ChatRoomArrayAdapter extends ArrayAdapter<JSONObject> {

		  private ArrayList<JSONObject> _array = new ArrayList<JSONObject>();
		  public ViewHolder holder;
		  
		  /* Thread */
		  private Thread  mThread = null;
		  private MyProgressDialog  pd = null;
		  private Handler mhandler = new Handler();

		  public List<Map<String,String>> sel_position = new ArrayList<Map<String,String>>();
		  
		  private SimpleDateFormat    format = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		  
		  private LayoutInflater vi;
		  

		  public ChatRoomArrayAdapter(Context context, int textViewResourceId, ArrayList<JSONObject> p_array) {
		    super(context, textViewResourceId, p_array);
		    // Keeps the same list the base class holds, so clear() on this adapter also empties
		    // _array and getView stays in step with getCount.
		    _array = p_array;
		    vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  }

		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		    
			  // The shared holder field is reassigned on every call: a new one for a freshly
			  // inflated row, or the one stored in a recycled row's tag.
			  final JSONObject coment = _array.get(position);
			  
			  	//layoutInflater
			  	if (convertView == null) {
			  		
			  		holder = new ViewHolder();
			  		
					convertView = vi.inflate(R.layout.chat_room_wait_items, null);
					
					holder.row_contents = (LinearLayout)convertView.findViewById(R.id.row_contents);
					
					holder.zm_room_title = (TextView)convertView.findViewById(R.id.zm_room_title);
					holder.reg_dt = (TextView)convertView.findViewById(R.id.reg_dt);
					holder.text_user_cnt = (TextView)convertView.findViewById(R.id.text_user_cnt);
					holder.text_chat_cnt = (TextView)convertView.findViewById(R.id.text_chat_cnt);
					holder.zm_open_yn = (ImageView)convertView.findViewById(R.id.zm_open_yn);
					holder.image_file = (ImageView)convertView.findViewById(R.id.image_file);
					holder.global_img = (ImageView)convertView.findViewById(R.id.global_img);
					
					holder.urlBox = (FrameLayout)convertView.findViewById(R.id.urlBox);
					holder.link_image = (ImageView)convertView.findViewById(R.id.link_image);
					holder.icon_play = (ImageView)convertView.findViewById(R.id.icon_play);
					holder.link_title = (TextView)convertView.findViewById(R.id.link_title);
					holder.link_desc = (TextView)convertView.findViewById(R.id.link_desc);
					holder.mm_nickname = (TextView)convertView.findViewById(R.id.mm_nickname);
					
				    convertView.setTag(holder);
				} else {
					holder = (ViewHolder)convertView.getTag();
				}
			
			try {
				
				holder.zm_room_title.setText(coment.getString("ZM_ROOM_TITLE"));
				
				// OUT_DT must be an integer string. Otherwise Integer.parseInt throws
				// NumberFormatException, which the JSONException catch below does not handle.
				holder.reg_dt.setText( CommonUtil.getTimer(Integer.parseInt(coment.getString("OUT_DT"))) );
				// When the nickname is empty, the row shows MM_IDX instead.
				if(!CommonUtil.nvl(coment.get("MM_NICKNAME")).equals("")){
					holder.mm_nickname.setText(CommonUtil.nvl(coment.getString("MM_NICKNAME")));
				}else{
					holder.mm_nickname.setText(CommonUtil.nvl(coment.getString("MM_IDX")));
				}
				
				AQuery aq = new AQuery(getApplicationContext());
				String global_url = Info.MASTER_URL + "/images/global/"+CommonUtil.nvl(coment.getString("MM_NATION"))+".png";
				aq.id(holder.global_img).image(global_url, true, true);
			
				
				// The lock icon is hidden only for "Y"; every other value shows it.
				if(CommonUtil.nvl(coment.getString("ZM_OPEN_YN")).equals("Y")) {
					holder.zm_open_yn.setVisibility(View.GONE);
				} else {
					holder.zm_open_yn.setVisibility(View.VISIBLE);
				}
				
				holder.text_user_cnt.setText(coment.getString("ZM_USER_CNT"));
				holder.text_chat_cnt.setText(coment.getString("ZM_CHAT_CNT"));
				
				// The room image comes from MASTER_URL/files/chat/<ZM_FILE_DT>/s_<ZM_FILENAME>.
				// The title switches to a light colour with a shadow so it reads over the image,
				// and the else branch restores black because rows are recycled.
				if(!CommonUtil.nvl(coment.getString("ZM_FILENAME")).equals("")) {
					holder.image_file.setVisibility(View.VISIBLE);
					
					AQuery aq2 = new AQuery(getApplicationContext());
					aq2.id(holder.image_file).image(Info.MASTER_URL + "/files/chat/"+coment.getString("ZM_FILE_DT")+"/s_"+coment.getString("ZM_FILENAME"), true, true);
					
					holder.zm_room_title.setTextColor(getResources().getColor(R.color.light_font));
					holder.zm_room_title.setShadowLayer(3, 2, 2, getResources().getColor(R.color.text_shadow));	
					
				} else {
					holder.image_file.setVisibility(View.GONE);
					holder.zm_room_title.setTextColor(getResources().getColor(R.color.black_font));
					holder.zm_room_title.setShadowLayer(0, 0, 0, 0);	
				}
				
				if(coment.getString("ZM_LINK").indexOf("http://www.youtube.com/watch?v") != -1) {
					holder.icon_play.setVisibility(View.VISIBLE);
				} else {
					holder.icon_play.setVisibility(View.GONE);
				}
				
				// An empty ZM_TITLE hides the whole link preview, whatever ZM_LINK or ZM_IMAGE
				// hold.
				if(CommonUtil.nvl(coment.getString("ZM_TITLE")).equals("")) {
					holder.urlBox.setVisibility(View.GONE);
				} else {
					holder.urlBox.setVisibility(View.VISIBLE);
					holder.link_title.setText(CommonUtil.nvl(coment.getString("ZM_TITLE")));
					holder.link_desc.setText(CommonUtil.nvl(coment.getString("ZM_DESC")));
					
					if(!CommonUtil.nvl(coment.getString("ZM_IMAGE")).equals("")) {
						// recycled rows may have hidden the link image
						holder.link_image.setVisibility(View.VISIBLE);
						AQuery aq2 = new AQuery(getApplicationContext());
						
						aq2.id(holder.link_image).image(CommonUtil.nvl(coment.getString("ZM_IMAGE")), true, true,0,0, new BitmapAjaxCallback() {
							@Override
							public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
								iv.setImageBitmap(bm);
								iv.invalidate();
							}
						});
					} else {
						holder.link_image.setVisibility(View.GONE);
					}
				}
				
			} catch(JSONException e) {
				e.printStackTrace();	
			}
			
			
			// A new listener is attached on every bind, so a recycled row always acts on the row
			// data it now shows.
			holder.row_contents.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					try {
						// Only "N" asks for a password; any other value opens the room at once.
						if(CommonUtil.nvl(coment.getString("ZM_OPEN_YN")).equals("N")) {
							
							final PopupPassword popup5 = new PopupPassword(ChatSelectActivity.this);
							popup5.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									try {
										// The password typed into the popup is compared with the
										// row's ZM_PWD when the popup closes. Closing with nothing
										// typed shows no error toast.
										if(popup5.out_pwd.equals(coment.getString("ZM_PWD"))) {
											
											Intent intent =new Intent(ChatSelectActivity.this, ChatActivity.class);
								          	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								          	_zm_idx = CommonUtil.nvl(coment.getString("ZM_IDX"));
								          	
								          	intent.putExtra("ZM_IDX",CommonUtil.nvl(coment.getString("ZM_IDX")));
								          	intent.putExtra("ZM_ROOM_TITLE",CommonUtil.nvl(coment.getString("ZM_ROOM_TITLE")));
											// An empty user count is sent as "0".
											intent.putExtra("ZM_USER_CNT", CommonUtil.nvl(coment.getString("ZM_USER_CNT")).equals("") ? "0" : coment.getString("ZM_USER_CNT"));
											
									  		intent.putExtra("ZM_TITLE", CommonUtil.nvl(coment.getString("ZM_TITLE")));
									  		intent.putExtra("ZM_DESC", CommonUtil.nvl(coment.getString("ZM_DESC")));
									  		intent.putExtra("ZM_LINK",CommonUtil.nvl(coment.getString("ZM_LINK")));
									  		intent.putExtra("ZM_IMAGE",CommonUtil.nvl(coment.getString("ZM_IMAGE")));
									  		intent.putExtra("ZM_CATE",CommonUtil.nvl(coment.getString("ZM_CATE")));
									  		
									  		intent.putExtra("MODE","CHANNEL");
								          	startActivity(intent);
											
									  		// Started after ChatActivity is launched;
									  		// Chat_Zzim_User reads the _zm_idx assigned a few
									  		// lines above.
									  		processParsing2(mThread, chat_zzim_user);
										} else {
											if(!popup5.out_pwd.equals("")) {
												Toast.makeText(ChatSelectActivity.this, getString(R.string.input_password_err), Toast.LENGTH_SHORT).show();
								             }
										}
									} catch(JSONException e) {
										e.printStackTrace();
									}
								}
							});
							popup5.show();
						} else {
							
							// Same extras as the password path, minus the password check.
							Intent intent =new Intent(ChatSelectActivity.this, ChatActivity.class);
				          	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				          	_zm_idx = CommonUtil.nvl(coment.getString("ZM_IDX"));
				          	
				          	intent.putExtra("ZM_IDX",CommonUtil.nvl(coment.getString("ZM_IDX")));
				          	intent.putExtra("ZM_ROOM_TITLE",CommonUtil.nvl(coment.getString("ZM_ROOM_TITLE")));
							intent.putExtra("ZM_USER_CNT", CommonUtil.nvl(coment.getString("ZM_USER_CNT")).equals("") ? "0" : coment.getString("ZM_USER_CNT"));
							
					  		intent.putExtra("ZM_TITLE", CommonUtil.nvl(coment.getString("ZM_TITLE")));
					  		intent.putExtra("ZM_DESC", CommonUtil.nvl(coment.getString("ZM_DESC")));
					  		intent.putExtra("ZM_LINK",CommonUtil.nvl(coment.getString("ZM_LINK")));
					  		intent.putExtra("ZM_IMAGE",CommonUtil.nvl(coment.getString("ZM_IMAGE")));
					  		intent.putExtra("ZM_CATE",CommonUtil.nvl(coment.getString("ZM_CATE")));
					  		
					  		intent.putExtra("MODE","CHANNEL");
				          	startActivity(intent);
				          	
				          	processParsing2(mThread, chat_zzim_user);
						}
					} catch(JSONException e) {
						e.printStackTrace();
					}
				}
			});
			  
		    return convertView;
		  }
		}
	
	/**
	 * Caches a row's views in the row's tag, so findViewById runs only when a row is first
	 * inflated, not on each rebind.
	 */
	class ViewHolder{
		public LinearLayout row_contents;
		private TextView chating_close_text;
		private TextView zm_room_title;
		private TextView reg_dt;
		private TextView text_user_cnt;
		private TextView text_chat_cnt;
		private TextView chating_input_text;
		private ImageView zm_open_yn;
		private ImageView image_file;
		private ImageView img_nation;
		private ImageView global_img;
		
		private FrameLayout urlBox;
		private ImageView link_image;
		private ImageView icon_play;
		private TextView link_title;
		private TextView link_desc;
		private TextView mm_nickname;
	}
}
