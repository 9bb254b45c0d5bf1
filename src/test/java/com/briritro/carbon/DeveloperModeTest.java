/*
 * Drives HomeActivity under Robolectric with a registered device account and checks what the
 * developer account unlocks: the phase label, the developer panel menu item, and the panel's
 * buttons for phase, tracking and the premium override. One CarbonServer is started for the whole
 * class. Every test begins and ends with HomeScreen.newProcess, so phase, tracking and override
 * left by one test do not reach the next. The helpers build a fresh RoboMenu and let the activity
 * fill it. They block on the named background thread with Screens.waitFor, so assertions see
 * finished work.
 */
package com.briritro.carbon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.briritro.carbon.android.cache2.BuildConfig;
import com.briritro.carbon.android.config.CarbonPaths;
import com.briritro.carbon.android.config.CarbonSettings;
import com.briritro.carbon.android.ui.activities.ComicActivity;
import com.briritro.carbon.android.ui.activities.HomeActivity;
import com.briritro.carbon.android.ui.activities.HomeScreen;
import com.briritro.carbon.model.ServerUrls;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.CarbonServer;
import start.Screens;

/**
 * Developer mode: the developer's Google account (AccountUtils, CarbonSettings.SPECIAL_ACCOUNT)
 * shows the phase and the developer panel. The developer starts in DEV, so the stand-in runs on
 * DEV's port (9080); nothing listens on BETA's 8080 here.
 */
@RunWith(RobolectricTestRunner.class)
public class DeveloperModeTest {
    private static CarbonServer devServer;

    private HomeActivity home;

    @BeforeClass
    public static void startDevServer() throws Exception {
        // Set before anything reads it; the PROD URL asserted later carries this host, 127.0.0.1.
        System.setProperty("carbon.server.host", "127.0.0.1");
        // Static and started once, so all tests share one server; stopDevServer releases the port
        // after the last test.
        devServer = CarbonServer.start(9080, "stubs/server-data");
    }

    @AfterClass
    public static void stopDevServer() {
        devServer.stop();
    }

    /** The process-wide state the account and the panel set, back to how the app starts. */
    @Before
    @After
    public void resetProcessState() throws Exception {
        // Runs both before and after each test, so even a failing test leaves no developer state
        // behind for the next test class.
        HomeScreen.newProcess();
    }

    private HomeActivity startHome(String googleAccount) throws Exception {
        // Registered before the activity is built, so the account is present from HomeActivity's
        // first lifecycle call.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(googleAccount, "com.google"));
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // setup() can return while the startup thread still runs; waiting for it by name settles
        // the phase label and the comics list before any assertion.
        Screens.waitFor("startup thread");
        return home;
    }

    /**
     * A new menu is built on each call instead of reusing one, so item visibility reflects the
     * activity's state at that moment.
     */
    private Menu menu(android.app.Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private void refresh() throws Exception {
        // Simulates the refresh menu item, then blocks until the refresh thread ends, so the list
        // file and the tracked events are final.
        home.onOptionsItemSelected(menu(home).findItem(R.id.menu_item_refresh));
        Screens.waitFor("refresh thread");
    }

    private Dialog openPanel() {
        // Visibility is asserted first, so a missing developer item fails here rather than later
        // on a wrong dialog.
        assertTrue(menu(home).findItem(R.id.menu_item_developer_panel).isVisible());
        home.onOptionsItemSelected(menu(home).findItem(R.id.menu_item_developer_panel));
        // The panel is taken as the latest dialog shown, so nothing else may open a dialog between
        // the click and this line.
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        return panel;
    }

    private static void click(Dialog panel, int button) {
        panel.findViewById(button).performClick();
    }

    @Test
    public void withoutTheDeveloperAccountItsItemsStayHidden() throws Exception {
        startHome("reader@gmail.com");
        assertEquals(View.GONE, home.findViewById(R.id.text_phase).getVisibility());
        assertFalse(menu(home).findItem(R.id.menu_item_developer_panel).isVisible());
        // The reader is opened too, because the debug overlay item belongs to ComicActivity's
        // menu, not HomeActivity's.
        Intent open = new Intent(home, ComicActivity.class).putExtra("COMIC_ID", "night-shift")
                .putExtra("COMIC_NAME", "Night Shift").putExtra("SERIES_INDEX", 0);
        ActivityController<ComicActivity> reader = Robolectric.buildActivity(ComicActivity.class, open).setup();
        try {
            assertFalse(menu(reader.get()).findItem(R.id.menu_item_toggleDebugOverlay).isVisible());
        } finally {
            // Inside finally, the archive thread is always awaited and the reader torn down, even
            // when the assertion fails. This keeps its thread from running into the next test.
            Screens.waitFor("Load Archive Thread");
            reader.pause().stop().destroy();
        }
    }

    @Test
    public void panelSwitchesThePhaseAndTheServerPort() throws Exception {
        startHome("app.developer@gmail.com");
        TextView phase = (TextView) home.findViewById(R.id.text_phase);
        assertEquals(View.VISIBLE, phase.getVisibility());
        assertEquals("DEV", phase.getText().toString());
        // The same file is deleted and fetched again below, to tell which port a refresh reached.
        File list = new File(CarbonPaths.getComicsListPath(home));
        assertTrue("the list came from DEV's port", list.exists());
        Dialog panel = openPanel();
        click(panel, R.id.button_devPanel_prod);
        assertEquals("PROD", phase.getText().toString());
        // Only the URL is compared; PROD resolves to port 80 on the host set in startDevServer,
        // and no request is made.
        assertEquals("http://127.0.0.1:80/carbon/request", ServerUrls.requestUrl(BuildConfig.buildType));
        click(panel, R.id.button_devPanel_beta);
        assertEquals("BETA", phase.getText().toString());
        // Deleting the list first makes its return proof of a successful fetch. On BETA nothing
        // answers on 8080, so the refresh shows the Server down alert and leaves no file.
        list.delete();
        refresh();
        assertFalse(list.exists());
        assertEquals("Server down", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        click(panel, R.id.button_devPanel_dev);
        assertEquals("DEV", phase.getText().toString());
        // Back on DEV, the same refresh reaches 9080 and writes the list again.
        refresh();
        assertTrue(list.exists());
    }

    @Test
    public void trackingButtonsTurnTrackingOffAndOn() throws Exception {
        startHome("app.developer@gmail.com");
        assertTrue("the developer's device starts untracked", Tracker.sentEvents.isEmpty());
        Dialog panel = openPanel();
        click(panel, R.id.button_devPanel_activateTracking);
        refresh();
        // One refresh sends two events, the retrieve before the request, each rendered as four
        // slash-separated parts ending in null and 0.
        assertEquals("[User Action / Comic List Retrieve / null / 0, User Action / Comic List Request / null / 0]",
                Tracker.sentEvents.toString());
        click(panel, R.id.button_devPanel_deactivateTracking);
        // Cleared after deactivating, so the empty check covers only the events of the second
        // refresh.
        Tracker.sentEvents.clear();
        refresh();
        assertTrue(Tracker.sentEvents.isEmpty());
    }

    @Test
    public void premiumButtonsSetTheOverrideAndUtilityResetsThePanel() throws Exception {
        startHome("app.developer@gmail.com");
        Dialog panel = openPanel();
        click(panel, R.id.button_devPanel_activatePremiumAcecss);
        assertTrue(CarbonSettings.premiumOverride);
        click(panel, R.id.button_devPanel_deactivatePremiumAccess);
        assertFalse(CarbonSettings.premiumOverride);
        click(panel, R.id.button_devPanel_activatePremiumAcecss);
        click(panel, R.id.button_devPanel_activateTracking);
        // The utility button is pressed with both the override and tracking on, so the two checks
        // after it show that it turns both off.
        click(panel, R.id.button_devPanel_utility);
        assertFalse("the utility button turns the override off", CarbonSettings.premiumOverride);
        // Tracking can be seen only through sent events, so a refresh must run before checking
        // that none were sent.
        refresh();
        assertTrue("the utility button turns tracking off", Tracker.sentEvents.isEmpty());
    }
}
