/*
 * Covers the app's first screens: Splashscreen finishing into Home, Home's login button opening
 * IndexPage only while a network is connected, and Home going straight to ParentChildPage when a
 * number was stored earlier.
 */
package com.drarenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTestCase {

	@Test
	public void splashOpensHomeAndFinishes() throws Exception {
		Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
		assertFalse(splash.isFinishing());
		// The splash has not finished after setup; waitFor pumps the main looper until it does.
		waitFor(() -> splash.isFinishing());
		next(splash, Home.class);
	}

	@Test
	public void loginOpensIndexPageWhenOnline() {
		Home home = home();
		home.login.performClick();
		next(home, IndexPage.class);
	}

	@Test
	public void loginAlertsWhenOffline() {
		goOffline();
		Home home = home();
		home.login.performClick();
		assertEquals("Please check your network connection.", alertMessage());
		// Offline, login shows the alert and starts no screen.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void storedNumberOpensChildrenAndResult200ClosesHome() {
		storeNumber();
		Home home = home();
		Intent children = shadowOf(home).getNextStartedActivity();
		assertEquals(ParentChildPage.class.getName(), children.getComponent().getClassName());
		assertEquals(MOBILE, children.getStringExtra("mobileno"));
		assertEquals(2, children.getIntExtra("count", 0));
		// Result code 200 is what ParentChildPage's exit image sets, as ParentChildPageTest shows;
		// Home finishes on it.
		shadowOf(home).receiveResult(children, 200, null);
		assertTrue(home.isFinishing());
	}
}
