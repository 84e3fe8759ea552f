/*
 * Stand-in for the push service client (com.google.android.gcm): an IntentService that passes
 * each intent of the push service to the matching callback.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_MESSAGE_TYPE = "message_type";
	public static final String EXTRA_TOTAL_DELETED = "total_deleted";
	public static final String DELETED_MESSAGES = "deleted_messages";
	public static final String SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	/**
	 * senderIds is ignored in this stub, while the library's constructor keeps them.
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/** True asks for a retry; the stand-in service does not retry. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (REGISTRATION.equals(intent.getAction())) {
			String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(EXTRA_ERROR);
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (intent.hasExtra(EXTRA_UNREGISTERED)) {
				String oldId = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, oldId);
			} else if (SERVICE_NOT_AVAILABLE.equals(error)) {
				onRecoverableError(context, error);
			} else {
				onError(context, error);
			}
		} else if (RECEIVE.equals(intent.getAction())) {
			if (DELETED_MESSAGES.equals(intent.getStringExtra(EXTRA_MESSAGE_TYPE)))
				onDeletedMessages(context, Integer.parseInt(intent.getStringExtra(EXTRA_TOTAL_DELETED)));
			else
				onMessage(context, intent);
		}
	}
}
