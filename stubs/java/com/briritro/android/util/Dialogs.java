// Stand-in for the maker's utility library (not served by any registry): toasts, dialogs, intents
// and look-ups (app version, wifi, stream text) for an activity. The showing methods may be called
// from any thread: off the main thread, what they show is posted to the activity's UI thread.
package com.briritro.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.briritro.carbon.android.cache2.InstallPrefs;
import com.briritro.carbon.model.Notice;
import com.briritro.carbon.model.NoticeReply;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Dialogs {

    // The installed version, kept from the last call that had a context.
    private static volatile Integer versionCode;
    private static volatile String versionName;

    public static void showToast(final CharSequence text, final Activity activity) {
        runOnUi(activity, () -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
    }

    /**
     * A warning is a toast that stays longer than showToast's.
     */
    public static void showWarning(final CharSequence text, final Activity activity) {
        runOnUi(activity, () -> Toast.makeText(activity, text, Toast.LENGTH_LONG).show());
    }

    public static void showTooltip(final CharSequence text, final Context context) {
        Runnable show = () -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        if (isMainThread()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * A dialog with the title, the message and an OK button that closes it. Nothing is shown once
     * the activity is finishing.
     */
    public static void showMessage(final CharSequence title, final CharSequence message,
            final Activity activity) {
        runOnUi(activity, () -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (title != null) {
                builder.setTitle(title);
            }
            builder.setMessage(message);
            builder.setPositiveButton("OK", null);
            builder.show();
        });
    }

    public static void showMessage(CharSequence message, Activity activity) {
        showMessage(null, message, activity);
    }

    /**
     * Shows the text of the reply's notice in a dialog when the reply has a notice that is enabled;
     * otherwise nothing.
     */
    public static void showNotice(NoticeReply reply, Activity activity) {
        if (reply == null) {
            return;
        }
        Notice notice = reply.notice;
        if (notice == null || !notice.isEnabled() || notice.getText() == null) {
            return;
        }
        showMessage(null, notice.getText(), activity);
    }

    /**
     * Opens the address with the application that views it (ACTION_VIEW).
     */
    public static void showNotice(String url, Activity activity) {
        if (url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        start(intent, "No application can open " + url, activity);
    }

    /**
     * Lets the user pick an email application with the message filled in; cc and bcc may be null.
     */
    public static void sendEmail(String subject, String body, String[] to, String[] cc,
            String[] bcc, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (to != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, to);
        }
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, cc);
        }
        if (bcc != null) {
            intent.putExtra(Intent.EXTRA_BCC, bcc);
        }
        start(Intent.createChooser(intent, "Send email"), "No email application found", activity);
    }

    /**
     * Shows an indeterminate progress dialog with the text and returns it; it keeps the dialog's
     * default of being cancelable. It must be called on the main thread, since the caller gets the
     * dialog back: from another thread it throws WrongThreadException.
     */
    public static ProgressDialog createProgressDialog(CharSequence text, Activity activity) {
        if (!isMainThread()) {
            throw new WrongThreadException("createProgressDialog called off the main thread");
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(text);
        dialog.setIndeterminate(true);
        dialog.show();
        return dialog;
    }

    /**
     * Closes the dialog if it is showing; a dialog whose window has already gone is left alone.
     */
    public static void dismiss(ProgressDialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // its window was removed with its activity
        }
    }

    /**
     * The installed version code, from the package manager.
     */
    @SuppressWarnings("deprecation")
    public static int getCurrentVersion(Context context) {
        return readPackage(context).versionCode;
    }

    /**
     * The installed version code, as read by the last call that had a context; null before any.
     */
    public static Integer getVersionCode() {
        return versionCode;
    }

    /**
     * The installed version name, as read by the last call that had a context; null before any.
     */
    public static String getVersionName() {
        return versionName;
    }

    /**
     * The version code stored at the app's last run (InstallPrefs), or null when none was stored.
     */
    public static Integer getPreviousVersionCode(Activity activity) {
        readPackage(activity);
        return InstallPrefs.getStoredVersion(activity);
    }

    /**
     * The version name of the app's last run. Only its code is stored, so the name is known when
     * that code is the installed one; otherwise null.
     */
    @SuppressWarnings("deprecation")
    public static String getPreviousVersionName(Activity activity) {
        PackageInfo installed = readPackage(activity);
        Integer previous = getPreviousVersionCode(activity);
        if (previous != null && previous.intValue() == installed.versionCode) {
            return installed.versionName;
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected()
                && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readStream(InputStream stream) throws IOException {
        try (InputStream input = stream) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @SuppressWarnings("deprecation")
    private static PackageInfo readPackage(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Package not installed: " + context.getPackageName(), e);
        }
        versionCode = info.versionCode;
        versionName = info.versionName;
        return info;
    }

    private static void start(final Intent intent, final CharSequence failure,
            final Activity activity) {
        runOnUi(activity, () -> {
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, failure, Toast.LENGTH_LONG).show();
            }
        });
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static void runOnUi(Activity activity, Runnable action) {
        if (isMainThread()) {
            action.run();
        } else {
            activity.runOnUiThread(action);
        }
    }
}
