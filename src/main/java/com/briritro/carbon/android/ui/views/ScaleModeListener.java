/*
 * Callback through which controls request a scale mode, as FitAllClickListener does.
 */
package com.briritro.carbon.android.ui.views;

public interface ScaleModeListener
{
    void applyScaleMode(final ScaleMode scaleMode);
}
