/*
 * Shows a full-screen dialog that lists nations fetched from the server and records the one the
 * user taps. The constructor reads the stored MM_UUID, picks the title from the mode, and starts
 * Select_Nation on a new thread. That worker stores the response in item_array and posts message 1
 * to the handler, which builds a StringAdapter over the rows on the handler's thread. A row tap
 * puts its NATION code in selString, and in "trans" mode also saves it as TRANS_CODE, before
 * dismissing.
 */
package com.obvevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.obvevel.info.Info;
import com.obvevel.R;
import com.obvevel.info.User;
import com.obvevel.model.MainModel;
import com.obvevel.util.CommonUtil;
import com.obvevel.util.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopupNation extends Dialog{

	public  Context mContext;
    ListView lv_list;
    private StringAdapter adapter;
    
    private TextView title;
    
    public EditText chat_txt;
    public EditText chat_pwd;
    /**
     * Written by the worker thread and read by the handler on message 1; the assignment happens
     * before the message is posted, so the handler sees the filled array.
     */
    private JSONArray item_array;
    private Thread mThread = null;
    
    /**
     * Stays empty until a row is tapped, then holds that row's NATION code.
     */
    public String selString = "";
    
    public String _mm_uuid = "";
    /**
     * "trans" selects the translation title, hides flag images, highlights the saved TRANS_CODE
     * row and stores the tapped code; any other value shows flag images instead.
     */
    private String _mode = "";
    
    /**
     * Wraps the request so processParsing can run it off the calling thread; on an exception
     * nothing is posted, so the list stays empty.
     */
    private final Runnable Select_Nation = new Runnable() {
		public void run() {
			try {
				Select_Nation();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    };
    
    /**
	 * 국가 목록 조회
	 * @throws Exception
	 */
	private void Select_Nation() throws Exception {
		
		// Request parameters: the user's UUID, a fixed app id and version, the device language,
		// and the dialog's mode passed through as MODE.
		Map<String, String> data = new HashMap<String, String>();
		data.put("UUID", _mm_uuid);
		data.put("APPID", "iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");
		data.put("APPVER", "1.1.5");
		data.put("LANG", DeviceInfoUtil.getLanguage(mContext));
		data.put("MODE", _mode);
		
		// Runs on the worker thread; a non-null result posts message 1 so that the handler, not
		// this thread, touches the ListView.
		item_array = MainModel.select_nation_proc(data);
		
		if(item_array != null) {            		
    		handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(2);
		}
    }
	
	public PopupNation(Context context, String mode){
		// Full-screen theme with a transparent window background, so only the shapes drawn by
		// dialog_nation show.
		super(context, android.R.style.Theme_Black_NoTitleBar);
        
		_mm_uuid = User.getUserInfo("MM_UUID", context);
		
		_mode = mode;
		
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_nation);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        
        lv_list = (ListView) findViewById(R.id.pop_list);
        
        title = (TextView) findViewById(R.id.title);
        // mode must be non-null, since equals is called on it directly.
        if (mode.equals("trans")) {
        	title.setText(mContext.getString(R.string.select_trans));
		} else {
			title.setText(mContext.getString(R.string.select_country));
		}
        
        // Row taps are handled by the click listener that getView attaches to each row's
        // row_contents view.
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        	     
        	   }
        	  }); 

        // Started last, after all views are looked up, so the handler's message 1 always finds
        // lv_list ready.
        processParsing(mThread, Select_Nation); 
	}
	 
	/**
	 * Bound to the looper of the thread that builds the dialog. Field initializers run before the
	 * constructor body, so this exists before the worker can post.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			    case 1 :
			    	try {

						// Copies the JSONArray into a List because ArrayAdapter needs one; e.g. a
						// 3-element array gives 3 rows in the same order.
						ArrayList<JSONObject> list = new ArrayList<JSONObject>();
            			for (int i=0; i<item_array.length(); i++) {
            				
            				JSONObject obj = item_array.getJSONObject(i);
            				list.add(obj);
            			}
					
            			adapter = new StringAdapter(mContext, R.layout.row_join, list);
            			lv_list.setAdapter(adapter);
            			
            			adapter.notifyDataSetChanged();
			    		
					} catch (JSONException e) {
						e.printStackTrace();
					}
			    break;
			    // 5 closes the dialog and 99 shows the generic error toast; Select_Nation itself
			    // posts only 1 or 2.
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
	 * Binds each JSONObject, read through its NATION_NM and NATION keys, to a row_join row; _array
	 * is the same list handed to the superclass.
	 */
	public class StringAdapter extends ArrayAdapter<JSONObject> {
		     
		private ArrayList<JSONObject> _array = new ArrayList<JSONObject>();
		    		 
		/**
		 * Scratch slot for the row being bound; it is reassigned on every getView call, so it
		 * holds no per-row state between calls.
		 */
		public ViewHolder holder; 
		private LayoutInflater vi; 
		
	    public StringAdapter(Context context, int textViewResourceId, ArrayList<JSONObject> p_array) {
		    super(context, textViewResourceId, p_array);
		    
		    _array = p_array;
		    vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	     
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    	// final so the row's click listener can capture this row's object.
	    	final JSONObject coment = _array.get(position); 
		    // A recycled view keeps its cached ViewHolder in its tag; only a new view is inflated
		    // and looked up.
		    if (convertView == null) {
		    	holder = new ViewHolder();
		    	convertView = vi.inflate(R.layout.row_join, null);
		    	holder.row_contents 	= (LinearLayout)convertView.findViewById(R.id.row_contents);
		    	holder.nation 			= (ImageView)convertView.findViewById(R.id.global_img);
		    	holder.nation_nm		= (TextView)convertView.findViewById(R.id.nation_nm);
		       	
		    	convertView.setTag(holder);
		    } else {
		        holder = (ViewHolder)convertView.getTag();
		    }
		     
		    try {
		    	holder.nation_nm.setText(coment.getString("NATION_NM"));
		    	if(_mode.equals("trans")) {
		    		holder.nation.setVisibility(View.GONE);
		    		// Marks the current translation target in bold blue. Others
		    		// are reset to gray, normal style.
		    		if(User.getUserInfo("TRANS_CODE", mContext).equals(coment.getString("NATION"))) {
		    			holder.nation_nm.setTextColor(Color.BLUE);
		    			holder.nation_nm.setTypeface(null, Typeface.BOLD);
		    		} else {
		    			holder.nation_nm.setTextColor(Color.parseColor("#666666"));
		    			holder.nation_nm.setTypeface(null, Typeface.NORMAL);
		    		}
		    	} else {
		    		
		    		// A row with no NATION code hides the image, which also clears a flag left on
		    		// a recycled view.
		    		if(!CommonUtil.nvl(coment.getString("NATION")).equals("")) {
		    			holder.nation.setVisibility(View.VISIBLE);
			    		AQuery aq = new AQuery(mContext);
			    		// E.g. NATION "KR" gives MASTER_URL + "/images/global/KR.png"; AQuery
			    		// loads it with memory and file caching on.
			    		String global_url = Info.MASTER_URL + "/images/global/"+coment.getString("NATION")+".png";
			    		aq.id(holder.nation).image(global_url, true, true);
		    		} else {
		    			holder.nation.setVisibility(View.GONE);
		    		}
		    		
		    		
		    	}
		    	
		    	// Set again on every bind so the listener captures this row's coment. In "trans"
		    	// mode the tap stores NATION as TRANS_CODE before closing.
		    	holder.row_contents.setOnClickListener(new View.OnClickListener() {
		    		public void onClick(View v) {
		    			try {
		    				if(_mode.equals("trans")) User.setUserInfo("TRANS_CODE", coment.getString("NATION"), mContext);
		    				selString = coment.getString("NATION");
		    				dismiss();
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    			}
		    		}		
		    	});
		    	
		    } catch (JSONException e) {
				e.printStackTrace();
			}
	    	
		    return convertView;
	    	 
		} 
	}
	 
	class ViewHolder { 
	   
		private LinearLayout row_contents;
		private TextView nation_nm;
		private ImageView nation;
	}
	
	/**
	 * Each call starts a new thread that runs the given runnable.
	 */
	public void processParsing(Thread thread, Runnable runnable) {

		Thread th = new Thread(runnable);
        th.start();
	}
	
}
