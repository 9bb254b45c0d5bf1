/*
 * Runs three checks of the home screen under Robolectric, with a local CarbonServer on port 8080
 * serving stubs/server-data. Each test begins with reset process-wide state and a running server.
 * Afterwards the server is stopped and the state is reset again. The first test writes the saved
 * comics list file with a chosen age, relaunches HomeActivity through the HomeScreen helpers and
 * reads the count on page 1. The second calls StripAvailability.isAvailable for every priority and
 * mature pair, and the third reports ReplyStatus values through CommunicationReporter and compares
 * the dialogs that appear.
 */
package com.briritro.carbon.android.ui.activities;

import static com.briritro.carbon.android.ui.activities.HomeScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briritro.carbon.android.cache2.CommunicationReporter;
import com.briritro.carbon.android.cache2.StripAvailability;
import com.briritro.carbon.android.config.CarbonPaths;
import com.briritro.carbon.client.ReplyStatus;
import com.briritro.carbon.model.ItemEntry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.CarbonServer;

/** The rules the home screen's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
    private CarbonServer server;

    @Before
    public void startServer() throws Exception {
        // Runs before the server starts, so no cache or setting left by an earlier test in the
        // shared process reaches this test's launch.
        newProcess();
        server = CarbonServer.start(8080, "stubs/server-data");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Resets again after stopping, so whatever runs next starts from the new-process values
        // even if it does not call newProcess itself.
        newProcess();
    }

    @Test
    public void localListIsUsedWhileFreshAndFetchedAgainOnceExpired() throws Exception {
        ActivityController<HomeActivity> home = launch();
        Path saved = Path.of(CarbonPaths.getComicsListPath(home.get()));
        // "t" is set into the past and "d" is 60000. At 50000 ms old the single saved comic is
        // shown, and at 70000 ms old page 1 shows the server's six instead, so somewhere between
        // those two ages the saved list stops being used.
        String local = "{\"t\": %d, \"d\": 60000, \"l\": [{\"i\": \"sunny-days\", \"t\": 1, \"n\": \"Sunny Days\", \"p\": 3, \"s\": 5}]}";
        Files.writeString(saved, String.format(local, System.currentTimeMillis() - 50000));
        // Destroying and relaunching makes HomeActivity start anew and read the rewritten file,
        // instead of keeping the list it already loaded.
        home.pause().stop().destroy();
        home = launch();
        assertEquals("1 webcomic", count(page(home.get(), 1)));

        Files.writeString(saved, String.format(local, System.currentTimeMillis() - 70000));
        home.pause().stop().destroy();
        home = launch();
        assertEquals("6 webcomics", count(page(home.get(), 1)));
        home.pause().stop().destroy();
    }

    @Test
    public void onlyPriorities2And3OpenWhateverMatureSays() {
        List<String> available = new ArrayList<>();
        for (int priority = 1; priority <= 6; priority++) {
            for (boolean mature : new boolean[] {false, true}) {
                ItemEntry item = new ItemEntry();
                item.priority = priority;
                item.mature = mature;
                if (StripAvailability.isAvailable(item)) available.add(priority + (mature ? "m" : ""));
            }
        }
        // Priorities 2 and 3 pass for both mature values, 1, 4 and 5 pass only when mature is
        // true, and 6 never passes; for example, priority 4 yields "4m" but not "4".
        assertEquals(Arrays.asList("1m", "2", "2m", "3", "3m", "4m", "5m"), available);
    }

    @Test
    public void reporterShowsInaccessibleArchivesAndUnsupportedApiButNotUnexpectedFailures() throws Exception {
        // With the server stopped, the launch's own requests fail, and any dialogs they raise are
        // counted here first so that only the three reports below are compared.
        server.stop();
        ActivityController<HomeActivity> home = launch();
        int shown = dialogs().size();
        CommunicationReporter.report(ReplyStatus.fromCode(8), home.get());
        CommunicationReporter.report(ReplyStatus.fromCode(1), home.get());
        CommunicationReporter.report(ReplyStatus.unexpectedError(), home.get());
        List<String> dialogs = dialogs();
        // Exactly two new dialogs appear, in report order: code 8 gives the archive message, code
        // 1 the update message, and the unexpected error adds none.
        assertEquals(shown + 2, dialogs.size());
        assertEquals("Server error: This archive is not accessible.", dialogs.get(shown));
        assertTrue(dialogs.get(shown + 1), dialogs.get(shown + 1).startsWith("Update required: Hi. A new version of Carbon"));
        home.pause().stop().destroy();
    }
}
