/*
 * Builds the recent-files list from the platform MediaStore. It queries the external Files
 * collection for non-media entries with a positive size, newest modification first. It keeps rows
 * whose file still exists on disk, lies outside the external storage's Android/data folder and is
 * recognised as an archive by the ArchiveService fetched in load. Each kept row becomes an
 * ArchiveEntry with title, extension, type, path, modification date, size and content URI. The
 * work runs on subscription and emits one list, or an error when the query returns no cursor.
 */
package com.lordavia.p7zipapp.api.impl;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lordavia.core2.AppLogger;
import com.lordavia.core.LifecycleBase;
import com.lordavia.core.ServiceRef;
import com.lordavia.p7zipapp.AppException;
import com.lordavia.p7zipapp.api.ArchiveService;
import com.lordavia.p7zipapp.api.RecentFilesProvider;
import com.lordavia.p7zipapp.model.ArchiveEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Subscriber;

public class MediaStoreService extends LifecycleBase implements RecentFilesProvider {
    /**
     * Both paths are computed once, when the class is initialised; isInAppData tests against the
     * prefix as a plain string.
     */
    private static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String androidDataPrefix = externalRoot + "/Android/data/";
    private ServiceRef<ArchiveService> archiveService;

    private static Logger logger() {
        return LoggerFactory.getLogger("MediaStoreService");
    }
    @Override
    public void load() {
        super.load();
        archiveService = AppLogger.serviceRef("P7ZIP_SERVICE");
    }

    @Override
    public Observable<List<ArchiveEntry>> listRecentFiles() {
        return Observable.create(new Observable.OnSubscribe<List<ArchiveEntry>>() {
            @Override
            public void call(Subscriber<? super List<ArchiveEntry>> subscriber) {
                List<ArchiveEntry> resultList = new ArrayList<>();
                ContentResolver resolver = getRegistry().getContext().getContentResolver();
                Uri externalUri = MediaStore.Files.getContentUri("external");
                logger().debug("external URI:" + externalUri);
                // media_type=0 is MediaStore's value for files that are not images, audio, video
                // or playlists, which is where archives appear; _size > 0 drops empty entries.
                Cursor cursor = resolver.query(externalUri,
                        new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.TITLE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.SIZE}, "media_type=0 and _size > 0", null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                // A null cursor ends the stream with onError and no list is emitted.
                if (cursor == null) {
                    //权限受限，没有查询到数据
                    subscriber.onError(new AppException("no query recent file permission!"));
                } else {
                    while (cursor.moveToNext()) {
                        String display_name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        String type = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                        String data = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
                        String suffix = "";
                        // Rows without a DATA path are skipped, since the name, the suffix and the
                        // file checks all depend on it.
                        if (data != null) {
                            // A missing display name falls back to the text after the last
                            // separator; for example, /sdcard/dl/b.tar.gz gives b.tar.gz.
                            if (display_name == null) {
                                int index = data.lastIndexOf(File.separator);
                                if (index >= 0) {
                                    display_name = data.substring(index + 1);
                                } else display_name = data;
                            }
                            int index = display_name.lastIndexOf('.');
                            // index > 0 skips names whose only dot is the first character, such as
                            // .config, which get no suffix. For b.tar.gz the suffix is gz, and a
                            // missing title becomes b.tar.
                            if (index > 0) {
                                suffix = display_name.substring(index + 1);
                                if (title == null) {
                                    title = display_name.substring(0, index);
                                }
                            }
                            File file = new File(data);
                            // The archive service is asked only about files that exist and lie
                            // outside the app data prefix, because && stops at the first false
                            // test.
                            if (file.exists() && !isInAppData(data) && archiveService.get().isArchive(file)) {
                                // Column 0 is _ID, the first entry in the projection; it builds
                                // the per-file content URI below.
                                long id = cursor.getLong(0);
                                int fileType = archiveService.get().getFileType(file);
                                long dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
                                // dateAdded holds the _size column and is the value that goes into
                                // setSize.
                                long dateAdded = cursor.getLong(cursor.getColumnIndex("_size"));
                                Uri uri = MediaStore.Files.getContentUri("external", id);
                                ArchiveEntry entry = new ArchiveEntry();
                                entry.setTitle(title);
                                entry.setFileType(fileType);
                                entry.setPath(data);
                                entry.setExtension(suffix);
                                entry.setDateModified(dateModified);
                                entry.setContentUri(uri.toString());
                                entry.setSize(dateAdded);
                                resultList.add(entry);
                                logger().debug(String.format("External store file, name:%s, mime:%s, data:%s, title:%s", display_name, type, data, title));
                            }
                        }
                    }
                    // The cursor is closed before the list is emitted, and the list is emitted
                    // once, followed by onCompleted.
                    cursor.close();
                    subscriber.onNext(resultList);
                    subscriber.onCompleted();
                }
            }
        });
    }

    @Override
    public AppLogger getRegistry() {
        return AppLogger.getInstance();
    }

    /**
     * Matches paths under the external storage root's Android/data folder by a string prefix, so a
     * path written in another form to the same folder doesn't match.
     */
    private boolean isInAppData(String path) {
        return path.startsWith(androidDataPrefix);
    }
}
