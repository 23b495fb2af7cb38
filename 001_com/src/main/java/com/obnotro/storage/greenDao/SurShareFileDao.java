/*
 * Maps rows of the SUR_SHARE_FILE SQLite table to and from User objects for greenDAO's
 * AbstractDao. One sequence of 39 columns is shared by the Properties ordinals, the column order
 * in createTable, the 1-based bind positions in both bindValues overloads and the cursor offsets
 * in readEntity. When a column is added or moved, all four must change together. Inserts bind a
 * User's getters into statement parameters, and reads build a User from a cursor row through its
 * 39-argument constructor. The autoincrement _id is written back through updateKeyAfterInsert, and
 * createTable must run before any insert or query.
 */
package com.obnotro.storage.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * The entity type is User and the key type is Long, the _id row id. getKey, hasKey and
 * updateKeyAfterInsert all work through User.getRowId and setRowId.
 */
public class SurShareFileDao extends org.greenrobot.greendao.AbstractDao<User, Long> {

    /**
     * The CREATE and DROP statements below repeat this name as a literal, so renaming the table
     * means changing all three places.
     */
    public static final String TABLENAME = "SUR_SHARE_FILE";

    /**
     * Properties of entity SurShareFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes an ordinal, a Java type, a property name, a primary-key flag and a
         * column name. The ordinal equals the column's position in createTable and its cursor
         * offset in readEntity, and it is one less than its bind position. Only rowId is flagged
         * as the key, mapped to _id.
         */
        public final static org.greenrobot.greendao.Property rowId = new org.greenrobot.greendao.Property(0, Long.class, "_id", true,
                "_id");
        public final static org.greenrobot.greendao.Property name = new org.greenrobot.greendao.Property(1, String.class, "name", false,
                "NAME");
        /**
         * CONTENT_DIGEST and the other String properties map to nullable TEXT columns. They are
         * null-checked both when bound and when read.
         */
        public final static org.greenrobot.greendao.Property contentDigest = new org.greenrobot.greendao.Property(2, String.class,
                "contentDigest", false, "CONTENT_DIGEST");
        public final static org.greenrobot.greendao.Property createBy = new org.greenrobot.greendao.Property(3, String.class,
                "createBy", false, "CREATE_BY");
        /**
         * Properties with a primitive long or int type, like this one, match INTEGER NOT NULL
         * columns. They are read without an isNull check, so a stored NULL never reaches the
         * entity as null.
         */
        public final static org.greenrobot.greendao.Property createTime = new org.greenrobot.greendao.Property(4, long.class,
                "createTime", false, "CREATE_TIME");
        public final static org.greenrobot.greendao.Property creator = new org.greenrobot.greendao.Property(5, String.class, "creator",
                false, "CREATOR");
        public final static org.greenrobot.greendao.Property description = new org.greenrobot.greendao.Property(6, String.class,
                "description", false, "DESCRIPTION");
        public final static org.greenrobot.greendao.Property tags = new org.greenrobot.greendao.Property(7, String.class, "tags", false,
                "TAGS");
        public final static org.greenrobot.greendao.Property encStorageKey = new org.greenrobot.greendao.Property(8, String.class,
                "encStorageKey", false, "ENC_STORAGE_KEY");
        public final static org.greenrobot.greendao.Property fileVersionId = new org.greenrobot.greendao.Property(9, String.class,
                "fileVersionId", false, "FILE_VERSION_ID");
        public final static org.greenrobot.greendao.Property fileVersionNo = new org.greenrobot.greendao.Property(10, int.class,
                "fileVersionNo", false, "FILE_VERSION_NO");
        public final static org.greenrobot.greendao.Property fileIsShared = new org.greenrobot.greendao.Property(11, int.class,
                "fileIsShared", false, "FILE_IS_SHARED");
        /**
         * This text ID column is separate from the numeric _id key, and the table definition gives
         * it no UNIQUE constraint.
         */
        public final static org.greenrobot.greendao.Property id = new org.greenrobot.greendao.Property(12, String.class, "id", false,
                "ID");
        public final static org.greenrobot.greendao.Property path = new org.greenrobot.greendao.Property(13, String.class, "path",
                false, "PATH");
        public final static org.greenrobot.greendao.Property pid = new org.greenrobot.greendao.Property(14, String.class, "pid", false,
                "PID");
        public final static org.greenrobot.greendao.Property pids = new org.greenrobot.greendao.Property(15, String.class, "pids", false,
                "PIDS");
        public final static org.greenrobot.greendao.Property privs = new org.greenrobot.greendao.Property(16, String.class, "privs",
                false, "PRIVS");
        public final static org.greenrobot.greendao.Property size = new org.greenrobot.greendao.Property(17, long.class, "size", false,
                "SIZE");
        public final static org.greenrobot.greendao.Property storageKey = new org.greenrobot.greendao.Property(18, String.class,
                "storageKey", false, "STORAGE_KEY");
        public final static org.greenrobot.greendao.Property type = new org.greenrobot.greendao.Property(19, int.class, "type", false,
                "TYPE");
        public final static org.greenrobot.greendao.Property updateBy = new org.greenrobot.greendao.Property(20, String.class,
                "updateBy", false, "UPDATE_BY");
        public final static org.greenrobot.greendao.Property updateTime = new org.greenrobot.greendao.Property(21, long.class,
                "updateTime", false, "UPDATE_TIME");
        public final static org.greenrobot.greendao.Property updator = new org.greenrobot.greendao.Property(22, String.class,
                "updator", false, "UPDATOR");
        public final static org.greenrobot.greendao.Property sharefileCreateBy = new org.greenrobot.greendao.Property(23, String.class,
                "sharefileCreateBy", false, "SHAREFILE_CREATE_BY");
        public final static org.greenrobot.greendao.Property sharefileCreateTime = new org.greenrobot.greendao.Property(24, long.class,
                "sharefileCreateTime", false, "SHAREFILE_CREATE_TIME");
        public final static org.greenrobot.greendao.Property sharefileCreator = new org.greenrobot.greendao.Property(25, String.class,
                "sharefileCreator", false, "SHAREFILE_CREATOR");
        public final static org.greenrobot.greendao.Property sharefileDescription = new org.greenrobot.greendao.Property(26, String.class,
                "sharefileDescription", false, "SHAREFILE_DESCRIPTION");
        public final static org.greenrobot.greendao.Property sharefileId = new org.greenrobot.greendao.Property(27, String.class,
                "sharefileId", false, "SHAREFILE_ID");
        public final static org.greenrobot.greendao.Property sharefilePid = new org.greenrobot.greendao.Property(28, String.class,
                "sharefilePid", false, "SHAREFILE_PID");
        public final static org.greenrobot.greendao.Property sharefilePids = new org.greenrobot.greendao.Property(29, String.class,
                "sharefilePids", false, "SHAREFILE_PIDS");
        public final static org.greenrobot.greendao.Property sharefilePis = new org.greenrobot.greendao.Property(30, String.class,
                "sharefilePis", false, "SHAREFILE_PIS");
        public final static org.greenrobot.greendao.Property sharefilePrivs = new org.greenrobot.greendao.Property(31, String.class,
                "sharefilePrivs", false, "SHAREFILE_PRIVS");
        public final static org.greenrobot.greendao.Property sharefileType = new org.greenrobot.greendao.Property(32, int.class,
                "sharefileType", false, "SHAREFILE_TYPE");
        public final static org.greenrobot.greendao.Property isRootSharefile = new org.greenrobot.greendao.Property(33, int.class,
                "isRootSharefile", false, "IS_ROOT_SHAREFILE");
        public final static org.greenrobot.greendao.Property sharefileUpdateBy = new org.greenrobot.greendao.Property(34, String.class,
                "sharefileUpdateBy", false, "SHAREFILE_UPDATE_BY");
        public final static org.greenrobot.greendao.Property sharefileUpdateTime = new org.greenrobot.greendao.Property(35, long.class,
                "sharefileUpdateTime", false, "SHAREFILE_UPDATE_TIME");
        public final static org.greenrobot.greendao.Property sharefileUpdator = new org.greenrobot.greendao.Property(36, String.class,
                "sharefileUpdator", false, "SHAREFILE_UPDATOR");
        /**
         * Declared boolean, this is stored in an INTEGER NOT NULL column holding 1 or 0, and any
         * non-zero value reads back as true.
         */
        public final static org.greenrobot.greendao.Property IsMyShare = new org.greenrobot.greendao.Property(37, boolean.class,
                "isMyShare", false, "IS_MY_SHARE");
        /**
         * This is the last ordinal, 38. SHARE_TYPE is the only primitive-typed column declared
         * without NOT NULL.
         */
        public final static org.greenrobot.greendao.Property shareType = new org.greenrobot.greendao.Property(38, int.class,
                "shareType", false, "SHARE_TYPE");
    }


    /**
     * The DaoConfig and session go straight to AbstractDao, which takes the database and table
     * configuration from them.
     */
    public SurShareFileDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, the prefix makes creation a no-op on an existing table. With
        // false, SQLite rejects the statement if the table is already there and execSQL fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here is the schema contract. _id comes first as INTEGER PRIMARY KEY
        // AUTOINCREMENT, so SQLite assigns it when no value is bound. Text columns are nullable,
        // and numeric and boolean columns are NOT NULL except SHARE_TYPE. The trailing numbers in
        // the comments are the Property ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"SUR_SHARE_FILE\" (" +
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
                "\"UPDATOR\" TEXT," + // 22: updator
                "\"SHAREFILE_CREATE_BY\" TEXT," + // 23: sharefileCreateBy
                "\"SHAREFILE_CREATE_TIME\" INTEGER NOT NULL ," + // 24: sharefileCreateTime
                "\"SHAREFILE_CREATOR\" TEXT," + // 25: sharefileCreator
                "\"SHAREFILE_DESCRIPTION\" TEXT," + // 26: sharefileDescription
                "\"SHAREFILE_ID\" TEXT," + // 27: sharefileId
                "\"SHAREFILE_PID\" TEXT," + // 28: sharefilePid
                "\"SHAREFILE_PIDS\" TEXT," + // 29: sharefilePids
                "\"SHAREFILE_PIS\" TEXT," + // 30: sharefilePis
                "\"SHAREFILE_PRIVS\" TEXT," + // 31: sharefilePrivs
                "\"SHAREFILE_TYPE\" INTEGER NOT NULL ," + // 32: sharefileType
                "\"IS_ROOT_SHAREFILE\" INTEGER NOT NULL ," + // 33: isRootSharefile
                "\"SHAREFILE_UPDATE_BY\" TEXT," + // 34: sharefileUpdateBy
                "\"SHAREFILE_UPDATE_TIME\" INTEGER NOT NULL ," + // 35: sharefileUpdateTime
                "\"SHAREFILE_UPDATOR\" TEXT," + // 36: sharefileUpdator
                "\"IS_MY_SHARE\" INTEGER NOT NULL," + // 37: isMyShare
                "\"SHARE_TYPE\" INTEGER )"); // 38: shareType
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table fails. The drop removes the table and
        // every row, so createTable has to run again before the DAO is used.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUR_SHARE_FILE\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, User entity) {
        // Statements are reused across entities, so clearing first sets every parameter to NULL. A
        // null string below is then skipped rather than bound, and its column stores NULL instead
        // of the previous entity's value.
        stmt.clearBindings();

        // A null rowId leaves parameter 1 unbound, so on insert SQLite's autoincrement picks the
        // key and updateKeyAfterInsert copies it back. A non-null rowId is written as the key.
        Long rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }

        // From here each getter's value is bound by position: parameter n goes to the column with
        // ordinal n-1. For example, getDepts lands in NAME at 2 and getEmail in CONTENT_DIGEST at
        // 3. Only the position decides the column, not the getter or the local variable name.
        String name = entity.getDepts();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String contentDigest = entity.getEmail();
        if (contentDigest != null) {
            stmt.bindString(3, contentDigest);
        }

        String createBy = entity.getEmpNo();
        if (createBy != null) {
            stmt.bindString(4, createBy);
        }
        // Primitive getters are bound unconditionally, which satisfies the NOT NULL columns. getId
        // fills parameter 5, CREATE_TIME.
        stmt.bindLong(5, entity.getId());

        String creator = entity.getJwt();
        if (creator != null) {
            stmt.bindString(6, creator);
        }

        String description = entity.getAddress();
        if (description != null) {
            stmt.bindString(7, description);
        }

        String tags = entity.getAvatarFileName();
        if (tags != null) {
            stmt.bindString(8, tags);
        }

        String encStorageKey = entity.getMobile();
        if (encStorageKey != null) {
            stmt.bindString(9, encStorageKey);
        }

        String fileVersionId = entity.getName();
        if (fileVersionId != null) {
            stmt.bindString(10, fileVersionId);
        }
        // getOrgs goes to FILE_VERSION_NO at 11 and getPosition to FILE_IS_SHARED at 12. bindLong
        // widens the int values.
        stmt.bindLong(11, entity.getOrgs());
        stmt.bindLong(12, entity.getPosition());

        String id = entity.getPrivateKey();
        if (id != null) {
            stmt.bindString(13, id);
        }

        String path = entity.getPublicKeyX();
        if (path != null) {
            stmt.bindString(14, path);
        }

        String pid = entity.getPublicKeyY();
        if (pid != null) {
            stmt.bindString(15, pid);
        }

        String pids = entity.getRealName();
        if (pids != null) {
            stmt.bindString(16, pids);
        }

        String privs = entity.getRootRecycleBinId();
        if (privs != null) {
            stmt.bindString(17, privs);
        }
        // getSex fills SIZE at 18, and getEncryption below fills TYPE at 20. Both are NOT NULL
        // columns, so they are bound without a check.
        stmt.bindLong(18, entity.getSex());

        String storageKey = entity.getTelephone();
        if (storageKey != null) {
            stmt.bindString(19, storageKey);
        }
        stmt.bindLong(20, entity.getEncryption());

        String updateBy = entity.getAudioSize();
        if (updateBy != null) {
            stmt.bindString(21, updateBy);
        }
        // getDocSize fills UPDATE_TIME at 22 and getTotalSpace below fills SHAREFILE_CREATE_TIME
        // at 25, both NOT NULL long columns.
        stmt.bindLong(22, entity.getDocSize());

        String updator = entity.getOtherSize();
        if (updator != null) {
            stmt.bindString(23, updator);
        }

        String sharefileCreateBy = entity.getPicSize();
        if (sharefileCreateBy != null) {
            stmt.bindString(24, sharefileCreateBy);
        }
        stmt.bindLong(25, entity.getTotalSpace());

        String sharefileCreator = entity.getUsedSpace();
        if (sharefileCreator != null) {
            stmt.bindString(26, sharefileCreator);
        }

        String sharefileDescription = entity.getVideoSize();
        if (sharefileDescription != null) {
            stmt.bindString(27, sharefileDescription);
        }

        String sharefileId = entity.getUserType();
        if (sharefileId != null) {
            stmt.bindString(28, sharefileId);
        }

        String sharefilePid = entity.getWeixinOpenId();
        if (sharefilePid != null) {
            stmt.bindString(29, sharefilePid);
        }

        String sharefilePids = entity.getWeixinPic();
        if (sharefilePids != null) {
            stmt.bindString(30, sharefilePids);
        }

        String sharefilePis = entity.getWeixinUsername();
        if (sharefilePis != null) {
            stmt.bindString(31, sharefilePis);
        }

        String sharefilePrivs = entity.getIsManagerEnterpriseTotalspace();
        if (sharefilePrivs != null) {
            stmt.bindString(32, sharefilePrivs);
        }
        // getStatusCode and getTypeCode fill SHAREFILE_TYPE and IS_ROOT_SHAREFILE, parameters 33
        // and 34.
        stmt.bindLong(33, entity.getStatusCode());
        stmt.bindLong(34, entity.getTypeCode());

        String sharefileUpdateBy = entity.getExtraName();
        if (sharefileUpdateBy != null) {
            stmt.bindString(35, sharefileUpdateBy);
        }
        // getExtraCount fills SHAREFILE_UPDATE_TIME, parameter 36.
        stmt.bindLong(36, entity.getExtraCount());

        String sharefileUpdator = entity.getExtraText();
        if (sharefileUpdator != null) {
            stmt.bindString(37, sharefileUpdator);
        }
        // The boolean is stored as 1 or 0 in IS_MY_SHARE, and readEntity turns any non-zero value
        // back into true.
        stmt.bindLong(38, entity.isExtraFlag() ? 1L : 0L);
        // Because intValue unboxes the value, getExtraInteger must not be null here, even though
        // the SHARE_TYPE column itself accepts NULL. This is the 39th and last parameter.
        stmt.bindLong(39, entity.getExtraInteger().intValue());
    }

    /**
     * This overload uses the same column mapping as the one above, but for a raw Android
     * SQLiteStatement instead of greenDAO's DatabaseStatement. A change to one must be mirrored in
     * the other, or the two write paths would store different columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement statement, User entity) {
        statement.clearBindings();

        Long rowId = entity.getRowId();
        if (rowId != null) {
            statement.bindLong(1, rowId);
        }

        String name = entity.getDepts();
        if (name != null) {
            statement.bindString(2, name);
        }

        String contentDigest = entity.getEmail();
        if (contentDigest != null) {
            statement.bindString(3, contentDigest);
        }

        String createBy = entity.getEmpNo();
        if (createBy != null) {
            statement.bindString(4, createBy);
        }
        statement.bindLong(5, entity.getId());

        String creator = entity.getJwt();
        if (creator != null) {
            statement.bindString(6, creator);
        }

        String description = entity.getAddress();
        if (description != null) {
            statement.bindString(7, description);
        }

        String tags = entity.getAvatarFileName();
        if (tags != null) {
            statement.bindString(8, tags);
        }

        String encStorageKey = entity.getMobile();
        if (encStorageKey != null) {
            statement.bindString(9, encStorageKey);
        }

        String fileVersionId = entity.getName();
        if (fileVersionId != null) {
            statement.bindString(10, fileVersionId);
        }
        statement.bindLong(11, entity.getOrgs());
        statement.bindLong(12, entity.getPosition());

        String id = entity.getPrivateKey();
        if (id != null) {
            statement.bindString(13, id);
        }

        String path = entity.getPublicKeyX();
        if (path != null) {
            statement.bindString(14, path);
        }

        String pid = entity.getPublicKeyY();
        if (pid != null) {
            statement.bindString(15, pid);
        }

        String pids = entity.getRealName();
        if (pids != null) {
            statement.bindString(16, pids);
        }

        String privs = entity.getRootRecycleBinId();
        if (privs != null) {
            statement.bindString(17, privs);
        }
        statement.bindLong(18, entity.getSex());

        String storageKey = entity.getTelephone();
        if (storageKey != null) {
            statement.bindString(19, storageKey);
        }
        statement.bindLong(20, entity.getEncryption());

        String updateBy = entity.getAudioSize();
        if (updateBy != null) {
            statement.bindString(21, updateBy);
        }
        statement.bindLong(22, entity.getDocSize());

        String updator = entity.getOtherSize();
        if (updator != null) {
            statement.bindString(23, updator);
        }

        String sharefileCreateBy = entity.getPicSize();
        if (sharefileCreateBy != null) {
            statement.bindString(24, sharefileCreateBy);
        }
        statement.bindLong(25, entity.getTotalSpace());

        String sharefileCreator = entity.getUsedSpace();
        if (sharefileCreator != null) {
            statement.bindString(26, sharefileCreator);
        }

        String sharefileDescription = entity.getVideoSize();
        if (sharefileDescription != null) {
            statement.bindString(27, sharefileDescription);
        }

        String sharefileId = entity.getUserType();
        if (sharefileId != null) {
            statement.bindString(28, sharefileId);
        }

        String sharefilePid = entity.getWeixinOpenId();
        if (sharefilePid != null) {
            statement.bindString(29, sharefilePid);
        }

        String sharefilePids = entity.getWeixinPic();
        if (sharefilePids != null) {
            statement.bindString(30, sharefilePids);
        }

        String sharefilePis = entity.getWeixinUsername();
        if (sharefilePis != null) {
            statement.bindString(31, sharefilePis);
        }

        String sharefilePrivs = entity.getIsManagerEnterpriseTotalspace();
        if (sharefilePrivs != null) {
            statement.bindString(32, sharefilePrivs);
        }
        statement.bindLong(33, entity.getStatusCode());
        statement.bindLong(34, entity.getTypeCode());

        String sharefileUpdateBy = entity.getExtraName();
        if (sharefileUpdateBy != null) {
            statement.bindString(35, sharefileUpdateBy);
        }
        statement.bindLong(36, entity.getExtraCount());

        String sharefileUpdator = entity.getExtraText();
        if (sharefileUpdator != null) {
            statement.bindString(37, sharefileUpdator);
        }
        statement.bindLong(38, entity.isExtraFlag() ? 1L : 0L);
        // The same precondition as in the other overload applies: getExtraInteger must not be null
        // when this is bound.
        statement.bindLong(39, entity.getExtraInteger().intValue());
    }

    /**
     * Reads only the key column at the given offset, where this table's columns begin in the
     * cursor. A NULL _id yields null rather than 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Arguments must follow the User constructor's parameter order, which here is the column
        // order. Nullable text columns check isNull first and become null, while NOT NULL numeric
        // columns are read directly. SHARE_TYPE is also read with getInt without an isNull check
        // and then boxed. With offset 0, _id is column 0 and SHARE_TYPE is column 38; any other
        // offset shifts every index by that amount.
        User entity = new User(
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
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // updator
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // sharefileCreateBy
                cursor.getLong(offset + 24), // sharefileCreateTime
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // sharefileCreator
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // sharefileDescription
                cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // sharefileId
                cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // sharefilePid
                cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // sharefilePids
                cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // sharefilePis
                cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // sharefilePrivs
                cursor.getInt(offset + 32), // sharefileType
                cursor.getInt(offset + 33), // isRootSharefile
                cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // sharefileUpdateBy
                cursor.getLong(offset + 35), // sharefileUpdateTime
                cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // sharefileUpdator
                cursor.getShort(offset + 37) != 0, // isMyShare
                Integer.valueOf(cursor.getInt(offset + 38)) // shareType
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // Called after an insert with the row id SQLite assigned. Storing it on the entity gives
        // getKey and hasKey a value for later updates and deletes, and the returned id becomes the
        // key greenDAO records for the entity.
        entity.setRowId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(User entity) {
        // A null entity gives a null key instead of throwing. Otherwise the key is the rowId,
        // which is still null before the first insert unless the caller set it.
        if (entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that this DAO's entities can be updated in place.
        return true;
    }

    @Override
    protected final void readEntity(Cursor cursor, User entity, int offset) {
        // Reads the row into a new User through the method above, then passes that User and the
        // existing entity to EntityCopier.copy. This keeps the column-to-argument mapping written
        // only once, in readEntity.
        EntityCopier.copy(readEntity(cursor, offset), entity);
    }

    @Override
    protected final boolean hasKey(User entity) {
        // An entity counts as having a key only once rowId is set, whether by the caller or by
        // updateKeyAfterInsert. The text ID property plays no part in this check.
        return entity.getRowId() != null;
    }

}
