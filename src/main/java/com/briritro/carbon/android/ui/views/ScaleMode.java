package com.briritro.carbon.android.ui.views;

/**
 * Specifies different zoom behavior.
 */
public enum ScaleMode
{
        /**
         * Fit to both width and height (show the complete image).
         */
        FitAll,

        /**
         * Fit to screen width.
         */
        FitWidth,

        /**
         * Fit to screen height.
         */
        FitHeight,

        /**
         * Specify a scale value.
         */
        CustomScale,
}
