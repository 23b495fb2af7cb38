/*
 * Serves the UPLOAD SQLite table through a content provider that answers one registered URI; any
 * other URI gets IllegalArgumentException from getType or getTableName. Query, insert, bulk
 * insert, update and delete each hold DBLock for their whole body and get the database from a
 * lazily built DBHelper. Writes are wrapped in a transaction, and on success they notify the
 * resolver on the request URI. Cursors returned by query are registered for notifications on that
 * URI, so they observe those changes.
 */
package business.solroza.dmv.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import business.surdoc.SurApplication;

import com.jd.solroza.services.db.DBHelper;

public class UploadInfoProvider extends ContentProvider{

	static final String TAG = "UploadInfoProvider";
	/**
	 * This monitor is separate from the one in the download provider. Because it is public,
	 * outside code can synchronize on it to exclude these operations.
	 */
	public static final Object DBLock = new Object();
	public static final Uri UPLOAD_CONTENT_URI = Uri.parse("content://business.solroza.provider.upload/UPLOAD");
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// The path UPLOAD maps to match code 0, the single case handled by getType and
		// getTableName.
		URI_MATCHER.addURI("business.solroza.provider.upload",  "UPLOAD", 0);
	}

	private DBHelper dbHelper;

	/**
	 * Not synchronized on its own, but within this class it is only reached while DBLock is held,
	 * so a single helper is created.
	 */
	public DBHelper getDbHelper() {
		if (dbHelper == null) {
			dbHelper = new DBHelper(SurApplication.getInstance());
		}
		return dbHelper;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		synchronized (DBLock) {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(getTableName(uri));
			SQLiteDatabase db = getDbHelper().getReadableDatabase();
			// No grouping or having clause is applied. The caller reads the cursor after the lock
			// is released.
			Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			c.setNotificationUri(getContext().getContentResolver(), uri);

			return c;
		}
	}

	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case 0:
			return "vnd.android.cursor.dir/business.solroza.upload";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * All rows share one transaction. A failed row makes insertRow throw SQLException, which skips
	 * setTransactionSuccessful, so endTransaction discards the whole batch. Otherwise the method
	 * returns values.length without counting inserts.
	 */
	public int bulkInsert(Uri uri, ContentValues[] values) {
		synchronized (DBLock) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			int count = 0;
			db.beginTransaction();
			try {
				count = values.length;
				for (int i = 0; i < count; i++) {
					// Notifies observers once per row, and does so before the transaction has
					// committed.
					insertRow(uri, values[i], db);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return count;
		}
	}

	public Uri insert(Uri uri, ContentValues values) {
		synchronized (DBLock) {
			String tableName = getTableName(uri);
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			long rowId = 0L;
			db.beginTransaction();
			try {
				// A failed insert usually returns -1 rather than throwing. A thrown exception is
				// only logged, leaving rowId at 0.
				rowId = db.insert(tableName, null, values);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			} finally {
				db.endTransaction();
			}
			// rowId 0 or -1 falls through to the SQLException. A row id of 12 returns the request
			// URI with /12 appended.
			if (rowId > 0L) {
				Uri newUri = ContentUris.withAppendedId(uri, rowId);
				getContext().getContentResolver().notifyChange(uri, null);
				return newUri;
			}
			throw new SQLException("Failed to insert row into " + uri);
		}
	}

	/**
	 * Works on the caller's database without beginning a transaction, so inside bulkInsert it
	 * becomes part of that transaction. Re-locking DBLock from bulkInsert succeeds because the
	 * same thread already holds it.
	 */
	public Uri insertRow(Uri uri, ContentValues values, SQLiteDatabase db) {
		synchronized (DBLock) {
			String tableName = getTableName(uri);
			long rowId = 0L;
			try {
				rowId = db.insert(tableName, null, values);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			if (rowId > 0L) {
				Uri newUri = ContentUris.withAppendedId(uri, rowId);
				getContext().getContentResolver().notifyChange(uri, null);
				return newUri;
			}
			throw new SQLException("Failed to insert row into " + uri);
		}
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		synchronized (DBLock) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			String tableName = getTableName(uri);
			db.beginTransaction();

			int rws;
			try {
				// With a null selection every row of UPLOAD is removed. If the delete throws, the
				// transaction rolls back and the method exits before notifying.
				rws = db.delete(tableName, selection, selectionArgs);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// Sent regardless of how many rows were deleted, including zero.
			getContext().getContentResolver().notifyChange(uri, null);

			return rws;
		}
	}

	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		synchronized (DBLock) {
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			String tableName = getTableName(uri);
			db.beginTransaction();
			int rws;
			try {
				// A throwing update rolls back in the finally and propagates, so neither the
				// notification nor the count is produced.
				rws = db.update(tableName, values, selection, selectionArgs);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);

			return rws;
		}
	}

	private String getTableName(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case 0:
			return "UPLOAD";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * The database is not touched here; getDbHelper opens it lazily on the first operation.
	 */
	public boolean onCreate() {
		return true;
	}


}
