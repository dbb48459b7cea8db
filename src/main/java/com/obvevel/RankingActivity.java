/*
 * Shows a chat ranking screen. onCreate builds a ListView with a header row for the user's own
 * entry and a footer, then starts a background thread that asks ChatModel for the ranking using
 * the stored MM_UUID. The worker stores the response in result_map and posts message 1 when the
 * model returns a map, or 90 when it returns null. The handler runs on the thread that created the
 * activity. It fills the header from the "TOTAL" object and builds a new ChatArrayAdapter over the
 * "LIST" array. Each row shows a medal for the first three positions or the rank text otherwise,
 * plus a score formatted as time, a name and a flag image.
 */
package com.obvevel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obvevel.info.Info;
import com.obvevel.dialog.MyProgressDialog;
import com.obvevel.info.User;
import com.obvevel.model.ChatModel;
import com.obvevel.util.CommonUtil;
import com.obvevel.util.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingActivity extends Activity {

	private Button btn_home;

	private ListView lv;
	private ChatArrayAdapter adapter;

	private Thread mThread = null;


	private MyProgressDialog pd = null;

	private ImageView my_global_image;
	private TextView my_text_ranking;
	private TextView my_nickname;
	private TextView my_timer;
	private TextView my_level;
	private LinearLayout my_row_contents;

	/**
	 * Shared between the worker thread and the handler: the worker assigns result_map before
	 * posting message 1, and the handler reads "TOTAL" into result and "LIST" into item_array only
	 * after that message arrives.
	 */
	private JSONObject result;
	private JSONArray item_array;
	private Map<String, Object> result_map;	

	private String _mm_uuid = "";	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ranking_activity);

		// Read once here and sent with the ranking request.
		_mm_uuid = User.getUserInfo("MM_UUID", this);


		btn_home = (Button) findViewById(R.id.btn_home);

		lv = (ListView) findViewById(R.id.listView1);

		adapter = new ChatArrayAdapter(getApplicationContext(),R.layout.chat_ranking_list_items, null);

		//버튼 클릭
		btn_home.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) 
			{
				finish();
			}
		});

		////////////////////////////////////////////////////////////////////////////////////////////
		// 상단 영역

		final LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both views are inflated without a parent and attached to the list below. The header's
		// child views are looked up once and kept in the my_* fields for the handler to fill.
		final LinearLayout linear_header = (LinearLayout) inflater2.inflate(R.layout.chat_ranking_list_header, null);

		final LinearLayout linear_footer = (LinearLayout) inflater2.inflate(R.layout.chat_ranking_list_footer, null);

		my_text_ranking =  (TextView) linear_header.findViewById(R.id.my_text_ranking);
		my_nickname = (TextView) linear_header.findViewById(R.id.my_nickname);
		my_timer =  (TextView) linear_header.findViewById(R.id.my_timer);
		my_level = (TextView) linear_header.findViewById(R.id.my_level);
		my_global_image = (ImageView) linear_header.findViewById(R.id.my_global_image);
		my_row_contents = (LinearLayout) linear_header.findViewById(R.id.my_row_contents);

		// ListView wraps the adapter together with these views, so ChatArrayAdapter.getView still
		// gets positions counted from the first ranking entry, not from the header.
		lv.addHeaderView(linear_header);
		lv.addFooterView(linear_footer); 


		// Only starts the request; the views are filled later, when the handler receives the
		// worker's message.
		processParsing(mThread, chat_ranking_list);

	}

	// 프로세스 부분
	private final Handler handler = new Handler(){
		// Runs on the main thread because the Handler is created while the activity is constructed
		// and takes that thread's looper; this is what allows it to touch the views.
		public void handleMessage(Message msg){
			switch(msg.what){

			// 성공
			case 1:
				if(pd != null) pd.cancel();
				try {

					lv.setVisibility( View.VISIBLE ); 


					result = (JSONObject) result_map.get("TOTAL");


					// isNull is true for a missing key or a JSON null, and that case shows "Wait"
					// with blank rank and timer. Otherwise, MM_LEVEL "3" and NEW_RANKING "12" give
					// "Lv.3" and "12.", and SCORE goes through CommonUtil.getTimerHMDText followed
					// by the waiting string.
					if( result.isNull("NEW_RANKING") ) {
						my_level.setText("Wait");
						my_text_ranking.setText("");	
						my_timer.setText("");
					}
					else {
						my_level.setText("Lv."+result.getString("MM_LEVEL") );
						my_text_ranking.setText(result.getString("NEW_RANKING")+".");
						my_timer.setText( CommonUtil.getTimerHMDText( getApplicationContext() , result.getInt("SCORE")) + " "+ getString(R.string.waiting) );
					}

					// Falls back to MM_IDX when nvl of the nickname is an empty string. A missing
					// MM_NICKNAME key makes get throw, which skips the flag and the list.
					if(!CommonUtil.nvl( result.get("MM_NICKNAME")).equals("") ) {
						my_nickname.setText(CommonUtil.nvl( result.get("MM_NICKNAME") ) );
					}
					else {
						my_nickname.setText(CommonUtil.nvl( result.get("MM_IDX") ) );
					}

					AQuery aq = new AQuery( getApplicationContext() );
					// For a nation value "KR" the URL is MASTER_URL + "/images/global/KR.png"; the
					// two true flags turn on AQuery's memory and file caches.
					String global_url = Info.MASTER_URL + "/images/global/"+result.getString("MM_NATION")+".png";
					aq.id(my_global_image).image( global_url , true,true);


					final ArrayList<JSONObject> list = new ArrayList<JSONObject>();
					// A null or empty "LIST" leaves the list empty, so only the header and footer
					// are shown.
					item_array = (JSONArray) result_map.get("LIST");

					if(item_array != null) {
						if(item_array.length() > 0) {
							for(int i = 0; i < item_array.length(); i++) {

								list.add(item_array.getJSONObject(i));  

							}
						}
					}

					// Any JSONException earlier in this case jumps to the catch, so a bad header
					// field also keeps these rows from being shown.
					adapter = new ChatArrayAdapter(getApplicationContext(), R.layout.chat_ranking_list_items,list);
					lv.setAdapter(adapter);
					adapter.notifyDataSetChanged();


				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
				// 실패
			case 90:

				// On failure, this case only closes the progress dialog; no message is shown and
				// the views keep their current content.
				if(pd != null) pd.cancel();

				break;

			}

		}
	};

	public void processParsing(Thread thread, Runnable runnable){

		// Each call starts a new thread that runs the given runnable.
		Thread thread1 = new Thread(runnable);
		thread1.start();

	}



	/*********************************************************************************************************
	 * Function Name : chat_ranking_list
	 * 설명 : 챗 랭킹 리스트 
	 *********************************************************************************************************/
	private final Runnable chat_ranking_list = new Runnable(){
		@Override
		public void run() {
			// An exception from the request is only printed and no message is posted, so the
			// handler never runs and the screen keeps its initial state.
			try {

				chat_ranking_list();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/*********************************************************************************************************
	 * Function Name : chat_ranking_list
	 * 설명 : 챗 랭킹 리스트 
	 *********************************************************************************************************/
	private void chat_ranking_list() throws Exception {

		// Sends the user UUID, fixed app id and version strings, the device language, page "0" and
		// a list size of "100".
		Map<String, String> data = new HashMap<String, String>();		

		data.put("UUID", _mm_uuid);
		data.put("APPID", "iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");
		data.put("APPVER", "1.1.5");
		data.put("LANG", DeviceInfoUtil.getLanguage( getApplicationContext() ) );
		data.put("CURRENT_PAGE", "0");
		data.put("LISTSIZE", "100");
		result_map = ChatModel.ChatRankingList(data);

		// result_map is assigned before either message is sent, so the handler reads the map from
		// this request.
		if( result_map != null ) {
			handler.sendEmptyMessage(1);
		}
		else {
			handler.sendEmptyMessage(90);
		}

	}

	// on Destroy Override
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	/**
	 * Holds the six row views, found once per inflated row and stored as its tag, so a recycled
	 * row skips findViewById.
	 */
	class ViewHolder {
		private LinearLayout row_contents;
		private ImageView global_image;
		private ImageView medal_image;
		private TextView mm_nickname;
		private TextView text_ranking;
		private TextView text_time;


	}

	public class ChatArrayAdapter extends ArrayAdapter<JSONObject> {
		public ViewHolder holder;
		private  ArrayList<JSONObject> _array = new ArrayList<JSONObject>();      
		private LayoutInflater vi;

		public ChatArrayAdapter(Context context, int textViewResourceId, ArrayList<JSONObject> p_array) {           
			super(context, textViewResourceId, p_array);
			// getView reads entries by position from this same list.
			_array = p_array;   
			vi =(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);                
		}  
		public View getView(final int position, View convertView, ViewGroup parent) {

			final JSONObject coment = _array.get(position);

			// A new row is inflated and tagged only when there is no recycled view; otherwise the
			// holder comes back from the recycled view's tag.
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = vi.inflate(R.layout.chat_ranking_list_items, null);

				holder.row_contents = (LinearLayout) convertView.findViewById(R.id.row_contents);
				holder.global_image = (ImageView) convertView.findViewById(R.id.global_image);
				holder.medal_image = (ImageView) convertView.findViewById(R.id.medal_image);
				holder.mm_nickname = (TextView) convertView.findViewById(R.id.mm_nickname);
				holder.text_ranking = (TextView) convertView.findViewById(R.id.text_ranking);				
				holder.text_time =  (TextView) convertView.findViewById(R.id.text_time);


				convertView.setTag(holder);

			} else {
				holder = (ViewHolder)convertView.getTag();
			}	

			try { 

				// Positions 0, 1 and 2 get medals 1 to 3 and hide the rank text; later positions
				// hide the medal and show the rank. Both visibilities are set in every branch
				// because a recycled row may still carry the other state.
				if(position == 0) {
					holder.medal_image.setImageResource(R.drawable.icon_medal_1);
					holder.medal_image.setVisibility(View.VISIBLE);
					holder.text_ranking.setVisibility(View.GONE);
				}
				else if(position == 1) {
					holder.medal_image.setImageResource(R.drawable.icon_medal_2);
					holder.medal_image.setVisibility(View.VISIBLE);
					holder.text_ranking.setVisibility(View.GONE);
				}
				else if(position == 2) {
					holder.medal_image.setImageResource(R.drawable.icon_medal_3);
					holder.medal_image.setVisibility(View.VISIBLE);
					holder.text_ranking.setVisibility(View.GONE);
				}
				else {
					holder.medal_image.setVisibility(View.GONE);
					holder.text_ranking.setVisibility(View.VISIBLE);
				}

				// The rank text is set even where it is hidden, for example NEW_RANKING "4" gives
				// "4.". The score uses CommonUtil.getTimerHMD, not the header's text variant.
				holder.text_ranking.setText( coment.getString("NEW_RANKING")+"." );				
				holder.text_time.setText( CommonUtil.getTimerHMD(coment.getInt("SCORE")) );

				// Same nickname-to-MM_IDX fallback as the header. A missing key throws here and
				// leaves the remaining views with whatever the recycled row held.
				if(!CommonUtil.nvl( coment.get("MM_NICKNAME")).equals("") ) {
					holder.mm_nickname.setText(CommonUtil.nvl( coment.get("MM_NICKNAME") ) );
				}
				else {
					holder.mm_nickname.setText(CommonUtil.nvl( coment.get("MM_IDX") ) );
				}

				AQuery aq = new AQuery( getApplicationContext() );
				// Same flag URL pattern and caching as the header image.
				String global_url = Info.MASTER_URL + "/images/global/"+coment.getString("MM_NATION")+".png";
				aq.id(holder.global_image).image( global_url , true,true);

				holder.row_contents.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});


			} catch (JSONException e) {
				e.printStackTrace();
			} 	


			return convertView;
		}
	}// End ListAdapter
}
