/*
 * Follows Home's login into IndexPage, types a number after the fixed 9715 prefix and submits it.
 * It checks what a known number stores in shared preferences and how the screen handles a number
 * of the wrong length, unknown numbers, an unreachable server and the back and exit images.
 */
package com.drarenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class IndexPageTest extends AppTestCase {

	/**
	 * Returns the page once the submit has been handled: either the loading dialog never appeared,
	 * as for a refused number, or it has closed after the server's answer.
	 */
	static IndexPage lookUp(String number) throws Exception {
		Home home = home();
		home.login.performClick();
		IndexPage page = next(home, IndexPage.class);
		assertEquals("9715", page.countryco.getText().toString());
		page.mobilenum.setText(number);
		page.submit.performClick();
		waitFor(() -> page.pd == null || !page.pd.isShowing());
		return page;
	}

	@Test
	public void knownNumberStoresItsFormsAndOpensChildren() throws Exception {
		IndexPage page = lookUp("12345678");
		ParentChildPage children = next(page, ParentChildPage.class);
		// A screen reached by a look-up carries the extra gcmvalue with value gcm; PushTest checks
		// that such a screen starts push registration.
		assertEquals("gcm", children.getIntent().getStringExtra("gcmvalue"));
		SharedPreferences forms = context().getSharedPreferences("ParentChild21", 0);
		assertEquals("1001", forms.getString("formnu0", null));
		assertEquals("Aisha Rahman", forms.getString("childname0", null));
		assertEquals("KG 1", forms.getString("childclass0", null));
		assertEquals("02/03/2026", forms.getString("submitdate0", null));
		assertEquals("2026-2027", forms.getString("session0", null));
		// For the second form only the name is checked, enough to show the keys ending in 1 are
		// used.
		assertEquals("Omar Rahman", forms.getString("childname1", null));
		SharedPreferences number = context().getSharedPreferences("ParentChild1", 0);
		assertEquals(MOBILE, number.getString("MobileNo", null));
		// counterv holds the number of forms, 2 for this number, which Home later passes on as the
		// count extra.
		assertEquals(2, number.getInt("counterv", 0));
	}

	@Test
	public void numberNotOfEightDigitsIsRefused() throws Exception {
		// Seven digits are refused before any request. This alert is told apart by its title, not
		// its message.
		IndexPage page = lookUp("1234567");
		assertEquals("Invalid Mobile Number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(null, shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void unknownNumberIsNotValid() throws Exception {
		IndexPage page = lookUp("11112222");
		assertEquals("Mobile number is not valid.", alertMessage());
		assertEquals(null, shadowOf(page).getNextStartedActivity());
		// Nothing is stored for a number the server rejects.
		assertEquals(null, context().getSharedPreferences("ParentChild1", 0).getString("MobileNo", null));
		// Reset so that the second lookUp can build another IndexPage.
		IndexPage.active = false;
		IndexPage noForms = lookUp("99990000");
		assertEquals("Mobile number is not valid.", alertMessage());
		assertEquals(null, shadowOf(noForms).getNextStartedActivity());
	}

	@Test
	public void unreachableServerAsksToContactTheSchool() throws Exception {
		serverUnreachable();
		IndexPage page = lookUp("12345678");
		assertEquals("Unable to connect to server, please contact the school.", alertMessage());
		assertEquals(null, shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void backAndExitImagesCloseThePage() throws Exception {
		// An empty number only raises the invalid-number alert, which leaves the page open for the
		// image clicks.
		IndexPage page = lookUp("");
		page.backbtn.performClick();
		assertTrue(page.isFinishing());
		IndexPage.active = false;
		IndexPage other = lookUp("");
		other.exitbtn.performClick();
		assertTrue(other.isFinishing());
		// Exit also sets result 200, the code HomeTest shows Home finishing on.
		assertEquals(200, shadowOf(other).getResultCode());
	}
}
