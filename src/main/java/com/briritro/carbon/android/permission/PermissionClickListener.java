/*
 * Click handler for the contact button of a permission dialog. It holds the two name boxes, the
 * comic, its status, the message flag, the activity and the dialog. On click it passes the typed
 * names, the comic's name and the author email to PermissionDialogs.sendPermissionEmail, then
 * dismisses the dialog.
 */
package com.briritro.carbon.android.permission;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.briritro.carbon.model.ItemEntry;

class PermissionClickListener implements View.OnClickListener {
	private final EditText editText1;
	private final EditText editText2;
	private final ItemEntry comic;
	private final PermissionStatus status;
	private final boolean defaultMessage;
	private final Activity activity;
	private final Dialog dialog;
	
	PermissionClickListener(EditText editText1, EditText editText2, ItemEntry comic, PermissionStatus status, boolean defaultMessage, Activity activity, Dialog dialog) {
		this.editText1 = editText1;
		this.editText2 = editText2;
		this.comic = comic;
		this.status = status;
		this.defaultMessage = defaultMessage;
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// editText1 holds the first name and editText2 the last name, and comic.authorEmail is passed as
		// the author's email.
		PermissionDialogs.sendPermissionEmail(editText1.getText().toString(), editText2.getText().toString(), comic.name, comic.authorEmail, status, defaultMessage, activity);
		// Dismissed after the email call returns, whether that call opened an email or showed the
		// missing-email warning.
		dialog.dismiss();
	}
}
