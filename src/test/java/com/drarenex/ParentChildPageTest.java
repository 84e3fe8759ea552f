/*
 * Opens ParentChildPage from Home with a stored number and two forms. It checks the form buttons,
 * what a tap starts online and offline, and the back dialog that forgets the number, the forms and
 * the cached statuses. It also checks the exit image and how a pushed message saved in preferences
 * opens that form's status at start.
 */
package com.drarenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ParentChildPageTest extends AppTestCase {

	static ParentChildPage children() {
		storeNumber();
		return next(home(), ParentChildPage.class);
	}

	static Button childButton(ParentChildPage page, int child) {
		// Form buttons sit at even positions of R.id.main, child n at 2n; for example, the second
		// form is at index 2.
		return (Button) ((LinearLayout) page.findViewById(R.id.main)).getChildAt(2 * child);
	}

	static void cacheStatus(String form) {
		// Stores a status row for form under session 2026-2027 with the message Cached message and
		// the date 01/03/2026, the values the offline tests expect to see.
		new Database_admissionstatus(context()).insertAdmissiondetais(form, "2026-2027", "Aisha Rahman",
				"Cached message", "01/03/2026");
	}

	@Test
	public void onlineTapOpensThatFormsStatus() {
		ParentChildPage page = children();
		assertEquals("1001 - Aisha Rahman", childButton(page, 0).getText().toString());
		assertEquals("1002 - Omar Rahman", childButton(page, 1).getText().toString());
		childButton(page, 1).performClick();
		// Online, the tap passes the stored fields of that form as extras and leaves fetching to
		// Admission_Status.
		Intent status = shadowOf(page).getNextStartedActivity();
		assertEquals(Admission_Status.class.getName(), status.getComponent().getClassName());
		assertEquals("1002", status.getStringExtra("formno"));
		assertEquals("Omar Rahman", status.getStringExtra("childnames"));
		assertEquals("Grade 3", status.getStringExtra("childclass"));
		assertEquals("05/03/2026", status.getStringExtra("formsubmited"));
		assertEquals("2026-2027", status.getStringExtra("session"));
	}

	@Test
	public void numberWithNoFormsLeavesNoLoadingDialog() {
		// No counterv is written, so the page finds no forms; its loading dialog must still end up
		// closed.
		context().getSharedPreferences("ParentChild1", 0).edit().putString("MobileNo", MOBILE).commit();
		ParentChildPage page = next(home(), ParentChildPage.class);
		assertFalse(page.pd.isShowing());
	}

	@Test
	public void offlineTapOpensTheCachedStatusOrToasts() {
		cacheStatus("1001");
		goOffline();
		ParentChildPage page = children();
		// Form 1002 has no cached row, so offline the tap only toasts and starts nothing.
		childButton(page, 1).performClick();
		assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(page).getNextStartedActivity());
		childButton(page, 0).performClick();
		Intent status = shadowOf(page).getNextStartedActivity();
		assertEquals(Admission_Status.class.getName(), status.getComponent().getClassName());
		// Offline, the extras differ from the online tap: formn and rows, the count of cached rows
		// (1 here), instead of the form's fields.
		assertEquals("1001", status.getStringExtra("formn"));
		assertEquals(1, status.getIntExtra("rows", 0));
	}

	@Test
	public void backOkForgetsTheNumberFormsAndStatuses() throws Exception {
		ParentChildPage page = children();
		// Cached after the page opened, so the check below shows back clears rows that exist when
		// it runs.
		cacheStatus("1001");
		page.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to enter another mobile number.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The page may finish on a later turn of the looper, hence the wait before checking what
		// was cleared.
		waitFor(page::isFinishing);
		assertEquals(null, context().getSharedPreferences("ParentChild1", 0).getString("MobileNo", null));
		assertEquals(null, context().getSharedPreferences("ParentChild21", 0).getString("formnu0", null));
		assertEquals(0, new Database_admissionstatus(context()).countAdmissiondetails("1001"));
	}

	@Test
	public void exitClosesTheScreensBackToHome() {
		ParentChildPage page = children();
		page.exitBtn.performClick();
		Intent home = shadowOf(page).getNextStartedActivity();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		// The exit image sends the extra exit with value 10 and sets result 200.
		assertEquals(10, home.getIntExtra("exit", 0));
		assertEquals(200, shadowOf(page).getResultCode());
		assertTrue(page.isFinishing());
	}

	@Test
	public void pushedFormWithCachedStatusOpensIt() {
		cacheStatus("1001");
		// PassChange holds the text of the latest pushed message, with the form number before the
		// colon, as PushTest shows GCMIntentService saving it. Form 1001 has a cached row, so its
		// status opens as soon as the children screen starts.
		context().getSharedPreferences("Login", 0).edit().putString("PassChange", "1001 : Assessment moved").commit();
		ParentChildPage page = children();
		Intent status = shadowOf(page).getNextStartedActivity();
		assertEquals(Admission_Status.class.getName(), status.getComponent().getClassName());
		assertEquals("1001", status.getStringExtra("formn"));
		// The saved message is removed once it has been acted on.
		assertEquals(null, context().getSharedPreferences("Login", 0).getString("PassChange", null));
	}
}
