/*
 * Gets the window manager system service, copies the default display's size in pixels into a new
 * Point and returns it.
 */
package com.lordavia.p7zipapp.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Screen measurements.
 */
public class ScreenUtils {

    /**
     * Size in pixels of the default display.
     */
    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }
}
