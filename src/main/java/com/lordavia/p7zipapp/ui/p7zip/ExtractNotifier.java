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

/**
 * Posts a notification when compression finishes, opening the result folder on success and the
 * main screen on failure.
 */
public class ExtractNotifier implements CompressTask.CompressCallback {
    private String title;
    private String text;

    public ExtractNotifier(String title, String text) {
        this.title = title;
        this.text = text;
    }

    @Override
    public void onSuccess(String title, String folder, String password) {
        Context context = AppLogger.getInstance().getContext();
        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Intent targetIntent = new Intent(context, BrowseFileAct.class);
        targetIntent.putExtra("INTENT_EXTRA_KEY_FOLDER_PATH", folder);
        targetIntent.putExtra("EXTRA_SHOW_EXTRACT_TO",false);
        // The current time cast to int serves as both notification id and request code, so each
        // notification gets its own PendingIntent.
        int id = (int) System.currentTimeMillis();
        PendingIntent appIntent = PendingIntent.getActivity(context, id, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDefaults(3).setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(this.title)
                .setAutoCancel(true)
                .setContentIntent(appIntent);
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
        PendingIntent appIntent = PendingIntent.getActivity(context, id, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDefaults(3).setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(this.text)
                .setAutoCancel(true)
                .setContentIntent(appIntent);
        nm.notify(id, builder.build());
    }
}
