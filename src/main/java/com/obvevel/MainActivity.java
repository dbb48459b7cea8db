/*
 * Runs the app's main screen: it records the device country and language, then either logs in once
 * to get a member UUID or, if one is stored, starts a timer that registers for push messages.
 * Network calls run on fresh threads started by processParsing and report back through handler
 * message codes, and handler updates the views on the main thread. Member info is reloaded after
 * login, on each resume while a UUID is known, and after the profile dialog closes. The GCM timer
 * repeats until a registration code is known or registration throws.
 */
package com.obvevel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obvevel.dialog.MyProgressDialog;
import com.obvevel.dialog.PopupProfileWrite;
import com.obvevel.info.Info;
import com.obvevel.info.User;
import com.obvevel.model.MainModel;
import com.obvevel.model.MemberModel;
import com.obvevel.util.CommonUtil;
import com.obvevel.util.DeviceInfoUtil;
import com.obvevel.util.MyLog;
import com.obvevel.util.RecycleUtils;
import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	private static boolean result = false;
	private Button btn_channel;
	private Button btn_like;

	private Button btn_no;
	private Button btn_profile;

	private Button btn_ranking;
	private Button btn_yes;

	private ImageView global_img;

	/**
	 * Repeating task that posts message 3 so registGCM runs on the main thread; cancelled once
	 * GCM_CODE is non-empty or registration throws.
	 */
	private TimerTask mTask;

	private Timer mTimer;
	private Button main_logo;
	private TextView main_title;

	private TextView mm_nickname;

	/**
	 * Member info from All_Select, written on a worker thread; null until the first load succeeds,
	 * which the profile button checks.
	 */
	private Map<String, Object> result_map;
	/**
	 * Empty means no member UUID yet, which sends onCreate down the login path and makes onResume
	 * skip the reload.
	 */
	private String _mm_uuid = "";
	private boolean zzim_allow_popup = false;
	/**
	 * Filled by registGCM and sent by Gcm_Update_Proc; while it stays empty, message 22 leaves the
	 * timer running.
	 */
	private String GCM_CODE = "";
	private MyProgressDialog pd = null;

	private Thread mThread = null;
	private JSONObject item_object = new JSONObject();
	/**
	 * Server reply to the GCM update; message 22 reads its VERSION key.
	 */
	private JSONObject gcm_update_result = new JSONObject();

	private String _other_mm_idx = "";

	private String _zm_idx = "";

	// 회원 정보 가져오기
	private final Runnable login_uuid = new Runnable() {
		@Override
		public void run() {
			try {
				login_uuid(); // 비즈니스 로직 시작

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// GCM 업데이트
	private final Runnable Gcm_Update_Proc = new Runnable() {
		@Override
		public void run() {
			try {
				Gcm_Update_Proc(); // 비즈니스 로직 시작
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Built during activity creation, so messages are handled on the main thread. Codes: 1 login
	 * done, 2 member load failed, 3 timer tick, 6 member info ready, 22 GCM update done; other
	 * codes such as 90 reach default and change nothing.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:

				try {

					// Stores the server-issued UUID and reads it back, so _mm_uuid holds the
					// stored value before All_Select sends it.
					User.setUserInfo("MM_UUID", item_object.getString("UUID"),
							MainActivity.this);
					_mm_uuid = User.getUserInfo("MM_UUID",
							getApplicationContext());
					processParsing(mThread, All_Select);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 2:
				if (pd != null) {
					pd.cancel();
				}
				break;
			case 3:
				registGCM();
				break;

			case 6:

				if (pd != null) {

					pd.cancel();
				}

				// With no nickname, the UUID is shown in white in its place.
				if (!CommonUtil
						.nvl(result_map.get("MM_NICKNAME")).equals("")) {
					mm_nickname.setText(CommonUtil.nvl(result_map
							.get("MM_NICKNAME"))
							+ " "
							+ getString(R.string.welcome));

				} else {
					mm_nickname
							.setText(Html
									.fromHtml("<font color=#ffffff>"
											+ CommonUtil.nvl(result_map
													.get("MM_UUID"))
											+ " "
											+ getString(R.string.welcome)
											+ "</font>"));
				}

				btn_ranking.setText("Lv."
						+ String.valueOf(result_map.get("MM_LEVEL")));
				mm_nickname.setSelected(true); // 글자가 길어지면 마퀴적용

				// 국가카운트 입력

				String mm_nation = CommonUtil.nvl(result_map.get("MM_NATION"));

				// A missing server nation falls back to the device country and is saved back. For
				// example, if MM_NATION is empty and the device code is kr, the flag URL is
				// MASTER_URL + "/images/global/kr.png".
				if (CommonUtil.nvl(result_map.get("MM_NATION")).equals("")) {

					// 국가코드
					mm_nation = DeviceInfoUtil.getCountryIso(MainActivity.this);

				}

				global_img.setVisibility(View.VISIBLE);

				AQuery aq = new AQuery(getApplicationContext());

				String global_url = Info.MASTER_URL + "/images/global/"
						+ mm_nation + ".png";

				// AQuery loads the flag asynchronously with memory and file caching enabled.
				aq.id(global_img).image(global_url, true, true);
				User.setUserInfo("MM_NATION", mm_nation, getApplicationContext());

				break;
			case 22:

				if (pd != null) {

					pd.cancel();
				}
				try {

					// Any difference from the server VERSION, not only an older install, shows the
					// update message; the like button opens the same store page in both cases.
					String version = MainActivity.this.getPackageManager()
							.getPackageInfo(MainActivity.this
									.getPackageName(), 0).versionName;

					// 버전정보가 다른 경우 업데이트
					if (!version.equals(gcm_update_result.getString("VERSION"))) {

						main_title.setText(getString(R.string.version_msg));
						btn_like.setText(getString(R.string.update)); // 업데이트

					} else {

						main_title.setText(getString(R.string.main_title));
						btn_like.setText(getString(R.string.review)); // 좋다

					}

				} catch (Exception e) {
					// If the reply is null or lacks VERSION, the exception lands here and both
					// texts stay as they were.
					e.printStackTrace();
				}

				// GCM 코드를 얻었으면 등록 반복 중지
				if (!GCM_CODE.equals("")) {
					if (mTask != null) {
						mTask.cancel();
					}
				}
				break;
			default:
			}
		}
	};

	// 닉네임 가져오기
	private final Runnable All_Select = new Runnable() {
		@Override
		public void run() {
			try {
				All_Select(); // 비즈니스 로직 시작
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 앱 디자인에 필요한 정보 가져오기

		// -------- 디바이스 체크 시작
		Info.NATION_CODE = DeviceInfoUtil.getCountryIso(this);
		Info.LANGUAGE_CODE = DeviceInfoUtil.getLanguage(this);

		MyLog.p("ISO 국가코드 = " + Info.NATION_CODE);
		MyLog.p("SYSTEM 언어 = " + Info.LANGUAGE_CODE);
		// ---------- 디바이스 체크 끝

		_mm_uuid = User.getUserInfo("MM_UUID", MainActivity.this);

		btn_channel = (Button) findViewById(R.id.btn_channel);
		btn_yes = (Button) findViewById(R.id.btn_yes);
		btn_no = (Button) findViewById(R.id.btn_no);
		btn_ranking = (Button) findViewById(R.id.btn_ranking);
		btn_profile = (Button) findViewById(R.id.btn_profile);
		btn_like = (Button) findViewById(R.id.btn_like);
		main_logo = (Button) findViewById(R.id.main_logo);
		main_title = (TextView) findViewById(R.id.main_title);
		mm_nickname = (TextView) findViewById(R.id.mm_nickname);
		global_img = (ImageView) findViewById(R.id.global_img);

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.display_alpha);
		main_title.setAnimation(anim);
		
		
		// 언어에 다른 이미지 처리
		if (Info.LANGUAGE_CODE.equals("ko")) {
			
			main_logo.setBackgroundResource(R.drawable.logo5); 
			
		} else {
			
			main_logo.setBackgroundResource(R.drawable.logo5_en);
		}
		
		

		btn_profile.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Until member info has loaded there is no profile to edit.
				if (result_map == null) {
					return;
				}
				PopupProfileWrite popup4 = new PopupProfileWrite(
						MainActivity.this, CommonUtil.nvl(result_map
								.get("MM_NICKNAME")), CommonUtil.nvl(result_map
								.get("MM_PUSH")));

				// Reloading after the dialog closes shows any nickname or push setting the user
				// just changed.
				popup4.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {

						processParsing(mThread, All_Select);
					}
				});

				popup4.show();
			}
		});

		btn_ranking.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						RankingActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing instance instead of stacking a new
				// one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);

				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});

		btn_channel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						ChatSelectActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);

				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});

		btn_like.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=com.obvevel")));

			}
		});

		btn_yes.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						ChatActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// LOCAL here and GLOBAL on btn_no are the only difference between the two chat
				// buttons.
				intent.putExtra("NATION", "LOCAL");

				startActivityForResult(intent, 1);
				overridePendingTransition(0, 0);
			}
		});

		btn_no.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						ChatActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("NATION", "GLOBAL");

				startActivityForResult(intent, 1);
				overridePendingTransition(0, 0);
			}
		});

		// No stored UUID means a first run: log in first. Otherwise start push registration.
		if (_mm_uuid.equals("")) {
			
			processParsing(mThread, login_uuid);
		} else {

			// 푸쉬 사용 등록

			mTask = new TimerTask() {
				public void run() {

					handler.sendEmptyMessage(3);

				}
			};

			mTimer = new Timer();
			// First tick after 1000 ms, then every 3000 ms. TimerTask runs on the timer's thread,
			// which is why it posts a message rather than touching the UI.
			mTimer.schedule(mTask, 1000, 3000);

		}

	}

	// 회원 정보 가져오기
	private void login_uuid() throws Exception {

		final Map<String, String> data = new HashMap<String, String>();

		data.put("UUID", _mm_uuid);
		data.put("APPID", "iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");
		data.put("APPVER", "1.1.5");
		data.put("LANG", DeviceInfoUtil.getLanguage(MainActivity.this));
		data.put("NATION", DeviceInfoUtil.getCountryIso(MainActivity.this));
		// A null reply posts 90, which the handler ignores, so the screen stays without member
		// info.
		item_object = MemberModel.procMemberLoginUUID(data);

		if (item_object != null) {

			handler.sendEmptyMessage(1);

		} else {
			handler.sendEmptyMessage(90);
		}

	}

	// GCM 등록
	private void registGCM() {
		try {
			// Throws on devices or manifests without GCM support; the catch below stops the retry
			// timer.
			GCMRegistrar.checkDevice(MainActivity.this);
			GCMRegistrar.checkManifest(MainActivity.this);
			String regId = GCMRegistrar.getRegistrationId(MainActivity.this);
			System.out.println("***************** regId ***************** : "
					+ regId);
			// An empty ID means the device is not registered. register is asynchronous, so regId2
			// is often still empty here, and a later tick picks up the result.
			if ("".equals(regId)) {
				GCMRegistrar.register(MainActivity.this,
						"YOUR_GCM_SENDER_ID"); // 푸시 아이디를 구분하기 위한 코드

				String regId2 = GCMRegistrar
						.getRegistrationId(MainActivity.this);
				System.out
						.println("***************** regId2 ***************** : "
								+ regId2);
				GCM_CODE = regId2;
			} else {

				GCM_CODE = regId;
			}
		} catch (Exception e) {
			// A device without push support can't register, so the retry timer stops.
			if (mTask != null) {
				mTask.cancel();
			}
		}

		// Runs whether or not a code was obtained, so the server may receive an empty GCM_CODE.
		processParsing(mThread, Gcm_Update_Proc);

	}

	public void processParsing(Thread thread, Runnable runnable) {

		// Each call starts a new thread, so repeated calls (for example a resume and a dialog
		// dismiss) can run at the same time.
		Thread mThread1 = new Thread(runnable);
		mThread1.start();
	}

	// GCM 업데이트
	private void Gcm_Update_Proc() throws Exception {

		final Map<String, String> data = new HashMap<String, String>();

		data.put("UUID", _mm_uuid);
		data.put("APPID", "iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");
		data.put("APPVER", "1.1.5");
		data.put("LANG", DeviceInfoUtil.getLanguage(MainActivity.this));

		data.put("GCM_CODE", GCM_CODE);
		gcm_update_result = MainModel.gcm_update(data);
		// Posted even when the reply is null; case 22's catch absorbs that.
		handler.sendEmptyMessage(22);

	}

	// 회원 정보 가져오기
	private void All_Select() throws Exception {

		final Map<String, String> data = new HashMap<String, String>();

		data.put("UUID", _mm_uuid);

		data.put("APPID", "iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=");
		data.put("APPVER", "1.1.5");
		data.put("LANG", DeviceInfoUtil.getLanguage(MainActivity.this));

		result_map = MainModel.all_select(data);

		if (result_map != null) {
			handler.sendEmptyMessage(6);

		} else {
			// Failure only closes the progress dialog; the old texts remain.
			handler.sendEmptyMessage(2);
		}

	}

	@Override
	public void onBackPressed() {
		// Ends the activity without calling super's default back handling.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 공유하기 URL 받기

		String _url = CommonUtil.nvl(getIntent().getStringExtra(
				Intent.EXTRA_TEXT));

		if (!_url.equals("")) {

			// 받은 URL을 비워 다시 처리되지 않게 함
			Bundle bundle = new Bundle();
			bundle.putString(Intent.EXTRA_TEXT, null);
			getIntent().putExtras(bundle);

			// Shared text is forwarded to chat selection as URL instead of reloading member info
			// on this resume.
			Intent intent = new Intent(getApplicationContext(),
					ChatSelectActivity.class);
			intent.putExtra("URL", _url);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			startActivityForResult(intent, 1);
			overridePendingTransition(0, 0);

		} else if (!_mm_uuid.equals("")) {
			
			// On the returning-user path this is the only place member info loads, since onCreate
			// only starts the GCM timer.
			processParsing(mThread, All_Select);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Stops the timer before finishing and returns true, so the key is consumed and
		// onBackPressed is not reached.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (mTimer != null) {
				mTimer.cancel();
			}

			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		try {
			// Clears the stored DENY_ALL setting each time the screen is destroyed.
			User.setUserInfo("DENY_ALL", null, MainActivity.this);
			if (mTimer != null) {
				mTimer.cancel();
			}
			// Recycles the view tree's resources before asking for garbage collection.
			RecycleUtils.recursiveRecycle(getWindow().getDecorView());
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();

	}

}
