package com.lordavia.p7zipapp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Starts other apps: the store, share targets and file viewers. The context may be the
 * application context, so every intent starts a new task.
 */
public class IntentUtils {

    /**
     * Opens this app's page in the store.
     */
    public static void rateApp(Context context) {
        openStoreApp(context, "market://details?id=" + context.getPackageName());
    }

    /**
     * Opens the given store URL.
     */
    public static void openStoreApp(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends the file at path through a chooser of share targets.
     */
    public static void shareFile(Context context, String path, String mime) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime);
        // The URI comes from FileProvider, and the read grant below lets the receiver open it.
        intent.putExtra(Intent.EXTRA_STREAM, getUri(context, new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null title gives the system's default chooser title.
        Intent chooser = Intent.createChooser(intent, null);
        // The flag goes on the chooser because the chooser is the intent actually started.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Views the file with an app the user picks from a chooser titled title.
     */
    public static void openFileChooser(Context context, File file, String mime, String title) {
        Intent chooser = Intent.createChooser(getViewIntent(context, file, mime), title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Views the file with the default app for its type.
     */
    public static void openFile(Context context, File file, String mime) {
        Intent intent = getViewIntent(context, file, mime);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Intent getViewIntent(Context context, File file, String mime) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(context, file), mime);
        // The grant lets the viewing app read the content URI without storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * content:// URI from the manifest's FileProvider, since file:// URIs may not leave the app.
     */
    private static Uri getUri(Context context, File file) {
        // The authority must match the provider in the manifest. A file outside the provider's
        // paths makes getUriForFile throw IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
