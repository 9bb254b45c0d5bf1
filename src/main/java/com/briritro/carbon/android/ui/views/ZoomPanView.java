/*
 * Draws a bitmap in an ImageView that uses the MATRIX scale type, keeping its own ImageMatrix as
 * the single record of scale and translation. setFrame stores the view size and keeps minScale at
 * the fit-all scale, setFitMode picks a starting scale from the frame and image sizes, and zoomBy,
 * translate and fling steps change the matrix, with clampToBounds pulling the image back inside
 * the frame or centering it. Scale and offsets are read back from the matrix values. translate,
 * zoomBy, the align methods and setScale only edit the matrix; applyMatrix must follow for the
 * change to reach the ImageView, as panBy and setBitmap do.
 */
package com.briritro.carbon.android.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.Scroller;

import com.briritro.carbon.android.config.CarbonSettings;
import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.android.cache2.LogCategory;

/**
 * A view that allows the user to pan and zoom an image.
 */
public class ZoomPanView extends ImageView
{
    /**
     * Fling state kept between onDraw calls; scrollStartX and scrollStartY hold the scroller
     * position used for the previous step.
     */
    boolean scrolling;
    int scrollStartX;
    int scrollStartY;

    private Scroller scroller;
    private ImageMatrix imageMatrix = new ImageMatrix();

    // The width of this view's frame (expressed in display pixels)
    private int frameWidth;

    // The height of this view's frame (expressed in display pixels)
    private int frameHeight;

    // The width of the image drawn inside this view (expressed in image pixels)
    private int imageWidth;

    // The height of the image drawn inside this view (expressed in image pixels)
    private int imageHeight;

    /**
     * Upper limit checked by zoomBy only when zooming in; it starts at Float.MAX_VALUE.
     */
    private float maxScale = Float.MAX_VALUE;

    /**
     * Scratch buffer for reading the matrix values
     */
    private final float [] matrixValues = new float [9];

    // Updated when the frame or the fit mode changes
    private float minScale = 0F;

    public ZoomPanView(final Context context)
    {
        super(context);
        init(context);
    }

    public ZoomPanView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    /**
     * Applies one fling step; unlike translate, it also pushes the matrix to the ImageView and
     * invalidates, which triggers the next onDraw step.
     */
    private void panBy(final int dx, final int dy)
    {
        imageMatrix.postTranslate(dx, dy);
        clampToBounds();
        applyMatrix();
        invalidate();
    }

    /**
     * If the image sits at the fit-all scale for the old frame (within SCALE_TOLERANCE), it is
     * refitted to the new frame; any other zoom level is kept. Example: a 1000x500 image at 0.5 in
     * a 500x800 frame becomes min(800/1000, 500/500) = 0.8 when the frame turns to 800x500.
     */
    private void rescaleToFrame(final int oldFrameWidth, final int oldFrameHeight, final int newFrameWidth, final int newFrameHeight)
    {
        final float scale = getScale();

        // If the current scale for this ZoomPanView is the minimum allowed scale
        if (Math.abs(scale - minScale) < CarbonSettings.config.SCALE_TOLERANCE)
        {
            // setScale replaces the matrix, so the old translation is lost and the clamp below
            // repositions the image.
            setScale(Math.min((float) newFrameWidth / imageWidth, (float) newFrameHeight / imageHeight));
        }

        // This clamp still uses the old frameWidth and frameHeight, because setFrame stores the
        // new size only after this returns.
        clampToBounds();
    }

    private void init(final Context context)
    {
        scroller = new Scroller(context);
        // With MATRIX, ImageView draws through the matrix passed to setImageMatrix instead of
        // fitting the image itself.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Measures the smallest scale value this view allows
     */
    private void updateMinScale()
    {
        // Before any drawable has been measured, imageWidth and imageHeight are 0, so these float
        // divisions give Infinity, or NaN for a zero frame, rather than throwing.
        minScale = Math.min((float) getFrameWidth() / getImageWidth(), (float) getFrameHeight() / getImageHeight());
    }

    /**
     * xOffset is the translation that puts the image's right edge on the frame's right edge.
     * Example: an image 1000 wide at scale 1 in a 400 frame gives xOffset -600, so translateX -600
     * returns 0 and translateX 0 returns 600.
     */
    public float getPanOffsetX()
    {
        final float imageDisplayWidth = imageWidth * getScale();
        final float xOffset = -(imageDisplayWidth - frameWidth);
        return getTranslateX() - xOffset;
    }

    /**
     * Reuses the matrixValues buffer instead of allocating, so each call overwrites the previous
     * read.
     */
    protected float getMatrixValue(final Matrix m, final int index)
    {
        m.getValues(matrixValues);
        return matrixValues[index];
    }

    public void translate(final float tx, final float ty)
    {
        imageMatrix.postTranslate(tx, ty);
        clampToBounds();
    }

    /**
     * A zoom that would drop below minScale, or, when zooming in, pass maxScale, is skipped whole
     * and not clamped to the limit. Example: scale 0.6, minScale 0.5 and factor 0.8 give 0.48, so
     * nothing changes. Translation is not clamped here.
     */
    public void zoomBy(final float factor, final float px, final float py)
    {
        if (!(getScale() * factor < minScale))
        {
            if (!(factor >= 1) || !(getScale() * factor > maxScale))
            {
                //Move origin to zooming point, and perform zoom with respects to that origin. Then move back.
                imageMatrix.postTranslate(-px, -py);
                imageMatrix.postScale(factor);
                imageMatrix.postTranslate(px, py);
            }
        }
    }

    public void fling(final int startX, final int startY, final int velocityX, final int velocityY, final int minX, final int maxX, final int minY, final int maxY)
    {
        // Only starts the Scroller; onDraw applies the movement one frame at a time, and each
        // panBy invalidates so the steps continue until the scroller finishes.
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    public void setBitmap(final Bitmap bt, final ScaleMode scaleMode, final float scale)
    {
        // The bitmap must be set first, because setFitMode reads the new drawable's intrinsic
        // size.
        super.setImageBitmap(bt);
        setFitMode(scaleMode, scale);
        applyMatrix();
    }

    /**
     * Rebuilds the matrix from identity: a scale for the mode, then clampToBounds for position.
     * minScale is always the fit-all scale, whatever the mode. Example: a 2000x1000 image in a
     * 1000x800 frame gives FitWidth 0.5, FitHeight 0.8 and FitAll 0.5; the 500-high result is then
     * centered with a 150 top offset.
     */
    public void setFitMode(final ScaleMode scaleMode, final float scale)
    {
        imageMatrix.reset();
        final Drawable d = getDrawable();
        // With no drawable, the previous image size is kept.
        if (d != null)
        {
            imageWidth = d.getIntrinsicWidth();
            imageHeight = d.getIntrinsicHeight();
        }

        final float minScaleFitWidth = (float) frameWidth / imageWidth;
        final float minScaleFitHeight = (float) frameHeight / imageHeight;
        final float scaleToUse;

        switch (scaleMode)
        {
            case FitAll:
                scaleToUse = Math.min(minScaleFitWidth, minScaleFitHeight);
                break;
            case FitWidth:
                scaleToUse = minScaleFitWidth;
                break;
            case FitHeight:
                scaleToUse = minScaleFitHeight;
                break;
            case CustomScale:
                scaleToUse = scale;
                break;
            default:
                scaleToUse = 1;
                break;
        }

        imageMatrix.postScale(scaleToUse);
        clampToBounds();
        minScale = Math.min(minScaleFitWidth, minScaleFitHeight);
        setImageMatrix(imageMatrix.getMatrix());
    }

    public float getRawTranslateX()
    {
        return getTranslateX();
    }

    public void alignLeft()
    {
        // Shifting by minus the current x moves the left edge to 0; clampToBounds recenters an
        // image narrower than the frame.
        final float currentX = getTranslateX();
        imageMatrix.postTranslate(-currentX, 0);
        clampToBounds();
    }

    public void alignRight()
    {
        final int scaledWidth = (int) (imageWidth * getScale());
        final float currentX = getTranslateX();
        // Leaves translateX at frameWidth - scaledWidth, so the right edges meet. Example: scaled
        // width 1200 and frame 400 give x -800.
        imageMatrix.postTranslate(-(currentX + scaledWidth - frameWidth), 0);
        clampToBounds();
    }

    /**
     * Limits x to the range frameWidth - scaledWidth up to 0 and y likewise, then centers any axis
     * narrower than the frame. Scaled sizes are truncated to int. For a narrow axis the first two
     * steps move the edge to 0 before the padding is added, so calling this again yields the same
     * position.
     */
    public void clampToBounds()
    {
        final int scaledWidth = (int) (imageWidth * getScale());
        final int scaledHeight = (int) (imageHeight * getScale());
        final float currentX = getTranslateX();

        // Too much to the left
        if (currentX < -(scaledWidth - frameWidth))
        {
            // Example: scaled width 1000, frame 400 and x -700, which is past -600, so the image
            // moves by +100 to -600.
            imageMatrix.postTranslate(-(currentX + scaledWidth - frameWidth), 0);
        }

        // Too much to the right
        final float newX = getTranslateX();
        if (newX > 0)
        {
            imageMatrix.postTranslate(-newX, 0);
        }

        // Too much to the top
        final float currentY = getTranslateY();
        if (currentY < -(scaledHeight - frameHeight))
        {
            imageMatrix.postTranslate(0, -(currentY + scaledHeight - frameHeight));
        }

        // Too much to the bottom
        final float newY = getTranslateY();
        if (newY > 0)
        {
            imageMatrix.postTranslate(0, -newY);
        }

        // Centered horizontally if image width still smaller than Display width
        if (scaledWidth < frameWidth)
        {
            // Integer division, so an odd leftover width loses its extra pixel.
            final int xPadding = (frameWidth - scaledWidth) / 2;
            imageMatrix.postTranslate(xPadding, 0);
        }

        // Centered vertically if image height still smaller than Display height
        if (scaledHeight < frameHeight)
        {
            final int yPadding = (frameHeight - scaledHeight) / 2;
            imageMatrix.postTranslate(0, yPadding);
        }
    }

    public void stopFling()
    {
        // The next onDraw then sees no movement and clears scrolling.
        scroller.forceFinished(true);
    }

    public void applyMatrix()
    {
        // Needed after translate, zoomBy, the align methods or clampToBounds for their changes to
        // reach the ImageView.
        setImageMatrix(imageMatrix.getMatrix());
    }

    public int getFrameHeight()
    {
        return frameHeight;
    }

    public int getFrameWidth()
    {
        return frameWidth;
    }

    public int getImageHeight()
    {
        return imageHeight;
    }

    public int getImageWidth()
    {
        return imageWidth;
    }

    protected float getScale()
    {
        // Reads MSCALE_X only; every scale applied in this class is uniform, so it stands for both
        // axes.
        return getMatrixValue(imageMatrix.getMatrix(), Matrix.MSCALE_X);
    }

    public float getTranslateX()
    {
        return getMatrixValue(imageMatrix.getMatrix(), Matrix.MTRANS_X);
    }

    protected float getTranslateY()
    {
        return getMatrixValue(imageMatrix.getMatrix(), Matrix.MTRANS_Y);
    }

    @Override
    public void onDraw(final Canvas canvas)
    {
        // Apply the pending fling movement, if any
        if (scroller != null)
        {
            // Returns false once the fling has ended or was stopped with stopFling.
            final boolean more = scroller.computeScrollOffset();

            if (more)
            {
                // Initial condition
                if (!scrolling)
                {
                    // On a fling's first step the delta is measured from the scroller's start
                    // position.
                    scrollStartX = scroller.getStartX();
                    scrollStartY = scroller.getStartY();
                }

                // Deltas come from the previous step's position, so panBy moves only by the new
                // distance. Example: previous x 100 and current x 130 give a 30 pixel pan.
                final int deltaX = scroller.getCurrX() - scrollStartX;
                final int deltaY = scroller.getCurrY() - scrollStartY;

                scrollStartX = scroller.getCurrX();
                scrollStartY = scroller.getCurrY();

                panBy(deltaX, deltaY);

                scrolling = true;
            }
            else
            {
                scrolling = false;
            }
        }

        try
        {
            // An IllegalArgumentException from drawing is only logged, along with the kind of
            // drawable involved, and the superclass draws nothing for that frame.
            super.onDraw(canvas);
        }
        catch (final IllegalArgumentException ex)
        {
            final Drawable drawable = getDrawable();
            if (drawable != null)
            {
                if (drawable instanceof BitmapDrawable)
                {
                    final BitmapDrawable bd = (BitmapDrawable) drawable;
                    final Bitmap bt = bd.getBitmap();
                    AppLog.logDebug(LogCategory.ZoomPanView, "onDraw failed on bitmap " + bt + " - " + ex.getMessage());
                }
                else
                {
                    AppLog.logDebug(LogCategory.ZoomPanView, "onDraw failed, drawable is not BitmapDrawable - " + ex.getMessage());
                }
            }
            else
            {
                AppLog.logDebug(LogCategory.ZoomPanView, "onDraw failed, drawable null - " + ex.getMessage());
            }
        }
    }

    /**
     * Runs when layout assigns new bounds. rescaleToFrame runs before the stored size changes, so
     * it compares against the minScale of the old frame; minScale is recomputed last.
     */
    @Override
    protected boolean setFrame(final int l, final int t, final int r, final int b)
    {
        // Get new view frame size
        final int newFrameWidth = r - l;
        final int newFrameHeight = b - t;

        // Update stored view frame size
        rescaleToFrame(frameWidth, frameHeight, newFrameWidth, newFrameHeight);
        frameWidth = newFrameWidth;
        frameHeight = newFrameHeight;

        // Clamps again now that frameWidth and frameHeight hold the new size.
        clampToBounds();
        applyMatrix();
        updateMinScale();

        return super.setFrame(l, t, r, b);
    }

    @Override
    public void setImageMatrix(final Matrix m)
    {
        super.setImageMatrix(m);
    }

    /**
     * Replaces the whole matrix with a uniform scale, dropping translation; callers clamp
     * afterwards.
     */
    public void setScale(final float scale)
    {
        imageMatrix.setScale(scale);
    }
}
