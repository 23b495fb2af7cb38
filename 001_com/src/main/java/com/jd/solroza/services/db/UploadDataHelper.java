/*
 * Maps UploadFile objects to and from rows of the UPLOAD table, reached through
 * UploadInfoProvider's content URI with the inherited BaseDataHelper insert, query, update and
 * delete calls. Writes build their values in getContentValues or inline, and every row read goes
 * through fromCursor, which rebuilds an UploadFile and attaches an EncElement only when all eight
 * encryption fields are filled. Each public method that touches the database, except the two
 * CursorLoader factories, holds the shared UploadInfoProvider.DBLock for its whole body, so those
 * calls run one at a time. Rows are picked mostly by integer status: 0, 1 and 6 are treated as
 * waiting, 5 as completed, and stopAll and startAll move rows between groups by rewriting the
 * status to 2 or 1.
 */
package com.jd.solroza.services.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import business.solroza.dmv.dao.UploadInfoProvider;

import com.jd.solroza.dmv.beans.UploadFile;
import com.jd.upload.pojo.EncElement;
import com.jd.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class UploadDataHelper extends BaseDataHelper {
	/**
	 * Column-name constants and the table schema; extending BaseColumns brings in the _ID column
	 * that the queries and updates below select and sort on.
	 */
	public static final class UploadDBInfo implements BaseColumns {
		public static final String TABLE_NAME = "UPLOAD";

		public static final String U_PATH = "PATH";

		public static final String U_UPLOAD_NAME = "U_UPLOAD_NAME";

		/**
		 * The literal string is the real column name, so changing it changes the schema name seen
		 * by existing databases.
		 */
		public static final String U_FOLDER_ID = "FOlDER_ID";

		public static final String U_STATUS = "STATUS";

		public static final String U_ERROR_CODE = "U_ERROR_CODE";

		public static final String U_DATES = "DATES";

		public static final String U_COMPLETE_TIME = "COMPLETE_TIME";

		public static final String U_UPLOAD_PROGRESS = "UPLOAD_PROGRESS";

		public static final String U_FILE_SIZE = "FILE_SIZE";

		public static final String U_IS_SHARE_FROM_OTHER_APP = "U_IS_SHARE_FROM_OTHER_APP";
		public static final String U_BIG_FILE_UPLOAD_URL = "U_BIG_FILE_UPLOAD_URL";
		public static final String U_STORAGE_KEY = "U_STORAGE_KEY";
		public static final String U_ENC_FILE_PATH = "U_ENC_FILE_PATH";
		public static final String U_ENC_DIGEST = "U_ENC_DIGEST";
		public static final String U_ENC_SIZE = "U_ENC_SIZE";
		public static final String U_ENC_STORAGEKEY = "U_ENC_STORAGEKEY";
		public static final String U_SHAREKEY = "U_SHAREKEY";
		public static final String U_SRC_DIGEST = "U_SRC_DIGEST";
		/**
		 * The only BLOB column; it stores EncElement.getSharedkeykey() as bytes, and fromCursor
		 * reads it back with getBlob.
		 */
		public static final String U_STORAGE_KEY_KEY = "U_STORAGE_KEY_KEY";
		public static final String U_FILE_SHARE = "FILE_SHARE";
		public static final String U_FILE_IS_SHARED = "FILE_IS_SHARED";


		/**
		 * The schema built from the constants above; BIGINT is used for the two byte sizes, and
		 * INTEGER for status, progress, error code and the 1/0 flags.
		 */
		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn(U_PATH, Column.DataType.VARCHAR)
				.addColumn(U_UPLOAD_NAME, Column.DataType.VARCHAR)
				.addColumn(U_FOLDER_ID, Column.DataType.VARCHAR)
				.addColumn(U_STATUS, Column.DataType.INTEGER)
				.addColumn(U_ERROR_CODE, Column.DataType.INTEGER)
				.addColumn(U_DATES, Column.DataType.VARCHAR)
				.addColumn(U_COMPLETE_TIME, Column.DataType.VARCHAR)
				.addColumn(U_UPLOAD_PROGRESS, Column.DataType.INTEGER)
				.addColumn(U_FILE_SIZE, Column.DataType.BIGINT)
				.addColumn(U_IS_SHARE_FROM_OTHER_APP, Column.DataType.INTEGER)
				.addColumn(U_FILE_SHARE, Column.DataType.INTEGER)
				.addColumn(U_FILE_IS_SHARED, Column.DataType.INTEGER)
				.addColumn(U_BIG_FILE_UPLOAD_URL, Column.DataType.VARCHAR)
				.addColumn(U_STORAGE_KEY, Column.DataType.VARCHAR)
				.addColumn(U_ENC_FILE_PATH, Column.DataType.VARCHAR)
				.addColumn(U_ENC_DIGEST, Column.DataType.VARCHAR)
				.addColumn(U_ENC_SIZE, Column.DataType.BIGINT)
				.addColumn(U_ENC_STORAGEKEY, Column.DataType.VARCHAR)
				.addColumn(U_SHAREKEY, Column.DataType.VARCHAR)
				.addColumn(U_SRC_DIGEST, Column.DataType.VARCHAR)
				.addColumn(U_STORAGE_KEY_KEY, Column.DataType.BLOB);

	}

	public UploadDataHelper(Context ctx) {
		super(ctx);
	}

	@Override
	protected Uri getContentUri() {
		return UploadInfoProvider.UPLOAD_CONTENT_URI;
	}

	/**
	 * Flattens an UploadFile for insert; COMPLETE_TIME is never written here, so a fresh row keeps
	 * it unset until updateUploadFile case 2 or updateUploadFileBy_id writes it.
	 */
	private ContentValues getContentValues(UploadFile fileInfo) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(UploadDBInfo.U_PATH, fileInfo.getPath());
		contentValues.put(UploadDBInfo.U_UPLOAD_NAME, fileInfo.getUploadName());
		contentValues.put(UploadDBInfo.U_FOLDER_ID, fileInfo.getFolderId());
		contentValues.put(UploadDBInfo.U_STATUS, fileInfo.getStatus());
		contentValues.put(UploadDBInfo.U_ERROR_CODE, fileInfo.getErrorCode());
		// Booleans are stored as 1 or 0, and fromCursor turns them back into true only for an
		// exact 1.
		contentValues.put(UploadDBInfo.U_FILE_IS_SHARED,
				fileInfo.isShared() ? 1 : 0);
		contentValues.put(UploadDBInfo.U_FILE_SHARE, fileInfo.getShare());
		contentValues.put(UploadDBInfo.U_DATES, fileInfo.getDates());
		contentValues.put(UploadDBInfo.U_UPLOAD_PROGRESS,
				fileInfo.getProgress());
		contentValues.put(UploadDBInfo.U_IS_SHARE_FROM_OTHER_APP,
				fileInfo.isShareFromOtherApp() ? 1 : 0);
		contentValues.put(UploadDBInfo.U_FILE_SIZE, fileInfo.getFileSize());
		contentValues.put(UploadDBInfo.U_BIG_FILE_UPLOAD_URL,
				fileInfo.getBigFileUploadUrl());
		// Encryption columns are added only when an EncElement exists; without one the inserted
		// row leaves all eight unset, which fromCursor reads back as no element.
		EncElement encElement = fileInfo.getElement();
		if (encElement != null) {
			contentValues.put(UploadDBInfo.U_ENC_FILE_PATH,
					fileInfo.getEncFilePath());
			contentValues.put(UploadDBInfo.U_STORAGE_KEY,
					encElement.getStorageKey());
			contentValues.put(UploadDBInfo.U_ENC_DIGEST,
					encElement.getEnc_digest());
			contentValues.put(UploadDBInfo.U_ENC_SIZE,
					encElement.getEnc_size());
			contentValues.put(UploadDBInfo.U_ENC_STORAGEKEY,
					encElement.getEnc_StorageKey());
			contentValues.put(UploadDBInfo.U_SHAREKEY,
					encElement.getSharedKey());
			contentValues.put(UploadDBInfo.U_SRC_DIGEST,
					encElement.getSrc_digest());
			contentValues.put(UploadDBInfo.U_STORAGE_KEY_KEY,
					encElement.getSharedkeykey());
		}

		return contentValues;
	}

	/**
	 * Inserts a single row built from fileInfo while holding DBLock.
	 */
	public void insert(UploadFile fileInfo) {
		synchronized (UploadInfoProvider.DBLock) {
			ContentValues contentValues = getContentValues(fileInfo);
			this.insert(contentValues);
		}
	}

	/**
	 * Converts every UploadFile and hands them to the base bulkInsert in one call; an empty list
	 * passes a zero-length array.
	 */
	public void bulkInsert(List<UploadFile> fileInfos) {
		synchronized (UploadInfoProvider.DBLock) {
			ArrayList<ContentValues> list = new ArrayList<ContentValues>();
			for (UploadFile uploadFile : fileInfos) {
				ContentValues contentValues = getContentValues(uploadFile);
				list.add(contentValues);
			}
			// The array is sized exactly, so toArray fills it in place instead of allocating a new
			// one.
			ContentValues[] contentValues = new ContentValues[list.size()];
			bulkInsert(list.toArray(contentValues));
		}
	}

	/**
	 * Calls the base delete with no selection and no arguments, and returns the count it reports.
	 */
	public int deleteAll() {
		synchronized (UploadInfoProvider.DBLock) {
			return delete(null, null);
		}
	}

	/**
	 * Deletes rows whose folder id and local path both match, e.g. selection "FOlDER_ID=? and
	 * PATH=?" with args {folderId, path}; returns the number removed.
	 */
	public int deleteInfo(String uploadFolderId, String uploadFilePath) {
		synchronized (UploadInfoProvider.DBLock) {
			StringBuilder builder = new StringBuilder();
			builder.append(UploadDBInfo.U_FOLDER_ID).append("=? and")
					.append(" ").append(UploadDBInfo.U_PATH).append("=?")
					.append("");

			String[] selectionArgs = { uploadFolderId, uploadFilePath };
			return delete(builder.toString(), selectionArgs);
		}
	}

	/**
	 * The int id is written straight into the selection, for example "_id=42", so no arguments are
	 * passed.
	 */
	public int deleteInfo(int _id) {
		synchronized (UploadInfoProvider.DBLock) {
			return delete(UploadDBInfo._ID + "=" + _id, null);
		}
	}

	/**
	 * Loads every column of every row, highest _id first, and does not take DBLock.
	 */
	public CursorLoader getCursorLoader() {
		return new CursorLoader(getContext(), getContentUri(), null, null,
				null, "_id DESC");
	}

	/**
	 * Same waiting filter (status 0, 1 or 6) and order as queryWaitUploadFileCount, but as a
	 * loader without DBLock.
	 */
	public CursorLoader getUnstopNumberCursorLoader() {
		StringBuilder builder = new StringBuilder();

		builder.append(UploadDBInfo.U_STATUS)
				.append(" =? OR ")
				.append(UploadDBInfo.U_STATUS)
				.append(" =? OR ")
				.append(UploadDBInfo.U_STATUS)
				.append(" =? ");

		String[] selectionArgs = { "0", "1", "6" };
		return new CursorLoader(getContext(), getContentUri(), null, builder.toString(),
				selectionArgs, "_id DESC");
	}

	/**
	 * Reads every row from the first to the last, whatever the cursor's earlier position, then
	 * closes the cursor, so callers must not use it again; returns an empty list for a null or
	 * empty cursor.
	 */
	private List<UploadFile> fromCursor(Cursor cursor) {
		List<UploadFile> list = new ArrayList<UploadFile>();
		if (cursor == null || cursor.getCount() == 0) {
			return list;
		}

		cursor.moveToFirst();
		do {
			UploadFile info = new UploadFile();
			info.set_id(cursor.getInt(cursor
					.getColumnIndex(BaseColumns._ID)));
			info.setPath(cursor.getString(cursor
					.getColumnIndex(UploadDBInfo.U_PATH)));
			String uploadName = cursor.getString(cursor
					.getColumnIndex(UploadDBInfo.U_UPLOAD_NAME));
			// A stored name that is null or empty is replaced by one taken from the local path
			// through FileUtil.getFileNameWithDot.
			if (TextUtils.isEmpty(uploadName)) {
				uploadName = FileUtil.getFileNameWithDot(info.getPath());
			}
			info.setUploadName(uploadName);
			info.setFolderId(cursor.getString(cursor
					.getColumnIndex(UploadDBInfo.U_FOLDER_ID)));

			info.setStatus(cursor.getInt(cursor
					.getColumnIndex(UploadDBInfo.U_STATUS)));
			info.setErrorCode(cursor.getInt(cursor
					.getColumnIndex(UploadDBInfo.U_ERROR_CODE)));
			info.setShare(cursor.getInt(cursor
					.getColumnIndex(UploadDBInfo.U_FILE_SHARE)));
			info.setShared(cursor.getInt(cursor
					.getColumnIndex(UploadDBInfo.U_FILE_IS_SHARED)) == 1);

			info.setDates(cursor.getString(cursor
					.getColumnIndex(UploadDBInfo.U_DATES)));
			info.setCompleteTime(cursor.getString(cursor
					.getColumnIndex(UploadDBInfo.U_COMPLETE_TIME)));
			info.setFileSize(cursor.getLong(cursor
					.getColumnIndex(UploadDBInfo.U_FILE_SIZE)));
			info.setProgress(cursor.getInt(cursor
					.getColumnIndex(UploadDBInfo.U_UPLOAD_PROGRESS)));
			info.setShareFromOtherApp(cursor.getInt(cursor
					.getColumnIndex(UploadDBInfo.U_IS_SHARE_FROM_OTHER_APP)) == 1);
			info.setBigFileUploadUrl(cursor.getString(cursor
					.getColumnIndex(UploadDBInfo.U_BIG_FILE_UPLOAD_URL)));
			// All eight encryption fields are read before any decision, because the element is
			// kept only when every one of them is present.
			String EncFilePath = cursor.getString(cursor
					.getColumnIndex(UploadDBInfo.U_ENC_FILE_PATH));
			String StorageKey = cursor.getString(cursor
					.getColumnIndex(UploadDBInfo.U_STORAGE_KEY));
			String U_ENC_STORAGEKEY = cursor.getString(cursor
					.getColumnIndex(UploadDBInfo.U_ENC_STORAGEKEY));
			long U_ENC_SIZE = cursor.getLong(cursor
					.getColumnIndex(UploadDBInfo.U_ENC_SIZE));
			String U_SRC_DIGEST = cursor.getString(cursor
					.getColumnIndex(UploadDBInfo.U_SRC_DIGEST));
			String U_ENC_DIGEST = cursor.getString(cursor
					.getColumnIndex(UploadDBInfo.U_ENC_DIGEST));
			String U_SHAREKEY = cursor.getString(cursor
					.getColumnIndex(UploadDBInfo.U_SHAREKEY));
			byte[] sharedKeyKey = cursor.getBlob(cursor
					.getColumnIndex(UploadDBInfo.U_STORAGE_KEY_KEY));
			// All-or-nothing check: if any field is null or empty, or the encrypted size is 0, the
			// element is dropped and the enc path set to "". A row cleared by
			// removeUploadFileUrlAndEncElement has U_ENC_SIZE 0, so it always lands here.
			if (sharedKeyKey == null
					|| sharedKeyKey.length == 0
					|| TextUtils.isEmpty(EncFilePath)
					|| TextUtils.isEmpty(StorageKey)
					|| TextUtils.isEmpty(U_ENC_STORAGEKEY)
					|| TextUtils.isEmpty(U_SRC_DIGEST)
					|| TextUtils.isEmpty(U_ENC_DIGEST)
					|| TextUtils.isEmpty(U_SHAREKEY) || U_ENC_SIZE == 0) {
				info.setElement(null);
				info.setEncFilePath("");
			} else {
				info.setEncFilePath(EncFilePath);
				EncElement encElement = new EncElement();
				encElement.setStorageKey(StorageKey);
				encElement.setEnc_digest(U_ENC_DIGEST);
				encElement.setEnc_size(U_ENC_SIZE);
				encElement.setEnc_StorageKey(U_ENC_STORAGEKEY);
				encElement.setSharedKey(U_SHAREKEY);
				encElement.setSrc_digest(U_SRC_DIGEST);
				encElement.setSharedkeykey(sharedKeyKey);
				info.setElement(encElement);
			}

			list.add(info);
		} while (cursor.moveToNext());
		// Closing here frees the cursors the query methods obtain and pass in.
		cursor.close();

		return list;
	}

	/**
	 * Returns unfinished rows (status 0 to 4 and 6) first, then at most 50 completed rows with
	 * status 5, each group sorted by DATES descending. For example, 3 unfinished and 80 completed
	 * rows give a list of 53.
	 */
	public List<UploadFile> queryUploadFile() {
		synchronized (UploadInfoProvider.DBLock) {
			StringBuilder builder = new StringBuilder();

			builder.append(UploadDBInfo.U_STATUS)
					.append(" =? OR ")
					.append(UploadDBInfo.U_STATUS)
					.append(" =? OR ")
					.append(UploadDBInfo.U_STATUS)
					.append(" =? OR ")
					.append(UploadDBInfo.U_STATUS)
					.append(" =? OR ")
					.append(UploadDBInfo.U_STATUS)
					.append(" =? OR ")
					.append(UploadDBInfo.U_STATUS)
					.append(" =? ");

			String[] selectionArgs = { "0", "1", "2", "3", "4", "6" };
			Cursor cursor = query(null, builder.toString(), selectionArgs,
					UploadDBInfo.U_DATES + " DESC");
			List<UploadFile> unComlpetedList = fromCursor(cursor);

			builder.delete(0, builder.length() - 1);
			builder.append(UploadDBInfo.U_STATUS).append(" =? ");
			String[] selectionComplete = { "5" };
			// LIMIT and OFFSET ride inside the sort string, so the resulting ORDER BY clause also
			// caps the completed rows at 50.
			String sort = UploadDBInfo.U_DATES + " DESC LIMIT "
					+ 50 + " OFFSET 0";
			Cursor cursorComplete = query(null, builder.toString(),
					selectionComplete, sort);
			List<UploadFile> comlpetedList = fromCursor(cursorComplete);
			// Completed rows are appended after the unfinished ones, so the two sort orders are
			// not merged.
			unComlpetedList.addAll(comlpetedList);
			return unComlpetedList;
		}
	}

	/**
	 * Returns the waiting row (status 0, 1 or 6) with the highest _id, or null when there is none.
	 */
	public UploadFile queryNestUploadFile() {
		synchronized (UploadInfoProvider.DBLock) {
			UploadFile info = null;
			StringBuilder builder = new StringBuilder();

			builder.append(UploadDBInfo.U_STATUS)
					.append(" =? OR ")
					.append(UploadDBInfo.U_STATUS)
					.append(" =? OR ")
					.append(UploadDBInfo.U_STATUS)
					.append(" =? ");

			String[] selectionArgs = { "0", "1", "6" };
			Cursor cursor = query(null, builder.toString(), selectionArgs,
					"_id DESC");
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.getCount() != 0) {
					List<UploadFile> list = fromCursor(cursor);
					if (list.size() != 0) {
						info = list.get(0);
					}
				}
			}
			return info;
		}
	}

	/**
	 * Like queryNestUploadFile but wraps the result in a list of at most one item; returns null
	 * rather than an empty list when nothing is waiting.
	 */
	public List<UploadFile> queryNestUploadFiles() {
		synchronized (UploadInfoProvider.DBLock) {
			List<UploadFile> list = null;
			StringBuilder builder = new StringBuilder();

			builder.append(UploadDBInfo.U_STATUS)
					.append(" =? OR ")
					.append(UploadDBInfo.U_STATUS)
					.append(" =? OR ")
					.append(UploadDBInfo.U_STATUS)
					.append(" =? ");

			String[] selectionArgs = { "0", "1", "6" };
			Cursor cursor = query(null, builder.toString(), selectionArgs,
					"_id DESC");
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.getCount() != 0) {
					List<UploadFile> uploadFiles = fromCursor(cursor);
					if (uploadFiles.size() != 0) {
						if (uploadFiles.size() <= 1) {
							return uploadFiles;
						} else {
							// subList gives a one-item view over the full list returned by
							// fromCursor.
							list = uploadFiles.subList(0, 1);
						}
					}
				}
			}
			return list;
		}
	}

	/**
	 * Counts all rows; only _id is projected because the count is all that is needed, and a null
	 * cursor gives 0.
	 */
	public int queryFileCount() {
		synchronized (UploadInfoProvider.DBLock) {
			int count = 0;
			Cursor cursor = query(new String[] { UploadDBInfo._ID }, null,
					null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				count = cursor.getCount();
				cursor.close();
			}
			return count;
		}
	}

	/**
	 * Counts the waiting rows, those with status 0, 1 or 6, using the same filter as
	 * getUnstopNumberCursorLoader.
	 */
	public int queryWaitUploadFileCount() {
		synchronized (UploadInfoProvider.DBLock) {
			int count = 0;

			StringBuilder builder = new StringBuilder();

			builder.append(UploadDBInfo.U_STATUS)
					.append(" =? OR ")
					.append(UploadDBInfo.U_STATUS)
					.append(" =? OR ")
					.append(UploadDBInfo.U_STATUS)
					.append(" =? ");

			String[] selectionArgs = { "0", "1", "6" };
			Cursor cursor = query(null, builder.toString(), selectionArgs,
					"_id DESC");
			if (cursor != null) {
				cursor.moveToFirst();
				count = cursor.getCount();
				cursor.close();
			}
			return count;
		}
	}

	/**
	 * Finds the row with this exact local path and the highest _id, or null; the log call runs
	 * before DBLock is taken.
	 */
	public UploadFile queryUploadFileByLocalPath(String uploadPath) {
		Log.e("queryUploadFileByLocalPath", "queryUploadFileByLocalPath:"
				+ uploadPath);
		synchronized (UploadInfoProvider.DBLock) {
			UploadFile info = null;

			Cursor cursor = query(null,
					new StringBuilder().append(
							UploadDBInfo.U_PATH).append(" =?").toString(),
					new String[] { uploadPath }, "_id DESC");
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.getCount() != 0) {
					List<UploadFile> list = fromCursor(cursor);
					if (list.size() != 0) {
						info = list.get(0);
					}
				}
			}
			return info;
		}
	}

	/**
	 * The id is passed as a string argument, so 17 becomes the selection "_id =?" with {"17"};
	 * returns null when no row matches.
	 */
	public UploadFile queryUploadFileBy_id(long _id) {
		Log.e("queryUploadFileBy_id", "queryUploadFileBy_id:" + _id);
		synchronized (UploadInfoProvider.DBLock) {
			UploadFile info = null;
			Cursor cursor = query(null,
					new StringBuilder().append(BaseColumns._ID).append(" =?")
							.toString(), new String[] { _id + "" }, "_id DESC");
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.getCount() != 0) {
					List<UploadFile> list = fromCursor(cursor);
					if (list.size() != 0) {
						info = list.get(0);
					}
				}
			}
			return info;
		}
	}

	/**
	 * callbackStatus picks which columns to write: 1 writes status and error code, 2 writes
	 * complete time, 4 writes progress, and any value outside 1 to 4 returns without touching the
	 * database. For example, 4 writes only the progress of the row whose _id matches.
	 */
	public void updateUploadFile(UploadFile uploadFile, int callbackStatus) {
		synchronized (UploadInfoProvider.DBLock) {
			ContentValues contentValues = new ContentValues();
			switch (callbackStatus) {
			case 1:
				contentValues.put(UploadDBInfo.U_STATUS,
						uploadFile.getStatus());
				contentValues.put(UploadDBInfo.U_ERROR_CODE,
						uploadFile.getErrorCode());
				break;
			case 2:
				contentValues.put(UploadDBInfo.U_COMPLETE_TIME,
						uploadFile.getCompleteTime());
				break;
			case 3:
				break;
			case 4:
				contentValues.put(UploadDBInfo.U_UPLOAD_PROGRESS,
						uploadFile.getProgress());
				break;
			default:
				return;
			}
			// Every branch that reaches this point updates a single row, matched by the object's
			// _id.
			StringBuilder builder = new StringBuilder();
			builder.append(UploadDBInfo._ID).append("=?");
			update(contentValues, builder.toString(),
					new String[] { uploadFile.get_id() + "" });
		}
	}

	/**
	 * Writes only the big-file upload URL of the row with the object's _id; no other column
	 * changes.
	 */
	public void putUploadFileUrl(UploadFile fileInfo) {
		synchronized (UploadInfoProvider.DBLock) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(UploadDBInfo.U_BIG_FILE_UPLOAD_URL,
					fileInfo.getBigFileUploadUrl());
			StringBuilder builder = new StringBuilder();
			builder.append(UploadDBInfo._ID).append("=? ");
			update(contentValues, builder.toString(),
					new String[] { fileInfo.get_id() + "" });
		}
	}

	/**
	 * Blanks the upload URL and all eight encryption columns of one row; because the encrypted
	 * size becomes 0, a later fromCursor always reads the row back with no element.
	 */
	public void removeUploadFileUrlAndEncElement(UploadFile fileInfo) {
		synchronized (UploadInfoProvider.DBLock) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(UploadDBInfo.U_BIG_FILE_UPLOAD_URL, "");
			contentValues.put(UploadDBInfo.U_ENC_FILE_PATH, "");
			contentValues.put(UploadDBInfo.U_STORAGE_KEY, "");
			contentValues.put(UploadDBInfo.U_ENC_DIGEST, "");
			contentValues.put(UploadDBInfo.U_ENC_SIZE, 0);
			contentValues
					.put(UploadDBInfo.U_ENC_STORAGEKEY, "");
			contentValues.put(UploadDBInfo.U_SHAREKEY, "");
			contentValues
					.put(UploadDBInfo.U_SRC_DIGEST, "");
			contentValues
					.put(UploadDBInfo.U_STORAGE_KEY_KEY, "");

			StringBuilder builder = new StringBuilder();
			builder.append(UploadDBInfo._ID).append("=? ");

			// The number of updated rows is logged, not returned, so callers cannot tell whether
			// the id matched.
			int count = update(contentValues, builder.toString(),
					new String[] { fileInfo.get_id() + "" });
			Log.e("removeUploadFileUrlandStorageKey",
					"removeUploadFileUrlandStorageKey:" + count);
		}
	}

	/**
	 * Writes the encryption columns of one row from the object's current element, or blanks them
	 * when it has none; unlike removeUploadFileUrlAndEncElement it leaves the upload URL as it is.
	 */
	public void putUploadFileEncElement(UploadFile fileInfo) {
		synchronized (UploadInfoProvider.DBLock) {
			ContentValues contentValues = new ContentValues();
			EncElement encElement = fileInfo.getElement();
			if (encElement == null) {
				contentValues.put(UploadDBInfo.U_ENC_FILE_PATH, "");
				contentValues.put(UploadDBInfo.U_STORAGE_KEY, "");
				contentValues.put(UploadDBInfo.U_ENC_DIGEST, "");
				contentValues.put(UploadDBInfo.U_ENC_SIZE, 0);
				contentValues
						.put(UploadDBInfo.U_ENC_STORAGEKEY, "");
				contentValues.put(UploadDBInfo.U_SHAREKEY, "");
				contentValues
						.put(UploadDBInfo.U_SRC_DIGEST, "");
				contentValues
						.put(UploadDBInfo.U_STORAGE_KEY_KEY, "");
			} else {
				contentValues.put(UploadDBInfo.U_ENC_FILE_PATH,
						fileInfo.getEncFilePath());
				contentValues.put(UploadDBInfo.U_STORAGE_KEY,
						encElement.getStorageKey());
				contentValues.put(UploadDBInfo.U_ENC_DIGEST,
						encElement.getEnc_digest());
				contentValues.put(UploadDBInfo.U_ENC_SIZE,
						encElement.getEnc_size());
				contentValues
						.put(UploadDBInfo.U_ENC_STORAGEKEY,
								encElement.getEnc_StorageKey());
				contentValues.put(UploadDBInfo.U_SHAREKEY,
						encElement.getSharedKey());
				contentValues
						.put(UploadDBInfo.U_SRC_DIGEST,
								encElement.getSrc_digest());
				contentValues
						.put(UploadDBInfo.U_STORAGE_KEY_KEY,
								encElement.getSharedkeykey());
			}

			StringBuilder builder = new StringBuilder();
			builder.append(UploadDBInfo._ID).append("=? ");

			int count = update(contentValues, builder.toString(),
					new String[] { fileInfo.get_id() + "" });
			Log.e("putUploadFileStorageKey", "putUploadFileStorageKey:" + count);
		}
	}

	/**
	 * Writes status, complete time, error code and file size from the object and always resets
	 * progress to 0, for the row with the object's _id.
	 */
	public void updateUploadFileBy_id(UploadFile fileInfo) {
		synchronized (UploadInfoProvider.DBLock) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(UploadDBInfo.U_STATUS, fileInfo.getStatus());
			contentValues
					.put(UploadDBInfo.U_COMPLETE_TIME, fileInfo.getCompleteTime());
			contentValues.put(UploadDBInfo.U_UPLOAD_PROGRESS, 0);
			contentValues.put(UploadDBInfo.U_ERROR_CODE, fileInfo.getErrorCode());
			contentValues.put(UploadDBInfo.U_FILE_SIZE, fileInfo.getFileSize());

			StringBuilder builder = new StringBuilder();
			builder.append(UploadDBInfo._ID).append("=? ");

			int count = update(contentValues, builder.toString(),
					new String[] { fileInfo.get_id() + "" });
			Log.e("updateUploadFileBy_id", "updateUploadFileBy_id:" + count);
		}
	}

	/**
	 * Sets every waiting row (status 0, 1 or 6) to status 2 and returns how many changed; rows
	 * with other statuses stay as they are.
	 */
	public int stopAll() {
		synchronized (UploadInfoProvider.DBLock) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(UploadDBInfo.U_STATUS, 2);

			StringBuilder builder = new StringBuilder();
			builder.append(UploadDBInfo.U_STATUS).append(" =? OR ")
					.append(UploadDBInfo.U_STATUS).append(" =? OR ")
					.append(UploadDBInfo.U_STATUS).append(" =? ");

			String[] selectionArgs = { "0", "1", "6" };

			int count = update(contentValues, builder.toString(),
					selectionArgs);
			Log.e("stopAll", "stopAll:" + count);
			return count;
		}
	}

	/**
	 * Sets status 1 on every row whose status is not 5, including rows already at 1; in SQL a NULL
	 * status never satisfies "<>", so such rows are left alone. Returns the updated count.
	 */
	public int startAll() {
		synchronized (UploadInfoProvider.DBLock) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(UploadDBInfo.U_STATUS, 1);
			int count = update(contentValues, UploadDBInfo.U_STATUS + " <>? ",
					new String[] { "5" });
			Log.e("startAll", "startAll:" + count);
			return count;
		}
	}
}
