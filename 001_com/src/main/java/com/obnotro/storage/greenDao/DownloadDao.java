/*
 * Maps Download objects to the SQLite table DOWNLOAD for greenDAO: it creates, drops and renames
 * the table, binds an entity's 22 fields to statement parameters, and rebuilds entities from
 * cursor rows. The same column order appears in Properties, the CREATE TABLE text, both bindValues
 * overloads and readEntity, so adding or moving a field means changing all five in step with the
 * Download constructor. The _id column is the key. It is left NULL on insert when the entity has
 * no id, and updateKeyAfterInsert then copies the new row id back into the entity.
 */
package com.obnotro.storage.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DownloadDao extends AbstractDao<Download, Long> {

	/**
	 * The same table name is also written literally, in quotes, in createTable and dropTable.
	 */
	public static final String TABLENAME = "DOWNLOAD";

	/**
	 * Properties of entity Download.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Each Property's first argument is its column index. readEntity uses it as the cursor
		 * offset, and bindValues uses it plus one as the 1-based statement parameter. The value
		 * true marks _id as the primary key.
		 */
		public final static Property Id = new Property(0, Long.class, "_id", true, "_id");
		public final static Property Url = new Property(1, String.class, "url", false, "URL");
		public final static Property SaveName = new Property(2, String.class, "saveName", false, "SAVE_NAME");
		public final static Property SavePath = new Property(3, String.class, "savePath", false, "SAVE_PATH");
		public final static Property TempName = new Property(4, String.class, "tempName", false, "TEMP_NAME");
		public final static Property TempPath = new Property(5, String.class, "tempPath", false, "TEMP_PATH");
		/**
		 * UpdateTime names the localDates field, not a separate column. Likewise FileSize is
		 * totalSize, FileName is surName and CreateTime is modifyDates.
		 */
		public final static Property UpdateTime = new Property(6, long.class, "localDates", false,
				"LOCAL_DATES");
		public final static Property DownloadFlag = new Property(7, int.class, "downloadFlag", false,
				"DOWNLOAD_FLAG");
		public final static Property FileSize = new Property(8, long.class, "totalSize", false, "TOTAL_SIZE");
		public final static Property DownloadSize = new Property(9, long.class, "downloadSize", false,
				"DOWNLOAD_SIZE");
		public final static Property ETag = new Property(10, String.class, "eTag", false, "E_TAG");
		public final static Property ErrorCode = new Property(11, String.class, "errorCode", false, "ERROR_CODE");
		public final static Property FileName = new Property(12, String.class, "surName", false, "SUR_NAME");
		public final static Property FileId = new Property(13, String.class, "fileID", false, "FILE_ID");
		public final static Property ShareFileId = new Property(14, String.class, "shareFileId", false,
				"SHARE_FILE_ID");
		public final static Property ParentFileID = new Property(15, String.class, "parentFileID", false,
				"PARENT_FILE_ID");
		public final static Property ParentShareFileId = new Property(16, String.class, "parentShareFileId",
				false, "PARENT_SHARE_FILE_ID");
		public final static Property CreateTime = new Property(17, long.class, "modifyDates", false,
				"MODIFY_DATES");
		public final static Property Version = new Property(18, int.class, "version", false, "VERSION");
		public final static Property Digest = new Property(19, String.class, "digest", false, "DIGEST");
		public final static Property StorageKey = new Property(20, String.class, "storageKey", false,
				"STORAGE_KEY");
		public final static Property EncStorageKey = new Property(21, String.class, "encStorageKey", false,
				"ENC_STORAGE_KEY");
	};

	/**
	 * greenDAO supplies the table config and the owning DaoSession; this class adds no state of
	 * its own.
	 */
	public DownloadDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(
		Database db, boolean ifNotExists) {
		// With ifNotExists true, the SQL becomes CREATE TABLE IF NOT EXISTS "DOWNLOAD", so calling
		// it on an existing table does nothing instead of failing.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		// AUTOINCREMENT on _id keeps SQLite from reusing the row ids of deleted rows. The
		// primitive fields get NOT NULL because Download cannot hold null for them, and every TEXT
		// column accepts NULL.
		db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD\" (" +
			"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
			"\"URL\" TEXT," + // 1: url
			"\"SAVE_NAME\" TEXT," + // 2: saveName
			"\"SAVE_PATH\" TEXT," + // 3: savePath
			"\"TEMP_NAME\" TEXT," + // 4: tempName
			"\"TEMP_PATH\" TEXT," + // 5: tempPath
			"\"LOCAL_DATES\" INTEGER NOT NULL ," + // 6: localDates
			"\"DOWNLOAD_FLAG\" INTEGER NOT NULL ," + // 7: downloadFlag
			"\"TOTAL_SIZE\" INTEGER NOT NULL ," + // 8: totalSize
			"\"DOWNLOAD_SIZE\" INTEGER NOT NULL ," + // 9: downloadSize
			"\"E_TAG\" TEXT," + // 10: eTag
			"\"ERROR_CODE\" TEXT," + // 11: errorCode
			"\"SUR_NAME\" TEXT," + // 12: surName
			"\"FILE_ID\" TEXT," + // 13: fileID
			"\"SHARE_FILE_ID\" TEXT," + // 14: shareFileId
			"\"PARENT_FILE_ID\" TEXT," + // 15: parentFileID
			"\"PARENT_SHARE_FILE_ID\" TEXT," + // 16: parentShareFileId
			"\"MODIFY_DATES\" INTEGER NOT NULL ," + // 17: modifyDates
			"\"VERSION\" INTEGER NOT NULL ," + // 18: version
			"\"DIGEST\" TEXT," + // 19: digest
			"\"STORAGE_KEY\" TEXT," + // 20: storageKey
			"\"ENC_STORAGE_KEY\" TEXT);"); // 21: encStorageKey
	}

	/** Drops the underlying database table. */
	public static void dropTable(
		Database db, boolean ifExists) {
		// With ifExists false, a missing table makes the statement fail; with true, the drop does
		// nothing in that case.
		String sql = "DROP TABLE " + (ifExists? "IF EXISTS ": "") + "\"DOWNLOAD\"";
		db.execSQL(sql);
	}

	/**
	 * 修改表名
	 * 
	 * @param db
	 * @param tableName
	 *            原表名
	 * @param name
	 *            现表名
	 */
	public static void renameTable(
		Database db, String tableName, String name) {
		// Both names are wrapped in single quotes in the SQL text. For example, renameTable(db,
		// "DOWNLOAD", "DOWNLOAD_OLD") runs ALTER TABLE 'DOWNLOAD' RENAME TO 'DOWNLOAD_OLD'.
		String sql = "ALTER TABLE '" + tableName + "' RENAME " + "TO '" + name + "'";
		// Any failure is only printed with its stack trace and the method returns normally, so
		// callers cannot tell whether the rename happened.
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, Download entity) {
		// The statement object can be reused across entities, so old bindings are cleared first.
		// Any parameter left unbound below then goes to SQLite as NULL instead of keeping the
		// previous entity's value.
		stmt.clearBindings();

		Long _id = entity.get_id();
		// A null id leaves parameter 1 unbound, so the insert writes NULL into the INTEGER PRIMARY
		// KEY and SQLite picks the row id.
		if (_id != null) {
			stmt.bindLong(1, _id);
		}

		String url = entity.getUrl();
		// Nullable strings are bound only when present. The parameter number is the Properties
		// index plus one, so url at index 1 goes to parameter 2.
		if (url != null) {
			stmt.bindString(2, url);
		}

		String saveName = entity.getSaveName();
		if (saveName != null) {
			stmt.bindString(3, saveName);
		}

		String savePath = entity.getSavePath();
		if (savePath != null) {
			stmt.bindString(4, savePath);
		}

		String tempName = entity.getTempName();
		if (tempName != null) {
			stmt.bindString(5, tempName);
		}

		String tempPath = entity.getTempPath();
		if (tempPath != null) {
			stmt.bindString(6, tempPath);
		}
		// Primitive fields are always bound, matching their NOT NULL columns; bindLong widens the
		// int downloadFlag to long.
		stmt.bindLong(7, entity.getLocalDates());
		stmt.bindLong(8, entity.getDownloadFlag());
		stmt.bindLong(9, entity.getTotalSize());
		stmt.bindLong(10, entity.getDownloadSize());

		String eTag = entity.getETag();
		if (eTag != null) {
			stmt.bindString(11, eTag);
		}

		String errorCode = entity.getErrorCode();
		if (errorCode != null) {
			stmt.bindString(12, errorCode);
		}

		String surName = entity.getSurName();
		if (surName != null) {
			stmt.bindString(13, surName);
		}

		String fileID = entity.getFileID();
		if (fileID != null) {
			stmt.bindString(14, fileID);
		}

		String shareFileId = entity.getShareFileId();
		if (shareFileId != null) {
			stmt.bindString(15, shareFileId);
		}

		String parentFileID = entity.getParentFileID();
		if (parentFileID != null) {
			stmt.bindString(16, parentFileID);
		}

		String parentShareFileId = entity.getParentShareFileId();
		if (parentShareFileId != null) {
			stmt.bindString(17, parentShareFileId);
		}
		// modifyDates and version go to parameters 18 and 19, the columns MODIFY_DATES and
		// VERSION.
		stmt.bindLong(18, entity.getModifyDates());
		stmt.bindLong(19, entity.getVersion());

		String digest = entity.getDigest();
		if (digest != null) {
			stmt.bindString(20, digest);
		}

		String storageKey = entity.getStorageKey();
		if (storageKey != null) {
			stmt.bindString(21, storageKey);
		}

		String encStorageKey = entity.getEncStorageKey();
		if (encStorageKey != null) {
			// encStorageKey at index 21 is the last parameter, 22, which matches the 22 columns.
			stmt.bindString(22, encStorageKey);
		}
	}

	/**
	 * Uses the same mapping as the DatabaseStatement overload, for Android's SQLiteStatement. The
	 * two bodies must change together, or the two statement paths would write different columns.
	 */
	@Override
	protected final void bindValues(SQLiteStatement stmt, Download entity) {
		// Cleared for the same reason as above: unbound nullable fields must become NULL and not
		// keep earlier values.
		stmt.clearBindings();

		Long _id = entity.get_id();
		if (_id != null) {
			stmt.bindLong(1, _id);
		}

		String url = entity.getUrl();
		if (url != null) {
			stmt.bindString(2, url);
		}

		String saveName = entity.getSaveName();
		if (saveName != null) {
			stmt.bindString(3, saveName);
		}

		String savePath = entity.getSavePath();
		if (savePath != null) {
			stmt.bindString(4, savePath);
		}

		String tempName = entity.getTempName();
		if (tempName != null) {
			stmt.bindString(5, tempName);
		}

		String tempPath = entity.getTempPath();
		if (tempPath != null) {
			stmt.bindString(6, tempPath);
		}
		stmt.bindLong(7, entity.getLocalDates());
		stmt.bindLong(8, entity.getDownloadFlag());
		stmt.bindLong(9, entity.getTotalSize());
		stmt.bindLong(10, entity.getDownloadSize());

		String eTag = entity.getETag();
		if (eTag != null) {
			stmt.bindString(11, eTag);
		}

		String errorCode = entity.getErrorCode();
		if (errorCode != null) {
			stmt.bindString(12, errorCode);
		}

		String surName = entity.getSurName();
		if (surName != null) {
			stmt.bindString(13, surName);
		}

		String fileID = entity.getFileID();
		if (fileID != null) {
			stmt.bindString(14, fileID);
		}

		String shareFileId = entity.getShareFileId();
		if (shareFileId != null) {
			stmt.bindString(15, shareFileId);
		}

		String parentFileID = entity.getParentFileID();
		if (parentFileID != null) {
			stmt.bindString(16, parentFileID);
		}

		String parentShareFileId = entity.getParentShareFileId();
		if (parentShareFileId != null) {
			stmt.bindString(17, parentShareFileId);
		}
		stmt.bindLong(18, entity.getModifyDates());
		stmt.bindLong(19, entity.getVersion());

		String digest = entity.getDigest();
		if (digest != null) {
			stmt.bindString(20, digest);
		}

		String storageKey = entity.getStorageKey();
		if (storageKey != null) {
			stmt.bindString(21, storageKey);
		}

		String encStorageKey = entity.getEncStorageKey();
		if (encStorageKey != null) {
			stmt.bindString(22, encStorageKey);
		}
	}

	/**
	 * The key is the column at offset itself. It is checked for NULL first so that a NULL yields a
	 * null key rather than a number.
	 */
	@Override
	public Long readKey(
		Cursor cursor, int offset) {
		return cursor.isNull(offset + 0)? null: cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public Download readEntity(
		Cursor cursor, int offset) {
		// offset is the cursor column where this entity's columns start, so column i is read at
		// offset + i; with offset 3, url comes from column 4. TEXT columns are checked for NULL,
		// while NOT NULL integer columns are read directly.
		Download entity = new Download(
			cursor.isNull(offset + 0)? null: cursor.getLong(offset + 0), // _id
			cursor.isNull(offset + 1)? null: cursor.getString(offset + 1), // url
			cursor.isNull(offset + 2)? null: cursor.getString(offset + 2), // saveName
			cursor.isNull(offset + 3)? null: cursor.getString(offset + 3), // savePath
			cursor.isNull(offset + 4)? null: cursor.getString(offset + 4), // tempName
			cursor.isNull(offset + 5)? null: cursor.getString(offset + 5), // tempPath
			cursor.getLong(offset + 6), // localDates
			cursor.getInt(offset + 7), // downloadFlag
			cursor.getLong(offset + 8), // totalSize
			cursor.getLong(offset + 9), // downloadSize
			cursor.isNull(offset + 10)? null: cursor.getString(offset + 10), // eTag
			cursor.isNull(offset + 11)? null: cursor.getString(offset + 11), // errorCode
			cursor.isNull(offset + 12)? null: cursor.getString(offset + 12), // surName
			cursor.isNull(offset + 13)? null: cursor.getString(offset + 13), // fileID
			cursor.isNull(offset + 14)? null: cursor.getString(offset + 14), // shareFileId
			cursor.isNull(offset + 15)? null: cursor.getString(offset + 15), // parentFileID
			cursor.isNull(offset + 16)? null: cursor.getString(offset + 16), // parentShareFileId
			cursor.getLong(offset + 17), // modifyDates
			cursor.getInt(offset + 18), // version
			cursor.isNull(offset + 19)? null: cursor.getString(offset + 19), // digest
			cursor.isNull(offset + 20)? null: cursor.getString(offset + 20), // storageKey
			cursor.isNull(offset + 21)? null: cursor.getString(offset + 21) // encStorageKey
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	protected final Long updateKeyAfterInsert(Download entity, long rowId) {
		// Writes the SQLite row id into the entity so that later updates, deletes and hasKey see
		// it as stored; the same value is returned boxed as the key.
		entity.set_id(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(Download entity) {
		// A null entity yields a null key instead of throwing.
		if (entity != null) {
			return entity.get_id();
		} else {
			return null;
		}
	}

	@Override
	protected final boolean isEntityUpdateable() {
		// Returning true lets greenDAO update existing rows from an entity rather than treating
		// records as insert-only.
		return true;
	}

	@Override
	protected final void readEntity(Cursor cursor, Download entity, int offset) {
		// Refreshes an existing object in place: a new Download is read from the same row and
		// passed, along with the target entity, to EntityCopier.copy.
		EntityCopier.copy(readEntity(cursor, offset), entity);
	}

	@Override
	protected final boolean hasKey(Download entity) {
		// An entity counts as stored exactly when its _id is non-null, which updateKeyAfterInsert
		// ensures after an insert.
		return entity.get_id() != null;
	}

}
