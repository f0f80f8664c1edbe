package com.dordedex.axiom.galaxy.pro.util;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Reads the system bar sizes, so a screen under a translucent status bar can pad itself below it.
 */
public class SystemBarTintManager {

    private final SystemBarConfig config;

    public SystemBarTintManager(Activity activity) {
        // Read once here. Later changes to the bar are not picked up.
        config = new SystemBarConfig(activity.getResources());
    }

    public SystemBarConfig getConfig() {
        return config;
    }

    public static class SystemBarConfig {

        private final int statusBarHeight;

        private SystemBarConfig(Resources res) {
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier gives 0 when the platform has no such dimension, and the height then
            // falls back to 0.
            statusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
        }

        public int getStatusBarHeight() {
            return statusBarHeight;
        }
    }
}
