package com.briritro.carbon.android.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritro.carbon.R;
import com.briritro.carbon.android.cache.BitmapLoadStatus;
import com.briritro.carbon.android.cache.CachedBitmap;
import com.briritro.carbon.android.ui.NavigationListener;
import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.android.cache2.LogCategory;
import com.briritro.carbon.android.cache2.ViewAnimations;
import com.briritro.carbon.model.Chapter;
import com.briritro.carbon.model.PagePosition;

import junit.framework.Assert;

/**
 * A view that displays a comic image and some additional information.
 * <p/>
 * The view also implements routines to manipulate the ImageView contained
 * by it, by delegation.
 */
public abstract class BasePageView extends RelativeLayout
{
    // Image id assigned to this page view
    private PagePosition mPage;

    private ViewGroup notLoadedLayout;
    private ZoomPanView imageView;
    private TextView stripNumberText;
    private TextView numStripsText;
    private TextView titleText;
    private TextView animatedGifText;
    private TextView messageText;
    private Button openPageButton;
    private Button openImageButton;
    private Button reportErrorButton;

    NavigationListener navigationListener;

    private float scaleX = 1;
    private float scaleY = 1;
    /**
     * Set only by setTranslateX and read by getTranslateX; separate from the image matrix
     * translation.
     */
    private float tx = 0;

    private float alpha = 1;

    public BasePageView(final Context context)
    {
        super(context);
        init(context);
    }

    private void init(final Context context)
    {
        final LayoutInflater li;

        li = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        addView(li.inflate(R.layout.page, null));

        // Must run before listeners are bound and text is set, since both use these fields.
        bindViews();
        bindClickListeners();

        animatedGifText.setText("This is an animated GIF. View in browser to see the animation.");
    }

    /**
     * Clicks made before setNavigationListener is called are ignored by these listeners.
     */
    private void bindClickListeners()
    {
        openImageButton.setOnClickListener(new NavigationFirstClickListener(this));
        openPageButton.setOnClickListener(new NavigationSecondClickListener(this));
        reportErrorButton.setOnClickListener(new NavigationThirdClickListener(this));
    }

    private void bindViews()
    {
        notLoadedLayout = (ViewGroup) findViewById(R.id.rl_image_not_loaded);
        // The page layout must hold a ZoomPanView under this id, or the cast throws.
        imageView = (ZoomPanView) findViewById(R.id.scale_image_view);
        stripNumberText = (TextView) findViewById(R.id.text_stripNumber);
        numStripsText = (TextView) findViewById(R.id.text_numStrips);
        titleText = (TextView) findViewById(R.id.text_title);
        animatedGifText = (TextView) findViewById(R.id.text_animatedGif);
        messageText = (TextView) findViewById(R.id.text_message);
        openPageButton = (Button) findViewById(R.id.button_open_page_in_browser);
        openImageButton = (Button) findViewById(R.id.button_open_image_in_browser);
        reportErrorButton = (Button) findViewById(R.id.button_report_error);
    }

    public void setPageAlpha(final float a)
    {
        alpha = a;
        ViewAnimations.fadeTo(this, a);
    }

    /**
     * Moves the image by a specified offset.
     *
     * @param dx Amount to move on x-axis
     * @param dy Amount to move on y-axis
     */
    public void translate(final float dx, final float dy)
    {
        // Not shown until applyMatrix is called.
        imageView.translate(dx, dy);
    }

    /**
     * Zooms the image by a factor around the specified point.
     *
     * @param factor Will increase or decrease depending on value of factor
     * @param x      Zoom center (x-axis)
     * @param y      Zoom center (y-axis)
     */
    public void zoomBy(final float factor, final float x, final float y)
    {
        // Neither clamps nor applies the matrix; callers follow up with clampToBounds and
        // applyMatrix.
        imageView.zoomBy(factor, x, y);
    }

    /**
     * Moves the center at the specified speed in the specified direction.
     *
     * @param startX    Starting point of fling
     * @param startY    Starting point of fling
     * @param velocityX Initial velocity of the fling (X) measured in pixels per second.
     * @param velocityY Initial velocity of the fling (Y) measured in pixels per second.
     * @param minX      Minimum X value. The scroller will not scroll past this point.
     * @param maxX      Maximum X value. The scroller will not scroll past this point.
     * @param minY      Minimum Y value. The scroller will not scroll past this point.
     * @param maxY      Maximum Y value. The scroller will not scroll past this point.
     */
    public void fling(final int startX, final int startY, final int velocityX, final int velocityY, final int minX, final int maxX, final int minY, final int maxY)
    {
        imageView.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    public void setBitmap(final Bitmap bitmap, final ScaleMode scaleMode, final float scale)
    {
        // Resets zoom and pan according to scaleMode.
        imageView.setBitmap(bitmap, scaleMode, scale);
    }

    public void setAssignedImageId(final PagePosition page)
    {
        // Only records the position; the content is not refilled.
        mPage = page;
    }

    public void fillWithoutBitmap(final PagePosition page, final Chapter chapter, final int stripCount)
    {
        // Shows the placeholder and hides the image and the report button, filling the same strip texts as fillPage.
        AppLog.logUnfiltered("page", "fillWithoutBitmap");
        stripNumberText.setText(page.toString());
        numStripsText.setText(String.valueOf(stripCount));
        titleText.setText(chapter.title);

        // Any failure while looking up the page entry counts as not animated.
        boolean animated;
        try
        {
            animated = chapter.pages.get(page.page).animated;
        }
        catch (final Exception e)
        {
            animated = false;
        }

        // The animated GIF note is shown exactly when the page entry is animated.
        animatedGifText.setVisibility(animated ? VISIBLE : GONE);

        // Enabled pages get a waiting message and the open-image button. Others show the chapter's
        // message text, or a default.
        if (chapter.isPageEnabled(page.page))
        {
            messageText.setText("Please wait...");
            openImageButton.setVisibility(VISIBLE);
        }
        else
        {
            if (chapter.message != null)
            {
                messageText.setText(chapter.message.text);
            }
            else
            {
                messageText.setText("Image not available.");
            }
            openImageButton.setVisibility(GONE);
        }

        notLoadedLayout.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);
        reportErrorButton.setVisibility(GONE);
    }

    public void setFitMode(final ScaleMode scaleMode, final float scale)
    {
        imageView.setFitMode(scaleMode, scale);
    }

    /**
     * Determines whether the image view is visible.
     */
    public boolean isImageVisible()
    {
        return imageView.getVisibility() == VISIBLE;
    }

    /**
     * @return TRUE if the bitmap used to display the page is different
     * to the one passed as parameter. FALSE otherwise.
     */
    public boolean hasDifferentBitmap(final Bitmap b2)
    {
        // Compares by reference. A missing drawable, or one that is not a BitmapDrawable, always
        // counts as different.
        boolean res = false;

        final Drawable drawable = imageView.getDrawable();
        if (drawable == null)
        {
            res = true;
        }
        else
        {
            if (drawable instanceof BitmapDrawable)
            {
                final BitmapDrawable bd = (BitmapDrawable) drawable;
                final Bitmap b1 = bd.getBitmap();
                if (b1 != b2)
                {
                    res = true;
                }
            }
            else
            {
                res = true;
            }
        }

        return res;
    }

    /**
     * Fills the view with the specified bitmap.
     *
     * @return TRUE if the image was loaded successfully into the view, FALSE
     * otherwise
     */
    public boolean fillPage(final PagePosition page, final Chapter chapter, final int stripCount, final CachedBitmap cachedBitmap, final ScaleMode scaleMode, final float scale)
    {
        // cachedBitmap must not be null, or the assertion throws. A recycled bitmap is never
        // shown, and its status on the passed object is changed to BitmapRecycled.
        boolean bitmapSet;
        boolean showReport = false;
        boolean showOpenImage = true;

        AppLog.logUnfiltered("page", "fillPage");

        Assert.assertNotNull(cachedBitmap);
        AppLog.logWarning(LogCategory.PageView, "Fill #" + page);
        stripNumberText.setText(page.toString());
        titleText.setText(chapter.title);
        numStripsText.setText(String.valueOf(stripCount));

        if (cachedBitmap.bitmap != null)
        {
            if (cachedBitmap.bitmap.isRecycled())
            {
                bitmapSet = false;
                cachedBitmap.status = BitmapLoadStatus.BitmapRecycled;
            }
            else
            {
                AppLog.logWarning(LogCategory.PageView, "  Setting bitmap for #" + page +
                        ", " + cachedBitmap.bitmap);

                // Resets zoom and pan according to scaleMode.
                setBitmap(cachedBitmap.bitmap, scaleMode, scale);
                bitmapSet = true;
            }
        }
        else
        {
            bitmapSet = false;
        }

        // Any status without a case leaves messageText as it was.
        if (!bitmapSet)
        {
            switch (cachedBitmap.status)
            {
                case BitmapRecycled:
                    messageText.setText("Bitmap recycled.");
                    break;

                case UnknownOrNotApplicable:
                    messageText.setText("Not available for unknown reason.");
                    break;

                case UnknownFailureAtDownloadTime:
                    messageText.setText("Not available for unknown reason.");
                    break;

                case ImageUrlNullForUnknownReason:
                    messageText.setText("Image URL not available.");
                    showOpenImage = false;
                    break;

                case OfflineMode:
                    messageText.setText("Image not available in cache, and you are in Offline Mode.\n" +
                            "Deactivate Offline Mode to download images.");
                    break;

                case TooBigForCache:
                    messageText.setText("Too big (" + cachedBitmap.sizeInBytes + ") for cache.");
                    break;

                case TooBigForCurrentFreeSpaceInCache:
                    messageText.setText("Too big (" + cachedBitmap.sizeInBytes + ") for current free space in cache.");
                    break;

                case TooBigForCurrentFreeSpaceInMemory:
                    messageText.setText("Too big (" + cachedBitmap.sizeInBytes + ") for current free space in memory.");
                    break;

                case TooManyPixelsOnOneSide:
                    messageText.setText("Image is " + cachedBitmap.width + "x" + cachedBitmap.height + " pixels.\n" +
                            "Carbon doesn't support images this big yet.");
                    break;

                case IoExceptionAtDownloadTime:
                    messageText.setText("Error while downloading image.");
                    showReport = true;
                    break;

                case OutOfMemoryErrorAtDownloadTime:
                    messageText.setText("Out of memory.");
                    break;

                case OutOfMemoryErrorAtDecodingTime:
                    messageText.setText("Out of memory.");
                    break;

                case DecodingFailure:
                    messageText.setText("Failed to decode image.");
                    break;

                case StripException:
                    if (chapter.message != null)
                    {
                        messageText.setText(chapter.message.text);
                    }
                    else
                    {
                        messageText.setText("Image not available.");
                    }
                    showOpenImage = false;
                    break;
            }
        }

        // Exactly one of the placeholder and the image is visible; the open-page button always is.
        notLoadedLayout.setVisibility(bitmapSet ? GONE : VISIBLE);
        imageView.setVisibility(bitmapSet ? VISIBLE : GONE);
        openPageButton.setVisibility(VISIBLE);
        openImageButton.setVisibility(showOpenImage ? VISIBLE : GONE);
        reportErrorButton.setVisibility(showReport ? VISIBLE : GONE);

        return bitmapSet;
    }

    public float getTranslateX()
    {
        // The stored page translation; getRawTranslateX gives the image's.
        return tx;
    }

    public void setTranslateX(final float x)
    {
        tx = x;
        ViewAnimations.translateX(this, x);
    }

    public void invalidateImage()
    {
        imageView.invalidate();
    }

    /**
     * Aligns the left edge of the image with the left edge of the view.
     */
    public void alignLeft()
    {
        imageView.alignLeft();
    }

    /**
     * Aligns the right edge of the image with the right edge of the view.
     */
    public void alignRight()
    {
        imageView.alignRight();
    }

    public void clampToBounds()
    {
        // Not shown until applyMatrix is called.
        imageView.clampToBounds();
    }

    public float getRawTranslateX()
    {
        return imageView.getRawTranslateX();
    }

    public PagePosition getAssignedImageId()
    {
        return mPage;
    }

    public float getScale()
    {
        // The image matrix's X scale, which equals the zoom.
        return imageView.getScale();
    }

    /**
     * Gets the amount the image was offset with regards to showing it at default left alignment.
     */
    public float getPanOffsetX()
    {
        return imageView.getPanOffsetX();
    }

    /**
     * Applies the image matrix to the image view.
     */
    public void applyMatrix()
    {
        imageView.applyMatrix();
    }

    public void stopFling()
    {
        imageView.stopFling();
    }

    public void setNavigationListener(final NavigationListener listener)
    {
        this.navigationListener = listener;
    }
}
