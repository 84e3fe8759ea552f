/*
 * Builds and shows a titled alert with one Ok button on the context the caller passes.
 */
package com.drarenex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogManager {

	/**
	 * Shows an alert with a title, a message and an Ok button. status tells success (true) from
	 * failure (false); the alert looks the same for both.
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// The listener does nothing, yet the alert still closes on Ok, because Android dismisses
		// an alert after any of its buttons is clicked.
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
}
