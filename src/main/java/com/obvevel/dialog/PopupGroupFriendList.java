package com.obvevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.obvevel.R;
import com.obvevel.info.Info;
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

/**
 * Full-screen dialog listing a channel's members (ChatModel.select_friend_list): one row per
 * member with the nation flag and the nickname, or MM_IDX when the nickname is empty. The title
 * is the room title.
 */
public class PopupGroupFriendList extends Dialog {

	public Context mContext;
	ListView lv_list;
	private FriendAdapter adapter;

	private TextView title;
	public Button btn_close;

	private JSONArray item_array;
	private Thread mThread = null;

	public String _mm_uuid = "";
	private String _zm_idx = "";

	/**
	 * Runs on a worker thread. Exceptions are only printed; the handler then shows the error toast.
	 */
	private final Runnable Select_Friend = new Runnable() {
		public void run() {
			try {
				Select_Friend();
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(99);
			}
		}
	};

	/**
	 * 채팅방 참여자 목록 조회
	 * @throws Exception
	 */
	private void Select_Friend() throws Exception {

		Map<String, String> data = new HashMap<String, String>();
		data.put("UUID", _mm_uuid);
		data.put("APPID", Info.APPID);
		data.put("APPVER", Info.APPVER);
		data.put("LANG", DeviceInfoUtil.getLanguage(mContext));
		data.put("ZM_IDX", _zm_idx);

		// item_array is assigned before the message is sent, so handler reads the finished result.
		item_array = ChatModel.select_friend_list(data);

		if (item_array != null) {
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(99);
		}
	}

	public PopupGroupFriendList(Context context, String zm_idx, String room_title) {
		super(context, android.R.style.Theme_Black_NoTitleBar);

		_mm_uuid = User.getUserInfo("MM_UUID", context);
		_zm_idx = CommonUtil.nvl(zm_idx);

		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_group_friend_list);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		lv_list = (ListView) findViewById(R.id.pop_list);
		title = (TextView) findViewById(R.id.title);
		btn_close = (Button) findViewById(R.id.btn_close);

		// 방 제목
		title.setText(CommonUtil.nvl(room_title));

		btn_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		// The request starts in the constructor; the list fills in when the response arrives.
		processParsing(mThread, Select_Friend);
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that constructs the dialog.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					ArrayList<JSONObject> list = new ArrayList<JSONObject>();
					for (int i = 0; i < item_array.length(); i++) {
						list.add(item_array.getJSONObject(i));
					}

					adapter = new FriendAdapter(mContext, R.layout.group_friend_items, list);
					lv_list.setAdapter(adapter);

					adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 99:
				Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public class FriendAdapter extends ArrayAdapter<JSONObject> {

		private ArrayList<JSONObject> _array = new ArrayList<JSONObject>();

		public ViewHolder holder;
		private LayoutInflater vi;

		public FriendAdapter(Context context, int textViewResourceId, ArrayList<JSONObject> p_array) {
			super(context, textViewResourceId, p_array);

			_array = p_array;
			vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Rows are recycled, so every branch sets the flag's visibility again.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			final JSONObject coment = _array.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = vi.inflate(R.layout.group_friend_items, null);
				holder.row_contents = (LinearLayout) convertView.findViewById(R.id.row_contents);
				holder.global_img = (ImageView) convertView.findViewById(R.id.global_img);
				holder.mm_nickname = (TextView) convertView.findViewById(R.id.mm_nickname);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// 닉네임이 없으면 회원번호
				String nickname = coment.isNull("MM_NICKNAME") ? "" : CommonUtil.nvl(coment.getString("MM_NICKNAME"));
				if (!nickname.equals("")) {
					holder.mm_nickname.setText(nickname);
				} else {
					holder.mm_nickname.setText(CommonUtil.nvl(coment.getString("MM_IDX")));
				}

				// 국기 이미지
				String nation = coment.isNull("MM_NATION") ? "" : CommonUtil.nvl(coment.getString("MM_NATION"));
				if (!nation.equals("")) {
					holder.global_img.setVisibility(View.VISIBLE);
					AQuery aq = new AQuery(mContext);
					String global_url = Info.MASTER_URL + "/images/global/" + nation + ".png";
					aq.id(holder.global_img).image(global_url, true, true);
				} else {
					holder.global_img.setVisibility(View.GONE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	class ViewHolder {
		private LinearLayout row_contents;
		private TextView mm_nickname;
		private ImageView global_img;
	}

	/**
	 * Starts the runnable on a new thread on every call; no reference to the thread is kept.
	 */
	public void processParsing(Thread thread, Runnable runnable) {
		Thread th = new Thread(runnable);
		th.start();
	}
}
