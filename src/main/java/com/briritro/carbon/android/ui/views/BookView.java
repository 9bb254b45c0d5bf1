/*
 * Shows the pages of a SectionList as a carousel of three reusable page views. One view is centred
 * and the other two are parked a view width to its right and left, alongside two collapsible
 * button bars. onTouchEvent turns raw touches into pinch zoom, content panning and page dragging,
 * with rubber banding at either end of the series, and on release either turns the page or snaps
 * back. A turn only rotates centerPageIndex among the three views; updatePageImages then refills
 * any view that no longer holds the page before, at or after the new position. Page data comes
 * from the BookViewCallbacks provider, which must be set before images are assigned, and sizes are
 * read on the first window focus change.
 */
package com.briritro.carbon.android.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.briritro.carbon.R;
import com.briritro.carbon.android.cache.CachedBitmap;
import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.android.cache2.LogCategory;
import com.briritro.carbon.android.cache2.ViewAnimations;
import com.briritro.carbon.android.config.CarbonSettings;
import com.briritro.carbon.android.ui.Callback;
import com.briritro.carbon.android.ui.NavigationListener;
import com.briritro.carbon.android.ui.Refreshable;
import com.briritro.carbon.android.ui.animation.HeightAnimation;
import com.briritro.carbon.model.Chapter;
import com.briritro.carbon.model.PagePosition;
import com.briritro.carbon.model.SectionList;

import java.util.ArrayList;
import java.util.List;

public class BookView extends RelativeLayout {

    /**
     * Set once the button group heights have been captured; later focus changes do not measure
     * them again.
     */
    private boolean buttonsMeasured;

    private ImageButton mouseOverTextButton;

    private ViewGroup buttonsGroup1;

    private ViewGroup buttonsGroup2;

    private ImageButton fitAllButton;

    private ImageButton fitHeightButton;

    private ImageButton fitWidthButton;

    private ImageButton firstButton;

    private ImageButton previousButton;

    private ImageButton nextButton;

    private ImageButton lastButton;

    private ImageButton selectButton;

    private ImageButton pageLinkButton;

    private ImageButton imageLinkButton;

    private ImageButton menuButton;

    /**
     * Start of the horizontal drag. It is reset to the touch point when the page first leaves its
     * rest offset, so deltaH measures the page drag rather than the whole gesture.
     */
    private float swipeStartX;

    private float swipeStartY;

    /**
     * Position at the previous event, so each move is handled as an increment.
     */
    private float lastTouchX;

    private float lastTouchY;

    /**
     * Exists from a single-finger ACTION_DOWN until ACTION_UP recycles it; while it is null, a
     * non-pinch move drags nothing.
     */
    private VelocityTracker velocityTracker;

    private GestureDetector gestureDetector;

    ScaleModeListener scaleModeListener;

    /**
     * Wall-clock time of the latest single-pointer down, compared with tapTimeout on release.
     */
    private long touchStartTime;

    /**
     * Scale of the centre page after the last pinch; pages filled later are given it so they
     * match.
     */
    private float currentScale;

    /**
     * Fit mode given to newly filled pages; a pinch switches it to CustomScale.
     */
    private ScaleMode displayMode;

    /**
     * Finger distance at the previous pinch event; each move scales by the change since then.
     */
    private float pinchDistance;

    private boolean isPinching;

    /**
     * View ids given to the three pages; getPageViewAt finds pages by these, so index i here and
     * pageViews[i] are the same view.
     */
    private int[] pageViewIds;

    private int viewWidth;

    private int viewHeight;

    /**
     * Index (0 to 2) of the page shown in the middle, starting at 0. The next page in reading
     * order is the index after it and the previous one the index before, wrapping round.
     */
    private int centerPageIndex;

    /**
     * Alpha of pages parked at the sides, read once from the config when the class loads.
     */
    private static final float sidePageAlpha;

    /**
     * True once updateDimensions has run; guards the one-time setup in onWindowFocusChanged.
     */
    private boolean sizeInitialized;

    private PageNavigator swapListener;

    private Callback tapListener;

    NavigationListener navigationListener;

    private BookViewCallbacks comicDataProvider;

    private BookViewMenuActions touchListener;

    /**
     * Full heights of the two button groups, used as targets when animateButtonGroups shows them.
     */
    private int buttonsGroup1Height;

    private int buttonsGroup2Height;

    Refreshable buttonListener;

    private BasePageView[] pageViews;

    /**
     * False after a release that turned the page, true after one that snapped back.
     */
    boolean snappedBack = true;

    static {
        sidePageAlpha = CarbonSettings.config.getBaseAlpha();
    }

    /**
     * All three constructors set the same defaults; pageViews must be allocated before init, which
     * fills it.
     */
    public BookView(Context context) {
        super(context);
        displayMode = ScaleMode.FitAll;
        buttonsMeasured = false;
        scaleModeListener = null;
        swapListener = null;
        tapListener = null;
        navigationListener = null;
        comicDataProvider = null;
        touchListener = null;
        buttonListener = null;
        pageViews = new BasePageView[3];
        init(context);
    }

    public BookView(final Context context, final AttributeSet set) {
        super(context, set);
        displayMode = ScaleMode.FitAll;
        buttonsMeasured = false;
        scaleModeListener = null;
        swapListener = null;
        tapListener = null;
        navigationListener = null;
        comicDataProvider = null;
        this.touchListener = null;
        buttonListener = null;
        pageViews = new BasePageView[3];
        init(context);
    }

    public BookView(final Context context, final AttributeSet set,
                    final int defStyle) {
        super(context, set, defStyle);
        displayMode = ScaleMode.FitAll;
        buttonsMeasured = false;
        scaleModeListener = null;
        swapListener = null;
        tapListener = null;
        navigationListener = null;
        comicDataProvider = null;
        this.touchListener = null;
        buttonListener = null;
        pageViews = new BasePageView[3];
        init(context);
    }

    /**
     * Rubber-band offset used when the swipe cannot turn the page.
     */
    private float dampenOffset(final float delta) {
        // The result is a parabola in the drag distance a: -(k/w)a² + 2ka, with k the rubber-band
        // factor and w the view width. It grows ever more slowly and peaks at k·w when a equals w.
        // Example with k 0.5, w 1000 and delta -200: 200 - 20 = 180, returned as -180.
        final float abs = Math.abs(delta);
        return Math.signum(delta) * (-(CarbonSettings.config.rubberBandFactor / this.viewWidth) * abs * abs + abs * (CarbonSettings.config.rubberBandFactor * 2.0f));
    }

    /**
     * Linear blend: a fraction of 0 gives from, and 1 gives to.
     */
    private static float lerp(final float from, final float to, final float fraction) {
        return (1.0f - fraction) * from + to * fraction;
    }

    private float distance(final float x1, final float x2, final float y1, final float y2) {
        final float dx = x1 - x2;
        final float dy = y1 - y2;
        return (float)Math.sqrt(dx * dx + dy * dy);
    }
    /**
     * Maps direction -1, 0 or 1 to a page index around the centre. ORDER adds the direction and
     * SWIPE subtracts it, both mod 3, with 3 added to keep the sum positive. With centre 0, ORDER
     * gives next 1 and previous 2, and SWIPE with signum -1 (finger moved left) also gives 1.
     */
    private int getIndexForDirection(final int direction, final ReadingMode readingMode) {
        this.checkDirection(direction);
        if (readingMode == ReadingMode.SWIPE) {
            return (this.centerPageIndex + 3 - direction) % 3;
        }
        return (this.centerPageIndex + 3 + direction) % 3;
    }

    private void checkPageIndex(final int index) {
        if (index < 0 || index > 2) {
            throw new IllegalArgumentException("Invalid PageView index: " + index);
        }
    }
    private void init(final Context context) {
        // Inflates the book layout into this view; the buttons bound next come from it.
        final View inflate = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.book, this);
        this.bindViews();
        final RelativeLayout relativeLayout = (RelativeLayout)inflate.findViewById(R.id.rl_pageViewContainer);
        // Fills the array the constructor allocated.
        for (int j = 0; j < 3; ++j) {
            this.pageViews[j] = new BookPageView(this, context);
        }
        this.pageViewIds = new int[3];
        // Fixed ids let getPageViewAt find the pages; they are added to the container in index
        // order.
        this.pageViewIds[0] = 1001;
        this.pageViewIds[1] = 1002;
        this.pageViewIds[2] = 1003;
        this.pageViews[0].setId(this.pageViewIds[0]);
        this.pageViews[1].setId(this.pageViewIds[1]);
        this.pageViews[2].setId(this.pageViewIds[2]);
        // All three pages fill the container and are told apart only by their X offsets.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relativeLayout.addView(this.pageViews[0], layoutParams);
        relativeLayout.addView(this.pageViews[1], layoutParams);
        relativeLayout.addView(this.pageViews[2], layoutParams);
        // Every touch is also passed to this detector at the end of onTouchEvent.
        this.gestureDetector = new GestureDetector(this.getContext(), new BookViewGestureListener(this));
        this.initScaleModeListener();
        this.bindClickListeners();
    }

    private BasePageView getPageViewForDirection(final int direction, final ReadingMode readingMode) {
        return this.getPageViewAt(this.getIndexForDirection(direction, readingMode));
    }

    private void bindViews() {
        this.mouseOverTextButton = (ImageButton)this.findViewById(R.id.button_mouseOverText);
        this.buttonsGroup1 = (ViewGroup)this.findViewById(R.id.rl_buttons_1);
        this.buttonsGroup2 = (ViewGroup)this.findViewById(R.id.rl_buttons_2);
        this.fitAllButton = (ImageButton)this.findViewById(R.id.button_fitAll);
        this.fitHeightButton = (ImageButton)this.findViewById(R.id.button_fitHeight);
        this.fitWidthButton = (ImageButton)this.findViewById(R.id.button_fitWidth);
        this.firstButton = (ImageButton)this.findViewById(R.id.button_first);
        this.previousButton = (ImageButton)this.findViewById(R.id.button_previous);
        this.nextButton = (ImageButton)this.findViewById(R.id.button_next);
        this.lastButton = (ImageButton)this.findViewById(R.id.button_last);
        this.selectButton = (ImageButton)this.findViewById(R.id.button_select);
        this.pageLinkButton = (ImageButton)this.findViewById(R.id.button_pageLink);
        this.imageLinkButton = (ImageButton)this.findViewById(R.id.button_imageLink);
        this.menuButton = (ImageButton)this.findViewById(R.id.button_menu);
    }

    /**
     * Zooms each page around the pivot, then pins the next page's content to the left and the
     * previous page's to the right. Each page is then clamped and its matrix applied. Afterwards
     * the mode becomes CustomScale and currentScale takes the centre page's scale, so pages filled
     * later open at that zoom.
     */
    final void applyScaleToPages(final float scale, final float pivotX, final float pivotY) {
        final BasePageView[] pageViews = this.pageViews;

        int i = 0;
        while (i < 3) {
            final BasePageView basePageView = pageViews[i];
            basePageView.zoomBy(scale, pivotX, pivotY);
            if (basePageView == this.getPageViewForDirection(1, ReadingMode.ORDER)) {
                basePageView.alignLeft();
            }
            else if (basePageView == this.getPageViewForDirection(-1, ReadingMode.ORDER)) {
                basePageView.alignRight();
            }
            basePageView.clampToBounds();
            basePageView.applyMatrix();
            ++i;
        }
        this.displayMode = ScaleMode.CustomScale;
        this.currentScale = this.getCurrentPage().getScale();
    }


    private void checkDirection(final int direction) {
        if (direction < -1 || direction > 1) {
            throw new IllegalArgumentException("Invalid direction: " + direction);
        }
    }

    /**
     * Looks the page up by id in the view tree rather than by indexing pageViews.
     */
    private BasePageView getPageViewAt(final int index) {
        return (BasePageView)this.findViewById(this.pageViewIds[index]);
    }

    private void bindClickListeners() {
        fitAllButton.setOnClickListener(new FitAllClickListener(this));
        fitHeightButton.setOnClickListener(new BookViewFitHeightListener(this));
        fitWidthButton.setOnClickListener(new BookViewFitWidthListener(this));

        firstButton.setOnClickListener(new BookViewShowMenuListener(this));
        previousButton.setOnClickListener(new BookViewHideMenuListener(this));
        nextButton.setOnClickListener(new BookViewNextPageListener(this));
        lastButton.setOnClickListener(new BookViewPreviousPageListener(this));
        selectButton.setOnClickListener(new BookViewToggleModeListener(this));

        pageLinkButton.setOnClickListener(new BookViewZoomListener(this));
        imageLinkButton.setOnClickListener(new BookViewOpenImageClickListener(this));
        mouseOverTextButton.setOnClickListener(new BookViewImageInfoClickListener(this));
        menuButton.setOnClickListener(new BookViewActionClickListener(this));

        // Each of the twelve buttons from getAllImageButtons also gets a long-click listener.
        for (final ImageButton imageButton : this.getAllImageButtons()) {
            imageButton.setOnLongClickListener(new BookViewLongClickListener(this, imageButton, this));
        }
    }

    private void initScaleModeListener() {
        this.scaleModeListener = new BookViewModeListener(this);
    }

    /**
     * Returns true when the move is blocked. That is the case when the current
     * page is the last (direction 1) or first (direction -1) of the series, and also when no page
     * is assigned yet; direction 0 returns false. Needs comicDataProvider to be set once a page is
     * assigned.
     */
    private boolean isNavigationBlocked(final int direction) {
        final PagePosition currentImageId = this.getCurrentImageId();
        boolean result = true;
        if (currentImageId != null) {
            final SectionList series = this.getSeries();
            if (direction == 1) {
                result = series.isLast(currentImageId);
            }
            else if (direction == -1) {
                result = series.isFirst(currentImageId);
            }
            else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Runs its body once; the heights read at that moment become the targets for showing the
     * groups again.
     */
    private void measureButtonGroups() {
        if (!this.buttonsMeasured) {
            this.buttonsGroup1Height = this.buttonsGroup1.getHeight();
            this.buttonsGroup2Height = this.buttonsGroup2.getHeight();
            this.buttonsMeasured = true;
        }
    }

    /**
     * Reads the size and parks page 1 one width to the right and page 2 one width to the left.
     * This matches next and previous for centre index 0, which holds before any turn.
     */
    private void updateDimensions() {
        this.viewWidth = this.getWidth();
        this.viewHeight = this.getHeight();
        this.getPageViewAt(1).setTranslateX(this.viewWidth);
        this.getPageViewAt(2).setTranslateX(-this.viewWidth);
        this.sizeInitialized = true;
    }

    /**
     * Called on each single-pointer down. It cancels running settle animations and snaps the three
     * pages to their rest offsets, so a new drag never starts from a half-finished animation.
     */
    private void resetPagePositions() {
        final BasePageView currentPage = this.getCurrentPage();
        final BasePageView nextPageView = this.getNextPageView();
        final BasePageView previousPageView = this.getPreviousPageView();
        currentPage.clearAnimation();
        nextPageView.clearAnimation();
        previousPageView.clearAnimation();
        currentPage.setTranslateX(0.0f);
        nextPageView.setTranslateX(this.viewWidth);
        previousPageView.setTranslateX(-this.viewWidth);
    }

    /**
     * The twelve buttons, in the order their long-click listeners are attached.
     */
    private List<ImageButton> getAllImageButtons() {
        final ArrayList<ImageButton> list = new ArrayList<ImageButton>();
        list.add(this.fitAllButton);
        list.add(this.fitHeightButton);
        list.add(this.fitWidthButton);
        list.add(this.firstButton);
        list.add(this.previousButton);
        list.add(this.nextButton);
        list.add(this.lastButton);
        list.add(this.selectButton);
        list.add(this.pageLinkButton);
        list.add(this.imageLinkButton);
        list.add(this.mouseOverTextButton);
        list.add(this.menuButton);
        return list;
    }

    /**
     * Next in reading order is centerPageIndex + 1, mod 3.
     */
    private int getNextPageIndex() {
        return this.getIndexForDirection(1, ReadingMode.ORDER);
    }

    private BasePageView getNextPageView() {
        return this.getPageViewAt(this.getNextPageIndex());
    }

    private int getPreviousPageIndex() {
        return this.getIndexForDirection(-1, ReadingMode.ORDER);
    }

    private BasePageView getPreviousPageView() {
        return this.getPageViewAt(this.getPreviousPageIndex());
    }

    private SectionList getSeries() {
        return this.comicDataProvider.getSeries();
    }

    /**
     * Length of the view's diagonal in pixels; pinch distance changes are divided by it.
     */
    private float getDiagonal() {
        return (float)Math.sqrt(this.viewWidth * this.viewWidth + this.viewHeight * this.viewHeight);
    }

    /**
     * Listener hooks; each one is skipped when no touchListener is set.
     */
    private void notifyTouchStart() {
        if (this.touchListener != null) {
            this.touchListener.onTouchStart();
        }
    }

    final void notifyTouchEnd() {
        if (this.touchListener != null) {
            this.touchListener.onTouchEnd();
        }
    }

    private void notifyTouchSettled() {
        if (this.touchListener != null) {
            this.touchListener.onTouchSettled();
        }
    }

    private void notifyTouchPrepared() {
        if (this.touchListener != null) {
            this.touchListener.onTouchPrepared();
        }
    }

    private void notifyTouchMoved() {
        if (this.touchListener != null) {
            this.touchListener.onTouchMoved();
        }
    }

    /**
     * Rejects anything outside 0 to 2 before it is stored.
     */
    private void setCenterPageIndex(final int centerPageIndex) {
        this.checkPageIndex(centerPageIndex);
        this.centerPageIndex = centerPageIndex;
    }

    /**
     * Returns null without a provider, which callers treat like a missing bitmap.
     */
    public CachedBitmap getCachedBitmap(final PagePosition pagePosition) {
        if (this.comicDataProvider != null) {
            return this.comicDataProvider.getCachedBitmap(pagePosition);
        }
        return null;
    }

    public void updateMouseOverTextButton(final Chapter chapter, final int pageIndex, final SectionList series) {
        boolean visible = false;
        // The button shows only when chapter and series are both given and the chapter has
        // mouse-over text for that page.
        if (chapter != null && series != null) {
            visible = (chapter.pageMouseOverText(pageIndex) != null);
        }
        // GONE, so the hidden button also frees its space.
        this.mouseOverTextButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void animateButtonGroups(final boolean show) {
        // Cancels any running height animation first, so the new one starts from the current
        // height.
        this.buttonsGroup1.clearAnimation();
        this.buttonsGroup2.clearAnimation();
        HeightAnimation animation;
        HeightAnimation animation2;
        // Hiding shrinks both groups to height 0; showing grows them back to the heights captured
        // by measureButtonGroups.
        if (!show) {
            animation = new HeightAnimation(this.buttonsGroup1, 0);
            animation2 = new HeightAnimation(this.buttonsGroup2, 0);
        }
        else {
            animation = new HeightAnimation(this.buttonsGroup1, this.buttonsGroup1Height);
            animation2 = new HeightAnimation(this.buttonsGroup2, this.buttonsGroup2Height);
        }
        this.buttonsGroup1.startAnimation(animation);
        this.buttonsGroup2.startAnimation(animation2);
    }

    public void setNavigationButtonsVisible(final boolean previousVisible, final boolean nextVisible, final boolean selectVisible) {
        // INVISIBLE: hidden buttons keep their layout space, so the others do not shift.
        this.previousButton.setVisibility(previousVisible ? VISIBLE : INVISIBLE);
        // The previous flag also drives the first button, and the next flag the last button.
        this.firstButton.setVisibility(previousVisible ? VISIBLE : INVISIBLE);
        this.lastButton.setVisibility(nextVisible ? VISIBLE : INVISIBLE);
        this.nextButton.setVisibility(nextVisible ? VISIBLE : INVISIBLE);
        this.selectButton.setVisibility(selectVisible ? VISIBLE : INVISIBLE);
    }

    public boolean isCurrentImageShown() {
        return this.getCurrentPage().isImageVisible();
    }

    /**
     * True when no page shows the bitmap; stops at the first page that does.
     */
    public boolean isBitmapUnused(final Bitmap bitmap) {
        for (final BasePageView basePageView : this.pageViews) {
            if (!basePageView.hasDifferentBitmap(bitmap)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Refills the page already assigned this position, but only while its image is not visible. It
     * uses the bitmap if the cache has one, or fills without one. Only the first matching page is
     * handled; if none matches, nothing happens.
     */
    public void assignImageToPage(final PagePosition pagePosition) {
        final BasePageView[] pageViews = this.pageViews;
        final int length = pageViews.length;
        for (int index = 0; index < length; ++index) {
            final BasePageView basePageView = pageViews[index];
            if (basePageView.getAssignedImageId() != null && basePageView.getAssignedImageId().equals(pagePosition)) {
                if (!basePageView.isImageVisible()) {
                    final CachedBitmap imageInfo = this.getCachedBitmap(pagePosition);
                    final SectionList series = this.getSeries();
                    // The position's section index selects the chapter; getSeries needs the
                    // provider here.
                    final Chapter chapter = series.sections.get(pagePosition.section);
                    if (imageInfo != null) {
                        basePageView.fillPage(pagePosition, chapter, series.sections.size(), imageInfo, this.displayMode, this.currentScale);
                    }
                    else {
                        basePageView.fillWithoutBitmap(pagePosition, chapter, series.sections.size());
                    }
                    // Side pages get the same alignment that applyScaleToPages gives them.
                    if (basePageView == this.getPageViewForDirection(1, ReadingMode.ORDER)) {
                        basePageView.alignLeft();
                        basePageView.applyMatrix();
                    }
                    else if (basePageView == this.getPageViewForDirection(-1, ReadingMode.ORDER)) {
                        basePageView.alignRight();
                        basePageView.applyMatrix();
                    }
                }
                return;
            }
        }
    }

    /**
     * Makes the views before, at and after the centre hold the positions at offsets -1, 0 and 1
     * from pagePosition.
     */
    public void updatePageImages(final PagePosition pagePosition) {
        final SectionList series = this.getSeries();
        final int size = series.sections.size();
        
        AppLog.logWarning(LogCategory.BookView, "updatePageImages");
        for(int i = 0; i<3 ; i++){
        AppLog.logWarning(LogCategory.BookView, "BEFORE, PageView n." + i+ ", assignedImageId: " + this.pageViews[i].getAssignedImageId());
    	}
        
        AppLog.logWarning(LogCategory.BookView, "centerPageViewIndex" + this.centerPageIndex);
        
    	for (int i = -1; i <= 1; i++){
    		// Null means the offset falls outside the series, such as -1 at the first page; that
    		// view keeps whatever it held.
    		PagePosition imageId = series.offsetPosition(pagePosition, i);
    		if(imageId != null){
    			final BasePageView pageViewForDirection = this.getPageViewForDirection(i, ReadingMode.ORDER);
    			PagePosition assignedId = pageViewForDirection.getAssignedImageId();
    			
    			// A view that already holds the right position is left untouched, so after a
    			// one-page turn usually only one view is refilled.
    			if (assignedId == null || !assignedId.equals(imageId)) {
    				AppLog.logUnfiltered("page", "Assigning imageId" + imageId);
					pageViewForDirection.setAssignedImageId(imageId);
					final CachedBitmap imageInfo = this.getCachedBitmap(imageId);
					final Chapter chapter = series.sections.get(imageId.section);
					// With a cached bitmap the page is filled at the current mode and scale;
					// otherwise it is filled without one.
					if (imageInfo != null) {
						pageViewForDirection.fillPage(imageId, chapter, size, imageInfo, this.displayMode,
	                            this.currentScale);
					}
					else {
						pageViewForDirection.fillWithoutBitmap(imageId, chapter, size);
                        }
    			}
    		}
    	}
    	
    	for(int i = 0; i<3 ; i++){
        	AppLog.logWarning(LogCategory.BookView, "AFTER, PageView n." + i+ ", assignedImageId: " + this.pageViews[i].getAssignedImageId());
    	}
    }


    /**
     * Null until a position has been assigned to the centre page.
     */
    public PagePosition getCurrentImageId() {
        return this.getCurrentPage().getAssignedImageId();
    }

    public BasePageView getCurrentPage() {
        return this.getPageViewAt(this.centerPageIndex);
    }

    /**
     * Handles every touch and returns true, so this view receives the whole gesture. Deltas are
     * measured from swipeStartX/Y; a negative deltaH (finger moved left) gives direction 1, the
     * next page.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        final int actionMasked = motionEvent.getActionMasked();
        final int pointerCount = motionEvent.getPointerCount();
        final float rawX = motionEvent.getRawX();
        final float rawY = motionEvent.getRawY();
        final float deltaH = rawX - this.swipeStartX;
        final float deltaV = rawY - this.swipeStartY;
        final int signum = (int)Math.signum(deltaH);
        final int direction = -signum;
        // Angle of the drag from horizontal, from 0 to π/2, measured from the swipe origin;
        // compared with maxDragAngle.
        final float dragAngle = (float)Math.atan2(Math.abs(deltaV), Math.abs(deltaH));
        // Evaluated for every event, downs included, using the direction of the current deltaH.
        final boolean navigationBlocked = this.isNavigationBlocked(direction);
        // Downs start the gesture in the final branch; ups decide the page turn; moves either
        // pinch or drag.
        if (actionMasked != MotionEvent.ACTION_DOWN && actionMasked != MotionEvent.ACTION_POINTER_DOWN) {
            if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_POINTER_UP) {
                // getPointerCount still counts the lifting pointer, so a POINTER_UP with two
                // fingers reports 2; only the final UP clears pinching.
                if (motionEvent.getPointerCount() <= 1) {
                    this.isPinching = false;
                }
                // A tap moves less than tapSlop on both axes and is released within tapTimeout ms
                // of the last single-pointer down. A POINTER_UP can also count as one.
                if (Math.abs(deltaH) < CarbonSettings.config.tapSlop
                    && Math.abs(deltaV) < CarbonSettings.config.tapSlop
                    && System.currentTimeMillis() - touchStartTime < CarbonSettings.config.tapTimeout) {
                    if (this.tapListener != null) {
                        tapListener.onDone();
                    }
                }
                float xVelocity = 0.0f;
                float absXVelocity = 0.0f;
                // Velocity comes only from the final UP; a POINTER_UP leaves it at 0, so only the
                // drag distance can turn the page then.
                if (actionMasked == MotionEvent.ACTION_UP) {
                    this.velocityTracker.addMovement(motionEvent);
                    this.velocityTracker.computeCurrentVelocity(1000);
                    xVelocity = this.velocityTracker.getXVelocity();
                    absXVelocity = Math.abs(xVelocity);
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                final BasePageView currentPage = this.getCurrentPage();
                // With a width of 1000 and swipeThresholdRatio 0.3, any offset beyond ±300 turns
                // the page unless navigation is blocked. Shorter drags turn only on a fling faster
                // than width × flingVelocityRatio px/s: rightward when rawTranslateX is at least
                // 0, leftward when panOffsetX is at most 0.
                final float offsetX = currentPage.getTranslateX();
                // The page turns when dragged far enough or flung while its content is at the edge
                final boolean pageTurned = !navigationBlocked && (Math.abs(offsetX) > this.viewWidth * CarbonSettings.config.swipeThresholdRatio || (absXVelocity > this.viewWidth * CarbonSettings.config.flingVelocityRatio ? (xVelocity > 0.0f ?
                		currentPage.getRawTranslateX() >= 0.0f : currentPage
                        .getPanOffsetX() <= 0.0f) : false));

                if (pageTurned) {
                    if (this.swapListener != null) {
                        // The listener learns the direction before the carousel rotates.
                        swapListener.onPageChanged(direction);
                    }
                    // One task object is shared by the leaving and the arriving animation.
                    final BookViewRefreshTask refreshTask = new BookViewRefreshTask(this);
                    // The old page leaves on the side the finger moved and fades to sidePageAlpha.
                    final float offsetX2 = signum * this.viewWidth;
                    ViewAnimations.animateTo(currentPage, offsetX2, BookView.sidePageAlpha, true, refreshTask
					);
                    // The leaving page is reset to the current mode and scale.
                    currentPage.setFitMode(this.displayMode, this.currentScale);
                    currentPage.applyMatrix();
					// With signum -1 (finger moved left) this is centre + 1, the former next page,
					// which animates to offset 0 at full alpha.
					final int indexForDirection = this.getIndexForDirection(signum, ReadingMode.SWIPE);
					AppLog.logWarning(LogCategory.BookView, "Setting centerPageIndex, currenValue: " + this.centerPageIndex);
					this.setCenterPageIndex(indexForDirection);
					AppLog.logWarning(LogCategory.BookView, "Setting centerPageIndex, newValue: " + this.centerPageIndex);
					ViewAnimations.animateTo(this.getPageViewAt(indexForDirection), 0.0f,
					CarbonSettings.config.fullAlpha, false, refreshTask
					);
                    if (this.swapListener != null){
                    	AppLog.logUnfiltered("swap", "onSwapListener is not null");
                        // onRefresh runs after the centre index has changed, so the provider sees
                        // the new current page.
                        this.swapListener.onRefresh();
                    }
                    else
                    	AppLog.logUnfiltered("swap", "onSwapListener is null");
                    
                    // Re-aligns the side pages around the new centre.
                    getPageViewForDirection(-1, ReadingMode.ORDER).alignRight();
                    getPageViewForDirection(1, ReadingMode.ORDER).alignLeft();
					getPageViewForDirection(-1, ReadingMode.ORDER).applyMatrix();
					getPageViewForDirection(1, ReadingMode.ORDER).applyMatrix();
                }
                else {
                    // No turn: all three pages animate back to their rest offsets, with the centre
                    // at full alpha.
                    final BasePageView nextPageView = this.getNextPageView();
                    final BasePageView previousPageView = this.getPreviousPageView();
                    final BookViewLayoutTask layoutTask = new BookViewLayoutTask(this);
                    ViewAnimations.animateTo(currentPage, 0.0f, CarbonSettings.config.fullAlpha, true,
                    layoutTask);
                    ViewAnimations.animateTo(nextPageView, this.viewWidth, BookView.sidePageAlpha, false
                    , layoutTask);
                    ViewAnimations.animateTo(previousPageView, -this.viewWidth, BookView.sidePageAlpha, false
                    , layoutTask);
                }
                this.snappedBack = !pageTurned;
                this.notifyTouchSettled();
            }
            else if (actionMasked == MotionEvent.ACTION_MOVE) {
                // Pinch moves need two pointers and a pinch started by a second pointer down.
                if (pointerCount >= 2 && this.isPinching) {
                    final float newDistance = this.distance(motionEvent.getX(0), motionEvent.getX(1), motionEvent.getY(0), motionEvent.getY(1));
                    // Example: with a diagonal of 1000 and fingers 50 px further apart, scaleDelta
                    // is 0.05 and the factor 1.05, so pages zoom by 1.1025 about the finger
                    // midpoint. Closing the fingers gives a factor below 1.
                    final float scaleDelta = (newDistance - this.pinchDistance) / this.getDiagonal();
                    this.pinchDistance = newDistance;
                    final float scaleFactor = 1.0f + scaleDelta;
                    this.applyScaleToPages(scaleFactor * scaleFactor, (motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f,
                            (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
                }
                else if (this.velocityTracker != null) {
                    // Single-finger drag, only while a tracker exists from ACTION_DOWN.
                    this.velocityTracker.addMovement(motionEvent);

                    float moveX = rawX - this.lastTouchX;
                    final float moveY = rawY - this.lastTouchY;
                    // A drag steeper than maxDragAngle keeps only its vertical movement.
                    if (CarbonSettings.config.lockVerticalDrag && dragAngle > CarbonSettings.config.maxDragAngle) {
                        moveX = 0.0f;
                    }
                    final BasePageView currentPage = this.getCurrentPage();
                    final BasePageView previousPageView = this.getPageViewForDirection(-1, ReadingMode.ORDER);
                    final BasePageView nextPageView = this.getPageViewForDirection(1, ReadingMode.ORDER);
                    // These bound how far the content can still pan: rightward moves pan up to
                    // -minOffset and leftward moves up to maxOffset. At or past that edge the move
                    // goes to the page swipe.
                    final float minOffset = currentPage.getRawTranslateX();
                    final float maxOffset = currentPage.getPanOffsetX();
                    final float startOffsetX = currentPage.getTranslateX();
                    // Split the horizontal move into a page swipe part and a content pan part
                    float swipeMove;
                    float panMove;
                    // Finger moving right: a page swiped left is first brought back toward 0, then
                    // content pans; otherwise content pans to its edge and the rest swipes.
                    // Example: moveX 30, page offset -20 and minOffset below 0 give swipeMove 20
                    // and panMove 10. Leftward moves mirror this using maxOffset.
                    if (moveX > 0.0f) {
                        if (minOffset >= 0.0f) {
                            swipeMove = moveX;
                            panMove = 0.0f;
                        }
                        else if (startOffsetX < 0.0f) {
                            swipeMove = Math.min(moveX, -startOffsetX);
                            panMove = moveX - swipeMove;
                        }
                        else {
                            panMove = Math.min(-minOffset, moveX);
                            swipeMove = moveX - panMove;
                        }
                    }
                    else if (maxOffset <= 0.0f) {
                        swipeMove = moveX;
                        panMove = 0.0f;
                    }
                    else if (startOffsetX > 0.0f) {
                        swipeMove = Math.max(moveX, -startOffsetX);
                        panMove = moveX - swipeMove;
                    }
                    else {
                        panMove = Math.max(-maxOffset, moveX);
                        swipeMove = moveX - panMove;
                    }
                    currentPage.getRawTranslateX();
                    currentPage.applyMatrix();
                    // Offset before the swipe, used to notice the page leaving its rest position.
                    final float offsetBefore = currentPage.getTranslateX();
                    final boolean swiping;
                    if (swipeMove != 0.0f) {
                        final float currentOffset = currentPage.getTranslateX();
                        // dragFactor scales the finger move into page movement. When blocked, the
                        // page instead takes the rubber-band offset for the total deltaH, whose
                        // size peaks at rubberBandFactor × width.
                        final float draggedOffset = swipeMove * CarbonSettings.config.dragFactor + currentOffset;
                        currentPage.setTranslateX(navigationBlocked ? this.dampenOffset(deltaH) : draggedOffset);
                        swiping = true;
                    }
                    else {
                        swiping = false;
                    }

                    // The remainder pans the content; vertical pan is dropped while the page is
                    // displaced and freezeScaleOnDrag is set.
                    currentPage.translate(panMove,
                            CarbonSettings.config.freezeScaleOnDrag && currentPage.getTranslateX() != 0.0f ? 0.0f : moveY);

                    if (swiping) {
                        final float offsetAfter = currentPage.getTranslateX();
                        // When the page first leaves 0, the swipe origin moves here, so later
                        // deltaH, rubber banding and turn direction count only the page drag.
                        if (offsetBefore == 0.0f && offsetAfter != 0.0f) {
                            this.swipeStartX = rawX;
                        }
                    }

                    if (swiping) {
                    	// Example: width 1000 and offset 250 give 0.75. The centre page then gets
                    	// alpha 75% of the way from sidePageAlpha to full, and the side pages 25%.
                    	float visibleRatio = 1.0f - Math.abs(currentPage.getTranslateX()) / this.viewWidth;
                    	if (visibleRatio > 1.0f) {
                            visibleRatio = 1.0f;
                    	}
                    	if (visibleRatio < 0.0f) {
                            visibleRatio = 0.0f;
                    	}
                    	// When blocked, the centre stays opaque and the side pages neither fade
                    	// nor move.
                    	if (!navigationBlocked) {
                    		currentPage.setPageAlpha(BookView.lerp(BookView.sidePageAlpha, CarbonSettings.config.fullAlpha, visibleRatio));
                    	}
                    	else {
                    		currentPage.setPageAlpha(CarbonSettings.config.fullAlpha);
                    	}

                    	if (!navigationBlocked) {
                    		previousPageView.setPageAlpha(BookView.lerp(BookView.sidePageAlpha, CarbonSettings.config.fullAlpha, 1.0f - visibleRatio));
                    		nextPageView.setPageAlpha(BookView.lerp(BookView.sidePageAlpha, CarbonSettings.config.fullAlpha, 1.0f - visibleRatio));
                    		final float offset = currentPage.getTranslateX();
                    		// The side pages follow the centre at ±one width, so the neighbour
                    		// slides in with it.
                    		final float previousOffsetX = -this.viewWidth + offset;
                    		final float nextOffsetX = offset + this.viewWidth;
                    		previousPageView.setTranslateX(previousOffsetX);
                    		nextPageView.setTranslateX(nextOffsetX);
                    	}
                    }
                }
                this.notifyTouchMoved();
            }
        }
        else {
            // A second finger starts a pinch from the current finger distance. A single pointer
            // restarts the swipe origin, the tap timer and the last position.
            if (pointerCount >= 2) {
                this.pinchDistance = this.distance(motionEvent.getX(0), motionEvent.getX(1), motionEvent.getY(0), motionEvent.getY(1));
                this.isPinching = true;
            }
            else {
                this.swipeStartX = rawX;
                this.swipeStartY = rawY;
                this.touchStartTime = System.currentTimeMillis();
                this.lastTouchX = rawX;
                this.lastTouchY = rawY;

                if (actionMasked == MotionEvent.ACTION_DOWN) {
                    // A gesture that ended without an UP (a cancel) left its tracker unrecycled.
                    if (this.velocityTracker != null) {
                        this.velocityTracker.recycle();
                    }
                    this.velocityTracker = VelocityTracker.obtain();
                    this.velocityTracker.addMovement(motionEvent);
                }
                this.resetPagePositions();
            }
            // Any fling running on the centre page stops as soon as a finger lands.
            this.getCurrentPage().stopFling();
            this.notifyTouchStart();

            this.notifyTouchPrepared();
        }
        // Updated for every event, so the next move counts from here.
        this.lastTouchX = rawX;
        this.lastTouchY = rawY;
        this.gestureDetector.onTouchEvent(motionEvent);
        return true;
    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        // Width, height and button heights are read once, at the first focus change; later size
        // changes do not update them.
        if (!this.sizeInitialized) {
            this.updateDimensions();
            this.measureButtonGroups();
        }
    }

    public void setButtonListener(final Refreshable buttonListener) {
        this.buttonListener = buttonListener;
    }

    public void setComicActivityDataProvider(final BookViewCallbacks comicDataProvider) {
        this.comicDataProvider = comicDataProvider;
    }

    /**
     * Applies the fit mode at scale 1 to all three pages now. currentScale is left as it was and
     * is still passed with the new mode to pages filled later.
     */
    public void setMode(final ScaleMode displayMode) {
        this.displayMode = displayMode;
        for (final BasePageView basePageView : this.pageViews) {
            basePageView.setFitMode(displayMode, 1.0f);
            basePageView.applyMatrix();
        }
    }

    /**
     * Each page gets the same listener.
     */
    public void setNavigationListener(final NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
        for (final BasePageView basePageView : this.pageViews) {
            basePageView.setNavigationListener(navigationListener);
        }
    }

    public void setOnSwapListener(final PageNavigator swapListener) {
        this.swapListener = swapListener;
    }

    public void setOnTapListener(final Callback tapListener) {
        this.tapListener = tapListener;
    }

    public void setTouchListener(final BookViewMenuActions touchListener) {
        this.touchListener = touchListener;
    }

}
