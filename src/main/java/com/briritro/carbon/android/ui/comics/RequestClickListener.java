/*
 * Click handler that responds to the request button by showing a fixed informational dialog in the
 * activity given at construction. The dialog says that adding webcomics on request is currently
 * disabled.
 */
package com.briritro.carbon.android.ui.comics;

import android.app.Activity;
import android.view.View;

import com.briritro.android.util.Dialogs;

class RequestClickListener implements View.OnClickListener {
	final RequestComicFragment fragment;
	
	RequestClickListener(RequestComicFragment f, Activity a) {
		this.fragment = f;
		this.activity = a;
	}
	
	private final Activity activity;
	
	@Override
	public void onClick(View v) {
		// The title and body are constants, so every click shows the same message.
		String t = "Send request";
		String m = "This feature is disabled at the moment. In order to publish a webcomic on " +
				"Carbon, I need the author's permission, and I currently don't " +
				"have the time to contact webcomic authors. I used to do it, but most webcomic " +
				"authors didn't even reply my emails, so I stopped. You can always send an " +
				"email to the webcomic authors and see if they are interested in having they webcomic " +
				"on Carbon. If they contact me and give me the permission, I will " +
				"be glad to add the webcomic to the collection.\n\nSam Rivera";
		Dialogs.showMessage(t, m, activity);
	}
}
