/*
 * Closes the loading progress dialog through Dialogs.dismiss. ArchiveLoadTask posts it right after
 * the archive is opened, before checking for cancellation.
 */
package com.briritro.carbon.android.ui.activities;

import android.app.ProgressDialog;

import com.briritro.android.util.Dialogs;

class DismissDialogRunnable implements Runnable {
    final ArchiveLoadTask loadTask;

    @Override
    public void run()
    {
        Dialogs.dismiss(progressDialog);
    }

    DismissDialogRunnable(ArchiveLoadTask archiveloadtask, ProgressDialog progressdialog)
    {
        loadTask = archiveloadtask;
        progressDialog = progressdialog;
    }

    private final ProgressDialog progressDialog;
}
