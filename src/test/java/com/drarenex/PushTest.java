/*
 * Feeds the app's GCMIntentService the intents the push service would send. It covers registration
 * after a look-up and its report to the test server, and a stored id sent later once the server
 * can be reached. It checks that an incoming message becomes a notification, a saved PassChange
 * and a wake lock. It also covers the unregister, deleted-messages and error events, each ending
 * in a broadcast message.
 */
package com.drarenex;

import static com.google.android.gcm.GCMBaseIntentService.RECEIVE;
import static com.google.android.gcm.GCMBaseIntentService.REGISTRATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

public class PushTest extends AppTestCase {

	/** Hands an intent of the push service to the app's GCMIntentService, as Android does. */
	static void deliver(Intent intent) {
		// create gives a created service, and onHandleIntent then runs directly on the test
		// thread, so its work is done when deliver returns.
		Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
	}

	static String lastMessage() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The message of the last broadcast the app sent, read from its
		// CommonUtilities.EXTRA_MESSAGE extra.
		return sent.get(sent.size() - 1).getStringExtra(CommonUtilities.EXTRA_MESSAGE);
	}

	static Notification notification(int id) {
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// Null when no notification with that id was posted.
		return shadowOf(nm).getNotification(id);
	}

	@Test
	public void childrenOpenedAfterLookUpRegistersWithTheServer() throws Exception {
		next(IndexPageTest.lookUp("12345678"), ParentChildPage.class);
		// GCMRegistrar.register starts GCMIntentService with a fresh random id; the test takes
		// that start and delivers it by hand.
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		deliver(registration);
		String regId = GCMRegistrar.getRegistrationId(context());
		assertEquals(registration.getStringExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID), regId);
		Map<String, String> sent = server.registrations.get(regId);
		// The server gets the mobile number followed by @drarenex as name and the bare number as
		// email.
		assertEquals(MOBILE + "@drarenex", sent.get("name"));
		assertEquals(MOBILE, sent.get("email"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(context()));
	}

	@Test
	public void storedIdNotYetOnTheServerIsSentWhenChildrenOpen() throws Exception {
		// With the server out of reach, every report fails and the on-server mark stays false.
		serverUnreachable();
		ParentChildPage first = ParentChildPageTest.children();
		// The page's own registration attempt must have run to its end, the field turning null,
		// before an id is delivered by hand.
		waitFor(() -> first.mRegisterTask == null);
		// The proxy still points at the dead port, so the id is stored but not reported.
		deliver(new Intent(REGISTRATION).putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "stored-id"));
		assertFalse(GCMRegistrar.isRegisteredOnServer(context()));
		// reset() restores the working proxy port and the active flags, as a new test would, while
		// the stored id and the false mark stay in shared preferences.
		reset();
		next(home(), ParentChildPage.class);
		// Opening the children screen again finds an id that is stored but not marked on the
		// server and reports it in the background, hence the wait.
		waitFor(() -> server.registrations.containsKey("stored-id"));
		assertEquals(MOBILE, server.registrations.get("stored-id").get("email"));
	}

	@Test
	public void messageIsNotifiedSavedAndBroadcastToTheChildrenScreen() throws Exception {
		ParentChildPageTest.children();
		// The spaces around the text stay in the notification but are trimmed from the saved
		// PassChange, as the asserts below show.
		deliver(new Intent(RECEIVE).putExtra("price", " 1001 : Assessment moved to Monday "));
		Notification first = notification(0);
		assertEquals("Admission Status", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(" 1001 : Assessment moved to Monday ", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(first.contentIntent);
		assertEquals("1001 : Assessment moved to Monday",
				context().getSharedPreferences("Login", 0).getString("PassChange", null));
		// The wake lock only appears after the looper has run, and by then it is already released.
		waitFor(() -> ShadowPowerManager.getLatestWakeLock() != null);
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertFalse(wakeLock.isHeld());
		// The second message gets notification id 1 and raises getID in ParentChild preferences to
		// 2, so each message keeps its own notification.
		deliver(new Intent(RECEIVE).putExtra("price", "1002 : Interview booked"));
		assertNotNull(notification(1));
		assertEquals(2, context().getSharedPreferences("ParentChild", 0).getInt("getID", 0));
	}

	@Test
	public void pushServiceEventsAreReported() {
		ParentChildPageTest.children();
		deliver(new Intent(REGISTRATION).putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "device-1"));
		assertTrue(server.registrations.containsKey("device-1"));
		// Unregistering removes the id from the server as well as clearing the local mark.
		deliver(new Intent(REGISTRATION).putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, "com.drarenex"));
		assertFalse(server.registrations.containsKey("device-1"));
		assertFalse(GCMRegistrar.isRegisteredOnServer(context()));
		assertEquals("This device is no longer registered for school messages.", lastMessage());
		deliver(new Intent(RECEIVE).putExtra(GCMBaseIntentService.EXTRA_MESSAGE_TYPE, GCMBaseIntentService.DELETED_MESSAGES)
				.putExtra(GCMBaseIntentService.EXTRA_TOTAL_DELETED, "3"));
		assertEquals("The push service deleted 3 pending messages.", lastMessage());
		assertEquals("The push service deleted 3 pending messages.",
				notification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		deliver(new Intent(REGISTRATION).putExtra(GCMBaseIntentService.EXTRA_ERROR, "ACCOUNT_MISSING"));
		assertEquals("Push registration failed: ACCOUNT_MISSING", lastMessage());
		// SERVICE_NOT_AVAILABLE goes down the recoverable-error path, which the app reports with
		// wording of its own.
		deliver(new Intent(REGISTRATION).putExtra(GCMBaseIntentService.EXTRA_ERROR, GCMBaseIntentService.SERVICE_NOT_AVAILABLE));
		assertEquals("Push service not available, try again later: SERVICE_NOT_AVAILABLE", lastMessage());
	}
}
