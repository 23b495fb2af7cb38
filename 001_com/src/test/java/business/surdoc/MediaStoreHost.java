package business.surdoc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

/**
 * Host accommodation: a device's media provider (MediaStore, authority "media") indexes the files on the shared storage in
 * SQLite and answers the apps' queries on them; the host has none. This one indexes the files under the external storage
 * directory when it is asked and runs the query on that index (files, images, video) the way the device's provider does.
 * SurdocTestCase registers it for each test.
 */
public class MediaStoreHost extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The index is built anew in memory on every query. Files written since the last query are
        // therefore seen, and nothing is kept between queries.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER, date_modified INTEGER,"
                + " media_type INTEGER, mime_type TEXT, parent INTEGER, bucket_id TEXT, bucket_display_name TEXT)");
        index(db, Environment.getExternalStorageDirectory(), 0);
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables("files");
        // Only image and video URIs are filtered. Any other URI gets every row, folders included.
        if (uri.getPath().contains("/images/")) {
            query.appendWhere(MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        } else if (uri.getPath().contains("/video/")) {
            query.appendWhere(MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        }
        return query.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    private static void index(SQLiteDatabase db, File dir, long parent) {
        File[] files = dir.listFiles();
        // listFiles gives null for a directory that cannot be read, which counts as empty.
        for (int i = 0; files != null && i < files.length; i++) {
            File f = files[i];
            String name = f.getName().toLowerCase(Locale.ROOT);
            // The spaces make the extension match whole words: "a.jpg" gives " jpg ", which does
            // not match inside " jpeg ". A name without '.' uses the whole name.
            String ext = " " + name.substring(name.lastIndexOf('.') + 1) + " ";
            ContentValues row = new ContentValues();
            row.put("_data", f.getAbsolutePath());
            row.put("_display_name", f.getName());
            row.put("_size", f.length());
            // MediaStore keeps date_modified in seconds.
            row.put("date_modified", f.lastModified() / 1000);
            // 1, 2 and 3 are MediaStore's image, audio and video types. Folders and other files
            // get 0.
            row.put("media_type", f.isDirectory() ? 0 : " jpg jpeg png gif bmp ".contains(ext) ? 1 : " mp3 amr wma ".contains(ext) ? 2 : " mp4 3gp mkv avi ".contains(ext) ? 3 : 0);
            row.put("parent", parent);
            // All entries of one directory share a bucket id.
            row.put("bucket_id", String.valueOf(dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
            row.put("bucket_display_name", dir.getName());
            // The new row id becomes the parent of the directory's entries.
            long id = db.insert("files", null, row);
            if (f.isDirectory()) {
                index(db, f, id);
            }
        }
    }

    /** Android's Intent has a camera's file: EXTRA_OUTPUT scanned (MediaStore.scanFile): the scan gives back the file's uri. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        // arg is the scanned file's path.
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        // Nothing is stored: insert gives no URI, and delete and update touch no rows.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
