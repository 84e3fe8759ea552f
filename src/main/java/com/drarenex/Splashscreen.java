package com.drarenex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class Splashscreen extends Activity {

	private static String TAG = Splashscreen.class.getName();
	/**
	 * Multiplied by 300 in run: 300 * 5 = 1500 ms on the splash screen.
	 */
	private static long SLEEP_TIME = 5;
	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();
	public static SharedPreferences sp;
	int AppCount4GCM = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sp = getSharedPreferences("splash", MODE_PRIVATE);
		AppCount4GCM = sp.getInt("app1sttime", 0);
		cd = new ConnectionDetector(getApplicationContext());

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.splashlayout);

		IntentLauncher launcher = new IntentLauncher();
		// Waiting runs on a separate thread so the UI thread stays free while the splash layout
		// shows.
		launcher.start();

	}

	/**
	 * Sleep for some time and than start new activity.
	 */
	private class IntentLauncher extends Thread {
		@Override
		/**
		 * Sleep for some time and than start new activity.
		 */
		public void run() {
			try {
				sleep(300 * SLEEP_TIME);
			} catch (Exception e) {
				// Even if the sleep is interrupted, Home is still started.
				Log.e(TAG, e.getMessage());
			}
			
			// Granting Home Activity
			Intent intent = new Intent(Splashscreen.this, Home.class);
			// Not after Back left the splash, nor from the copy that a rotation replaced.
			if (!isFinishing() && !isChangingConfigurations())
				startActivity(intent);
			// Finishing removes the splash from the back stack, so Back from Home does not return
			// here.
			finish();
                 
             }
		}
	}
