/*
 * Plain stand-in for the GCM client library's GCMBaseIntentService (com.google.android.gcm), which
 * no registry here serves; there is no push service here. An IntentService that hands a received
 * message (com.google.android.c2dm.intent.RECEIVE) to onMessage and a registration
 * (com.google.android.c2dm.intent.REGISTRATION) to onRegistered. Only the members this app's
 * GCMIntentService uses exist.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";

	protected GCMBaseIntentService(String... senderIds) {
		// The sender ids only matter to the push service, which the stand-in does not have.
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	/** A recoverable error (service not available): true means registration may be retried. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	/**
	 * Dispatches one intent; IntentService calls it on its worker thread. Public (not protected)
	 * in the stand-in so that a run can hand it an intent directly.
	 */
	@Override
	public void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		if (context == null) {
			context = this;
		}
		String action = intent.getAction();
		if (ACTION_RECEIVE.equals(action)) {
			onMessage(context, intent);
		} else if (ACTION_REGISTRATION.equals(action)) {
			// A registration intent without registration_id is dropped here. The GCM library
			// instead passes an error extra to onError or onRecoverableError, and an unregistered
			// extra to onUnregistered.
			String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			}
		}
	}
}
