/*
 * Menu or action entry with an icon, a label and an int code, each resolved from an explicit value
 * first and then from a resource id.
 */
package com.lordavia.p7zipapp.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class ActionItem {

    private String label;
    private Drawable icon;
    private int iconRes;
    private int labelRes;
    private int code;


    public ActionItem(int iconRes, int labelRes, int code) {
        this.iconRes = iconRes;
        this.labelRes = labelRes;
        this.code = code;
    }

    /**
     * Order: the explicit icon, then iconRes if it is nonzero and ctx is present, else null. API
     * 21+ uses the theme-taking overload with a null theme.
     */
    public Drawable getIcon(Context ctx) {
        Drawable result = null;
        if (icon != null) {
            result = icon;
        } else if (iconRes != 0 && ctx != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                result = ctx.getResources().getDrawable(iconRes, null);
            } else {
                result = ctx.getResources().getDrawable(iconRes);
            }
        }
        return result;
    }

    public String getLabel(Context ctx) {
        // Same order as getIcon: with label null and labelRes 0, the result is null even when a
        // Context is given.
        return (label != null) ? label : (labelRes != 0 && ctx != null) ? ctx.getString(labelRes) : null;
    }

    public int getCode() {
        return code;
    }
}
