/*
 * Drives ComicActivity end to end against a CarbonServer on port 8080 that serves
 * stubs/server-data. It covers archive loading and expiry, page download and decode, navigation by
 * buttons, swipes and the select dialog, zoom, bookmarks, sharing and saving, and the predownload
 * modes. Every reader goes through launch(), which records its controller, so the @After hook can
 * destroy any reader still alive before stopping the server and resetting process state. Work runs
 * on background threads, so assertions poll with waitUntil, which sleeps and idles the main looper
 * between checks, or block on named threads with Screens.waitFor.
 */
package com.briritro.carbon.android.ui.activities;

import static com.briritro.carbon.android.ui.activities.HomeScreen.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briritro.carbon.R;
import com.briritro.carbon.android.cache2.JsonUtils;
import com.briritro.carbon.android.cache2.PredownloadMode;
import com.briritro.carbon.android.config.CarbonPaths;
import com.briritro.carbon.android.ui.views.BasePageView;
import com.briritro.carbon.model.ExpiringArchive;
import com.briritro.carbon.model.PagePosition;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.CarbonServer;
import start.Screens;

/** The reader's jobs: ComicActivity opened as a tap on a home row opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ComicActivityJobsTest {
    /**
     * Positions as (section, page): S2P2 is the second page of section 1, and the others are the
     * first pages of sections 0 to 3.
     */
    static final PagePosition S1 = new PagePosition(0, 0), S2 = new PagePosition(1, 0), S2P2 = new PagePosition(1, 1),
            S3 = new PagePosition(2, 0), S4 = new PagePosition(3, 0);
    CarbonServer server;
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Every controller that launch() creates, so closeReadersAndServer can destroy the ones a test
     * left open.
     */
    final List<ActivityController<ComicActivity>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Process-wide state is reset before each test as well as after, so each test begins like
        // a freshly started app.
        HomeScreen.newProcess();
        server = CarbonServer.start(8080, "stubs/server-data");
    }

    @After
    public void closeReadersAndServer() throws Exception {
        // Skips readers the test already destroyed itself.
        for (ActivityController<ComicActivity> c : opened) if (!c.get().wasDestroyed()) c.destroy();
        // Null-checked in case startServer failed before assigning it.
        if (server != null) server.stop();
        HomeScreen.newProcess();
    }

    static Intent intent(String comicId, String comicName) {
        // COMIC_ID picks the archive, and COMIC_NAME is the display name used in the share subject
        // and the save folder. SERIES_INDEX is fixed at 0.
        return new Intent(RuntimeEnvironment.getApplication(), ComicActivity.class)
                .putExtra("COMIC_ID", comicId).putExtra("COMIC_NAME", comicName).putExtra("SERIES_INDEX", 0);
    }

    ActivityController<ComicActivity> launch(String comicId, String comicName) throws Exception {
        ActivityController<ComicActivity> c = Robolectric.buildActivity(ComicActivity.class, intent(comicId, comicName)).setup();
        opened.add(c);
        // Recorded before focusing, so a failure during load still leaves the controller for
        // teardown.
        return focusAndLoad(c);
    }

    /** A device gives the shown window focus (BookView places its side pages then); Robolectric does not. */
    static ActivityController<ComicActivity> focusAndLoad(ActivityController<ComicActivity> c) throws Exception {
        c.windowFocusChanged(true);
        // Blocks until the archive thread ends, so the archive has loaded or failed by the time
        // the caller checks.
        Screens.waitFor("Load Archive Thread");
        return c;
    }

    ComicActivity open(String comicId) throws Exception {
        // The id doubles as the comic name, which is enough for tests that do not check titles.
        return launch(comicId, comicId).get();
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds, idling the main looper each round so
        // posted UI updates land. The final assertTrue fails if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The centred page shows the decoded image of that strip. */
    static boolean shows(ComicActivity reader, PagePosition strip) {
        BasePageView page = reader.bookView.getCurrentPage();
        // Both are checked because a page can hold a strip's id while showing a message instead of
        // an image.
        return strip.equals(page.getAssignedImageId()) && page.isImageVisible();
    }

    static View pageView(ComicActivity reader, int id) {
        return reader.bookView.getCurrentPage().findViewById(id);
    }

    static void click(ComicActivity reader, int id) {
        reader.findViewById(id).performClick();
        // Idles after the click, so the listener's posted work runs before the caller asserts.
        idle();
    }

    static String toast() {
        // String.valueOf turns a missing toast into the text null instead of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives title and message joined by a colon for the latest alert, but only while it is
        // showing; a dismissed alert gives null.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage() : null;
    }

    static AlertDialog selectStrip(ComicActivity reader, String number) {
        // Types the number into the dialog's EditText and confirms with the positive button; the
        // dialog is returned so a caller can check its title.
        click(reader, R.id.button_select);
        AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(select).getView()).setText(number);
        select.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return select;
    }

    static String started(ComicActivity reader) {
        Intent intent = shadowOf(reader).getNextStartedActivity();
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share intents arrive wrapped in a chooser under EXTRA_INTENT. For those it reports
        // action, subject and text; otherwise it reports the intent's action and data URI.
        return inner == null ? intent.getAction() + " " + intent.getDataString()
                : inner.getAction() + " " + inner.getStringExtra(Intent.EXTRA_SUBJECT) + " | " + inner.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** One event of as many fingers as x,y pairs. */
    static void touch(View view, int action, long time, float... xy) {
        // Coordinates come in x,y pairs, so n is half their count; pointer i gets id i in that
        // order.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both set to the given time, so callers decide the timing
        // that tap, double-tap and swipe handling sees.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The reader's downloader and decoder threads started since then have all ended. */
    static void assertReaderThreadsEnded(Set<Thread> before) throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only decoder and downloader threads missing from the earlier snapshot are checked,
            // so threads already running then are ignored.
            if (before.contains(t) || !(t.getName().equals("Decoder thread") || t.getName().equals("Downloader Thread"))) continue;
            // Each thread gets up to ten seconds to finish before it is judged still running.
            t.join(10000);
            assertFalse(t.getName() + " still runs after onDestroy", t.isAlive());
        }
    }

    static void setting(String key, Object value) {
        // Writes to the settings file the app reads. Booleans and strings are the only types
        // handled; any other value fails the String cast.
        android.content.SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit();
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value); else e.putString(key, (String) value);
        // commit() stores the value before the next reader is opened.
        e.commit();
    }

    @Test
    public void archiveIsFetchedSavedUsedLocallyRefreshedWhenExpiredOrMissingAndLoadCancellable() throws Exception {
        ComicActivity reader = open("night-shift");
        waitUntil(() -> shows(reader, S1));
        // The fresh process has no saved archive, so it is fetched from the server and the reader
        // starts at the first strip.
        assertEquals("Loading first strip", toast());
        File saved = new File(CarbonPaths.getArchivePath("night-shift", reader));
        assertTrue(saved.isFile());
        // With the server stopped, any request the next open makes would raise the Server down
        // alert.
        server.stop();
        // fresh: no request (it would report the server down); the strip comes from the disk cache
        ComicActivity local = open("night-shift");
        waitUntil(() -> shows(local, S1));
        assertNull(alert());
        // expired: a request is made, and the saved archive still used
        String json = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
        // Rewriting the t field to 0 sets the saved timestamp to zero, so the archive counts as
        // expired while its content stays usable.
        Files.write(saved.toPath(), json.replaceFirst("\"t\":\\d+", "\"t\":0").getBytes("UTF-8"));
        ComicActivity expired = open("night-shift");
        waitUntil(() -> shows(expired, S1));
        // The refresh fails with the alert, yet the strip still shows from the saved copy.
        assertTrue(alert().startsWith("Server down"));
        server = CarbonServer.start(8080, "stubs/server-data");
        open("night-shift");
        // Opening again with the server back refreshes the file, so it is no longer expired.
        assertFalse(JsonUtils.fromFile(saved.getPath(), ExpiringArchive.class).isExpired());
        // none (not accessible), or an empty one
        ComicActivity none = open("old-lantern");
        assertEquals("No archive loaded", toast());
        assertNull(none.currentStripId);
        // Five minus signs: first, previous, next and last are hidden, and the select button too.
        assertEquals("no navigation without an archive", "-----", navigation(none) + (none.findViewById(R.id.button_select).getVisibility() == View.VISIBLE ? "+" : "-"));
        File empty = new File(CarbonPaths.getArchivePath("paper-kites", none));
        empty.getParentFile().mkdirs();
        // The archive is written with the current time, so it counts as fresh and its empty
        // section list is used without asking the server.
        Files.write(empty.toPath(), ("{\"id\":\"paper-kites\",\"t\":" + System.currentTimeMillis() + ",\"s\":[]}").getBytes());
        ActivityController<ComicActivity> emptyReader = launch("paper-kites", "Paper Kites");
        assertEquals("Archive is empty", toast());
        emptyReader.get().onBackPressed();
        emptyReader.pause().stop().destroy();
        // cancelling the progress dialog leaves the reader
        ActivityController<ComicActivity> c = Robolectric.buildActivity(ComicActivity.class, intent("night-shift", "")).create();
        opened.add(c);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        progress.cancel();
        idle();
        assertTrue(c.get().isFinishing());
        // The load thread started by create() is awaited, so it does not outlive the test.
        Screens.waitFor("Load Archive Thread");
    }

    @Test
    public void pagesAreDownloadedDecodedAndShownOrExplained() throws Exception {
        // Offline mode is on before opening, so a page missing from the cache is not downloaded
        // and the offline message shows instead.
        setting("offline_mode", true);
        ComicActivity offline = open("night-shift");
        waitUntil(() -> ((TextView) pageView(offline, R.id.text_message)).getText().toString()
                .startsWith("Image not available in cache, and you are in Offline Mode."));
        assertEquals(View.VISIBLE, pageView(offline, R.id.button_open_image_in_browser).getVisibility());
        // Turned back off, so the next reader downloads normally.
        setting("offline_mode", false);

        ComicActivity reader = open("night-shift");
        waitUntil(() -> shows(reader, S1));
        // each status text, with the progress bar's fill when it was set
        TextView status = (TextView) reader.findViewById(R.id.text_download_status);
        View bar = reader.getDownloadProgressBar();
        List<String> seen = new ArrayList<>();
        // Records each status text change together with the bar's scaleX at that moment, so the
        // download progress can be read afterwards.
        status.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable s) { seen.add(s + "|" + bar.getScaleX()); }
        });
        click(reader, R.id.button_last);
        waitUntil(() -> shows(reader, S3));
        // The bar's fill is its scaleX: 0.0 when the download of #3 starts, and 1.0 with an empty
        // status once it completes.
        assertTrue(seen.toString(), seen.contains("Downloading #3 (535 B)...|0.0") && seen.contains("|1.0"));
        waitUntil(() -> "|0.0".equals(status.getText() + "|" + bar.getScaleX())); // the status clears once the downloads after #3 end
        // a page whose image is missing on the server offers a report
        server.stop();
        // The data is copied to a temporary folder, so a file can be deleted without touching
        // stubs/server-data.
        Path data = HomeScreen.dataCopy(temp.newFolder().toPath());
        // Removing 2-2.png leaves the second page of strip 2 without an image on the server.
        Files.delete(data.resolve("images/sunny-days/2-2.png"));
        server = CarbonServer.start(8080, data.toString());
        ActivityController<ComicActivity> c = launch("sunny-days", "Sunny Days");
        ComicActivity sunny = c.get();
        waitUntil(() -> shows(sunny, S1));
        // Strip numbers in the dialog count from 1, so 2 selects section 1.
        selectStrip(sunny, "2");
        waitUntil(() -> shows(sunny, S2));
        click(sunny, R.id.button_next);
        waitUntil(() -> "Error while downloading image.".equals(((TextView) pageView(sunny, R.id.text_message)).getText().toString()));
        assertEquals(View.VISIBLE, pageView(sunny, R.id.button_report_error).getVisibility());
        // then a chapter with a text instead of images: no image, nor its buttons
        selectStrip(sunny, "3");
        waitUntil(() -> "This strip was withdrawn by its author.".equals(((TextView) pageView(sunny, R.id.text_message)).getText().toString()));
        assertFalse(sunny.bookView.getCurrentPage().isImageVisible());
        assertEquals(View.GONE, pageView(sunny, R.id.button_open_image_in_browser).getVisibility());
        assertEquals(View.GONE, pageView(sunny, R.id.button_report_error).getVisibility());
        // reopened at that strip (last viewed): its message, and no report button
        c.pause().stop().destroy();
        ComicActivity reopened = open("sunny-days");
        waitUntil(() -> "This strip was withdrawn by its author.".equals(((TextView) pageView(reopened, R.id.text_message)).getText().toString()));
        assertEquals("Loading last viewed", toast());
        assertEquals(View.GONE, pageView(reopened, R.id.button_report_error).getVisibility());
    }

    static String navigation(ComicActivity reader) {
        String shown = "";
        for (int id : new int[] {R.id.button_first, R.id.button_previous, R.id.button_next, R.id.button_last}) {
            shown += reader.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-";
        }
        return shown;
    }

    @Test
    public void buttonsSwipeAndSelectDialogNavigate() throws Exception {
        ComicActivity reader = open("night-shift");
        waitUntil(() -> shows(reader, S1));
        // On the first strip, only next and last show.
        assertEquals("--++", navigation(reader));
        // downloads go on after a touch has ended (#3 was not fetched yet)
        long t = SystemClock.uptimeMillis();
        touch(reader.bookView, MotionEvent.ACTION_DOWN, t, 160, 200);
        touch(reader.bookView, MotionEvent.ACTION_UP, t + 30, 160, 200);
        // A second of main-looper time lets any delayed tap handling finish before the button
        // press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(reader, R.id.button_last);
        waitUntil(() -> shows(reader, S3));
        // On the last strip, only first and previous show.
        assertEquals("++--", navigation(reader));
        click(reader, R.id.button_previous);
        // Previous from S3 lands on the second page of section 1, S2P2: a page step, not a section
        // step.
        waitUntil(() -> shows(reader, S2P2));
        click(reader, R.id.button_first);
        waitUntil(() -> shows(reader, S1));
        // a swipe to the left turns the page
        t += 2000;
        touch(reader.bookView, MotionEvent.ACTION_DOWN, t, 300, 200);
        // Ten moves of 25 px every 10 ms drag the finger from x=300 to x=50, a leftward swipe of
        // 250 px in 120 ms.
        for (int i = 1; i <= 10; i++) touch(reader.bookView, MotionEvent.ACTION_MOVE, t + 10 * i, 300 - 25 * i, 200);
        touch(reader.bookView, MotionEvent.ACTION_UP, t + 120, 50, 200);
        waitUntil(() -> shows(reader, S2));
        assertEquals("++++", navigation(reader));
        assertEquals("Select strip", shadowOf(selectStrip(reader, "")).getTitle());
        assertEquals("Invalid number", toast());
        selectStrip(reader, "9");
        assertEquals("Strip #9 does not exist", toast());
        selectStrip(reader, "3");
        waitUntil(() -> shows(reader, S3));
    }

    @Test
    public void fitButtonsPinchAndDoubleTapZoom() throws Exception {
        ComicActivity reader = open("night-shift");
        waitUntil(() -> shows(reader, S1));
        BasePageView page = reader.bookView.getCurrentPage();
        View frame = page.findViewById(R.id.scale_image_view);
        float fitWidth = frame.getWidth() / 240f, fitHeight = frame.getHeight() / 320f; // 001.png is 240x320
        float fitAll = Math.min(fitWidth, fitHeight);
        // The page opens at fit-all, the smaller of the width and height factors, so the whole
        // image is visible.
        assertEquals(fitAll, page.getScale(), 1e-4);
        click(reader, R.id.button_fitHeight);
        assertEquals(fitHeight, page.getScale(), 1e-4);
        click(reader, R.id.button_fitWidth);
        assertEquals(fitWidth, page.getScale(), 1e-4);
        // fingers 100 px apart spread to 200 px: the scale grows by (1 + 100 / diagonal) squared
        float grow = 1 + 100 / (float) Math.hypot(reader.bookView.getWidth(), reader.bookView.getHeight());
        // Pointer index 1, shifted into the action's index bits, marks the second finger for
        // POINTER_DOWN and POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        long t = SystemClock.uptimeMillis();
        touch(reader.bookView, MotionEvent.ACTION_DOWN, t, 110, 200);
        touch(reader.bookView, MotionEvent.ACTION_POINTER_DOWN | second, t + 10, 110, 200, 210, 200);
        // Each finger moves 50 px outward, from 110 to 60 and from 210 to 260, so their distance
        // grows from 100 to 200.
        touch(reader.bookView, MotionEvent.ACTION_MOVE, t + 20, 60, 200, 260, 200);
        touch(reader.bookView, MotionEvent.ACTION_POINTER_UP | second, t + 30, 60, 200, 260, 200);
        touch(reader.bookView, MotionEvent.ACTION_UP, t + 40, 60, 200);
        // For a 320x480 view, the diagonal is about 577 and the growth 1.173, so the scale becomes
        // fitWidth times about 1.376.
        assertEquals(fitWidth * grow * grow, page.getScale(), 1e-3);
        click(reader, R.id.button_fitAll);
        assertEquals(fitAll, page.getScale(), 1e-4);
        // Two taps at the same point, 100 ms apart, form a double tap.
        for (long at : new long[] {t + 1000, t + 1100}) {
            touch(reader.bookView, MotionEvent.ACTION_DOWN, at, 160, 200);
            touch(reader.bookView, MotionEvent.ACTION_UP, at + 20, 160, 200);
        }
        // A double tap from fit-all zooms by 1.6.
        assertEquals(fitAll * 1.6f, page.getScale(), 1e-3);
    }

    @Test
    public void bookmarksLastViewedStripAndRecreate() throws Exception {
        // A snapshot of threads already running, so only the threads this reader starts are
        // checked at the end.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<ComicActivity> c = launch("night-shift", "Night Shift");
        waitUntil(() -> shows(c.get(), S1));
        shadowOf(c.get()).clickMenuItem(R.id.menu_item_goToBookmark);
        // No bookmark exists yet in this fresh process, so going to it only shows a toast.
        assertEquals("No bookmark found", toast());
        click(c.get(), R.id.button_next);
        waitUntil(() -> shows(c.get(), S2));
        shadowOf(c.get()).clickMenuItem(R.id.menu_item_setBookmark);
        // Strip numbers are 1-based: S2 is reported as #2.
        assertEquals("Bookmark set on strip #2", toast());
        click(c.get(), R.id.button_last);
        waitUntil(() -> shows(c.get(), S3));
        shadowOf(c.get()).clickMenuItem(R.id.menu_item_goToBookmark);
        waitUntil(() -> shows(c.get(), S2));
        click(c.get(), R.id.button_next);
        waitUntil(() -> shows(c.get(), S2P2));
        // the shown strip survives a recreate (as the requested one: no "Loading last viewed"), and is the last viewed one
        focusAndLoad(c.recreate());
        waitUntil(() -> shows(c.get(), S2P2));
        assertEquals("Bookmark set on strip #2", toast());
        // destroyed mid-touch (the loaders paused): its threads end, as the first reader's did
        touch(c.get().bookView, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), 160, 200);
        c.pause().stop().destroy();
        assertReaderThreadsEnded(before);
        ComicActivity again = open("night-shift");
        waitUntil(() -> shows(again, S2P2));
        // A fresh open with no requested strip starts at the last viewed S2P2, not at the bookmark
        // on S2.
        assertEquals("Loading last viewed", toast());
    }

    @Test
    public void shareSaveLinksReportAndStripInfo() throws Exception {
        ComicActivity reader = launch("sunny-days", "Sunny Days").get();
        waitUntil(() -> shows(reader, S1));
        // The strip's image URL on the local server; both share and the image link report it.
        String image = "http://127.0.0.1:8080/images/sunny-days/1-1.png";
        shadowOf(reader).clickMenuItem(R.id.menu_item_share);
        // Share goes through a chooser: the subject is the comic name and strip number, and the
        // text is the image URL.
        assertEquals(Intent.ACTION_SEND + " Sunny Days #1 | " + image, started(reader));
        shadowOf(reader).clickMenuItem(R.id.action_save);
        // The file lands in a folder named after COMIC_NAME, and the toast reports its path.
        File saved = new File(CarbonPaths.getCarbonDirectory() + "/Sunny Days/1.0.png");
        assertEquals(saved.getPath(), toast());
        // The saved bytes equal the server's file, so the image is written as downloaded rather
        // than re-encoded.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server-data/images/sunny-days/1-1.png")), Files.readAllBytes(saved.toPath()));
        click(reader, R.id.button_imageLink);
        assertEquals(Intent.ACTION_VIEW + " " + image, started(reader));
        click(reader, R.id.button_pageLink);
        assertEquals(Intent.ACTION_VIEW + " http://sunny-days.example/strip/1", started(reader));
        pageView(reader, R.id.button_report_error).performClick(); // shown after a download error
        idle();
        // The report is a send intent with a fixed subject and a body of comic name, strip number
        // and strip id.
        assertEquals(Intent.ACTION_SEND + " [Carbon] Image error report | Comic: Sunny Days\nStrip #1\nStrip ID: 1", started(reader));
        click(reader, R.id.button_mouseOverText);
        // The alert's title is the strip's number and name, and its message is the mouse-over
        // text.
        assertEquals("#1 - Morning: The sun is up before the cat.", alert());
        // an absolute image URL is used as it is
        selectStrip(reader, "4");
        waitUntil(() -> shows(reader, S4));
        click(reader, R.id.button_imageLink);
        assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1:8080/images/shared/rainbow.png", started(reader));
        // a name that leaves the folder is refused
        ComicActivity outside = launch("sunny-days", "../Outside").get();
        waitUntil(() -> shows(outside, S1));
        shadowOf(outside).clickMenuItem(R.id.action_save);
        assertTrue(toast().startsWith("Error while saving comic into "));
        assertFalse(new File(CarbonPaths.getCarbonDirectory() + "/../Outside").exists());
    }

    @Test
    public void tapLongPressMenuButtonDebugOverlaySettingsAndPredownloadModes() throws Exception {
        // the developer's account shows the overlay's menu item
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("app.developer@gmail.com", "com.google"));
        ComicActivity reader = launch("night-shift", "Night Shift").get();
        waitUntil(() -> shows(reader, S1));
        // The two button bars that a tap on the page hides and shows again.
        View bars = reader.findViewById(R.id.rl_buttons_1), navigation = reader.findViewById(R.id.rl_buttons_2);
        int height = bars.getHeight();
        assertTrue(height > 0);
        long t = SystemClock.uptimeMillis();
        // The first tap hides both bars (height 0) and the second restores the original height;
        // the loop relies on that order.
        for (int expected : new int[] {0, height}) {
            // Taps are a second apart, so consecutive taps are not taken as a double tap.
            touch(reader.bookView, MotionEvent.ACTION_DOWN, t += 1000, 160, 200);
            touch(reader.bookView, MotionEvent.ACTION_UP, t + 30, 160, 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(expected + " " + expected, bars.getHeight() + " " + navigation.getHeight());
        }
        // A long press on a toolbar button shows its name as a toast.
        reader.findViewById(R.id.button_fitWidth).performLongClick();
        assertEquals("Fit width", toast());
        ShadowWindowManagerImpl windows = Shadow.extract(reader.getWindowManager());
        // Window views are counted, so the options panel shows up as one more attached view.
        int before = windows.getViews().size();
        click(reader, R.id.button_menu);
        assertEquals(before + 1, windows.getViews().size()); // the options panel
        // The overlay item is in the menu because the developer account was added before launch.
        shadowOf(reader).clickMenuItem(R.id.menu_item_toggleDebugOverlay);
        String overlay = reader.debugOverlay.getText().toString();
        assertTrue(overlay, reader.debugOverlay.isShown() && overlay.contains("byteArrayCache") && overlay.contains("bitmapCache\nKeys (3)"));
        shadowOf(reader).clickMenuItem(R.id.menu_item_settings);
        // Settings opens a separate activity, read back as the next started intent.
        assertEquals(SettingsActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        // predownload: Never fetches only the shown page
        setting("predownload_mode", PredownloadMode.Never.getLabel());
        ComicActivity never = open("night-shift");
        waitUntil(() -> shows(never, S1));
        // No entry for S2 shows that the next page was never requested.
        assertNull(never.pageLoader.getEntry(S2));
        // Wi-Fi only: nothing ahead on a mobile network; once on Wi-Fi, the pages ahead are fetched again
        setting("predownload_mode", PredownloadMode.WifiOnly.getLabel());
        ConnectivityManager connectivity = (ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's active network starts as mobile, which this assertion confirms.
        assertEquals(ConnectivityManager.TYPE_MOBILE, connectivity.getActiveNetworkInfo().getType());
        ComicActivity wifi = open("sunny-days");
        waitUntil(() -> shows(wifi, S1));
        // On a mobile network, Wi-Fi only mode leaves S2 unrequested, just as Never does.
        assertNull(wifi.pageLoader.getEntry(S2));
        // The active network becomes a connected Wi-Fi network, so navigation from here can fetch
        // ahead again.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        click(wifi, R.id.button_next);
        waitUntil(() -> shows(wifi, S2));
        click(wifi, R.id.button_next);
        // Entries for (1,2) and S4, pages ahead of the current one, show that fetching ahead
        // resumed on Wi-Fi.
        waitUntil(() -> wifi.pageLoader.getEntry(new PagePosition(1, 2)) != null && wifi.pageLoader.getEntry(S4) != null);
    }
}
