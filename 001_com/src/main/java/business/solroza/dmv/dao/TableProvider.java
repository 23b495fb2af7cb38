/*
 * Gives each subclass a content provider over one table of a DBHelper database. Every query and
 * write runs inside the lock object the subclass supplies and opens the helper lazily on first
 * use. Writes then notify the request URI, so cursors returned by query, which are registered on
 * that URI, can reload. Projection, selection and sort order pass straight to SQLiteDatabase, and
 * the URI is never parsed, so it selects the provider but not the rows.
 */
package business.solroza.dmv.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import business.surdoc.SurApplication;

import com.jd.solroza.services.db.DBHelper;

/**
 * A provider over one table of the older generation's database (DBHelper), as DownLoadFileInfoProvider is.
 */
abstract class TableProvider extends ContentProvider {

    private final String tableName;
    private final Object lock;
    private DBHelper dbHelper;

    /**
     * The lock comes from the subclass, so all instances of one provider class share it while
     * different tables lock separately.
     */
    TableProvider(String tableName, Object lock) {
        this.tableName = tableName;
        this.lock = lock;
    }

    private DBHelper getDbHelper() {
        // Only reached inside synchronized(lock), so two threads cannot both create a helper for
        // the same instance.
        if (dbHelper == null) {
            dbHelper = new DBHelper(SurApplication.getInstance());
        }
        return dbHelper;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // For example, FILE_INFO gives vnd.android.cursor.dir/business.solroza.file_info.
        return "vnd.android.cursor.dir/business.solroza." + tableName.toLowerCase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        synchronized (lock) {
            Cursor c = getDbHelper().getReadableDatabase().query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (lock) {
            long rowId = getDbHelper().getWritableDatabase().insert(tableName, null, values);
            // SQLiteDatabase.insert returns -1 on failure, which becomes an SQLException here. On
            // success the new row's URI is the request URI with the row id appended.
            if (rowId <= 0L) {
                throw new SQLException("Failed to insert row into " + uri);
            }
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, rowId);
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        synchronized (lock) {
            SQLiteDatabase db = getDbHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                // All inserts run in one transaction that commits together at endTransaction, and
                // the count returned is the number of values given.
                for (ContentValues value : values) {
                    db.insert(tableName, null, value);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            getContext().getContentResolver().notifyChange(uri, null);
            return values.length;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        synchronized (lock) {
            int rows = getDbHelper().getWritableDatabase().update(tableName, values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return rows;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        synchronized (lock) {
            int rows = getDbHelper().getWritableDatabase().delete(tableName, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return rows;
        }
    }
}
