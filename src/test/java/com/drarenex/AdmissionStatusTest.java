/*
 * Reaches Admission_Status the way a parent does, by tapping a form on the children list, with the
 * test server's data behind it. Each test then checks what the screen shows and what it caches in
 * Database_admissionstatus. It also checks the alert or toast raised for an unknown form, an
 * unreachable server and an offline device.
 */
package com.drarenex;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AdmissionStatusTest extends AppTestCase {

	/** Opens the status of the given child from the children list, as a tap does. */
	static Admission_Status status(int child) throws Exception {
		ParentChildPage children = ParentChildPageTest.children();
		ParentChildPageTest.childButton(children, child).performClick();
		// next checks that the tap started Admission_Status and builds the screen from that same
		// intent, so it gets the extras ParentChildPage put.
		Admission_Status status = next(children, Admission_Status.class);
		// The loading dialog may never have been created, hence the null test; once it is gone,
		// the server reply has been handled.
		waitFor(() -> status.pd == null || !status.pd.isShowing());
		return status;
	}

	@Test
	public void onlineShowsAndCachesTheMessage() throws Exception {
		// A row for 1001 exists before the screen goes online. The reply replaces it instead of
		// adding a second row, since the cache below holds exactly one row with the new values.
		ParentChildPageTest.cacheStatus("1001");
		Admission_Status status = status(0);
		assertEquals("1001 - Aisha Rahman", status.studentname.getText().toString());
		assertEquals("Documents received. Assessment on 20/04/2026 at 9:00.", status.message.getText().toString());
		assertEquals("28/03/2026", status.lastupdatetext.getText().toString());
		List<HashMap<String, String>> cached = new Database_admissionstatus(context()).selectAdmission("1001");
		assertEquals(1, cached.size());
		assertEquals("Documents received. Assessment on 20/04/2026 at 9:00.", cached.get(0).get("message_text"));
		assertEquals("28/03/2026", cached.get(0).get("lastupdated"));
		assertEquals("2026-2027", cached.get(0).get("sessiontime"));
	}

	@Test
	public void formUnknownToTheServiceIsNotAvailable() throws Exception {
		status(1);
		assertEquals("Student Details not available.", alertMessage());
		// Nothing is cached for a form the service does not know.
		assertEquals(0, new Database_admissionstatus(context()).countAdmissiondetails("1002"));
		// Cleared so that a second Admission_Status can be built in this test, as reset() does
		// before each test.
		Admission_Status.active = false;
		// This intent carries only formno, childnames and session; the same alert is expected for
		// form 1004 as for the unknown one.
		Intent noMessage = new Intent(context(), Admission_Status.class).putExtra("formno", "1004")
				.putExtra("childnames", "Sara Rahman").putExtra("session", "2026-2027");
		Admission_Status status = Robolectric.buildActivity(Admission_Status.class, noMessage).setup().get();
		waitFor(() -> !status.pd.isShowing());
		assertEquals("Student Details not available.", alertMessage());
	}

	@Test
	public void unreachableServerAsksToContactTheSchool() throws Exception {
		serverUnreachable();
		status(0);
		assertEquals("Unable to connect to server, please contact the school.", alertMessage());
	}

	@Test
	public void offlineShowsTheCachedMessage() throws Exception {
		ParentChildPageTest.cacheStatus("1001");
		// The expected message and date below come from the row cacheStatus inserted, not from the
		// server.
		goOffline();
		Admission_Status status = status(0);
		assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
		assertEquals("1001 - Aisha Rahman", status.studentname.getText().toString());
		assertEquals("Cached message", status.message.getText().toString());
		assertEquals("01/03/2026", status.lastupdatetext.getText().toString());
	}
}
