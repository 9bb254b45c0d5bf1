/*
 * Holds the Matrix that ZoomPanView edits through uniform scale and translate calls; getMatrix
 * returns that same field, so later edits show through it.
 */
package com.briritro.carbon.android.ui.views;

import android.graphics.Matrix;

public class ImageMatrix
{
    private Matrix matrix = new Matrix();

    public Matrix getMatrix()
    {
        return matrix;
    }

    /**
     * Unlike postScale, this replaces the whole matrix, so any translation is dropped.
     */
    public void setScale(final float scale)
    {
        matrix.setScale(scale, scale);

    }

    public void postTranslate(final float dx, final float dy)
    {
        matrix.postTranslate(dx, dy);
    }

    public void reset()
    {
        matrix.reset();
    }

    public void postScale(final float scale)
    {
        matrix.postScale(scale, scale);
    }
}
