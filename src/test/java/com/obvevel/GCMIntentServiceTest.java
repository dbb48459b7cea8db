/*
 * Feeds push intents straight into GCMIntentService.onHandleIntent and inspects what the service
 * posts through the shadowed NotificationManager. push builds the same payload each time, varying
 * only the mode and the message. onTop sets which activity ActivityManager reports at the top of
 * the running task, and that decides whether a CHAT push is shown.
 */
package com.obvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the application's NotificationManager, which holds every notification the service
	 * posted in this test.
	 */
	private final ShadowNotificationManager notifications =
			shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

	/** A push shows a notification whose tap opens LoadingActivity with the GCM_* extras. */
	@Test
	public void pushNotifiesAndOpensSplash() {
		push("CHANNEL", "hello there");
		Notification notification = notifications.getNotification(0);
		assertEquals(context.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
		assertEquals("hello there", shadowOf(notification).getContentText().toString());
		// Each payload key reaches LoadingActivity under a GCM_ name: other_mm_idx 7 as
		// GCM_MM_IDX, nickname as GCM_NICKNAME, seq 12 as GCM_ZM_IDX and mode as GCM_AM_MODE.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(LoadingActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("7", open.getStringExtra("GCM_MM_IDX"));
		assertEquals("Kim", open.getStringExtra("GCM_NICKNAME"));
		assertEquals("12", open.getStringExtra("GCM_ZM_IDX"));
		assertEquals("CHANNEL", open.getStringExtra("GCM_AM_MODE"));
	}

	/** A CHAT push is dropped only while ChatActivity is on top. */
	@Test
	public void chatPushDroppedOnlyOverChatScreen() {
		onTop(ChatActivity.class);
		push("CHAT", "dropped");
		assertTrue(notifications.getAllNotifications().isEmpty());
		onTop(MainActivity.class);
		push("CHAT", "shown");
		assertEquals("shown", shadowOf(notifications.getNotification(0)).getContentText().toString());
	}

	/**
	 * Replaces the task list with a single task whose top activity is the given class, so any
	 * top-screen check sees only that class.
	 */
	private void onTop(Class<?> activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context, activity);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/**
	 * A new service is created for each push and onHandleIntent is called directly, so delivery
	 * runs on the test thread.
	 */
	private static void push(String mode, String msg) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("msg", msg).putExtra("seq", "12")
				.putExtra("mode", mode).putExtra("other_mm_idx", "7").putExtra("nickname", "Kim");
		Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(intent);
	}
}
