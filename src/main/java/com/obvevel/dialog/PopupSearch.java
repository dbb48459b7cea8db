/*
 * Offers three search categories and keeps the chosen one in search_cate: "" for all, "TIME" or
 * "BEST". The constructor greys out every option except the one passed in, and each option sets
 * its category and dismisses, so search_cate can be read once the dialog closes. The handler and
 * processParsing let a runnable run on a new thread and post 5 to close or 99 for an error toast.
 */
package com.obvevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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

public class PopupSearch extends Dialog {

	public Context mContext;
    
    public Button btn_ok;
    public Button btn_close;
    
    public LinearLayout btn_all;
    public LinearLayout btn_local;
    public LinearLayout btn_mission;
    
    public TextView btn_all_txt;
    public TextView btn_local_txt;
    public TextView btn_mission_txt;
    
    public LinearLayout btn_dong;
    public Button btn_arrow_down;
    public Button btn_arrow_up;
    
	public String _mm_uuid = "";
	/**
	 * Holds the category passed in until an option is tapped; dismissing another way keeps the
	 * original value.
	 */
	public String search_cate = "";
	
	public PopupSearch(Context context, String search_type) {
		super(context, android.R.style.Theme_Black_NoTitleBar);

		_mm_uuid = User.getUserInfo("MM_UUID", context);
		
        mContext = context;
        search_cate = search_type;
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_search);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
        btn_all = (LinearLayout)findViewById(R.id.btn_all);
        btn_local = (LinearLayout)findViewById(R.id.btn_local);
        btn_mission = (LinearLayout)findViewById(R.id.btn_mission);
        
        btn_all_txt = (TextView)findViewById(R.id.btn_all_txt);
        btn_local_txt = (TextView)findViewById(R.id.btn_local_txt);
        btn_mission_txt = (TextView)findViewById(R.id.btn_mission_txt);
        
        // The current option is drawn dark (#323232) and the others light (#c2c1c1); e.g. "TIME"
        // darkens btn_local_txt. A value matching none of the three leaves the layout's colours.
        if(search_cate.equals("")) {
        	btn_all_txt.setTextColor(Color.parseColor("#323232"));
            btn_local_txt.setTextColor(Color.parseColor("#c2c1c1"));
            btn_mission_txt.setTextColor(Color.parseColor("#c2c1c1"));
        } else if(search_cate.equals("TIME")) {
        	btn_all_txt.setTextColor(Color.parseColor("#c2c1c1"));
            btn_local_txt.setTextColor(Color.parseColor("#323232"));
            btn_mission_txt.setTextColor(Color.parseColor("#c2c1c1"));
        } else if(search_cate.equals("BEST")) {
        	btn_all_txt.setTextColor(Color.parseColor("#c2c1c1"));
            btn_local_txt.setTextColor(Color.parseColor("#c2c1c1"));
            btn_mission_txt.setTextColor(Color.parseColor("#323232"));
        }
        
        // Each option writes its category before dismissing.
        btn_all.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				search_cate = "";
 				dismiss();
			}
		});
        
        btn_local.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				search_cate = "TIME";
 				dismiss();
			}
		});
        
        btn_mission.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				search_cate = "BEST";
 				dismiss();
			}
		});
	}

	/**
	 * Runs on the looper of the thread that built the dialog: 5 dismisses, 99 shows the generic
	 * error toast.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			    case 5 :
			    	dismiss();
			    break;
			    
			    case 99	:
			   		Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
		    	break;
			}
		}
	};
	
	/**
	 * Define-Function Area
	 */
	public void processParsing(Thread thread, Runnable runnable) {

		Thread th = new Thread(runnable);
        th.start();
	}
}
