/*
 * Turns the outcome of a CompressTask into a notification: success opens BrowseFileAct on the
 * output folder, and failure opens MainAct, each with the message given to the constructor. Both
 * paths take their context from AppLogger, so the object holds no context.
 */
package com.lordavia.p7zipapp.ui.p7zip;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import com.lordavia.core2.AppLogger;
import com.lordavia.p7zipapp.ui.MainAct;
import com.lordavia.p7zipapp.ui.fileexplorer.BrowseFileAct;
import com.lordavia.pro.rarextractor.R;

public class ExtractNotifier implements CompressTask.CompressCallback {
    private String successMessage;
    private String failureMessage;

    public ExtractNotifier(String successMessage, String failureMessage) {
        this.successMessage = successMessage;
        this.failureMessage = failureMessage;
    }

    @Override
    public void onSuccess(String source, String outputFolder, String archiveName) {
        Context context = AppLogger.getInstance().getContext();
        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Intent targetIntent = new Intent(context, BrowseFileAct.class);
        targetIntent.putExtra("INTENT_EXTRA_KEY_FOLDER_PATH", outputFolder);
        targetIntent.putExtra("EXTRA_SHOW_EXTRACT_TO",false);
        // The clock value narrowed to int is both request code and notification id, so separate
        // runs post separate notifications rather than updating one.
        int id = (int) System.currentTimeMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // setAutoCancel(true) dismisses the notification once it is tapped.
        builder.setDefaults(3).setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(this.successMessage)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        nm.notify(id, builder.build());
    }

    @Override
    public void onFailure() {
        Context context = AppLogger.getInstance().getContext();
        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Intent targetIntent;
        targetIntent = new Intent(context, MainAct.class);
        int id = (int) System.currentTimeMillis();
        // Failure uses FLAG_UPDATE_CURRENT as well, though the MainAct intent has no extras to
        // update.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDefaults(3).setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(this.failureMessage)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        nm.notify(id, builder.build());
    }
}
