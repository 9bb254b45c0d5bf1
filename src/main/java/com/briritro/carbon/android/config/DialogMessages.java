/*
 * Holds the title and body text for three dialogs: a server communication error, a required update
 * and a server outage. The bodies contain HTML tags such as <b> and <br>, so a plain-text view
 * would show those tags literally.
 */
package com.briritro.carbon.android.config;

public class DialogMessages {

	public static String errorTitle = "Error";

	public static String errorMessage =
		"There has been a problem in the communication with our server. "
		+ "If you ever happen to read this message, please send an email to <b>developer@mail.example</b> "
		+ "with a screenshot of it. We will try to solve this issue as "
		+ "soon as possible.";

	public static String updateTitle = "Update required";

	/**
	 * Explains that cancelling leaves the app working only with archives already cached on the
	 * device.
	 */
	public static String updateMessage =
		"Hi. A <b>new version of Carbon</b> has been released. "
		+ "The Carbon Server does not support your Carbon version anymore.<br><br>"
		+ "Click on <b>OK</b> to go to the Play Store and proceed with the update.<br><br>"
		+ "If you click on <b>Cancel</b>, Carbon will only work with the old comic "
		+ "archives that have been cached on your device (if you have any), "
		+ "and you won't receive updated comic archives.";

	public static String serverDownTitle = "Server down";

	public static String serverDownMessage =
		"The Carbon Server is down at the moment, probably under maintenance. "
		+ "Please be patient.<br><br>If you keep getting this error after a few hours, "
		+ "you can send an email to <b>developer@mail.example</b> to report the problem.";
}
