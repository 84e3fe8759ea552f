/*
 * Repeats by hand what AppTestCase sets up, since Start does not extend it. The server is started
 * and the proxy port set directly, and AppTestCase.waitFor is borrowed to pump the looper until
 * the first screen hands over.
 */
package com.drarenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here, with Robolectric as its host: the stand-in server of stubs/ runs on this
 * machine, the manifest's launcher activity starts as Android starts it, hands over to the next
 * screen, and what that screen shows is printed. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The server started here is never stopped in this class, so it runs until the JVM exits.
		AppTestCase.startServer();
		System.setProperty("https.proxyPort", String.valueOf(AppTestCase.port));

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first activity matching MAIN and LAUNCHER in this package; with none
		// declared it throws IndexOutOfBoundsException.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		// The launch intent is passed on, so the activity sees the action and category Android
		// would give it.
		Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch)
				.setup().get();
		AppTestCase.waitFor(splash::isFinishing);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The next screen is built from the intent the splash started, extras included.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		System.out.println("\n== " + screen.getClass().getSimpleName() + " shows:");
		print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
	}

	private static void print(View view, String indent) {
		// Views without an id report View.NO_ID, which is -1, so only positive ids are looked up
		// by their resource name.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		// Text views print their text and other views their content description; nothing is
		// printed when that is null.
		CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
		System.out.println(indent + view.getClass().getSimpleName() + " " + id + (shown == null ? "" : " \"" + shown + "\""));
		// Children are printed depth first, each level indented two more spaces.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
