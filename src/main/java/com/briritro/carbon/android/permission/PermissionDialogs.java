/*
 * Builds the messages shown when a comic cannot be opened, and the emails users send about it. The
 * denied and pending entry points both go to showStatusDialog, which fills a dialog with an HTML
 * explanation and wires its button to a PermissionClickListener. That listener calls back into
 * sendPermissionEmail, which composes a letter to the comic's author. Two other helpers send an
 * image error report to the developer address and show a website-problem notice.
 */
package com.briritro.carbon.android.permission;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briritro.android.util.Dialogs;
import com.briritro.carbon.R;
import com.briritro.carbon.android.cache2.ViewAnimations;
import com.briritro.carbon.android.config.CarbonSettings;
import com.briritro.carbon.model.Chapter;
import com.briritro.carbon.model.ItemEntry;

public class PermissionDialogs {
	public static void showDeniedDialog(ItemEntry comic, Activity activity) {
		showStatusDialog(comic, PermissionStatus.PermissionDenied, activity);		
	}
	
	private static void showStatusDialog(ItemEntry comic, PermissionStatus status, Activity activity) {
		String title;
		String mainMessage;
		String extraMessage;
		String buttonText;
		
		// The name is HTML-encoded once and reused in every message, so markup characters in it
		// show as text under Html.fromHtml.
		String escapedComicName = TextUtils.htmlEncode(comic.name);
		
		if(status.equals(PermissionStatus.PermissionDenied)) {
			title = "Permission denied";
			mainMessage = "The publication permission for <b>" + escapedComicName + "</b> has been <b>DENIED</b>. The authors told us they don't want to make <b>" + escapedComicName + "</b> available on Carbon. Unfortunately, there isn't much we can do about this.<br><br>If you want, you can try to contact the authors directly.";
			extraMessage = "";
			buttonText = "Contact the authors";
		} else if(status.equals(PermissionStatus.PermissionPending)){
			title = "Permission pending";
			mainMessage = "The publication permission for <b>" + escapedComicName + "</b> is <b>PENDING</b>. The authors haven't replied to our permission request yet.<br><br>You can help us get the publication permission by sending a brief email to the authors, simply saying that you would like <b>" + escapedComicName + "</b> to be available on Carbon. The more Carbon users the authors see asking for it, the sooner they will answer our permission request.";
			extraMessage = "";
			buttonText = "Contact the authors";
		} else {
			// Only the two enum values have a dialog; any other status throws
			// IllegalArgumentException before a dialog is built.
			throw new IllegalArgumentException("Invalid status: " + status);
		}
		
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.permission_pending_message);
		dialog.setTitle(title);

		LinearLayout linearLayout = (LinearLayout)dialog.findViewById(R.id.ll_textboxes);
		TextView textView1 = (TextView)dialog.findViewById(R.id.text1);
		TextView textView2 = (TextView)dialog.findViewById(R.id.text2);
		EditText editText1 = (EditText)dialog.findViewById(R.id.editText1);
		EditText editText2 = (EditText)dialog.findViewById(R.id.editText2);
		Button button = (Button)dialog.findViewById(R.id.button);

		// The ll_textboxes block is hidden for both statuses, which leaves the message and the
		// button.
		linearLayout.setVisibility(View.GONE);
			
		// The second text view and the button are each hidden when their text fails the emptiness
		// check, so an unused slot takes no space.
		textView2.setVisibility(ViewAnimations.isEmptyString(extraMessage) ? View.GONE : View.VISIBLE);
		button.setVisibility(ViewAnimations.isEmptyString(buttonText) ? View.GONE : View.VISIBLE);
			
		button.setText(buttonText);

		textView1.setText(Html.fromHtml(mainMessage));
		textView2.setText(Html.fromHtml(extraMessage));

		// defaultMessage is true here, so the email opens with the prepared subject and body.
		View.OnClickListener listener = new PermissionClickListener(editText1, editText2, comic, status, true, activity, dialog);

		button.setOnClickListener(listener);
		
		dialog.show();		
	}

	public static void reportImageError(String comicName, Chapter chapter, Activity activity) {
		// Chapter numbers start at zero while reports count from one, so number 0 is written as
		// Strip #1.
		int stripDisplayNumber = chapter.number + 1;
		
		String subject = "[Carbon] Image error report";
		String message = "Comic: " + comicName + "\n" + "Strip #" + stripDisplayNumber + "\n" + "Strip ID: " + chapter.id;
		
		Dialogs.sendEmail(subject, message, new String[] { CarbonSettings.developerEmail }, null, null, activity);
	}
	
	public static void showPendingDialog(ItemEntry comic, Activity activity) {
		showStatusDialog(comic, PermissionStatus.PermissionPending, activity);		
	}

	static void sendPermissionEmail(String firstName, String lastName, String comicName, String authorEmail, PermissionStatus status, boolean defaultMessage, Activity activity) {
		// A null author email stops here with a warning, and no email is composed.
		if(authorEmail == null) {
			Dialogs.showWarning("Comic author's email unavailable.", activity);
		} else {
			String emailThreadName = "";
			
			// The subject tag is built from the names as typed, before the trim below. First A and
			// last B give "(A B) ", last B alone gives "(B) ", and when neither name passes the
			// emptiness check the tag stays empty.
			if(!ViewAnimations.isEmptyString(firstName) || !ViewAnimations.isEmptyString(lastName)) {
				if(!ViewAnimations.isEmptyString(firstName)) emailThreadName = firstName;
				if(!ViewAnimations.isEmptyString(lastName)) {
					if(!ViewAnimations.isEmptyString(emailThreadName)) emailThreadName += " ";
					emailThreadName += lastName;
				}
				emailThreadName = "(" + emailThreadName + ") ";
			}
			
			// The trimmed names are used in the greeting and signature; a name that is empty after
			// trimming is replaced by a placeholder text.
			firstName = firstName.trim();
			lastName = lastName.trim();

			if(ViewAnimations.isEmptyString(firstName)) {
				firstName = "[name omitted]";
			}
			if(ViewAnimations.isEmptyString(lastName)) {
				lastName = "[surname omitted]";
			}
			
			String statusMessage;
			String actionSentence;
			String footnote;
			
			// Each status picks the sentence about the authors' answer and the request sentence;
			// only pending adds a footnote with the developer's contact.
			if(status.equals(PermissionStatus.PermissionDenied)) {
				statusMessage = "you have denied the permission to publish " + comicName + " on Carbon";
				actionSentence = "change your mind and grant the publication permission";
				footnote = "";
			} else if(status.equals(PermissionStatus.PermissionPending)) {
				statusMessage = "you haven't yet replied to the publication permission request for " + comicName + " that Carbon's developer* has sent you";
				actionSentence = "grant the publication permission soon";
				footnote = "\n\n* Carbon's developer can be contacted at carbon.developer@mail.example.";
			} else {
				throw new IllegalArgumentException("Invalid status: " + status);
			}
			
			String emailTopic = "";
			String emailContent = "";
			
			// With defaultMessage false, the subject and body stay empty strings and the email
			// opens with no prepared text.
			if(defaultMessage) {
				emailTopic = "Carbon user " + emailThreadName + "waiting for " + comicName + " to be available on Carbon";
				emailContent = "Hi.\nMy name is " + firstName + " " + lastName + ", and I am a user of the Android webcomic reader Carbon.\n\n" +
						     "I saw that " + statusMessage + ".\n\n" +
						     "This email is just meant to let you know that I am one of the Carbon users who would like to have " + comicName + " available on Carbon.\n\n" +
						     "I hope you will " + actionSentence + "." +
						     footnote + "\n\n" +
						     "Best regards\n" + firstName + " " + lastName;
			}
			
			// The author address is the only entry of the first recipient array; the developer
			// address is passed in a second array, after a null.
			Dialogs.sendEmail(emailTopic, emailContent, new String[] { authorEmail }, null, new String[] { CarbonSettings.developerEmail }, activity);
		}		
	}
	
	public static void reportWebsiteProblem(ItemEntry comic, Activity activity) {
		// The comic name is encoded before it is wrapped in bold tags, as in the status dialog.
		Dialogs.showMessage("Website technical problems", Html.fromHtml("<b>" + TextUtils.htmlEncode(comic.name) + "</b> is not accessible at the moment, due to technical problems with the original website."), activity);
	}
}
