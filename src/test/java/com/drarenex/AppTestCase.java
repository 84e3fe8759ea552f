/*
 * Base for the app's Robolectric tests. One server per test class is started from
 * stubs/school-data.txt, and its port goes into https.proxyPort. Before every test that port and
 * the screens' static active flags are restored. The static helpers build screens as Android would
 * and follow one screen to the next it started. They also take the device offline or the server
 * out of reach, seed the stored number and forms, and pump the main looper until asynchronous work
 * has finished.
 */
package com.drarenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * The app under Robolectric, its network calls going through Java's proxy settings to the
 * stand-in server of stubs/, which answers from stubs/school-data.txt over HTTPS.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * The full number IndexPageTest expects after typing 12345678 behind the 9715 prefix: 9715
	 * followed by 12345678 gives 971512345678.
	 */
	static final String MOBILE = "971512345678";
	static StandInServer server;
	static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StandInServer(Paths.get("stubs/school-data.txt"), 0);
		port = server.start();
		// HTTPS connections opened after this use the socket factory of the server's tls context.
		HttpsURLConnection.setDefaultSSLSocketFactory(server.tls.getSocketFactory());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Before
	public void reset() {
		// Restored before every test because serverUnreachable points this property elsewhere. The
		// property is read when an HTTPS connection is opened, so a change made during a test
		// steers the next request.
		System.setProperty("https.proxyPort", String.valueOf(port));
		IndexPage.active = false;
		ParentChildPage.active = false;
		Admission_Status.active = false;
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, ConnectionDetector.isConnectingToInternet returns false for the
		// rest of the test.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Points the proxy at a port where nothing listens: the servers can't be reached. */
	static void serverUnreachable() throws Exception {
		// Port 0 makes the system pick a free port. Closing the socket at once leaves a port with
		// no listener, so connections to it are refused.
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		System.setProperty("https.proxyPort", String.valueOf(socket.getLocalPort()));
		socket.close();
	}

	/** The mobile number and its two forms, stored as IndexPage stores them. */
	static void storeNumber() {
		// counterv is the number of forms, 2 here, matching the suffixes 0 and 1 of the keys
		// written below.
		context().getSharedPreferences("ParentChild1", 0).edit().putString("MobileNo", MOBILE).putInt("counterv", 2).commit();
		context().getSharedPreferences("ParentChild21", 0).edit()
				.putString("formnu0", "1001").putString("childname0", "Aisha Rahman").putString("childclass0", "KG 1")
				.putString("submitdate0", "02/03/2026").putString("session0", "2026-2027")
				.putString("formnu1", "1002").putString("childname1", "Omar Rahman").putString("childclass1", "Grade 3")
				.putString("submitdate1", "05/03/2026").putString("session1", "2026-2027").commit();
	}

	static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static Home home() {
		return Robolectric.buildActivity(Home.class).setup().get();
	}

	/** Opens the screen that from started last, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// getNextStartedActivity also removes the intent from the shadow's queue, so each started
		// screen can be taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup runs create, start, postCreate, resume and visible, so the returned screen is in
		// the state a user would see.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main thread until done holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The deadline is ten seconds from now. The condition is tested after each idle, so one
		// that already holds returns without sleeping.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle runs every task already posted to the main looper, such as results handed back
			// by background work. The sleep between rounds gives background threads time.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}
}
