package com.briritro.carbon.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.briritro.carbon.android.cache2.Analytics;
import com.briritro.carbon.android.config.CarbonPaths;
import com.briritro.carbon.client.ReplyStatus;
import com.briritro.carbon.client.ServerClient;
import com.briritro.carbon.model.ItemListCache;
import com.briritro.common.lang.AtomicValue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.CarbonServer;
import start.Screens;

/** Requests through ServerClient to the server stand-in, as HomeActivity makes them. */
@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {
    private CarbonServer server;
    private HomeActivity home;

    @Before
    public void startServerAndHome() throws Exception {
        // Set before the activity is built, so its startup requests and the test's own requests
        // both go to this machine.
        System.setProperty("carbon.server.host", "127.0.0.1");
        server = CarbonServer.start(8080, "stubs/server-data");
        // No intent is given, so Robolectric starts the activity with its default intent rather
        // than the launcher's.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screens.waitFor("startup thread");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String latestDialog() {
        // Dialogs raised by a request are posted to the UI thread, so the looper is drained before
        // the newest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    @Test
    public void listRequestReturnsTheListAndWritesComicsList() throws Exception {
        File saved = new File(CarbonPaths.getComicsListPath(home));
        // The file is deleted first, so a nonzero length afterwards shows that this request wrote
        // it.
        saved.delete();
        // The callback fills this holder. fetchLis has set it by the time it returns, since the
        // assertions read it straight afterwards.
        AtomicValue<ItemListCache> list = new AtomicValue<ItemListCache>(null);
        ReplyStatus status = ServerClient.fetchLis(new ComicListSaveCallback(home, list, home), home, Analytics.create(home));
        assertTrue(!status.isError() && !status.isConnectionFailed());
        // Six is the number of comics in stubs/server-data, the same "6 webcomics" that
        // HomeRulesTest expects after a fetch.
        assertEquals(6, list.get().items.size());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void unknownArchiveIsReportedAsCode5() {
        // No callback is passed, since an unknown archive returns only a status and a dialog.
        ReplyStatus status = ServerClient.fetchArc("no-such-comic", null, home, Analytics.create(home));
        assertEquals(5, status.getCode());
        assertTrue(latestDialog(), latestDialog().startsWith("Server error: Error: "));
    }

    @Test
    public void stoppedServerIsAConnectionFailure() {
        // The server is stopped after setup, so the activity's startup succeeded and only the
        // request below meets the closed port.
        server.stop();
        // A null callback is accepted here, and the failure is reported through the returned
        // status and a dialog.
        ReplyStatus status = ServerClient.fetchLis(null, home, Analytics.create(home));
        assertTrue(status.isConnectionFailed());
        assertTrue(latestDialog(), latestDialog().startsWith("Server down: "));
    }
}
