/*
 * Maps UploadRecordEntity objects to rows of the SQLite table UPLOAD through greenDAO's
 * AbstractDao, keyed by a Long auto-increment _id. createTable, dropTable and renameTable manage
 * the table itself. bindValues writes an entity's fields into a statement by position, and
 * readEntity rebuilds an entity from a cursor row in the same column order. The Properties
 * ordinals, the createTable column list, the bind positions and the cursor offsets all depend on
 * one shared order of 23 columns, so a column added or moved must change in all four places
 * together.
 */
package com.obnotro.storage.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.Property;

/** 
 * DAO for table "UPLOAD".
*/
public class UploadDao extends org.greenrobot.greendao.AbstractDao<UploadRecordEntity, Long> {

    /**
     * createTable and dropTable write the literal "UPLOAD" rather than this constant, so renaming
     * the table means changing those strings as well.
     */
    public static final String TABLENAME = "UPLOAD";

    /**
     * Properties of entity UploadRecordEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column's position in createTable, which is also
         * its cursor index when offset is 0. The third argument is the entity property name and
         * the last is the SQL column name used by QueryBuilder. Only id is marked as the primary
         * key.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property uploadName = new Property(1, String.class, "uploadName", false, "UPLOAD_NAME");
        /**
         * The Java field names here differ from the property names passed in: FileName refers to
         * the SAVE_NAME column and FilePath to SAVE_PATH. Queries must therefore use these fields
         * rather than be written from the column names.
         */
        public final static Property FileName = new Property(2, String.class, "saveName", false, "SAVE_NAME");
        public final static Property FilePath = new Property(3, String.class, "savePath", false, "SAVE_PATH");
        public final static Property encTempName = new Property(4, String.class, "encTempName", false, "ENC_TEMP_NAME");
        public final static Property encTempPath = new Property(5, String.class, "encTempPath", false, "ENC_TEMP_PATH");
        public final static Property parentId = new Property(6, String.class, "parentId", false, "PARENT_ID");
        public final static Property shareFileId = new Property(7, String.class, "shareFileId", false, "SHARE_FILE_ID");
        public final static Property ondup = new Property(8, String.class, "ondup", false, "ONDUP");
        /**
         * The primitive properties from here through uploadSize, plus encSize and srcSize, map to
         * NOT NULL columns. bindValues always binds them, and readEntity reads them without a null
         * check.
         */
        public final static Property convert = new Property(9, boolean.class, "convert", false, "CONVERT");
        public final static Property date = new Property(10, long.class, "date", false, "DATE");
        public final static Property useEnc = new Property(11, int.class, "useEnc", false, "USE_ENC");
        public final static Property UploadFlag = new Property(12, int.class, "uploadFlag", false, "UPLOAD_FLAG");
        public final static Property totalSize = new Property(13, long.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property uploadSize = new Property(14, long.class, "uploadSize", false, "UPLOAD_SIZE");
        public final static Property errorCode = new Property(15, String.class, "errorCode", false, "ERROR_CODE");
        public final static Property bigFileUrl = new Property(16, String.class, "bigFileUrl", false, "BIG_FILE_URL");
        public final static Property storageKey = new Property(17, String.class, "storageKey", false, "STORAGE_KEY");
        /**
         * The column name ENC__STORAGE_KEY has a double underscore and matches createTable
         * exactly, so the string must stay identical in both places.
         */
        public final static Property encStorageKey = new Property(18, String.class, "enc_StorageKey", false, "ENC__STORAGE_KEY");
        public final static Property encSize = new Property(19, long.class, "enc_size", false, "ENC_SIZE");
        public final static Property srcSize = new Property(20, long.class, "src_size", false, "SRC_SIZE");
        public final static Property srcDigest = new Property(21, String.class, "src_digest", false, "SRC_DIGEST");
        public final static Property encDigest = new Property(22, String.class, "enc_digest", false, "ENC_DIGEST");
    };


    /**
     * Both arguments go straight to AbstractDao; this class keeps no instance state of its own.
     */
    public UploadDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "UPLOAD" (...),
        // so running it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it when bindValues leaves
        // position 1 unbound. Columns filled from primitive fields are NOT NULL, while text
        // columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"UPLOAD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UPLOAD_NAME\" TEXT," + // 1: uploadName
                "\"SAVE_NAME\" TEXT," + // 2: saveName
                "\"SAVE_PATH\" TEXT," + // 3: savePath
                "\"ENC_TEMP_NAME\" TEXT," + // 4: encTempName
                "\"ENC_TEMP_PATH\" TEXT," + // 5: encTempPath
                "\"PARENT_ID\" TEXT," + // 6: parentId
                "\"SHARE_FILE_ID\" TEXT," + // 7: shareFileId
                "\"ONDUP\" TEXT," + // 8: ondup
                "\"CONVERT\" INTEGER NOT NULL ," + // 9: convert
                "\"DATE\" INTEGER NOT NULL ," + // 10: date
                "\"USE_ENC\" INTEGER NOT NULL ," + // 11: useEnc
                "\"UPLOAD_FLAG\" INTEGER NOT NULL ," + // 12: uploadFlag
                "\"TOTAL_SIZE\" INTEGER NOT NULL ," + // 13: totalSize
                "\"UPLOAD_SIZE\" INTEGER NOT NULL ," + // 14: uploadSize
                "\"ERROR_CODE\" TEXT," + // 15: errorCode
                "\"BIG_FILE_URL\" TEXT," + // 16: bigFileUrl
                "\"STORAGE_KEY\" TEXT," + // 17: storageKey
                "\"ENC__STORAGE_KEY\" TEXT," + // 18: encStorageKey
                "\"ENC_SIZE\" INTEGER NOT NULL ," + // 19: encSize
                "\"SRC_SIZE\" INTEGER NOT NULL ," + // 20: srcSize
                "\"SRC_DIGEST\" TEXT," + // 21: srcDigest
                "\"ENC_DIGEST\" TEXT);"); // 22: encDigest
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping an absent table makes execSQL throw; with true the
        // statement is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UPLOAD\"";
        db.execSQL(sql);
    }

    /** 修改表名*/
    public static void renameTable(org.greenrobot.greendao.database.Database db, String oldTable, String newTable){
        // Table names are quoted, so embedded single quotes are doubled
        String sql = "ALTER TABLE '" + String.valueOf(oldTable).replace("'", "''") + "' RENAME TO '"
                + String.valueOf(newTable).replace("'", "''") + "'";
        // A failed rename, such as a missing oldTable or a newTable that already exists, is only
        // printed. The caller gets neither an exception nor a result, so it cannot tell whether
        // the table was renamed. A null name becomes the literal text null through String.valueOf.
        try{
            db.execSQL(sql);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, UploadRecordEntity entity) {
        // clearBindings must come first because null strings are skipped rather than bound. On a
        // reused statement, the previous entity's value would otherwise stay at that position
        // instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getRecordId();
        // A null record id leaves position 1 unbound, that is NULL, which lets SQLite pick the
        // next _id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Bind positions are one-based, so position n writes the column with ordinal n - 1; for
        // example, position 2 is UPLOAD_NAME and 3 is SAVE_NAME. The column each getter lands in
        // is fixed by its position alone, not by the local variable's name.
        String uploadName = entity.getFileName();
        if (uploadName != null) {
            stmt.bindString(2, uploadName);
        }
 
        String saveName = entity.getTempPath();
        if (saveName != null) {
            stmt.bindString(3, saveName);
        }
 
        String savePath = entity.getTempName();
        if (savePath != null) {
            stmt.bindString(4, savePath);
        }
 
        String encTempName = entity.getSavePath();
        if (encTempName != null) {
            stmt.bindString(5, encTempName);
        }
 
        String encTempPath = entity.getUploadName();
        if (encTempPath != null) {
            stmt.bindString(6, encTempPath);
        }
 
        String parentId = entity.getFileMd5();
        if (parentId != null) {
            stmt.bindString(7, parentId);
        }
 
        String shareFileId = entity.getUploadUrl();
        if (shareFileId != null) {
            stmt.bindString(8, shareFileId);
        }
 
        String ondup = entity.getServerId();
        if (ondup != null) {
            stmt.bindString(9, ondup);
        }
        // The boolean is stored as 1 or 0 in CONVERT. readEntity turns it back with getShort(...)
        // != 0, so any nonzero stored value reads as true.
        stmt.bindLong(10, entity.isEncrypted() ? 1L: 0L);
        // Positions 11 to 15 are DATE, USE_ENC, UPLOAD_FLAG, TOTAL_SIZE and UPLOAD_SIZE. They are
        // bound unconditionally because those columns are NOT NULL.
        stmt.bindLong(11, entity.getFileSize());
        stmt.bindLong(12, entity.getState());
        stmt.bindLong(13, entity.getUploadFlag());
        stmt.bindLong(14, entity.getUploadedBytes());
        stmt.bindLong(15, entity.getTotalBytes());
 
        String errorCode = entity.getEncKey();
        if (errorCode != null) {
            stmt.bindString(16, errorCode);
        }
 
        String bigFileUrl = entity.getUploadUrlParam();
        if (bigFileUrl != null) {
            stmt.bindString(17, bigFileUrl);
        }
 
        String storageKey = entity.getBackupPath();
        if (storageKey != null) {
            stmt.bindString(18, storageKey);
        }
 
        String encStorageKey = entity.getThumbPath();
        if (encStorageKey != null) {
            stmt.bindString(19, encStorageKey);
        }
        // Positions 20 and 21 are ENC_SIZE and SRC_SIZE, bound unconditionally like the other NOT
        // NULL columns.
        stmt.bindLong(20, entity.getStartTime());
        stmt.bindLong(21, entity.getEndTime());
 
        String srcDigest = entity.getMimeType();
        if (srcDigest != null) {
            stmt.bindString(22, srcDigest);
        }
 
        String encDigest = entity.getRemark();
        if (encDigest != null) {
            stmt.bindString(23, encDigest);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload, but for Android's SQLiteStatement. Both
     * overloads must bind the same getters to the same positions, or stored rows would differ
     * depending on which statement type the base class uses.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UploadRecordEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uploadName = entity.getFileName();
        if (uploadName != null) {
            stmt.bindString(2, uploadName);
        }
 
        String saveName = entity.getTempPath();
        if (saveName != null) {
            stmt.bindString(3, saveName);
        }
 
        String savePath = entity.getTempName();
        if (savePath != null) {
            stmt.bindString(4, savePath);
        }
 
        String encTempName = entity.getSavePath();
        if (encTempName != null) {
            stmt.bindString(5, encTempName);
        }
 
        String encTempPath = entity.getUploadName();
        if (encTempPath != null) {
            stmt.bindString(6, encTempPath);
        }
 
        String parentId = entity.getFileMd5();
        if (parentId != null) {
            stmt.bindString(7, parentId);
        }
 
        String shareFileId = entity.getUploadUrl();
        if (shareFileId != null) {
            stmt.bindString(8, shareFileId);
        }
 
        String ondup = entity.getServerId();
        if (ondup != null) {
            stmt.bindString(9, ondup);
        }
        stmt.bindLong(10, entity.isEncrypted() ? 1L: 0L);
        stmt.bindLong(11, entity.getFileSize());
        stmt.bindLong(12, entity.getState());
        stmt.bindLong(13, entity.getUploadFlag());
        stmt.bindLong(14, entity.getUploadedBytes());
        stmt.bindLong(15, entity.getTotalBytes());
 
        String errorCode = entity.getEncKey();
        if (errorCode != null) {
            stmt.bindString(16, errorCode);
        }
 
        String bigFileUrl = entity.getUploadUrlParam();
        if (bigFileUrl != null) {
            stmt.bindString(17, bigFileUrl);
        }
 
        String storageKey = entity.getBackupPath();
        if (storageKey != null) {
            stmt.bindString(18, storageKey);
        }
 
        String encStorageKey = entity.getThumbPath();
        if (encStorageKey != null) {
            stmt.bindString(19, encStorageKey);
        }
        stmt.bindLong(20, entity.getStartTime());
        stmt.bindLong(21, entity.getEndTime());
 
        String srcDigest = entity.getMimeType();
        if (srcDigest != null) {
            stmt.bindString(22, srcDigest);
        }
 
        String encDigest = entity.getRemark();
        if (encDigest != null) {
            stmt.bindString(23, encDigest);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column. offset is the index of this table's first column in the
        // cursor, so with offset 0 the key is column 0. A NULL there gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UploadRecordEntity readEntity(Cursor cursor, int offset) {
        // Arguments are passed in column order 0 to 22, so the constructor's parameter order must
        // match createTable. With offset 3, for example, CONVERT is read from cursor column 12 and
        // encDigest from column 25. Key and text columns yield null for SQL NULL, while NOT NULL
        // columns are read directly.
        UploadRecordEntity entity = new UploadRecordEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uploadName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // saveName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // savePath
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // encTempName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // encTempPath
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // parentId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // shareFileId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // ondup
            cursor.getShort(offset + 9) != 0, // convert
            cursor.getLong(offset + 10), // date
            cursor.getInt(offset + 11), // useEnc
            cursor.getInt(offset + 12), // uploadFlag
            cursor.getLong(offset + 13), // totalSize
            cursor.getLong(offset + 14), // uploadSize
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // errorCode
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // bigFileUrl
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // storageKey
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // encStorageKey
            cursor.getLong(offset + 19), // encSize
            cursor.getLong(offset + 20), // srcSize
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // srcDigest
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22) // encDigest
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(UploadRecordEntity entity, long rowId) {
        // Writes the new SQLite row id into the entity so later updates, deletes and hasKey see
        // it. The same value is returned as the key.
        entity.setRecordId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UploadRecordEntity entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true marks this entity type as changeable for the base class. This matches
        // updateKeyAfterInsert and the in-place readEntity below, which both modify an existing
        // instance.
        return true;
    }
    

    @Override
    protected final void readEntity(Cursor cursor, UploadRecordEntity entity, int offset) {
        // Builds a fresh entity from the row with the positional readEntity, then passes it and
        // the caller's instance to EntityCopier.copy. This overload therefore follows the column
        // mapping above without repeating it.
        EntityCopier.copy(readEntity(cursor, offset), entity);
    }

    @Override
    protected final boolean hasKey(UploadRecordEntity entity) {
        // A null record id means the entity has no row key yet; no other field is checked.
        return entity.getRecordId() != null;
    }

}
