package com.lordavia.p7zipapp.model;

import android.content.Context;

/**
 * Another app to offer: name, description, icon and store URL. Name and description follow the
 * same order: explicit string, then resource, else null.
 */
public class LabeledItem extends ActionItem {

    private String appUrl;
    private String appName;
    private int appNameRes;
    private String appDesc;
    private int appDescRes;
    private int appIcon;

    public LabeledItem(int iconRes, int labelRes, int code) {
        super(iconRes, labelRes, code);
    }

    public String getAppName(Context ctx) {
        // Unlike ActionItem.getLabel, ctx is not checked, so a null Context with appNameRes set
        // throws NullPointerException.
        return (appName != null) ? appName : (appNameRes != 0) ? ctx.getString(appNameRes) : null;
    }

    public void setAppNameRes(int appNameRes) {
        this.appNameRes = appNameRes;
        // Clearing the name lets the resource take effect, since an explicit string wins.
        this.appName = null;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public int getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(int appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppDesc(Context ctx) {
        return (appDesc != null) ? appDesc : (appDescRes != 0) ? ctx.getString(appDescRes) : null;
    }

    public void setAppDescRes(int appDescRes) {
        this.appDescRes = appDescRes;
        // Clears the description so the resource takes effect.
        this.appDesc = null;
    }
}
