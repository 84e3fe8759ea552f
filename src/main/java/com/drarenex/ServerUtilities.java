/*
 * Reports push registrations to the registration server as form-encoded POSTs. register and
 * unregister build the body through encode, and post sends it and says whether it was accepted.
 * The outcome is mirrored in GCMRegistrar's on-server mark: register sets the mark only on a 200
 * answer, while unregister clears it whatever the answer.
 */
package com.drarenex;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Tells the registration server (CommonUtilities.SERVER_URL) which push registration id belongs
 * to which user.
 */
public final class ServerUtilities {

	private static final String TAG = "ServerUtilities";

	/**
	 * Sends name, email and regId to the server; when it accepts them, the device is marked
	 * registered on the server.
	 */
	static void register(Context context, String name, String email, String regId) {
		Log.i(TAG, "registering device (regId = " + regId + ")");
		if (post(CommonUtilities.SERVER_URL, "name=" + encode(name) + "&email=" + encode(email)
				+ "&regId=" + encode(regId))) {
			GCMRegistrar.setRegisteredOnServer(context, true);
		}
	}

	/**
	 * Asks the server to forget regId and clears the device's on-server mark.
	 */
	static void unregister(Context context, String regId) {
		Log.i(TAG, "unregistering device (regId = " + regId + ")");
		post(CommonUtilities.SERVER_URL + "/unregister", "regId=" + encode(regId));
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	private static String encode(String value) {
		try {
			// String.valueOf turns a null value into the four letters null, so encoding never
			// meets a null argument.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (IOException e) {
			// UTF-8 is a charset every Java runtime must support, so this wrap of the checked
			// exception is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * POSTs a form body; true when the server answers 200.
	 */
	private static boolean post(String endpoint, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(endpoint).openConnection();
			// Without setDoOutput, getOutputStream below could not be used to send the body.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 counts as failure, other 2xx codes included.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			Log.e(TAG, "posting to " + endpoint + " failed: " + e);
			return false;
		} finally {
			// disconnect runs after success and failure alike. conn is still null only when
			// building the URL or opening the connection threw.
			if (conn != null)
				conn.disconnect();
		}
	}
}
