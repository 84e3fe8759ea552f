/*
 * Holds shared GCM constants and a helper that passes text to the UI. displayMessage puts the text
 * into an Intent under EXTRA_MESSAGE, sets the action to DISPLAY_MESSAGE_ACTION and sends it as a
 * broadcast.
 */
package com.drarenex;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

	// give your server registration url here
	static final String SERVER_URL = " https://203.0.113.10:906/registernew.php"; 

	// Google project id
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; 

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "AndroidHive GCM";

	/**
	 * Only receivers registered for exactly this action string get displayMessage broadcasts.
	 */
	static final String DISPLAY_MESSAGE_ACTION =
			"com.smsnews.DISPLAY_MESSAGE";

	static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 *
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
