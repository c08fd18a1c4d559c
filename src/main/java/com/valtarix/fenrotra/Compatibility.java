package com.valtarix.fenrotra;

import android.os.Build;
import android.view.View;

/**
 * Static helpers that hide differences between Android versions.
 */
public class Compatibility {

    private Compatibility() {
    }

    /**
     * Makes the view draw in software. Canvas.clipPath is not supported on hardware-accelerated
     * canvases from API 11 (when acceleration appeared) up to API 17, so views that clip their
     * drawing to a path need a software layer there. Other versions are left untouched.
     */
    public static void disableHardwareAcceleration(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
