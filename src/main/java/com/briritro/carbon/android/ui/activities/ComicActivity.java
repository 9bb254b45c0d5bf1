/*
 * Shows one series of a comic archive page by page and drives the background pipeline that fills
 * the page view. Startup reads the series index and comic name from the launching intent, wires
 * callbacks into the book view, and builds a page loader and an image decoder that report back to
 * this activity. It then starts a worker thread to load the archive; openArchive prefers a cached
 * copy on disk unless none was read or it is expired. Every navigation goes through loadStrip,
 * which records the current position, updates the buttons and gives the loader a window of
 * positions whose batch is then handed to the decoder; worker threads report back through the
 * public callbacks, which post UI work with runIfAlive.
 */
package com.briritro.carbon.android.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.briritro.android.util.Dialogs;
import com.briritro.carbon.R;
import com.briritro.carbon.android.cache.CachedBytes;
import com.briritro.carbon.android.config.CarbonPaths;
import com.briritro.carbon.android.config.CarbonSettings;
import com.briritro.carbon.android.decoder.BatchQueue;
import com.briritro.carbon.android.decoder.Downloader;
import com.briritro.carbon.android.decoder.ImageDecoder;
import com.briritro.carbon.android.permission.PermissionDialogs;
import com.briritro.carbon.android.ui.views.BookView;
import com.briritro.carbon.android.cache2.AccountUtils;
import com.briritro.carbon.android.cache2.Analytics;
import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.android.cache2.AppPrefs;
import com.briritro.carbon.android.cache2.JsonUtils;
import com.briritro.carbon.android.cache2.LogCategory;
import com.briritro.carbon.android.cache2.MemoryUtils;
import com.briritro.carbon.android.cache2.PredownloadMode;
import com.briritro.carbon.model.Chapter;
import com.briritro.carbon.model.ExpiringArchive;
import com.briritro.carbon.model.PagePosition;
import com.briritro.carbon.model.SectionList;
import com.briritro.carbon.client.ServerClient;
import com.briritro.common.lang.AtomicValue;
import com.briritro.common.format.SizeFormatter;
import com.briritro.io.FileIO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The field archive holds every series and getSelectedComic picks one by seriesIndex; many methods
 * below return early or show a toast while archive is still null, because it is only filled once
 * openArchive has chosen a copy.
 */
public class ComicActivity extends CarbonActivity {
	/**
	 * Index of the currently selected series.
	 */
	public int seriesIndex;
	/**
	 * Taken from the COMIC_NAME extra; used as the window title, in the shared subject, as the
	 * folder name when saving a page, and in error reports.
	 */
	private String comicName;
	/**
	 * Downloads page bytes for the current batch; its margin sets how many neighbours
	 * buildStripWindow requests, and its cache supplies the bytes that saveStrip writes.
	 */
	Downloader pageLoader;
	/**
	 * Decodes the batch built from the loader; it is also the lock object in passBatchToDecoder.
	 */
	ImageDecoder imageDecoder;
	BookView bookView;
	/**
	 * The whole loaded archive, null until openArchive stores a remote or local copy.
	 */
	public ExpiringArchive archive;
	/**
	 * Shown or hidden by toggleDebugOverlay; updateDebugOverlay writes nothing to it while it is
	 * hidden.
	 */
	TextView debugOverlay;

	/**
	 * Index of the current strip. It should correspond to the one which is being
	 * shown on the screen. Initially it is null.
	 */
	public PagePosition currentStripId;
	/**
	 * Created in onCreate; openArchive, onStart and onStop all call it.
	 */
	private Analytics lifecycleTracker;
	/**
	 * Starts true and is flipped by toggleTouchEnabled, which passes the new value on to the
	 * button animation.
	 */
	private boolean touchEnabled = true;

	/**
	 * The input field accepts numbers only; GoToPageClickListener receives the field and handles
	 * OK, while Cancel has a listener that does nothing. Without an archive only a toast is shown.
	 */
	private void showStripDialog() {
		if (archive == null) {
			Dialogs.showToast("Archive has not been loaded", this);
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle("Select strip");
			alert.setMessage("Enter strip number:");

			// Set an EditText view to get user input
			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			alert.setView(input);

			alert.setPositiveButton("OK", new GoToPageClickListener(this, input, this));

			alert.setNegativeButton("Cancel", new NoOpClickListener(this));

			alert.show();
		}
	}

	/**
	 * A null first position is reported as an empty archive by toast instead of being passed to
	 * openStrip.
	 */
	final void loadFirstStrip() {
		SectionList archive = getSelectedComic();
		PagePosition startPageId = archive.firstPosition();
		if (startPageId != null) {
			openStrip(startPageId);
		} else {
			Dialogs.showToast("Archive is empty", this);
		}
	}

	/**
	 * Hands the batch prepared by the page loader to the decoder.
	 */
	private void passBatchToDecoder() {
		// This runs after each download cycle, so the decoder always receives the loader's latest
		// batch. It runs on the UI thread too, so a batch is made and handed over under one lock:
		// otherwise a batch made before a download could replace the one made after it.
		synchronized (imageDecoder) {
			BatchQueue batch = pageLoader.createBatch();
			imageDecoder.setBatch(batch);
		}
	}

	/**
	 * Refreshes the strip that is currently displayed.
	 */
	private void refreshCurrentStrip() {
		bookView.updatePageImages(currentStripId);
	}

	/**
	 * Shares the current strip.
	 */
	private void shareStrip() {
		// Uses the image the book view reports as current, not currentStripId, and gives up
		// silently when either it or the series is missing.
		PagePosition imageId = bookView.getCurrentImageId();
		SectionList archive = getSelectedComic();
		if (archive == null || imageId == null) {
			return;
		}
		Chapter strip = archive.sections.get(imageId.section);
		if (strip == null) {
			return;
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		// The subject is the comic name, a space and the position's text; the body is the page URL
		// that the chapter builds for that page number.
		String title = comicName + " " + imageId.toString();
		String url = strip.urlForPage(imageId.page, archive);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		sendIntent.putExtra(Intent.EXTRA_TEXT, url);

		startActivity(Intent.createChooser(sendIntent, "Share"));
	}

	/**
	 * The overlay is made visible before the update, since updateDebugOverlay only writes while it
	 * is visible.
	 */
	private void toggleDebugOverlay() {
		if (debugOverlay.getVisibility() == View.VISIBLE){
			debugOverlay.setVisibility(View.GONE);
		} else {
			debugOverlay.setVisibility(View.VISIBLE);
			updateDebugOverlay();
		}
	}

	private void onUtility() {
	}

	private void openSettings() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * The bookmark is looked up with both the whole archive and the selected series; a null result
	 * shows a toast instead of navigating.
	 */
	private void goToBookmark() {
		PagePosition position = AppPrefs.getBookmark(this, archive, getSelectedComic());

		if (position == null) {
			Dialogs.showToast("No bookmark found", this);
		} else {
			openStrip(position);
		}
	}

	private void setBookmark() {
		PagePosition bookmark = bookView.getCurrentImageId();

		if (bookmark != null) {
			AppPrefs.saveBookmark(this, bookmark, archive, getSelectedComic());
			// The toast names the position with page 0, so it shows the strip without the page
			// that was on screen.
			Dialogs.showToast("Bookmark set on strip " + new PagePosition(bookmark.section, 0).toString(), this);
		}
	}

	/**
	 * Writes the cached bytes of the page on screen to a file under the app directory. The bytes
	 * come straight from the loader's cache, so nothing is saved until that page has been
	 * downloaded.
	 */
	private void saveStrip() {
		SectionList archive = getSelectedComic();
		if (archive == null) {
			Dialogs.showToast("Archive not loaded yet.", this);
			return;
		}
		PagePosition currentStrip = bookView.getCurrentImageId();
		if (currentStrip == null) {
			Dialogs.showToast("Image not loaded, cannot be saved.", this);
			return;
		}
		CachedBytes photoBytes = pageLoader.getEntry(currentStrip);
		if (photoBytes == null || photoBytes.data == null) {
			Dialogs.showToast("Image not loaded, cannot be saved.", this);
			return;
		}
		Chapter strip = archive.sections.get(currentStrip.section);
		String baseDir = String.valueOf(CarbonPaths.getCarbonDirectory());
		// The file name is built from the comic name, the strip ID, the page number and
		// photoBytes.extension, which is appended directly after the page number. Because these
		// values reach the path unchecked, the result is checked against the base directory before
		// anything is written.
		String path = baseDir + "/" + comicName + "/" + strip.id + "." + currentStrip.page + photoBytes.extension;
		// A path that cannot be resolved counts as outside the base, so any IOException here
		// blocks the write.
		boolean insideBase;
		try {
			insideBase = isInsideDirectory(baseDir, path);
		} catch (IOException e) {
			insideBase = false;
		}
		if (!insideBase) {
			AppLog.logDebug(LogCategory.ComicActivity, "Error while saving comic into " + path);
			Dialogs.showToast("Error while saving comic into " + path, this);
			return;
		}
		Dialogs.showToast("Saving...", this);
		// Parent folders are created first, so the comic-name folder need not exist yet.
		FileIO.createParentDirs(FileIO.toFile(path));
		FileOutputStream pictureWriter = null;
		try {
			pictureWriter = new FileOutputStream(path);
			pictureWriter.write(photoBytes.data);
			Dialogs.showToast(path, this);
			AppLog.logWarning(LogCategory.ComicActivity, "Successfully saved into " + path);
		} catch (IOException e) {
			AppLog.logDebug(LogCategory.ComicActivity, "Error while saving comic into " + path);
			Dialogs.showToast("Error while saving comic into " + path, this);
		} finally {
			// The stream is closed even after a failed write; a failure while closing is only
			// logged.
			if (pictureWriter != null) {
				try {
					pictureWriter.close();
				} catch (IOException e) {
					AppLog.logDebug(LogCategory.ComicActivity, "Error while closing FileOutputStream");
				}
			}
		}
	}

	/**
	 * Resolves both paths to canonical form, which removes ".." parts and follows links, then
	 * requires the target to start with the base plus a separator. Example: with base /sd/carbon,
	 * /sd/carbon/x/1.0.png passes, /sd/carbon/../y.png resolves to /sd/y.png and fails, and
	 * /sd/carbon2/a.png fails because the prefix checked is /sd/carbon/ rather than /sd/carbon.
	 */
	private static boolean isInsideDirectory(String baseDir, String path) throws IOException {
		String base = new File(baseDir + "/").getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * Updates the navigation buttons. For example, hides "next strip" button if the current
	 * strip is the last one, hides "previous strip" button if the current strip is the first one.
	 */
	final void updateNavigation() {
		// All three buttons stay hidden while no archive is loaded; home shows as soon as one is,
		// and back and forward also need a current strip.
		boolean canGoBack = false;
		boolean canGoForward = false;
		boolean canGoHome = false;
		SectionList archive = getSelectedComic();
		Chapter strip = null;
		if (archive != null) {
			canGoHome = true;
			if (currentStripId != null) {
				// Forward is hidden on the position the series reports as last, and back on the
				// one it reports as first.
				canGoForward = !archive.isLast(currentStripId);
				canGoBack = !archive.isFirst(currentStripId);
				strip = archive.sections.get(currentStripId.section);
			}
		}

		bookView.setNavigationButtonsVisible(canGoBack, canGoForward, canGoHome);
		// The mouse-over text button is left unchanged when there is no current strip.
		if (strip != null && currentStripId != null) {
			bookView.updateMouseOverTextButton(strip, currentStripId.page, archive);
		}
	}

	/*
	 * Callbacks
	 */

	final void onPostSwap() {
		// After the book view swaps pages, the images for currentStripId are refreshed.
		AppLog.logUnfiltered("swap", "postSwap");
		refreshCurrentStrip();
	}

	private void refreshDownloadState() {
		passBatchToDecoder();
	}

	/**
	 * Scales down the given image.
	 * @param image
	 * @param scaling returns scaling factor
	 * @return new Bitmap, or the same image if no scaling was done
	 */
	static public Bitmap adjustBitmap(Bitmap image, AtomicValue<Float> scaling) {
		// The factor is reset to 1 before the null check, so callers read 1 whenever no scaling
		// happened, a null image included.
		scaling.set(1.0f);
		if (image == null) {
			return null;
		}
		AppLog.logWarning(LogCategory.Graphics, "adjustBitmap called");
		AppLog.logWarning(LogCategory.Graphics, "width: " + image.getWidth());
		AppLog.logWarning(LogCategory.Graphics, "height: " + image.getHeight());
		// Each ratio compares one side with the configured maximum and the larger one decides, so
		// both sides shrink by the same factor and the aspect ratio is kept. Example: maximum 2048
		// and a 4096x1024 image give scaleX 2 and scaleY 0.5, so scale 2, a 2048x512 result and a
		// returned factor of 0.5.
		float scaleX = (float)image.getWidth() / CarbonSettings.config.getMaxBitmapSize();
		float scaleY = (float)image.getHeight() / CarbonSettings.config.getMaxBitmapSize();
		float scale = Math.max(scaleX, scaleY);
		AppLog.logWarning(LogCategory.Graphics, "scaleX: " + scaleX);
		AppLog.logWarning(LogCategory.Graphics, "scaleY: " + scaleY);
		AppLog.logWarning(LogCategory.Graphics, "scale: " + scale);
		// At a scale of 1 or less the original bitmap is returned as it is.
		if (scale > 1) {
			int newWidth = (int) (image.getWidth()/scale);
			int newHeight = (int) (image.getHeight()/scale);
			AppLog.logWarning(LogCategory.Graphics, "newWidth: " + newWidth);
			AppLog.logWarning(LogCategory.Graphics, "newHeight: " + newHeight);
			// These checks keep each side at most the configured maximum after the float division
			// and truncation.
			if (newWidth > CarbonSettings.config.getMaxBitmapSize()) {
				newWidth = CarbonSettings.config.getMaxBitmapSize();
				AppLog.logWarning(LogCategory.Graphics, "newWidth reset to " + CarbonSettings.config.getMaxBitmapSize());
			}
			if (newHeight > CarbonSettings.config.getMaxBitmapSize()) {
				newHeight = CarbonSettings.config.getMaxBitmapSize();
				AppLog.logWarning(LogCategory.Graphics, "newHeight reset to " + CarbonSettings.config.getMaxBitmapSize());
			}
			image = Bitmap.createScaledBitmap(image, newWidth, newHeight, true);
			scaling.set(1f/scale);
		}
		return image;
	}

	/**
	 * Posts the download progress to the UI thread.
	 * @param progress
	 */
	private void postDownloadProgress(float progress) {
		// Callable from the download thread; the view update itself runs in the ZoomRunnable
		// passed to runIfAlive.
		Runnable runnable = new ZoomRunnable(this, progress);
		runIfAlive(runnable);
	}

	/**
	 * The new position is derived from currentStripId by the given offset, and loadStrip is
	 * reached with scrollToTop false, so refreshCurrentStrip is not called on this path.
	 */
	void onPageSwapped(int offset) {
		AppLog.logWarning(LogCategory.ComicActivity, "oncpvswap(" + offset + ")");
		loadAdjacentStrip(offset);
	}

	private void initialize(Bundle savedInstanceState) {
		// Raises the priority of the thread running onCreate, before any view work.
		raiseThreadPriority();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comic);

		// Views are bound before the listeners below, which are all set on bookView.
		bindViews();

		bookView.setOnSwapListener(new ComicViewCallback(this));
		bookView.setOnTapListener(new ComicTapCallback(this));
		bookView.setButtonListener(new ComicRetryCallback(this));
		bookView.setComicActivityDataProvider(new ComicDataProvider(this));
		bookView.setTouchListener(new ComicViewCallbacks(this));
		bookView.setNavigationListener(new ComicGestureListener(this, this));

		// The loader and the decoder share one callback object, and both listeners are attached
		// before loadArchive starts the worker thread.
		pageLoader = new ComicLoaderAdapter(this, this, this);

		ComicActivityCallback callback = new ComicActivityCallback(this);
		imageDecoder = createImageDecoder();
		pageLoader.setListener(callback);
		imageDecoder.addCacheListener(callback);

		Bundle extras = getIntent().getExtras();
		// A missing SERIES_INDEX defaults to -1 and stops startup with an exception, since
		// getSelectedComic indexes archive.items with it.
		String comicId = extras.getString("COMIC_ID");
		comicName = extras.getString("COMIC_NAME");
		seriesIndex = extras.getInt("SERIES_INDEX", -1);
		if (seriesIndex == -1){
			throw new IllegalStateException("Invalid series index");
		}
		setTitle(comicName);

		if (savedInstanceState != null && savedInstanceState.containsKey("CURRENT_STRIP_INDEX_JSON")) {
			// Restore the last displayed strip.
			PagePosition lastActiveStrip = JsonUtils.fromJsonString(savedInstanceState.getString("CURRENT_STRIP_INDEX_JSON"), PagePosition.class);
			// The position saved by onSaveInstanceState as JSON becomes the start position for the
			// load; a fresh start passes null.
			loadArchive(comicId, lastActiveStrip);
		} else {
			loadArchive(comicId, null);
		}

		setupGradientBackground();
	}

	private void setCurrentStrip(PagePosition imageId, boolean scrollToTop) {
		currentStripId = imageId;
	}

	/**
	 * Hands the given batch to the page loader and refreshes the download state.
	 * @param batch
	 */
	private void applyStripList(BatchQueue batch) {
		// The loader gets the batch first, then passBatchToDecoder builds the decoder's batch from
		// the loader, so both work on the same window.
		pageLoader.setBatch(batch);

		refreshDownloadState();
	}

	/**
	 * Loads an archive on a background thread, showing a cancelable progress dialog.
	 * @param archiveId ID of the archive
	 */
	private void loadArchive(String archiveId, PagePosition startStripId) {
		ProgressDialog progress = Dialogs.createProgressDialog("Loading archive...", this);

		AtomicValue<Thread> worker = new AtomicValue<Thread>(null);
		Runnable task = new ArchiveLoadTask(this, archiveId, worker, this, startStripId, progress);
		Thread newWorker = new Thread(task, "Load Archive Thread");
		// The handle is filled before the cancel listener is attached and the thread is started,
		// so the listener can always reach the running thread.
		worker.set(newWorker);
		progress.setOnCancelListener(new DownloadCancelListener(this, this, worker));
		newWorker.start();
	}

	private void setTouchEnabled(boolean enabled) {
		bookView.animateButtonGroups(enabled);
	}

	/*
	 * Strip loading, offsets
	 */

	/**
	 * Moves by the given offset from the current strip.
	 * @param offset
	 */
	private void loadAdjacentStrip(int offset) {
		// Does nothing before a strip has been opened or while the archive is not loaded, and also
		// when offsetPosition gives null.
		if (currentStripId == null) {
			return;
		}
		SectionList archive = getSelectedComic();
		if (archive == null) {
			return;
		}
		PagePosition imageId = archive.offsetPosition(currentStripId, offset);
		if (imageId != null) {
			loadStrip(imageId, false);
		}
	}

	/**
	 * Single path for showing a position: it checks the position, records it as currentStripId,
	 * optionally refreshes the view, updates the buttons and gives the loader a new window. Only
	 * the section is checked against the series; the page number is passed on as it is.
	 */
	private void loadStrip(PagePosition initialStripId,
			boolean scrollToTop) {
		AppLog.logWarning(LogCategory.ComicActivity, "ui_loadStrip");
		AppLog.logWarning(LogCategory.ComicActivity, "imageId: " + initialStripId);

		SectionList archive = getSelectedComic();
		if (archive == null) {
			AppLog.logError(LogCategory.ComicActivity, "Couldn't load by index because archive is null");
			return;
		}

		// firstPosition and lastPosition give null for an empty archive.
		if (initialStripId == null) {
			AppLog.logError(LogCategory.ComicActivity, "Couldn't load by index because the strip is null");
			return;
		}

		if (initialStripId.section < 0 || initialStripId.section >= archive.sections.size()) {
			Dialogs.showToast("Strip " + initialStripId.toString() + " does not exist", this);
			AppLog.logDebug(LogCategory.ComicActivity, "index exceeds limits, archive.comics.size(): " + archive.sections.size());
			return;
		}

		// Store the strip ID for later reference
		setCurrentStrip(initialStripId, scrollToTop);

		// Only openStrip passes true; swaps arriving through onPageSwapped skip this refresh.
		if (scrollToTop) {
			refreshCurrentStrip();
		}

		// updateNavigation reads currentStripId, so it has to run after setCurrentStrip.
		updateNavigation();

		BatchQueue batchQueue = buildStripWindow(initialStripId);

		applyStripList(batchQueue);

		AppLog.logWarning(LogCategory.ComicActivity,
				"ui_loadStrip done");
	}

	private void showProgressText(String text) {
		runIfAlive(new DownloadStatusRunnable(this, text));
	}

	/**
	 * Displays the given strip, and shows the neighbor strips in the book view.
	 * @param strip
	 */
	final void openStrip(PagePosition strip) {
		loadStrip(strip, true);
	}

	/**
	 * Lists the current position first, then neighbours alternating forward and back at growing
	 * distance. Example: margin 2 at position P gives P, P+1, P-1, P+2, P-2; any step for which
	 * offsetPosition returns null is left out of the list.
	 */
	private BatchQueue buildStripWindow(PagePosition imageId) {
		SectionList archive = getSelectedComic();
		List<PagePosition> images = new ArrayList<PagePosition>();
		images.add(imageId);
		int margin = pageLoader.getMargin();
		for (int i = 1; i <= margin; i++) {
			for (int j = 0; j < 2; j++) {
				int direction = (j == 1) ? -1 : 1;
				PagePosition otherId = archive.offsetPosition(imageId, direction * i);
				if (otherId != null) {
					images.add(otherId);
				}
			}
		}
		// While the current page shows its image, the batch is built with canLeaveTail set to false.
		boolean canLeaveTail = !bookView.isCurrentImageShown();
		return new BatchQueue(images, canLeaveTail);
	}

	/**
	 * Null until the archive is loaded; otherwise the series at seriesIndex in archive.items.
	 */
	public SectionList getSelectedComic() {
		return archive == null ? null:archive.items.get(seriesIndex);
	}

	/*
	 * Thread listener
	 */

	public void onDownloadCycleEnded(PagePosition pos) {
		AppLog.logWarning(LogCategory.Downloader, "onDownloaderThreadCycleEnded");
		passBatchToDecoder();
	}

	public void onDownloadProgress(PagePosition pos, float imageLoadProgress, Long imageLoadSize) {
		// Example: a known size gives "Downloading <position> (<formatted size>)..."; a null size
		// leaves out the bracketed part.
		StringBuilder imageStatusBuilder = new StringBuilder("Downloading " + pos.toString());
		if (imageLoadSize != null) {
			imageStatusBuilder.append(" (" + SizeFormatter.format(imageLoadSize) + ")");
		}
		imageStatusBuilder.append("...");
		String imageStatus = imageStatusBuilder.toString();
		showProgressText(imageStatus);
		postDownloadProgress(imageLoadProgress);
	}

	/**
	 * Reads the cached JSON file first and asks the server only when no local archive was read or
	 * it is expired. The chosen archive is stored in this.archive and a runnable matching the
	 * outcome is posted through runIfAlive.
	 */
	public void openArchive(final String archiveId) {
		lifecycleTracker.trackArchiveRetrieve(archiveId, this);
		ExpiringArchive localArchive = null;
		boolean isLocalArchiveOld = false;

		AtomicValue<ExpiringArchive> remoteArchiveHandle = new AtomicValue<ExpiringArchive>(null);
		String localArchivePath = CarbonPaths.getArchivePath(archiveId, this);

		AppLog.logWarning(LogCategory.RetrieveArchive, "Local archive path: " + localArchivePath);

		if (FileIO.exists(localArchivePath)) {
			try {
				localArchive = JsonUtils.fromFile(localArchivePath,
						ExpiringArchive.class);
			} catch (FileNotFoundException e) {
				// Treated as a missing local archive
			}
			if (localArchive != null) {
				AppLog.logError(LogCategory.RetrieveArchive, "Local archive read successfully");
				isLocalArchiveOld = localArchive.isExpired();
				AppLog.logWarning(LogCategory.RetrieveArchive, "Local archive is old: " + isLocalArchiveOld);
			} else {
				AppLog.logWarning(LogCategory.RetrieveArchive, "Local archive is null");
			}
		}

		// The remote archive is used only if the callback has filled remoteArchiveHandle by the
		// time fetchArc returns; otherwise any local copy is kept, even an expired one.
		if (localArchive == null || isLocalArchiveOld) {
			// No usable local archive: request a new one
			ServerClient.fetchArc(archiveId, new ArchiveDownloadCallback(this, remoteArchiveHandle, localArchivePath, this), this, lifecycleTracker);
		}

		/*
		 * In the end, decide which archive to use. If a new archive was
		 * downloaded, ignore the cached one; otherwise use the cached one.
		 */
		if (remoteArchiveHandle.get() != null) {
			AppLog.logError(LogCategory.RetrieveArchive, "In the end, the archive selected is the remote archive");
			this.archive = remoteArchiveHandle.get();

			if (CarbonSettings.config.isEnabled(this)) {
				Runnable runnable = new RemoteArchiveLoadedRunnable(this, this);
				this.runIfAlive(runnable);
			}
		} else if (localArchive != null) {
			AppLog.logError(LogCategory.RetrieveArchive, "In the end, the archive selected is the local archive");
			this.archive = localArchive;
			if (CarbonSettings.config.isEnabled(this)) {
				Runnable runnable = new LocalArchiveLoadedRunnable(this, this);
				this.runIfAlive(runnable);
			}
		} else {
			AppLog.logError(LogCategory.RetrieveArchive, "In the end, the archive selected is null");
			// Unlike the two branches above, the no-archive runnable is posted whatever
			// CarbonSettings.config.isEnabled returns.
			Runnable runnable = new NoArchiveLoadedRunnable(this, this);
			this.runIfAlive(runnable);
		}
	}

	/**
	 * Joins the loader's cache summary and the decoder's cache info with a blank line and sets the
	 * text in a posted runnable.
	 */
	public void updateDebugOverlay() {
		if (debugOverlay.getVisibility() == View.VISIBLE) {
			StringBuilder b = new StringBuilder();
			b.append(pageLoader.getCacheSummary());
			b.append("\n\n");
			b.append(imageDecoder.getCacheInfo());
			runIfAlive(new SetStatusTextRunnable(this, b));
		}
	}

	public void onDecoderCycleEnded(final PagePosition imageId) {
		AppLog.logWarning(LogCategory.Decoder, "onDecoderThreadCycleEnded");
		// The image is assigned on the UI thread, not on the decoder thread that reports the
		// cycle.
		runIfAlive(new SavePositionRunnable(this, imageId));
	}

	/**
	 * Looked up on each call rather than kept in a field.
	 */
	public View getDownloadProgressBar() {
		return findViewById(R.id.download_progress_bar);
	}

	/**
	 * Status line without size or progress, posted like the other status updates.
	 */
	public void onStripDownloading(final PagePosition request) {
		String downloadingStatus = "Downloading " + request.toString() + "...";
		showProgressText(downloadingStatus);
	}

	/**
	 * Clears the status text and sets progress to 0, both through posted runnables.
	 */
	public void resetLoadingState() {
		showProgressText("");
		postDownloadProgress(0f);
	}

	/**
	 * Always gives true and Never gives false; WifiOnly depends on the current Wi-Fi check. Any
	 * other value, null included, falls through to true.
	 */
	public boolean shouldDownloadNow() {
		PredownloadMode runMode = AppPrefs.getPredownloadMode(this);
		boolean shouldRun;
		if (runMode == PredownloadMode.Always) {
			shouldRun = true;
		} else if (runMode == PredownloadMode.Never) {
			shouldRun = false;
		} else if (runMode == PredownloadMode.WifiOnly) {
			shouldRun = Dialogs.isWifiConnected(this);
			AppLog.logWarning(LogCategory.ComicActivity, "Wifi is connected: " + shouldRun);
		} else {
			shouldRun = true;
		}
		return shouldRun;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLog.logWarning(LogCategory.ComicActivity, "onCreate");
		super.onCreate(savedInstanceState);
		// The tracker is created before initialize, since the archive loading it starts and the
		// later lifecycle calls use it.
		this.lifecycleTracker = Analytics.create(this);

		initialize(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_comic, menu);

		MenuItem utilityItem = menu.findItem(R.id.menu_item_utility);
		MenuItem goToBookmarkItem = menu.findItem(R.id.menu_item_goToBookmark);
		MenuItem setBookmarkItem = menu.findItem(R.id.menu_item_setBookmark);
		MenuItem toggleDebugOverlayItem = menu
				.findItem(R.id.menu_item_toggleDebugOverlay);
		goToBookmarkItem.setVisible(true);
		setBookmarkItem.setVisible(true);
		// Both bookmark items are always shown; the utility item follows the config flag.
		utilityItem.setVisible(CarbonSettings.config.showUtilityMenu);

		// The debug overlay item is only ever made visible here. Without the developer account, its
		// visibility stays as the menu resource defines it.
		if (AccountUtils.hasDeveloperAccount(this)) {
			toggleDebugOverlayItem.setVisible(true);
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		AppLog.logWarning(LogCategory.ComicActivity, "onDestroy");
		super.onDestroy();

		releaseLoader();

		releaseDecoder();
	}

	private void releaseLoader() {
		pageLoader.stop();
	}

	private void releaseDecoder() {
		imageDecoder.stop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_save:
			saveStrip();
			break;
		case R.id.menu_item_share:
			shareStrip();
			break;
		case R.id.menu_item_setBookmark:
			setBookmark();
			break;
		case R.id.menu_item_goToBookmark:
			goToBookmark();
			break;
		case R.id.menu_item_settings:
			openSettings();
			break;
		case R.id.menu_item_toggleDebugOverlay:
			toggleDebugOverlay();
			break;
		case R.id.menu_item_utility:
			onUtility();
			break;
		default:
			break;
		}


		return true;
	}

	@Override
	protected void onPause() {
		AppLog.logWarning(LogCategory.ComicActivity, "onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		AppLog.logWarning(LogCategory.ComicActivity, "onResume");
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		AppLog.logWarning(LogCategory.ComicActivity,
				"onSaveInstanceState");
		// Only a non-null position is saved; without it initialize finds no key and passes null as
		// the start strip.
		PagePosition imageId = bookView.getCurrentImageId();
		if (imageId != null) {
			String currentStripJson = JsonUtils.toJson(imageId);
			outState.putString("CURRENT_STRIP_INDEX_JSON",
					currentStripJson);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		AppLog.logWarning(LogCategory.ComicActivity, "onStart");
		super.onStart();
		lifecycleTracker.trackActivityStart(this);
	}

	@Override
	protected void onStop() {
		AppLog.logWarning(LogCategory.ComicActivity, "onStop");
		super.onStop();
		lifecycleTracker.trackActivityStop(this);
		// The last viewed position is stored each time the activity stops.
		saveBookmark();
	}

	private void saveBookmark() {
		PagePosition currentStrip = bookView.getCurrentImageId();
		// this.archive is the whole archive, and getSelectedComic() is only the selected series.
		// Both are passed, and saving is skipped until the archive has loaded.
		if (currentStrip != null && this.archive != null) {
			AppPrefs.saveLastViewed(this, currentStrip, this.archive, getSelectedComic());
		}
	}

	final void toggleTouchEnabled() {
		touchEnabled = !touchEnabled;
		setTouchEnabled(touchEnabled);
	}

	private void setupGradientBackground() {
		View gradientOverlay = findViewById(R.id.ll_gradientOverlay);
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		int height = this.getWindowManager().getDefaultDisplay().getHeight();
		// The radius is half the screen diagonal. Example: 1080x1920 gives a diagonal of about
		// 2202.9 and a radius of 1101.
		double r = Math.sqrt(width*width + height*height);
		GradientDrawable drawable = new GradientDrawable(
				GradientDrawable.Orientation.TL_BR, new int[] {
						this.getResources().getColor(
								R.color.background_gradient_color1),
						this.getResources().getColor(
								R.color.background_gradient_color2) });
		drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		drawable.setGradientRadius((int) (r/2));
		gradientOverlay.setBackgroundDrawable(drawable);
	}

	private ImageDecoder createImageDecoder() {
		// The cache size comes from MemoryUtils, and the decoder instance is a ComicPageLoader
		// built with this activity.
		long decoderCacheSize = MemoryUtils.getLargeCacheSize(this);
		return new ComicPageLoader(this, decoderCacheSize, this);
	}

	final void showStripInfo() {
		// The title is the position text, plus " - " and the chapter title when it has one; the
		// body is the mouse-over text for the current page.
		Chapter strip = getCurrentStrip();
		if (strip == null || currentStripId == null) {
			return;
		}

		String baseMessage = currentStripId.toString();
		CharSequence message;
		if (strip.title != null) {
			message = baseMessage + " - " + strip.title;
		} else {
			message = baseMessage;
		}

		Dialogs.showMessage(message, strip.pageMouseOverText(currentStripId.page), this);
	}

	final void reportError() {
		Chapter strip = getCurrentStrip();
		// getCurrentStrip can give null here, and the value is passed on to the report as it is.
		PermissionDialogs.reportImageError(comicName, strip, this);
	}

	final void goToFirstStrip() {
		SectionList archive = getSelectedComic();
		// A null first position from an empty series is logged inside loadStrip rather than
		// opened.
		openStrip(archive.firstPosition());
	}

	final void goToLastStrip() {
		SectionList archive = getSelectedComic();
		openStrip(archive.lastPosition());
	}

	final void goToPreviousStrip() {
		if (currentStripId == null) {
			return;
		}

		SectionList archive = getSelectedComic();
		// If offsetPosition gives null, loadStrip logs it and returns without changing the current
		// strip.
		PagePosition imageId = archive.offsetPosition(currentStripId, -1);
		openStrip(imageId);
	}

	final void goToNextStrip() {
		if (currentStripId == null) {
			return;
		}

		SectionList archive = getSelectedComic();
		PagePosition imageId = archive.offsetPosition(currentStripId, 1);
		openStrip(imageId);
	}

	final void selectStrip() {
		showStripDialog();
	}

	/**
	 * Opens the address of the current page.
	 */
	final void openImageInBrowser() {
		// Shows the page URL in a notice; a null URL shows nothing, and an empty series returns
		// without a message.
		SectionList archive = getSelectedComic();
		if (archive == null) {
			Dialogs.showToast("Archive not loaded yet.", this);
			return;
		} else if (archive.sections.isEmpty()) {
			return;
		}

		if (currentStripId != null) {
			Chapter strip = archive.sections.get(currentStripId.section);
			String text = strip.urlForPage(currentStripId.page, archive);
			if (text != null) {
				Dialogs.showNotice(text, this);
			}
		} else {
			Dialogs.showToast("No strip has been selected.", this);
		}
	}

	final void openStripWebPage() {
		SectionList archive = getSelectedComic();
		Chapter strip = getCurrentStrip();
		if (strip != null) {
			// A null URL from the chapter leads to a toast instead of a notice.
			String url = strip.urlFor(archive);
			if (url != null) {
				Dialogs.showNotice(strip.urlFor(archive), this);
			} else {
				Dialogs.showToast("No web page available for this strip.", this);
			}
		} else {
			Dialogs.showToast("No strip has been selected.", this);
		}
	}

	private void bindViews() {
		bookView = (BookView) findViewById(R.id.carbon_page_view);
		debugOverlay = (TextView) findViewById(R.id.text_debugOverlay);
	}

	final void openMenu() {
		// Opens an options menu above the book view
		this.openOptionsMenu();
	}

	private void raiseThreadPriority() {
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
	}

	final void showPageView() {
		bookView.setVisibility(View.VISIBLE);
	}

	private Chapter getCurrentStrip() {
		SectionList archive = getSelectedComic();
		// Returns null while no archive is loaded, the series has no sections, or no strip is
		// current; otherwise the section of currentStripId.
		return (archive == null || archive.sections.isEmpty() || currentStripId == null) ? null : archive.sections.get(currentStripId.section);
	}
}
