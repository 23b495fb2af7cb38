/*
 * Maps SurFile objects to and from rows of the SQLite table SUR_FILE for greenDAO's AbstractDao,
 * keyed by the autoincrement _id column held in rowId. createTable and dropTable manage the
 * schema; bindValues writes an entity into a prepared statement, readKey and readEntity build
 * values back from a cursor, and updateKeyAfterInsert stores the generated id on the entity. The
 * Property ordinals, the CREATE TABLE column order, the bind positions and the cursor offsets all
 * describe the same 23 columns in the same order, so adding, removing or moving a column means
 * editing every one of them together.
 */
package com.obnotro.storage.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SUR_FILE".
*/
public class SurFileDao extends AbstractDao<SurFile, Long> {

    /**
     * createTable and dropTable spell "SUR_FILE" literally instead of using this constant, so
     * renaming the table means changing all three places.
     */
    public static final String TABLENAME = "SUR_FILE";

    /**
     * Properties of entity SurFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds ordinal, Java type, property name, primary-key flag and column name;
         * the ordinal equals the column's position in createTable and its offset in readEntity,
         * and only rowId is flagged as the key. Several constant names differ from their property
         * names, e.g. FileName maps to "name", FilePid to "pid" and FileType to "type".
         */
        public final static Property rowId = new Property(0, Long.class, "_id", true, "_id");
        public final static Property FileName = new Property(1, String.class, "name", false, "NAME");
        public final static Property contentDigest = new Property(2, String.class, "contentDigest", false, "CONTENT_DIGEST");
        public final static Property createBy = new Property(3, String.class, "createBy", false, "CREATE_BY");
        public final static Property createTime = new Property(4, long.class, "createTime", false, "CREATE_TIME");
        public final static Property creator = new Property(5, String.class, "creator", false, "CREATOR");
        public final static Property description = new Property(6, String.class, "description", false, "DESCRIPTION");
        public final static Property tags = new Property(7, String.class, "tags", false, "TAGS");
        public final static Property encStorageKey = new Property(8, String.class, "encStorageKey", false, "ENC_STORAGE_KEY");
        public final static Property fileVersionId = new Property(9, String.class, "fileVersionId", false, "FILE_VERSION_ID");
        public final static Property fileVersionNo = new Property(10, int.class, "fileVersionNo", false, "FILE_VERSION_NO");
        public final static Property fileIsShared = new Property(11, int.class, "fileIsShared", false, "FILE_IS_SHARED");
        /**
         * FileId is the text ID column, separate from the integer _id key; createTable declares no
         * uniqueness constraint on it.
         */
        public final static Property FileId = new Property(12, String.class, "id", false, "ID");
        public final static Property path = new Property(13, String.class, "path", false, "PATH");
        public final static Property FilePid = new Property(14, String.class, "pid", false, "PID");
        public final static Property pids = new Property(15, String.class, "pids", false, "PIDS");
        public final static Property privs = new Property(16, String.class, "privs", false, "PRIVS");
        public final static Property FileSize = new Property(17, long.class, "size", false, "SIZE");
        public final static Property storageKey = new Property(18, String.class, "storageKey", false, "STORAGE_KEY");
        public final static Property FileType = new Property(19, int.class, "type", false, "TYPE");
        public final static Property updateBy = new Property(20, String.class, "updateBy", false, "UPDATE_BY");
        public final static Property UpdateTime = new Property(21, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property updator = new Property(22, String.class, "updator", false, "UPDATOR");
    }


    /**
     * config and daoSession are passed straight to AbstractDao.
     */
    public SurFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL starts "CREATE TABLE IF NOT EXISTS", so a repeat call on
        // an existing table does nothing; with false SQLite raises an error if the table already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The six INTEGER NOT NULL columns are exactly those backed by primitive fields;
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"SUR_FILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: rowId
                "\"NAME\" TEXT," + // 1: name
                "\"CONTENT_DIGEST\" TEXT," + // 2: contentDigest
                "\"CREATE_BY\" TEXT," + // 3: createBy
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 4: createTime
                "\"CREATOR\" TEXT," + // 5: creator
                "\"DESCRIPTION\" TEXT," + // 6: description
                "\"TAGS\" TEXT," + // 7: tags
                "\"ENC_STORAGE_KEY\" TEXT," + // 8: encStorageKey
                "\"FILE_VERSION_ID\" TEXT," + // 9: fileVersionId
                "\"FILE_VERSION_NO\" INTEGER NOT NULL ," + // 10: fileVersionNo
                "\"FILE_IS_SHARED\" INTEGER NOT NULL ," + // 11: fileIsShared
                "\"ID\" TEXT," + // 12: id
                "\"PATH\" TEXT," + // 13: path
                "\"PID\" TEXT," + // 14: pid
                "\"PIDS\" TEXT," + // 15: pids
                "\"PRIVS\" TEXT," + // 16: privs
                "\"SIZE\" INTEGER NOT NULL ," + // 17: size
                "\"STORAGE_KEY\" TEXT," + // 18: storageKey
                "\"TYPE\" INTEGER NOT NULL ," + // 19: type
                "\"UPDATE_BY\" TEXT," + // 20: updateBy
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 21: updateTime
                "\"UPDATOR\" TEXT);"); // 22: updator
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUR_FILE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SurFile entity) {
        // The statement may be reused across entities, and null fields below skip their bind;
        // without clearing, a value left from the previous entity would be written in place of
        // NULL.
        stmt.clearBindings();
 
        // A null rowId leaves parameter 1 unbound (NULL), so on insert SQLite assigns the next
        // autoincrement id.
        Long rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String contentDigest = entity.getContentDigest();
        if (contentDigest != null) {
            stmt.bindString(3, contentDigest);
        }
 
        String createBy = entity.getCreateBy();
        if (createBy != null) {
            stmt.bindString(4, createBy);
        }
        // Primitive values are bound unconditionally, matching their NOT NULL columns; an unset
        // createTime is stored as 0.
        stmt.bindLong(5, entity.getCreateTime());
 
        String creator = entity.getCreator();
        if (creator != null) {
            stmt.bindString(6, creator);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
 
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(8, tags);
        }
 
        String encStorageKey = entity.getEncStorageKey();
        if (encStorageKey != null) {
            stmt.bindString(9, encStorageKey);
        }
 
        String fileVersionId = entity.getFileVersionId();
        if (fileVersionId != null) {
            stmt.bindString(10, fileVersionId);
        }
        // Parameter positions are the Property ordinal plus one because SQL parameters are
        // 1-based: fileVersionNo has ordinal 10 and binds at 11.
        stmt.bindLong(11, entity.getFileVersionNo());
        stmt.bindLong(12, entity.getFileIsShared());
 
        // id has ordinal 12, so it binds at position 13.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(13, id);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(14, path);
        }
 
        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(15, pid);
        }
 
        String pids = entity.getPids();
        if (pids != null) {
            stmt.bindString(16, pids);
        }
 
        String privs = entity.getPrivs();
        if (privs != null) {
            stmt.bindString(17, privs);
        }
        stmt.bindLong(18, entity.getSize());
 
        String storageKey = entity.getStorageKey();
        if (storageKey != null) {
            stmt.bindString(19, storageKey);
        }
        stmt.bindLong(20, entity.getType());
 
        String updateBy = entity.getUpdateBy();
        if (updateBy != null) {
            stmt.bindString(21, updateBy);
        }
        // updateTime is a long bound directly, so its column can never hold NULL.
        stmt.bindLong(22, entity.getUpdateTime());
 
        String updator = entity.getUpdator();
        if (updator != null) {
            // Position 23 is the last parameter; the statement must have exactly 23 placeholders
            // for the bind indexes to line up.
            stmt.bindString(23, updator);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SurFile entity) {
        // Same binding as the DatabaseStatement overload but for Android's SQLiteStatement; any
        // change to one must be copied to the other or the two paths will write different rows.
        stmt.clearBindings();
 
        Long rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String contentDigest = entity.getContentDigest();
        if (contentDigest != null) {
            stmt.bindString(3, contentDigest);
        }
 
        String createBy = entity.getCreateBy();
        if (createBy != null) {
            stmt.bindString(4, createBy);
        }
        stmt.bindLong(5, entity.getCreateTime());
 
        String creator = entity.getCreator();
        if (creator != null) {
            stmt.bindString(6, creator);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
 
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(8, tags);
        }
 
        String encStorageKey = entity.getEncStorageKey();
        if (encStorageKey != null) {
            stmt.bindString(9, encStorageKey);
        }
 
        String fileVersionId = entity.getFileVersionId();
        if (fileVersionId != null) {
            stmt.bindString(10, fileVersionId);
        }
        stmt.bindLong(11, entity.getFileVersionNo());
        stmt.bindLong(12, entity.getFileIsShared());
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(13, id);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(14, path);
        }
 
        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(15, pid);
        }
 
        String pids = entity.getPids();
        if (pids != null) {
            stmt.bindString(16, pids);
        }
 
        String privs = entity.getPrivs();
        if (privs != null) {
            stmt.bindString(17, privs);
        }
        stmt.bindLong(18, entity.getSize());
 
        String storageKey = entity.getStorageKey();
        if (storageKey != null) {
            stmt.bindString(19, storageKey);
        }
        stmt.bindLong(20, entity.getType());
 
        String updateBy = entity.getUpdateBy();
        if (updateBy != null) {
            stmt.bindString(21, updateBy);
        }
        stmt.bindLong(22, entity.getUpdateTime());
 
        String updator = entity.getUpdator();
        if (updator != null) {
            stmt.bindString(23, updator);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, 0 for a plain query on
        // this table; a NULL _id gives null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SurFile readEntity(Cursor cursor, int offset) {
        // Arguments follow the SurFile constructor's parameter order and each uses its column's
        // ordinal as offset; text columns and rowId go through isNull so NULL becomes null, while
        // the primitive columns are read directly.
        SurFile entity = new SurFile( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // rowId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // contentDigest
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // createBy
            cursor.getLong(offset + 4), // createTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // creator
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // description
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // tags
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // encStorageKey
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // fileVersionId
            cursor.getInt(offset + 10), // fileVersionNo
            cursor.getInt(offset + 11), // fileIsShared
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // id
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // path
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // pid
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // pids
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // privs
            cursor.getLong(offset + 17), // size
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // storageKey
            cursor.getInt(offset + 19), // type
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // updateBy
            cursor.getLong(offset + 21), // updateTime
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22) // updator
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SurFile entity, long rowId) {
        // The generated id is written back so later update, delete or hasKey calls on the same
        // object see it; e.g. if the highest id ever issued was 41, the new entity gets rowId 42.
        entity.setRowId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SurFile entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that SurFile objects may be updated in place rather than
        // treated as read-only.
        return true;
    }

    @Override
    protected final void readEntity(Cursor cursor, SurFile entity, int offset) {
        // Reads a new SurFile from the cursor, then hands it and the caller's instance to
        // EntityCopier.copy, so one temporary object is allocated per call.
        EntityCopier.copy(readEntity(cursor, offset), entity);
    }

    @Override
    protected final boolean hasKey(SurFile entity) {
        // An entity counts as having a key only after rowId is set, either by updateKeyAfterInsert
        // or by reading it from the table; a freshly built entity with null rowId has none.
        return entity.getRowId() != null;
    }

}
