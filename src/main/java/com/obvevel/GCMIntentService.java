package com.obvevel;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;

/**
 * Receives GCM push messages and turns them into a status-bar notification that opens
 * LoadingActivity. onMessage copies the known string extras out of the message, skips CHAT
 * messages while ChatActivity is in front, and otherwise builds a PendingIntent carrying the
 * member index, nickname, seq and mode as GCM_ extras. The error, registration and unregistration
 * callbacks only log. Both constructors hand the sender id to GCMBaseIntentService.
 */
public class GCMIntentService extends GCMBaseIntentService {
	private static final String tag = "GCMIntentService";
    public static final String SEND_ID = "YOUR_SENDER_ID";
    String[] alrim_info;
    
    /**
     * Android creates services through a public no-argument constructor, so this one delegates
     * with SEND_ID.
     */
    public GCMIntentService() {
        this(SEND_ID);
    }
    
	public GCMIntentService(String senderId) {
        super(senderId);
		
    }
    
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.d(tag, "onRecoverableError. errorId : "+errorId);
		// Returning the parent's result leaves the retry decision to the GCM library.
		return super.onRecoverableError(context, errorId);
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle b = intent.getExtras();
		String msg = "";
		String seq = "";
		String mode = "";
		String lang = "";
		String other_mm_idx = "";
		String nickname = "";
		// Every extra is turned into text with toString, so each value must be non-null; a key
		// that never appears leaves its variable as an empty string.
		for (String key : b.keySet()) {
            String value = b.get(key).toString();
            if(key.equals("msg"))
            	msg = value;
            if(key.equals("seq"))
            	seq = value;
            if(key.equals("mode"))
            	mode = value;
            if(key.equals("lang"))
            	lang = value;
            if(key.equals("other_mm_idx"))
            	other_mm_idx = value;
            if(key.equals("nickname"))
            	nickname = value;
        }
		
		if(mode.equals("CHAT")){
            // getRunningTasks(1) returns at most the front task, so only its top activity is
            // checked.
            ActivityManager mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> rt = mActivityManager.getRunningTasks(1);
             
            if(rt.size() > 0) {
            	String className = rt.get(0).topActivity.getClassName();
                // When the chat screen is already in front, no notification is posted for a CHAT
                // message.
                if(className.equals("com.obvevel.ChatActivity")) {
                	return;
                }
             }
		}
		
		String title = getString(R.string.app_name);
    	Intent i_intent = null;
    	
		i_intent = new Intent(context, LoadingActivity.class);
		// NEW_TASK is required because the launch comes from a service context; CLEAR_TOP with
		// SINGLE_TOP reuses an existing LoadingActivity at the top instead of stacking a new one.
		i_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		i_intent.putExtra("GCM_MM_IDX", other_mm_idx);
		i_intent.putExtra("GCM_NICKNAME", nickname);
		i_intent.putExtra("GCM_ZM_IDX", seq);
		i_intent.putExtra("GCM_AM_MODE", mode);
		
		// A fresh request code per message keeps FLAG_UPDATE_CURRENT from rewriting the extras of
		// an earlier PendingIntent; the cast keeps only the low 32 bits of the millisecond time,
		// so the value can be negative.
		int requestID = (int) System.currentTimeMillis();
		
		PendingIntent pendingIntent = PendingIntent.getActivity(context, requestID, i_intent,PendingIntent.FLAG_UPDATE_CURRENT );
        
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
        notification.tickerText = title;
        notification.when = System.currentTimeMillis();
        // OR-ing keeps any other defaults while adding the sound.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL; //알림바에서 클릭시 자동으로 사라지게 만드는 플래그

        notification.setLatestEventInfo(context, title, msg, pendingIntent);

        // Every message uses id 0, so a new notification replaces the previous one instead of
        // adding another.
        notificationManager.notify(0, notification);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d(tag, "onError. errorId : "+errorId);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d(tag, "onRegistered. regId : "+regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d(tag, "onUnregistered. regId : "+regId);
	}
}
