/*
 * Handles GCM callbacks by turning them into broadcasts, server calls, notifications and stored
 * preferences. Registration and unregistration pass the id to ServerUtilities; registration also
 * sends ParentChildPage.name and mobilenum, which must already be set when GCM calls back. Each
 * incoming message is rebroadcast through CommonUtilities.displayMessage, posted as a notification
 * and saved under PassChange in the Login preferences. generateNotification keeps a running
 * notification id under getID in the ParentChild preferences, so each new notification gets its
 * own id and does not replace the previous one.
 */
package com.drarenex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	int appTime;


	public GCMIntentService()
	{
		// Hands the sender id to the base class, which uses it when it registers with GCM.
		super(CommonUtilities.SENDER_ID);
		Log.i(TAG, "Inside SENDER_ID " + CommonUtilities.SENDER_ID);
	}

	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		CommonUtilities.displayMessage(context, "Your device registred with GCM");
		System.out.println("Gcm Intent service ");
		Log.d("NAME", ParentChildPage.name);
		System.out.println("Gcm Intent service 111");
		// The registration id reaches the server together with the name and number that
		// ParentChildPage holds at this moment.
		ServerUtilities.register(context, ParentChildPage.name, ParentChildPage.mobilenum, registrationId);
		System.out.println("Gcm Intent service 111");
		Log.i(TAG, "onRegistered");
	}

	/**
	 * Method called on device un registred
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
		ServerUtilities.unregister(context, registrationId);
		Log.i(TAG, "onUnregistered");
	}

	/**
	 * Method called on Receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		Log.i(TAG, "onMessage");
		// The message text travels in the extra named "price".
		String message = intent.getExtras().getString("price");
		CommonUtilities.displayMessage(context, message);
		Log.i(TAG, "Message =" + message);
		generateNotification(context, message);
		// Replaces Home's static preferences and editor fields, so Home sees the editor set up
		// here.
		Home.sp1=getSharedPreferences("Login",MODE_PRIVATE);
		Home.Ed=Home.sp1.edit();

		// The message is trimmed before it is stored; a null message leaves PassChange unchanged,
		// but the commit still runs.
		if(message != null)
			Home.Ed.putString("PassChange", message.trim());

		Home.Ed.commit();
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		Log.i(TAG, "onDeletedMessages");
		// The resource string is formatted with the number of deleted messages.
		String message = getString(R.string.gcm_deleted, total);
		CommonUtilities.displayMessage(context, message);
		// notifies user
		generateNotification(context, message);
	}

	/**
	 * Method called on Error
	 * */
	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error, errorId));
		// Whether GCM retries is left to the base class's decision.
		return super.onRecoverableError(context, errorId);
	}
	/**
	 * Only a working copy; each call reloads it from the preferences before using it.
	 */
	int notificationcount; 
	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */

	@SuppressWarnings("deprecation")
	void generateNotification(Context context, String message) {
		Log.i(TAG, "Inside generateNotification message " + message);
		Log.i(TAG, "Inside generateNotification context" + context);
		int icon = R.drawable.admlogo;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);

		String title = context.getString(R.string.app_name);
		Log.i(TAG, "Inside generateNotification title " + title);

		// Tapping the notification opens Splashscreen with GCMPageStatus set to true; CLEAR_TOP
		// with SINGLE_TOP reuses an existing Splashscreen instead of stacking a new one.
		Intent notificationIntent = new Intent(context, Splashscreen.class);
		notificationIntent.putExtra("GCMPageStatus", true);
		// set intent so it does not start a new activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 and flags 0 mean every notification reuses one matching PendingIntent,
		// whose extra is the same each time.
		PendingIntent intent =
				PendingIntent.getActivity(context, 0, notificationIntent, 0);
		Notification notification = new Notification.Builder(context)
						.setSmallIcon(icon)
						.setTicker(message)
						.setWhen(when)
						.setAutoCancel(true)
						.setContentTitle(title)
						.setContentText(message)
						.setContentIntent(intent)
						.build();
		// Auto-cancel is set again through the flags, and the defaults add sound and vibration to
		// the notification.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		Log.i(TAG, "Inside generateNotification title----------- ");
		ParentChildPage.sp2 = getSharedPreferences("ParentChild", MODE_PRIVATE);
		// Defaults to 0 when no notification has been posted yet.
		notificationcount	= ParentChildPage.sp2.getInt("getID", 0);
		System.out.println("notificationcount"+notificationcount);
// Both branches post with the stored id and then store that id plus one. Example: first message
// posts id 0 and stores 1; the next posts id 1 and stores 2.
if (notificationcount>0){
			System.out.println("notificationcount inside >>>>>>>>>>>>>>>>>>>>>>>>>>>0"+notificationcount);
			notificationManager.notify(notificationcount, notification);
			notificationcount++;
			SharedPreferences.Editor edt = ParentChildPage.sp2.edit();
			edt.putInt("getID", notificationcount);
			edt.commit();	
			
			
			}else
			{
			System.out.println("notificationcount inside>>>>>>>>>>>>>>>>>>>>>>>>else"+notificationcount);
			// Reached for a stored value of 0 or less; it posts with that value, then stores 1.
			notificationManager.notify(notificationcount, notification);
			notificationcount=1;
			ParentChildPage.sp2=getSharedPreferences("ParentChild",MODE_PRIVATE);
			SharedPreferences.Editor edt = ParentChildPage.sp2.edit();
			edt.putInt("getID", notificationcount);
			edt.commit();
			
			}
	}	

}
