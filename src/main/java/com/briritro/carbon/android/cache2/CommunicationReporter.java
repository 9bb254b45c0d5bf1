/*
 * Turns a ReplyStatus into a dialog on the given activity. Server errors branch three ways: a
 * version problem hands the info dialog to the activity's runIfAlive, an inaccessible archive gets
 * a fixed message, and any other code gets an HTML message built from ServerError.codeToMessage.
 * Connection and JSON failures show configured texts, and a status matching none of these shows
 * nothing. A WrongThreadException from the dialog helpers is only logged, so report never throws
 * it.
 */
package com.briritro.carbon.android.cache2;

import android.text.Html;

import com.briritro.android.util.Dialogs;
import com.briritro.android.util.WrongThreadException;
import com.briritro.carbon.android.config.DialogMessages;
import com.briritro.carbon.android.ui.activities.CarbonActivity;
import com.briritro.carbon.client.ReplyStatus;
import com.briritro.carbon.model.ServerError;

public class CommunicationReporter
{
	public static void report(ReplyStatus status, CarbonActivity activity)
	{
		try
		{
			if (status.isError())
			{
				if (status.isVersionProblem())
					activity.runIfAlive(new ActivityTask(activity));
				else if (status.isArchiveInaccessible())
					Dialogs.showMessage("Server error", "This archive is not accessible.", activity);
				else
					Dialogs.showMessage("Server error", Html.fromHtml(
							"<b>Error:</b> " + ServerError.codeToMessage(status.getCode()) + "<br><br>Oops! This shouldn't really happen. It seems there's something wrong on the Carbon Server.<br><br>If you ever happen to read this message, please send an email to <b>support@mail.example</b> with a screenshot of it.<br><br>We will try to solve this issue as soon as possible."),
							activity);
				
			}
			else if (status.isConnectionFailed())
			{
				Dialogs.showMessage(DialogMessages.serverDownTitle, Html.fromHtml(DialogMessages.serverDownMessage), activity);
			}
			else if (status.isJsonFailed())
			{
				Dialogs.showMessage(DialogMessages.errorTitle, Html.fromHtml(DialogMessages.errorMessage), activity);
			}
		}
		catch (WrongThreadException ex)
		{
			AppLog.logDebug(LogCategory.Utils, "WrongThreadException while handling communication report: " + ex.getMessage());
		}
	}
}
