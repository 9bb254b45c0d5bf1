/*
 * Static helpers that the home screen tests import: newProcess resets process-wide app state,
 * launch starts HomeActivity, and the remaining methods read what the activity shows. Pages are
 * found through the view pager's fragment tags, and rows, names and counts are read from the
 * TextViews of a page's ll_comics list. Reads that depend on work posted from other threads go
 * through idle, which drains the main looper's queue, and awaitThumbnails repeats that until the
 * images are in. newProcess belongs before launch in a test, because launch depends on the
 * settings and server host it sets.
 */
package com.briritro.carbon.android.ui.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritro.carbon.R;
import com.briritro.carbon.android.cache2.AccountUtils;
import com.briritro.carbon.android.cache2.AppPrefs;
import com.briritro.carbon.android.cache2.BuildConfig;
import com.briritro.carbon.android.config.CarbonSettings;
import com.briritro.carbon.model.Environment2;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import start.Screens;

/** What the home screen tests share: a new app process, HomeActivity as the launcher starts it, and its pages as shown. */
public class HomeScreen {
    /** Robolectric keeps one process for all tests: the app's process-wide fields get the values a new process starts with. */
    public static void newProcess() throws Exception {
        // Both caches are private static fields, so they are cleared by reflection. If either
        // field is renamed, getDeclaredField throws NoSuchFieldException and every test calling
        // this fails in its setup.
        for (Field f : new Field[] {AccountUtils.class.getDeclaredField("cachedHasAccount"), AppPrefs.class.getDeclaredField("stripCountCache")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        // These static flags keep their values across tests in one process, so each is set back to
        // its starting value here.
        BuildConfig.buildType = Environment2.BETA;
        CarbonSettings.trackingEnabled = false;
        CarbonSettings.premiumOverride = false;
        // Empties the lists the analytics classes record into, so a test sees only the events and
        // activities of its own run.
        Tracker.sentEvents.clear();
        EasyTracker.startedActivities.clear();
        EasyTracker.stoppedActivities.clear();
        // Points the app's requests at the local CarbonServer; it has to be set before launch
        // starts the activity.
        System.setProperty("carbon.server.host", "127.0.0.1");
        Screens.givePhoneMemory();
    }

    /** Launches HomeActivity as the launcher does and waits for its startup thread. */
    static ActivityController<HomeActivity> launch() throws InterruptedException {
        // The launch intent comes from the package's launcher entry, so HomeActivity receives the
        // main action and launcher category, as it would when started from the device's home
        // screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.briritro.carbon");
        // Robolectric's setup drives the activity through create, start, post-create, resume and
        // visible before returning.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launch).setup();
        Screens.waitFor("startup thread");
        return home;
    }

    static void idle() {
        // Runs every task now queued on the main looper, so runnables posted from other threads
        // (dialogs, list updates) take effect before a test reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the pager's page (0 REQUEST ... 5 DENIED). */
    static View page(HomeActivity home, int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". A page
        // the pager has not created yet has no such fragment, and getView is then called on null.
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    /**
     * Returns the text of the page's text_numComics view, for example "6 webcomics" for the
     * server's list or "1 webcomic" for one saved item.
     */
    static String count(View page) {
        return ((TextView) page.findViewById(R.id.text_numComics)).getText().toString();
    }

    /** Each row as "name / author (when shown) / strips". */
    static List<String> rows(View page) {
        ViewGroup list = (ViewGroup) page.findViewById(R.id.ll_comics);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView author = (TextView) row.findViewById(R.id.text_comicAuthors);
            // The author part counts only when VISIBLE, so INVISIBLE and GONE both drop it. For
            // example, name "Sunny Days" with 5 strips gives "Sunny Days / 5", and with an author
            // shown, "Sunny Days / <author> / 5".
            rows.add(text(row, R.id.text_comicName) + (author.getVisibility() == View.VISIBLE ? " / " + author.getText() : "")
                    + " / " + text(row, R.id.text_numStrips));
        }
        return rows;
    }

    /**
     * Returns the names alone, in list order, without the author and strip parts that rows adds.
     */
    static List<String> names(View page) {
        ViewGroup list = (ViewGroup) page.findViewById(R.id.ll_comics);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.text_comicName));
        return names;
    }

    static View row(View page, String name) {
        ViewGroup list = (ViewGroup) page.findViewById(R.id.ll_comics);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches by prefix and returns the first match, so "Sunny" finds "Sunny Days", and a
            // prefix shared by two rows returns the upper one.
            if (text(list.getChildAt(i), R.id.text_comicName).startsWith(name)) return list.getChildAt(i);
        }
        // The failure lists every row as rows formats it, so a misspelt or missing name is visible
        // in the test output.
        throw new AssertionError("no row " + name + " in " + rows(page));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits (at most 10 s) until every row of the page shows its thumbnail. */
    static void awaitThumbnails(View page) throws InterruptedException {
        ViewGroup list = (ViewGroup) page.findViewById(R.id.ll_comics);
        // Allows up to 100 sleeps of 100 ms, plus the time spent idling, before failing.
        for (int tries = 0; ; tries++) {
            idle();
            boolean all = true;
            for (int i = 0; i < list.getChildCount(); i++) {
                Drawable shown = ((ImageView) list.getChildAt(i).findViewById(R.id.image_thumbnail)).getDrawable();
                // A row counts as done only if its ImageView holds a BitmapDrawable with a bitmap.
                // A placeholder of another drawable type keeps the loop going, and an empty list
                // returns on the first pass.
                all &= shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() != null;
            }
            if (all) return;
            // Passes while tries is 0 to 99 and fails on the check after the hundredth sleep,
            // naming the rows whose images never arrived.
            assertTrue("thumbnails of " + rows(page), tries < 100);
            Thread.sleep(100);
        }
    }

    /** The dialogs shown since the test began, as "title: message". */
    static List<String> dialogs() {
        // Idles first, so dialogs that other threads posted to the UI thread have been shown
        // before they are listed.
        idle();
        List<String> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only an AlertDialog's message is read. Any other dialog, and a dialog without a
            // title, contributes the text "null", for example "null: <message>" for an untitled
            // alert.
            CharSequence message = d instanceof AlertDialog ? shadowOf((AlertDialog) d).getMessage() : null;
            shown.add(shadowOf(d).getTitle() + ": " + message);
        }
        return shown;
    }

    /** A copy of the stand-in's data that a test may change. */
    static Path dataCopy(Path folder) throws IOException {
        // This relative path is resolved against the working directory of the test run, as is the
        // path CarbonServer.start is given.
        Path from = Path.of("stubs/server-data");
        try (Stream<Path> files = Files.walk(from)) {
            // The walk yields the root first, whose relative path is empty, so folder itself is
            // copied over. It must therefore be empty or absent, or REPLACE_EXISTING throws
            // DirectoryNotEmptyException. Every directory comes before its contents, so each
            // file's parent exists when the file is copied.
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, folder.resolve(from.relativize(f).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return folder;
    }
}
