/*
 * Shows the update notice from DialogMessages as an HTML alert, where Cancel does nothing and OK
 * hands over to OkClickListener.
 */
package com.briritro.carbon.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;

import com.briritro.carbon.android.config.DialogMessages;

public class InfoDialog {
	public static void showInfoDialog(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle(DialogMessages.updateTitle);
		builder.setMessage(Html.fromHtml(DialogMessages.updateMessage));
		builder.setNegativeButton("Cancel", null);
		builder.setPositiveButton("OK", new OkClickListener(activity));
		// The dialog is not cancelable, so back or an outside tap cannot dismiss it without a
		// button.
		builder.setCancelable(false);

		AlertDialog alert = builder.create();
		alert.show();
	}
}
