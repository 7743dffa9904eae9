package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Stand-in for the device's media provider (authority "media"), which Robolectric lacks. It
 * answers queries on the files collection from the real files under external storage: each query
 * indexes them into an in-memory SQLite table and runs the caller's projection, selection and
 * order on it (closing the cursor drops the table). The host registers it; the app's manifest does not.
 */
public class MediaStoreProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table files(_id integer primary key, _display_name text, title text, mime_type text,"
                + " _data text, date_modified integer, _size integer, media_type integer)");
        index(db, Environment.getExternalStorageDirectory());
        // The uri is ignored, so every collection returns all files. The platform's provider
        // filters by collection.
        return new CursorWrapper(db.query("files", projection, selection, selectionArgs, null, null, sortOrder)) {
            @Override
            public void close() {
                super.close();
                db.close();
            }
        };
    }

    private void index(SQLiteDatabase db, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                index(db, file);
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String mime = dot > 0 ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase()) : null;
            ContentValues values = new ContentValues();
            values.put("_display_name", name);
            values.put("title", dot > 0 ? name.substring(0, dot) : name);
            values.put("mime_type", mime);
            values.put("_data", file.getAbsolutePath());
            values.put("date_modified", file.lastModified() / 1000);
            values.put("_size", file.length());
            // The platform's kinds: 1 image, 2 audio, 3 video; 0 for every other file.
            values.put("media_type", mime == null ? 0 : mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2 : mime.startsWith("video/") ? 3 : 0);
            db.insert("files", null, values);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes throw in this stub. The platform's media provider accepts insert, update and
        // delete.
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
