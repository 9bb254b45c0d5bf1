/*
 * Opens SettingsActivity under Robolectric and works its preferences as a user does, by clicking
 * list rows and dialog controls. It then checks both the row summaries and what AppPrefs reads
 * back. Some tests write values straight into the settings SharedPreferences file before open(),
 * to control the starting state. tap() clicks a row by its preference's order and idles the main
 * looper, so dialogs and summaries are in place before assertions. find() pulls the SeekBar out of
 * a dialog's view tree.
 */
package com.briritro.carbon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.briritro.carbon.android.cache2.AppPrefs;
import com.briritro.carbon.android.cache2.PredownloadMode;
import com.briritro.carbon.android.ui.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen as a user opens it: each row of xml/preferences tapped in its list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Bytes per megabyte, to turn the slider's megabyte value into the byte count AppPrefs
     * returns.
     */
    private static final long MB = 1024 * 1024;

    private SettingsActivity settings;

    private static SharedPreferences settingsFile() {
        // The same file name and mode that AppPrefs uses, so values committed here are the ones
        // the activity loads.
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppPrefs.getSettingsPrefsName(), Context.MODE_PRIVATE);
    }

    private SettingsActivity open() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return settings;
    }

    /** Taps the row of that key, as the user taps it in the settings list. */
    private Preference tap(String key) {
        ListView list = settings.getListView();
        Preference preference = settings.findPreference(key);
        // The row position is taken from getOrder(), so this assumes rows appear in list order
        // with no header rows before them.
        list.performItemClick(null, preference.getOrder(), 0);
        // Idling runs the posted work, so a dialog opened by the click exists when the caller
        // looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return preference;
    }

    /**
     * Depth-first search that returns the first view of that type, or null when the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void openShowsTheStoredValues() {
        // commit() writes synchronously, so the values are stored before open() reads them.
        settingsFile().edit()
                .putBoolean("offline_mode", true).putString("predownload_mode", "Only on Wi-Fi").putInt("sd_image_cache_size", 50).commit();
        open();
        CheckBoxPreference offline = (CheckBoxPreference) settings.findPreference("offline_mode");
        assertTrue(offline.isChecked());
        assertEquals("Images will never be downloaded.", offline.getSummary());
        assertEquals("Only on Wi-Fi", settings.findPreference("predownload_mode").getSummary());
        // The stored int 50 is shown as 50.0 MB.
        assertEquals("50.0 MB", settings.findPreference("sd_image_cache_size").getSummary());
        tap("sd_image_cache_size");
        // The slider opens at the stored 50, not at the default.
        assertEquals(50, find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SeekBar.class).getProgress());
    }

    @Test
    public void offlineModeCheckboxReachesAppPrefs() {
        open();
        Preference offline = settings.findPreference("offline_mode");
        // The summary shown when nothing is stored: offline mode starts off.
        assertEquals("Images will be downloaded when not available in cache.", offline.getSummary());
        tap("offline_mode");
        assertEquals("Images will never be downloaded.", offline.getSummary());
        // AppPrefs reads the same file, so the tap's write reaches the rest of the app.
        assertTrue(AppPrefs.isOfflineMode(settings));
        tap("offline_mode");
        assertEquals("Images will be downloaded when not available in cache.", offline.getSummary());
        assertFalse(AppPrefs.isOfflineMode(settings));
    }

    @Test
    public void predownloadModeListReachesAppPrefs() {
        settingsFile().edit().putString("predownload_mode", "Only on Wi-Fi").commit();
        open();
        Preference mode = tap("predownload_mode");
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only on Wi-Fi is the second entry, index 1; clicking index 0 picks Always.
        assertEquals(1, list.getListView().getCheckedItemPosition());
        shadowOf(list).clickOnItem(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Always", mode.getSummary());
        assertEquals(PredownloadMode.Always, AppPrefs.getPredownloadMode(settings));
    }

    @Test
    public void cacheSizeSeekBarReachesAppPrefs() {
        open();
        Preference size = tap("sd_image_cache_size");
        // With nothing stored, the size defaults to 200 MB.
        assertEquals("200.0 MB", size.getSummary());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), SeekBar.class).setProgress(120);
        // Pressing the positive button closes the dialog and saves the slider's 120.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("120.0 MB", size.getSummary());
        // the budget the disk cache reads (MemorySizeSupplier)
        assertEquals(120 * MB, AppPrefs.getImageCacheSize(settings));
    }

    @Test
    public void aboutShowsTheInstalledVersion() {
        open();
        tap("about");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About Carbon", shadowOf(dialog).getTitle().toString());
        assertEquals("Carbon v1\nby Alex Sample\nalex.sample@mail.example", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void contactShowsTheFeedbackMessage() {
        open();
        // Only the title, and that the dialog is showing, are checked here.
        tap("contact_the_developer");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Carbon user feedback", shadowOf(dialog).getTitle().toString());
    }
}
