/*
 * Plain stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm), which no
 * registry here serves. There is no push service here: register() makes a registration id on the
 * device, keeps it in SharedPreferences and hands it to the app's GCMIntentService, and
 * getRegistrationId() returns it. Only the members this app calls (MainActivity.registGCM) exist.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	/** SharedPreferences file and key that hold the registration id on the device. */
	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Any device will do for the stand-in: nothing to check. */
	public static void checkDevice(Context context) {
	}

	/** The stand-in needs no manifest entries of its own: nothing to check. */
	public static void checkManifest(Context context) {
	}

	/** The id kept on the device, or "" when the app has not registered yet. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Gives the app a registration id kept on the device (a new one unless it has one already),
	 * then delivers it to the app's GCMIntentService as a REGISTRATION intent, as the push
	 * service would. The id is stored before this returns, so getRegistrationId has it at once.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = getRegistrationId(context);
		if (regId.equals("")) {
			regId = "local-" + UUID.randomUUID().toString();
			setRegistrationId(context, regId);
		}
		try {
			Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
			intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
			intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
