/*
 * Splash screen that shows a logo chosen by system language and the app's version name, then opens
 * MainActivity after two 1-second delays and closes itself. Before that it stores the device's
 * country and language codes in static Info fields and reads the LOGIN_YN and APP_FIRST_YN user
 * values. One Handler carries the delayed runnable, and onDestroy clears it so a splash closed
 * early launches nothing.
 */
package com.obvevel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevel.info.Info;
import com.obvevel.info.User;
import com.obvevel.util.CommonUtil;
import com.obvevel.util.DeviceInfoUtil;
import com.obvevel.util.MyLog;

public class LoadingActivity extends Activity {
	private static final int DELAY_TIME = 1000;
	private TextView title;
	private TextView version;
	private String login_yn;
	private String app_first_yn;
	private int splashCount;
	private ImageView iv_intro;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_activity);

        version = (TextView) findViewById(R.id.version);
        iv_intro =  (ImageView)findViewById(R.id.iv_intro);
        

        //국가 언어 코드 구하기
        Info.NATION_CODE = DeviceInfoUtil.getCountryIso(LoadingActivity.this);
        // Kept in static fields of Info, so the codes outlive this activity.
        Info.LANGUAGE_CODE = DeviceInfoUtil.getLanguage(LoadingActivity.this);

        //국가 언어 코드 구하기 테스트
        MyLog.p("ISO 국가코드 = " + Info.NATION_CODE);
        MyLog.p("SYSTEM 언어 = " + Info.LANGUAGE_CODE);
        
        //한국
        if(Info.LANGUAGE_CODE.equals("ko")){
        	iv_intro.setImageResource(R.drawable.logo5);
        }else{
        	iv_intro.setImageResource(R.drawable.logo5_en);
        }
        
        
        login_yn = User.getUserInfo("LOGIN_YN", LoadingActivity.this);
		if(CommonUtil.nvl(login_yn).equals("N")){
			login_yn = "N";
		}

		app_first_yn = User.getUserInfo("APP_FIRST_YN", LoadingActivity.this);
		if(CommonUtil.nvl(app_first_yn).equals("N")){
			app_first_yn = "Y";
		}

        // Starting at zero makes the first run of the runnable wait once more before launching.
        splashCount = 0;

		// If the package lookup throws, the version text stays as the layout set it and startup
		// continues.
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
							
			version.setText("v" + pi.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
		startapp();
	
	}

    private void startapp(){
		// Trace: posted at 1000 ms, the first run sees splashCount 0, sets it to 1 and reposts
		// itself; the second run, near 2000 ms, launches MainActivity.
		handler.postDelayed(new Runnable() {
    		@Override
    		public void run() {
	    		if(splashCount==0){
		    		splashCount++;		    		
		    		handler.postDelayed(this, LoadingActivity.DELAY_TIME);		  
	    		} else {
		    		Intent intent;
		    		intent = new Intent(LoadingActivity.this, MainActivity.class);
					// If MainActivity is already in the task, activities above it are cleared and
					// that instance receives the intent instead of a new copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

					startActivity(intent);
			    	// Finishing removes the splash from the back stack, so Back from MainActivity
			    	// does not return to it.
			    	finish();
	    		}
    		}
    	},LoadingActivity.DELAY_TIME);
    }

	@Override
	protected void onDestroy() {
		// A splash closed before its 2 s opens nothing.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
