/*
 * Stand-in for the push service client (com.google.android.gcm), which no registry here serves,
 * and for the push service itself, which can't be had here: register() issues a registration id
 * and hands it to the app's GCMIntentService, as the push service's intent would. The id and the
 * on-server mark are kept on the device, in shared preferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String REGISTRATION_ID = "regId";
	private static final String ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** Every device can take push messages from the stand-in service. */
	public static void checkDevice(Context context) {
	}

	/** The app must declare the permission that guards its push messages. */
	public static void checkManifest(Context context) {
		// The library also checks the app's push broadcast receivers; this checks the permission
		// only.
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.REGISTRATION)
				.setClassName(context, context.getPackageName() + ".GCMIntentService")
				.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		context.startService(intent);
	}

	/** The stored registration id, or "" when there is none. */
	public static String getRegistrationId(Context context) {
		// The library returns "" once the app's version has changed; this stub keeps the old id.
		return prefs(context).getString(REGISTRATION_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(REGISTRATION_ID, regId).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		// The library lets this mark expire after a set time; here it lasts until it is cleared.
		return prefs(context).getBoolean(ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(ON_SERVER, flag).commit();
	}

	/** The stand-in holds nothing for a screen, so there is nothing to let go. */
	public static void onDestroy(Context context) {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
