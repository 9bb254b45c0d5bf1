package com.briritro.carbon.android.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.briritro.android.util.Dialogs;
import com.briritro.common.callback.ResultCallback;
import com.briritro.common.lang.AtomicValue;
import com.briritro.io.FileIO;
import com.briritro.carbon.R;
import com.briritro.carbon.android.cache2.AccountUtils;
import com.briritro.carbon.android.cache2.Analytics;
import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.android.cache2.AppPrefs;
import com.briritro.carbon.android.cache2.ComicManager;
import com.briritro.carbon.android.cache2.InstallPrefs;
import com.briritro.carbon.android.cache2.JsonUtils;
import com.briritro.carbon.android.cache2.LogCategory;
import com.briritro.carbon.android.cache2.BuildConfig;
import com.briritro.carbon.android.config.CarbonPaths;
import com.briritro.carbon.android.config.CarbonSettings;
import com.briritro.carbon.android.holder.ValueHolder;
import com.briritro.carbon.android.ui.ComicPagerAdapter;
import com.briritro.carbon.android.ui.ThumbnailLoader;
import com.briritro.carbon.android.ui.views.DeveloperPanel;
import com.briritro.carbon.client.ReplyStatus;
import com.briritro.carbon.client.ServerClient;
import com.briritro.carbon.model.Environment2;
import com.briritro.carbon.model.ItemListCache;
import com.briritro.carbon.model.NoticeReply;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: loads the comic list on a background thread at startup, shows it in a pager, and
 * offers refresh, settings and developer tools from the menu.
 */
public class HomeActivity extends CarbonActivity
{
	// fields -------------------------------------------------------------------------------------

	/**
	 * The thumbnail loader of the comic list.
	 */
	private ThumbnailLoader thumbnailLoader;

	/**
	 * The data source that provides the comic list.
	 */
	private ComicManager comicListStore;

	/**
	 * The tool that will be used to collect analytics data.
	 */
	private Analytics analytics;

	/**
	 * True if the developer features should be shown in the UI.
	 */
	private boolean developerMode = false;

	/**
	 * The adapter of the comic pager.
	 */
	ComicPagerAdapter pagerAdapter;

	/**
	 * The threads launched to decode the comic thumbnails.
	 */
	private List<Thread> thumbnailThreads = new ArrayList<Thread>();

	// private methods ----------------------------------------------------------------------------

	final ReplyStatus fetchOnUpdateMessage(Integer storedVersion)
	{
		// The callback shows the on-update notice and saves the version; StartupTask uses the
		// returned status to decide whether the list is loaded offline.
		final ResultCallback<ValueHolder<NoticeReply>> callback =
			new UpdateMessageCallback (this, this);
		return ServerClient.fetchMou(storedVersion, callback, this);
	}

	/**
	 * Runs on a background thread. forceRemote fetches even when a fresh local list exists;
	 * localOnly never contacts the server and uses only the local list. The remote list wins
	 * over the local one, which wins over none.
	 */
	final void loadComicList(boolean forceRemote, boolean localOnly)
	{
		// track the comic list retrieval
		analytics.trackComicListRetrieve(this);

		// check if the local list is available to be used
		ItemListCache localList = null;
		boolean localListExpired = false;
		String localListPath = CarbonPaths.getComicsListPath(this);
		if (FileIO.exists(localListPath)) {
			// A parse failure is treated like a missing file, so a remote fetch is attempted
			// unless localOnly is set.
			try { localList = JsonUtils.fromFile(localListPath, ItemListCache.class); }
			catch (Exception e) { /* empty */ }
			if (localList != null) {
				AppLog.logError(LogCategory.RetrieveComicList,
					"Local comic list read successfully");
				localListExpired = localList.isExpired();
				AppLog.logWarning(LogCategory.RetrieveComicList,
					"Local comic list is old: " + localListExpired);
			}
			else AppLog.logWarning(LogCategory.RetrieveComicList, "Local comic list is null");
		}

		// if the remote list must be fetched, do it
		final AtomicValue<ItemListCache> remoteList = new AtomicValue<ItemListCache>(null);
		// The selection below sees the remote list only if the callback has set it by the time
		// fetchLis returns.
		if (!localOnly) {
			// Fetch when forced, when no local list could be read, or when the local list has
			// expired.
			if (forceRemote || localList == null || localListExpired) {
				final ResultCallback<ValueHolder<ItemListCache>> callback =
					new ComicListSaveCallback(this, remoteList, this);
				ServerClient.fetchLis(callback, this, analytics);
			}
		}

		// now choose the list
		if (remoteList.get() != null) {
			AppLog.logError(LogCategory.RetrieveComicList,
				"Comic list selected: the remote one");
			AppLog.logError(LogCategory.RetrieveComicList,
				"Remote comic list contains " + remoteList.get().items.size() + " comics");
			comicListStore.storeComicList(remoteList.get());
			// The success toast is shown only when CarbonSettings.Config is enabled; the no-list
			// toast below is always shown.
			if (CarbonSettings.config.isEnabled(this))
				runIfAlive(new RemoteListLoadedRunnable(this, this));
		}
		else if (localList != null) {
			AppLog.logError(LogCategory.RetrieveComicList,
				"Comic list selected: the local one");
			AppLog.logError(LogCategory.RetrieveComicList,
				"Local comic list contains " + localList.items.size() + " comics");
			comicListStore.storeComicList(localList);
			if (CarbonSettings.config.isEnabled(this))
				runIfAlive(new LocalListLoadedRunnable(this, this));
		}
		else {
			AppLog.logError(LogCategory.RetrieveComicList,
				"In the end, the comic list selected is null");
			runIfAlive(new NoListLoadedRunnable(this, this));
		}

		// refresh the comic list store
		comicListStore.refreshSelection();
	}

	/**
	 * This method should be called from within the activity's {@link #onCreate(Bundle)} method.
	 * It creates the thumbnail loader of the comic list.
	 */
	private void initThumbnailLoader()
	{
		thumbnailLoader = new ThumbnailLoader();
	}

	/**
	 * This method should be called in the {@link #onCreate(android.os.Bundle)} method to
	 * initialize the {@link ComicManager} used to load the comic lists.
	 */
	private void initComicListStore()
	{
		// The store reads favorites from AppPrefs; its listener writes them back through
		// saveFavorites when it stops.
		comicListStore = new HomeDataSource(this, this);
		comicListStore.setListener(new HomeListListener(this));
	}

	final void saveFavorites()
	{
		AppPrefs.saveFavorites(this, comicListStore.getSelectedIds());
	}

	/**
	 * Initializes the comic pager.
	 */
	private void initPager()
	{
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new ComicPagerAdapter(this, getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		// Keeps up to six pages on each side of the current one alive, so nearby pages are not
		// rebuilt on swipe.
		pager.setOffscreenPageLimit(6);
		// The pager opens on the second page, not the first.
		pager.setCurrentItem(1);
	}

	/**
	 * Removes the finished thumbnail threads from the list, and logs how many are still alive.
	 */
	private void pruneThumbnailThreads()
	{
		// Walks backwards so removing by index does not skip the element that shifts into the
		// freed slot.
		for (int i = thumbnailThreads.size()-1; i>=0; i--)
		{
			Thread t = thumbnailThreads.get(i);
			// Live threads are neither interrupted nor joined; they stay in the list and are only
			// counted in the log.
			if (!t.isAlive()) thumbnailThreads.remove(i);
		}
		if (!thumbnailThreads.isEmpty())
			AppLog.logDebug(LogCategory.HomeActivity, "Activity_Home is stopping while having "
				+ "still " + thumbnailThreads.size() + " thumbnail threads alive.");
	}

	/**
	 * Updates the {@link R.id#text_phase} view to show the currently selected environment phase
	 * of the application.
	 */
	private void updatePhaseText()
	{
		((TextView) findViewById(R.id.text_phase)).setText(BuildConfig.buildType.toString());
	}

	// event handlers -----------------------------------------------------------------------------

	private void refreshComicList()
	{
		ProgressDialog d = Dialogs.createProgressDialog("Please wait...", this);
		// Loading does network and file work, so it runs off the UI thread; RefreshTask dismisses
		// the dialog when done.
		Thread t = new Thread(new RefreshTask(this, this, d), "refresh thread");
		t.start();
	}

	private void startupLoad()
	{
		ProgressDialog pd = Dialogs.createProgressDialog("Please wait...", this);
		// Cancelling only hides the dialog; the startup thread keeps running and dismisses it at
		// the end anyway.
		pd.setCancelable(true);
		// May be null when no version was stored yet; StartupTask then fetches the on-update
		// message.
		Integer storedVersion = InstallPrefs.getStoredVersion(this);
		int curVersion = Dialogs.getCurrentVersion(this);
		Thread t = new Thread(new StartupTask(
		this, storedVersion, curVersion, this, pd), "startup thread");
		t.start();
	}

	/**
	 * Clears up the temp directory, by deleting all files inside.
	 */
	private void clearArchiveCache()
	{
		try
		{
			File tempDir = new File(CarbonPaths.getArchivesDirectory(this));
			if (tempDir.exists())
			{
				File[] children = tempDir.listFiles();
				// Only direct children are deleted; the directory itself stays.
				for (File f : children)
				{
					// The first file that cannot be deleted stops the loop and shows one error
					// message; later files are left in place.
					if (!f.delete()) throw new Exception();
				}
			}
		}
		catch (Exception e)
		{
			Dialogs.showMessage("Error while clearing cache", this);
		}
	}

	private void showDeveloperPanel()
	{
		DeveloperPanel panel = new DeveloperPanel();
		panel.showDeveloperPanel(this);
	}

	private void openSettings()
	{
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * Applies a radial gradient background onto the activity layout, with a radius based on the
	 * size of the display.
	 */
	private void applyGradientBackground()
	{
		// prepare bounds
		View view = findViewById(R.id.ll_gradientOverlay);
		int w = getWindowManager().getDefaultDisplay().getWidth();
		int h = this.getWindowManager().getDefaultDisplay().getHeight();
		// Screen diagonal: for 1080x1920 it is about 2203, giving a radius of 1101.
		double d = Math.sqrt(w*w + h*h);

		GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
		new int[] { getResources().getColor(R.color.background_gradient_color1),
			getResources().getColor(R.color.background_gradient_color2) } );
		g.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		// Half the diagonal is the distance from the centre to a corner, so the gradient covers
		// the whole screen.
		g.setGradientRadius((int) (d / 2));

		view.setBackgroundDrawable(g);
	}

	/**
	 * Fetches the remote message.
	 * @return the status of the request
	 */
	final ReplyStatus fetchRemoteMessage()
	{
		final ResultCallback<ValueHolder<NoticeReply>> callback = new UpdateCheckCallback(this, this);
		// The stored timestamp goes with the request; UpdateCheckCallback saves a new one after
		// showing the notice.
		Long ts = InstallPrefs.getStoredTimestamp(this);
		return ServerClient.fetchMsg(ts, callback, this);
	}

	final void refreshPager()
	{
		// Called from the store listener, possibly off the UI thread, so the adapter refresh is
		// posted and skipped after destroy.
		runIfAlive(new RefreshPagerRunnable(this));
	}

	// getters/setters ----------------------------------------------------------------------------

	public ThumbnailLoader getThumbnailLoader() {
		return thumbnailLoader;
	}

	/**
	 * Changes the currently selected phase.
	 * @param environment the new environment phase
	 */
	public void setPhase(Environment2 environment)
	{
		// buildType is static, so the phase changes for the whole process, not only this activity.
		BuildConfig.buildType = environment;
		updatePhaseText();
	}

	public ComicManager getComicListStore() {
		return comicListStore;
	}

	// override -----------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.activity_home);
		initThumbnailLoader();
		initComicListStore();
		initPager();
		applyGradientBackground();
		// Must be created before startupLoad, because loadComicList tracks the retrieval through
		// it.
		analytics = Analytics.create(this);
		// Read by onCreateOptionsMenu, which runs after onCreate, to decide whether the developer
		// item is shown.
		developerMode = AccountUtils.hasDeveloperAccount(this);
		if (developerMode)
		{
			setPhase(CarbonSettings.defaultPhase);
			updatePhaseText();
			findViewById(R.id.text_phase).setVisibility(View.VISIBLE);
		}
		startupLoad();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_home, menu);
		// show developer panel if we are running a developer version
		MenuItem item = menu.findItem(R.id.menu_item_developer_panel);
		// Otherwise the item keeps the visibility declared in menu_home.
		if (developerMode) item.setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi)
	{
		switch (mi.getItemId())
		{
			case R.id.menu_item_settings: openSettings(); break;
			case R.id.menu_item_refresh: refreshComicList(); break;
			case R.id.menu_item_developer_panel: showDeveloperPanel(); break;
			case R.id.menu_item_clear_archive_cache: clearArchiveCache(); break;
		}
		// Every item counts as handled, including ids not listed above.
		return true;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		analytics.trackActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		analytics.trackActivityStop(this);
		// Only prunes finished thumbnail threads and logs the rest; nothing is cancelled.
		pruneThumbnailThreads();
	}
}
