/*
 * Reacts to an ExtractToCacheTask for the user: success and failure post notifications with the
 * constructor's messages. A password request opens InputPasswordAct and listens for its reply as a
 * local broadcast whose action is the task's toString(). An OK reply passes the password to
 * setPassword and anything else calls cancelExtraction. Either call wakes the task's background
 * thread blocked in awaitPassword. onStart and onCancel do nothing.
 */
package com.lordavia.p7zipapp.ui.p7zip;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import com.lordavia.core2.AppLogger;
import com.lordavia.p7zipapp.ui.MainAct;
import com.lordavia.p7zipapp.ui.fileexplorer.BrowseFileAct;
import com.lordavia.p7zipapp.util.LocalBroadcastUtils;
import com.lordavia.pro.rarextractor.R;

public class CacheExtractHandler implements ExtractToCacheTask.ExtractListener {
    private String successMessage;
    private String failureMessage;
    private ExtractToCacheTask task;
    private BroadcastReceiver resultReceiver;
    private Context context;

    public CacheExtractHandler(Context context, ExtractToCacheTask task, String successMessage, String failureMessage) {
        this.successMessage = successMessage;
        this.failureMessage = failureMessage;
        this.task = task;
        this.context = context;
    }

    @Override
    public void onSuccess(String path, String pwd) {
        // The notification is built on the AppLogger context, not the constructor's context, which
        // is kept for starting the password activity.
        Context context = AppLogger.getInstance().getContext();
        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Intent targetIntent;
        targetIntent = new Intent(context, BrowseFileAct.class);
        targetIntent.putExtra("INTENT_EXTRA_KEY_FOLDER_PATH", path);
        // This extra is true here and false in ArchiveExtractHandler, the only difference between
        // the two success paths.
        targetIntent.putExtra("EXTRA_SHOW_EXTRACT_TO",true);
        // The clock value narrowed to int is both request code and notification id, so results a
        // millisecond apart get ids one apart and don't replace each other.
        int id = (int) System.currentTimeMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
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
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, targetIntent, 0);
        builder.setDefaults(3).setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(this.failureMessage)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        nm.notify(id, builder.build());
    }

    @Override
    public void onPasswordRequired() {
        // The task's toString() is the per-task action name; the same string goes to
        // InputPasswordAct as EXTRA_KEY_ACTION and into the filter below, so replies meant for
        // other tasks are not seen here.
        String actionIdentify = task.toString();
        Intent intent = new Intent(context, InputPasswordAct.class);
        intent.putExtra("EXTRA_KEY_ACTION",actionIdentify);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        IntentFilter filter = new IntentFilter(actionIdentify);
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing RESULT_CODE counts as RESULT_CANCELED, so only an explicit RESULT_OK
                // yields a password. Without the else branch, the background thread would stay
                // blocked in awaitPassword.
                if(intent.getIntExtra("RESULT_CODE", Activity.RESULT_CANCELED) == Activity.RESULT_OK) {
                    String pwd = intent.getStringExtra("RESULT_PASSWORD");
                    task.setPassword(pwd);
                }else{
                    task.cancelExtraction();
                }
                // The receiver removes itself after one reply; each new prompt replaces the field
                // with a fresh receiver.
                LocalBroadcastUtils.unregisterReceiver(resultReceiver);
            }
        };
        LocalBroadcastUtils.registerReceiver(resultReceiver, filter);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onCancel() {

    }
}
