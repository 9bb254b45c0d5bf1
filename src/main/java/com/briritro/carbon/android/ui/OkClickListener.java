/*
 * OK handler for the update dialog. It passes CarbonSettings.updateUrl to Dialogs.showNotice in
 * the stored activity and ignores which button was pressed.
 */
package com.briritro.carbon.android.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.briritro.android.util.Dialogs;
import com.briritro.carbon.android.config.CarbonSettings;

class OkClickListener implements DialogInterface.OnClickListener{
	private final Activity activity;
	
    OkClickListener(Activity activity) { this.activity = activity; }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Dialogs.showNotice(CarbonSettings.updateUrl, activity);
	}
}
