/*
 * Runs HomeActivity under Robolectric against a local CarbonServer on port 8080 and checks each
 * home-screen job through the views a user would touch. Every test gets a fresh server from
 * @Before, and @After destroys any live activity, stops the server and calls newProcess again.
 * Tests that edit server data call serveCopy before start, then call refresh so the running
 * activity fetches the edited files again. start must run before any helper that reads home.
 * restart destroys and relaunches the activity, which is how the tests check what survives: stored
 * version, list file, favorites and thumbnails.
 */
package com.briritro.carbon.android.ui.activities;

import static com.briritro.carbon.android.ui.activities.HomeScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.briritro.carbon.R;
import com.briritro.carbon.android.cache2.AppPrefs;
import com.briritro.carbon.android.cache2.InstallPrefs;
import com.briritro.carbon.android.config.CarbonPaths;
import com.briritro.carbon.android.config.CarbonSettings;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CarbonServer;
import start.Screens;

/** The home screen's jobs, each run as a user runs it: HomeActivity launched against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * A new folder per test, deleted afterwards; serveCopy copies the data here so edits never
     * reach the shared stubs/server-data directory.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    private CarbonServer server;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void startServer() throws Exception {
        // newProcess runs both before the server starts and after it stops, so each test begins
        // from the same point.
        newProcess();
        // The port is fixed; serveCopy must stop this instance before it starts another on the
        // same port.
        server = CarbonServer.start(8080, "stubs/server-data");
    }

    @After
    public void stopServer() throws Exception {
        // Null when the test never launched an activity or already tore it down.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
        newProcess();
    }

    /**
     * Sets both fields together; page, row and the dialog helpers all read home.
     */
    private void start() throws InterruptedException {
        controller = launch();
        home = controller.get();
    }

    /**
     * A full pause/stop/destroy before launching again, so the new activity goes through creation
     * from scratch and only persisted state carries over.
     */
    private void restart() throws InterruptedException {
        controller.pause().stop().destroy();
        start();
    }

    /** Serves a copy of the stand-in's data, which the test may change. */
    private Path serveCopy() throws Exception {
        // Stopped first because the replacement binds the same port 8080.
        server.stop();
        // The returned path lets a test rewrite comics.json or server.json while the new server is
        // serving them.
        Path data = dataCopy(temp.newFolder().toPath());
        server = CarbonServer.start(8080, data.toString());
        return data;
    }

    private void refresh() throws InterruptedException {
        // Waits on the "refresh thread" so that the assertions which follow see the reloaded list
        // and not the old one.
        shadowOf(home).clickMenuItem(R.id.menu_item_refresh);
        Screens.waitFor("refresh thread");
    }

    private static String lastDialog() {
        // Expects at least one shown dialog; with none, get(size - 1) asks for index -1 and fails.
        List<String> shown = dialogs();
        return shown.get(shown.size() - 1);
    }

    @Test
    public void startupShowsNoticesStoresThemAndKeepsTheListForOfflineStarts() throws Exception {
        start();
        // The first start shows the wait dialog and then the server's notice, and it also stores
        // the version, a timestamp and the list file.
        assertEquals(Arrays.asList(": Please wait...", ": The server will be down for maintenance on Sunday morning."), dialogs());
        assertEquals(Integer.valueOf(1), InstallPrefs.getStoredVersion(home));
        assertTrue(InstallPrefs.getStoredTimestamp(home) > 0);
        assertTrue(new File(CarbonPaths.getComicsListPath(home)).length() > 0);
        assertEquals("6 webcomics", count(page(home, 1)));

        // version 2 installed over version 1: its on-update notice, no message newer than the stored time
        shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).versionCode = 2;
        // Clears recorded dialogs so dialogs() lists only what this restart shows.
        ShadowDialog.reset();
        restart();
        assertEquals(Arrays.asList(": Please wait...", ": Welcome to this version: bookmarks now remember the page inside a strip."), dialogs());
        assertEquals(Integer.valueOf(2), InstallPrefs.getStoredVersion(home));

        // With the server down, the list comes from the file saved by the first start, and the
        // second dialog reports the outage.
        server.stop();
        ShadowDialog.reset();
        restart();
        // The whole dialog list is the failure message, so a mismatch shows every dialog.
        assertTrue(dialogs().toString(), dialogs().get(1).startsWith("Server down: The Carbon Server is down"));
        assertEquals("6 webcomics", count(page(home, 1)));

        // With neither server nor saved list, the activity shows a toast and empty pages.
        new File(CarbonPaths.getComicsListPath(home)).delete();
        restart();
        assertEquals("No list loaded", ShadowToast.getTextOfLatestToast());
        assertEquals("0 webcomics", count(page(home, 1)));
    }

    @Test
    public void pagesListTheComicsWithCountsColoursAndThumbnails() throws Exception {
        // Stored strip counts set the suffix. Night Shift has 5 stored and 3 served, so it shows
        // "(-2)". Paper Kites has 42 on both sides, so it shows no suffix. Broken Bridge has none
        // stored and 7 served, so it shows "(+7)".
        AppPrefs.putStripCount(RuntimeEnvironment.getApplication(), "night-shift", 5);
        AppPrefs.putStripCount(RuntimeEnvironment.getApplication(), "paper-kites", 42);
        start();
        View all = page(home, 1);
        assertEquals("6 webcomics", count(all));
        assertEquals(Arrays.asList("Broken Bridge / 7 strips (+7)", "Night Shift / by Tom Berg / 3 strips (-2)",
                "Old Lantern / by Mara Voss / 64 strips (+64)", "Paper Kites / by Lia Chen / 42 strips",
                "Quiet Harbor NEW! / by Ben Okafor / 18 strips (+18)", "Sunny Days NEW! / by Ana Ribeiro / 5 strips (+5)"), rows(all));
        // Pages 2 to 5 each report a count, singular for one, plus their names; page 2 starts with
        // two entries here.
        assertEquals("[0 webcomics [], 2 webcomics [Night Shift, Sunny Days NEW!], 1 webcomic [Paper Kites], 1 webcomic [Quiet Harbor NEW!]]",
                Arrays.asList(2, 3, 4, 5).stream().map(p -> count(page(home, p)) + " " + names(page(home, p))).collect(Collectors.toList()).toString());
        // The permission indicator's background colour is read from the row for Night Shift.
        assertEquals(home.getResources().getColor(R.color.purple),
                ((ColorDrawable) row(all, "Night Shift").findViewById(R.id.permission_indicator).getBackground()).getColor());

        // Thumbnails fetched from the server are written under the files directory at
        // api-10/thumbnails.
        awaitThumbnails(all);
        File thumbnail = new File(home.getFilesDir(), "api-10/thumbnails/night-shift-1.png");
        assertTrue(thumbnail.length() > 0);
        // From here on no server answers, so thumbnails must load without the network.
        server.stop();
        restart();
        awaitThumbnails(page(home, 1));   // from the files
        thumbnail.delete();
        row(page(home, 1), "Night Shift").findViewById(R.id.button_favorite).performClick();
        awaitThumbnails(page(home, 2));   // from memory
    }

    @Test
    public void starTogglesFavoriteAndSurvivesARestart() throws Exception {
        start();
        View star = row(page(home, 1), "Sunny Days").findViewById(R.id.button_favorite);
        star.performClick();
        // The star's state is visible only through the drawable's resource id.
        assertEquals(android.R.drawable.btn_star_big_on, shadowOf(((ImageView) star).getDrawable()).getCreatedFromResId());
        row(page(home, 1), "Broken Bridge").findViewById(R.id.button_favorite).performClick();
        // Page 2 now lists exactly the two starred comics.
        assertEquals(Arrays.asList("Broken Bridge / 7 strips (+7)", "Sunny Days NEW! / by Ana Ribeiro / 5 strips (+5)"), rows(page(home, 2)));

        // Favorites must survive the restart: page 2 still counts two.
        restart();
        assertEquals("2 webcomics", count(page(home, 2)));
        star = row(page(home, 1), "Sunny Days").findViewById(R.id.button_favorite);
        assertEquals(android.R.drawable.btn_star_big_on, shadowOf(((ImageView) star).getDrawable()).getCreatedFromResId());
        star.performClick();
        assertEquals(android.R.drawable.btn_star_big_off, shadowOf(((ImageView) star).getDrawable()).getCreatedFromResId());
        assertEquals("1 webcomic", count(page(home, 2)));
        restart();
        // Unstarring also persists: only Broken Bridge stays on page 2.
        assertEquals(Arrays.asList("Broken Bridge / 7 strips (+7)"), rows(page(home, 2)));
    }

    @Test
    public void tappingARowOpensTheComicOrExplainsWhyNot() throws Exception {
        // A copy is served because Quiet Harbor's entry gets an email field later.
        Path data = serveCopy();
        start();
        View all = page(home, 1);
        row(all, "Night Shift").performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ComicActivity.class.getName(), open.getComponent().getClassName());
        // SERIES_INDEX defaults to -1 when absent, so 0 shows the extra was sent.
        assertEquals("night-shift Night Shift 0", open.getStringExtra("COMIC_ID") + " " + open.getStringExtra("COMIC_NAME") + " " + open.getIntExtra("SERIES_INDEX", -1));

        row(all, "Paper Kites").performClick();
        Dialog pending = ShadowDialog.getLatestDialog();
        assertEquals("Permission pending", shadowOf(pending).getTitle());
        pending.findViewById(R.id.button).performClick();
        // The started intent carries the email intent as its EXTRA_INTENT, as a chooser does.
        Intent email = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("lia@paper-kites.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Carbon user waiting for Paper Kites to be available on Carbon", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi.\nMy name is [name omitted] [surname omitted], and I am a user"
                + " of the Android webcomic reader Carbon.\n\nI saw that you haven't yet replied to the publication permission request for Paper Kites"));
        // Pressing the dialog button also dismisses it.
        assertFalse(pending.isShowing());

        row(all, "Quiet Harbor").performClick();
        Dialog denied = ShadowDialog.getLatestDialog();
        assertEquals("Permission denied", shadowOf(denied).getTitle());
        denied.findViewById(R.id.button).performClick();
        // Lets queued work run so the toast has been posted before it is read.
        idle();
        assertEquals("Comic author's email unavailable.", ShadowToast.getTextOfLatestToast());
        // A denied comic with no author email starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        // Adds an email right after the author field, then refreshes so the app sees it.
        Files.writeString(data.resolve("comics.json"), Files.readString(data.resolve("comics.json"))
                .replace("\"author\": \"Ben Okafor\",", "\"author\": \"Ben Okafor\", \"email\": \"ben@quiet-harbor.example\","));
        refresh();
        // The page is read again after the refresh.
        all = page(home, 1);
        row(all, "Quiet Harbor").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        email = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Carbon user waiting for Quiet Harbor to be available on Carbon", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("I saw that you have denied the permission to publish Quiet Harbor on Carbon."));

        // Other statuses give their own dialog titles.
        row(all, "Broken Bridge").performClick();
        assertEquals("Website technical problems", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        row(all, "Old Lantern").performClick();
        assertEquals("Content removed", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void requestPageButtonShowsItsMessage() throws Exception {
        start();
        // Page 0 holds the request button.
        page(home, 0).findViewById(R.id.button_sendRequest).performClick();
        assertTrue(lastDialog(), lastDialog().startsWith("Send request: This feature is disabled"));
    }

    @Test
    public void menuRefreshesTheListOpensSettingsAndClearsTheArchiveCache() throws Exception {
        Path data = serveCopy();
        start();
        // Rewriting priority 6 to 4 moves one more comic onto page 4, so its count goes from 1 to
        // 2, and the refresh's dialog is no longer showing.
        Files.writeString(data.resolve("comics.json"), Files.readString(data.resolve("comics.json")).replace("\"priority\": 6,", "\"priority\": 4,"));
        refresh();
        assertEquals(Arrays.asList("2 webcomics", false), Arrays.asList(count(page(home, 4)), ShadowDialog.getLatestDialog().isShowing()));

        shadowOf(home).clickMenuItem(R.id.menu_item_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Clearing removes plain files in the archives directory.
        File archives = new File(CarbonPaths.getArchivesDirectory(home));
        File saved = new File(archives, "night-shift.archive");
        archives.mkdirs();
        Files.writeString(saved.toPath(), "{}");
        shadowOf(home).clickMenuItem(R.id.menu_item_clear_archive_cache);
        assertFalse(saved.exists());
        // A non-empty subfolder makes clearing fail and report the error dialog.
        new File(archives, "folder").mkdir();
        Files.writeString(new File(archives, "folder/inside").toPath(), "x");
        shadowOf(home).clickMenuItem(R.id.menu_item_clear_archive_cache);
        assertEquals(": Error while clearing cache", lastDialog());
    }

    @Test
    public void serverErrorsReachTheUserAsCommunicationReporterSays() throws Exception {
        Path data = serveCopy();
        // Requires version 2 while version 1 is installed, so startup shows "Update required" and
        // loads no list.
        Files.writeString(data.resolve("server.json"), "{ \"minVersionCode\": 2 }");
        start();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update required", shadowOf(update).getTitle());
        assertEquals("No list loaded", ShadowToast.getTextOfLatestToast());
        // The positive button views CarbonSettings.updateUrl.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + CarbonSettings.updateUrl, store.getAction() + " " + store.getDataString());

        // Lowers the requirement again and rewrites a date into another format, which the app
        // reports as a communication problem.
        Files.writeString(data.resolve("server.json"), "{ \"minVersionCode\": 1 }");
        Files.writeString(data.resolve("comics.json"), Files.readString(data.resolve("comics.json")).replace("2019-03-04", "4 March 2019"));
        refresh();
        assertTrue(lastDialog(), lastDialog().startsWith("Error: There has been a problem in the communication with our server."));
        // With comics.json gone, the server's FILE SYSTEM FAILURE message reaches the user as a
        // server error.
        Files.delete(data.resolve("comics.json"));
        refresh();
        assertTrue(lastDialog(), lastDialog().startsWith("Server error: Error: FILE SYSTEM FAILURE"));
    }

    @Test
    public void trackerHearsOfRequestsRetrievalsAndActivitiesOnlyWhileTrackingIsEnabled() throws Exception {
        start();
        row(page(home, 1), "Night Shift").performClick();
        // The intent the row tap started launches the reader; the test waits for its "Load Archive
        // Thread" before destroying it.
        ActivityController<ComicActivity> reader = Robolectric.buildActivity(ComicActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        Screens.waitFor("Load Archive Thread");
        reader.pause().stop().destroy();
        // Each fetch is sent as a retrieve event followed by a request event, first for the comic
        // list, then for the archive with the comic's id as label.
        assertEquals("[User Action / Comic List Retrieve / null / 0, User Action / Comic List Request / null / 0, "
                + "User Action / Archive Retrieve / night-shift / 0, User Action / Archive Request / night-shift / 0]", Tracker.sentEvents.toString());
        // HomeActivity is started but not yet stopped, since its controller is still alive here.
        assertEquals(Arrays.asList(HomeActivity.class.getName(), ComicActivity.class.getName()), EasyTracker.startedActivities);
        assertEquals(Arrays.asList(ComicActivity.class.getName()), EasyTracker.stoppedActivities);

        // the developer's account turns tracking off (CarbonSettings.trackingEnabled)
        controller.pause().stop().destroy();
        // Cleared so @After skips its own teardown, and newProcess runs before the account is
        // added.
        controller = null;
        newProcess();
        // An account named from CarbonSettings.SPECIAL_ACCOUNT, added before launch so the new
        // HomeActivity sees it.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(CarbonSettings.SPECIAL_ACCOUNT + "@gmail.com", "com.google"));
        ActivityController<HomeActivity> developer = launch();
        developer.pause().stop().destroy();
        // With that account present, even HomeActivity's own start and stop are not recorded.
        assertEquals("[] [] []", Tracker.sentEvents + " " + EasyTracker.startedActivities + " " + EasyTracker.stoppedActivities);
    }
}
