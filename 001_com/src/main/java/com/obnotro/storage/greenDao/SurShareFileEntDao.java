/*
 * Stores User objects as rows of the SQLite table named by TABLENAME through greenDAO's
 * AbstractDao, keyed by the autoincrement "_id" column. The static createTable and dropTable run
 * DDL directly on a Database. The base class calls bindValues to write an entity and readKey or
 * readEntity to turn cursor rows back into objects. All of these work by position: the column
 * declared i-th in createTable is Property ordinal i, cursor offset+i and bind parameter i+1, so
 * the order must stay identical everywhere. The row id is the link between a User and its row:
 * updateKeyAfterInsert writes it into the entity, and hasKey and getKey read it back.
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
 * DAO for table "SUR_SHARE_FILE_ENT".
 */
public class SurShareFileEntDao extends AbstractDao<User, Long> {

    /**
     * greenDAO's DaoConfig looks this public constant up by name to learn which table it works on,
     * so it has to stay equal to the name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "SUR_SHARE_FILE_ENT";

    /**
     * Properties of entity ShareFileEnt.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, entity field name, primary-key flag and column
         * name; the ordinal is the column's position in createTable and the cursor offset used for
         * it. Key is the one property flagged as primary key, tied to the "_id" INTEGER PRIMARY
         * KEY column, and is typed Long so a row not yet inserted can carry null.
         */
        public final static Property Key = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property ContentDigest = new Property(2, String.class, "contentDigest", false, "CONTENT_DIGEST");
        public final static Property CreateBy = new Property(3, String.class, "createBy", false, "CREATE_BY");
        /**
         * A primitive type such as long.class marks a value that cannot be null; the matching
         * CREATE_TIME column is declared INTEGER NOT NULL.
         */
        public final static Property CreateTime = new Property(4, long.class, "createTime", false, "CREATE_TIME");
        public final static Property Creator = new Property(5, String.class, "creator", false, "CREATOR");
        public final static Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
        public final static Property Tags = new Property(7, String.class, "tags", false, "TAGS");
        public final static Property EncStorageKey = new Property(8, String.class, "encStorageKey", false, "ENC_STORAGE_KEY");
        public final static Property FileVersionId = new Property(9, String.class, "fileVersionId", false, "FILE_VERSION_ID");
        public final static Property FileVersionNo = new Property(10, int.class, "fileVersionNo", false, "FILE_VERSION_NO");
        public final static Property FileIsShared = new Property(11, int.class, "fileIsShared", false, "FILE_IS_SHARED");
        public final static Property Id = new Property(12, String.class, "id", false, "ID");
        public final static Property Path = new Property(13, String.class, "path", false, "PATH");
        public final static Property Pid = new Property(14, String.class, "pid", false, "PID");
        public final static Property Pids = new Property(15, String.class, "pids", false, "PIDS");
        public final static Property Privs = new Property(16, String.class, "privs", false, "PRIVS");
        public final static Property Size = new Property(17, long.class, "size", false, "SIZE");
        public final static Property StorageKey = new Property(18, String.class, "storageKey", false, "STORAGE_KEY");
        public final static Property Type = new Property(19, int.class, "type", false, "TYPE");
        public final static Property UpdateBy = new Property(20, String.class, "updateBy", false, "UPDATE_BY");
        public final static Property UpdateTime = new Property(21, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Updator = new Property(22, String.class, "updator", false, "UPDATOR");
        public final static Property SharefileCreateBy = new Property(23, String.class, "sharefileCreateBy", false, "SHAREFILE_CREATE_BY");
        public final static Property SharefileCreateTime = new Property(24, long.class, "sharefileCreateTime", false, "SHAREFILE_CREATE_TIME");
        public final static Property SharefileCreator = new Property(25, String.class, "sharefileCreator", false, "SHAREFILE_CREATOR");
        public final static Property SharefileDescription = new Property(26, String.class, "sharefileDescription", false, "SHAREFILE_DESCRIPTION");
        public final static Property SharefileId = new Property(27, String.class, "sharefileId", false, "SHAREFILE_ID");
        public final static Property SharefilePid = new Property(28, String.class, "sharefilePid", false, "SHAREFILE_PID");
        public final static Property SharefilePids = new Property(29, String.class, "sharefilePids", false, "SHAREFILE_PIDS");
        public final static Property SharefilePis = new Property(30, String.class, "sharefilePis", false, "SHAREFILE_PIS");
        public final static Property SharefilePrivs = new Property(31, String.class, "sharefilePrivs", false, "SHAREFILE_PRIVS");
        public final static Property SharefileType = new Property(32, int.class, "sharefileType", false, "SHAREFILE_TYPE");
        public final static Property IsRootSharefile = new Property(33, int.class, "isRootSharefile", false, "IS_ROOT_SHAREFILE");
        public final static Property SharefileUpdateBy = new Property(34, String.class, "sharefileUpdateBy", false, "SHAREFILE_UPDATE_BY");
        public final static Property SharefileUpdateTime = new Property(35, long.class, "sharefileUpdateTime", false, "SHAREFILE_UPDATE_TIME");
        public final static Property SharefileUpdator = new Property(36, String.class, "sharefileUpdator", false, "SHAREFILE_UPDATOR");
        /**
         * Declared boolean but stored in an INTEGER column: position 38 is bound as 1 or 0 and
         * read back as getShort(...) != 0, so any nonzero stored value reads as true.
         */
        public final static Property IsMyShare = new Property(37, boolean.class, "isMyShare", false, "IS_MY_SHARE");
        /**
         * This is the highest ordinal, 38, so the table has 39 columns and each bindValues fills
         * parameters 1 through 39.
         */
        public final static Property ShareType = new Property(38, int.class, "shareType", false, "SHARE_TYPE");
    }


    /**
     * The config supplies the database and the table metadata the base class builds its statements
     * from; the session is passed to AbstractDao unchanged.
     */
    public SurShareFileEntDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space keeps the SQL well formed: with ifNotExists true the statement starts
        // "CREATE TABLE IF NOT EXISTS \"SUR_SHARE_FILE_ENT\"", and with false it is simply "CREATE
        // TABLE \"SUR_SHARE_FILE_ENT\"", which fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes every position used below. "_id" as INTEGER PRIMARY KEY is
        // SQLite's rowid alias, and AUTOINCREMENT stops SQLite from reusing ids of deleted rows.
        // Any parameter left unbound is NULL, so the NOT NULL columns depend on bindValues always
        // binding their positions.
        db.execSQL("CREATE TABLE " + constraint + "\"SUR_SHARE_FILE_ENT\" (" +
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
                "\"SHARE_TYPE\" INTEGER );"); // 38: shareType
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true this yields "DROP TABLE IF EXISTS \"SUR_SHARE_FILE_ENT\"", which does
        // nothing when the table is absent; with false SQLite reports an error for a missing
        // table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUR_SHARE_FILE_ENT\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Compiled statements are reused across entities, and nullable fields below are only bound
        // when non-null. Clearing first resets every parameter to NULL, so a null field writes
        // NULL rather than whatever the previous entity left at that index.
        stmt.clearBindings();
 
        // A null rowId leaves parameter 1 NULL, and on insert SQLite then assigns the next id for
        // the INTEGER PRIMARY KEY column; that new id comes back through updateKeyAfterInsert.
        Long rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
 
        // The same pattern repeats for every String getter: bind the text when present, otherwise
        // rely on clearBindings having left the slot NULL.
        String depts = entity.getDepts();
        if (depts != null) {
            stmt.bindString(2, depts);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }
 
        String empNo = entity.getEmpNo();
        if (empNo != null) {
            stmt.bindString(4, empNo);
        }
        // Primitive getters are bound unconditionally. Parameter 5 lands in the fifth declared
        // column, CREATE_TIME, which is INTEGER NOT NULL, and readEntity reads it back from offset
        // + 4.
        stmt.bindLong(5, entity.getId());
 
        String jwt = entity.getJwt();
        if (jwt != null) {
            stmt.bindString(6, jwt);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(7, address);
        }
 
        String avatarFileName = entity.getAvatarFileName();
        if (avatarFileName != null) {
            stmt.bindString(8, avatarFileName);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(9, mobile);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }
        // Int values are widened to long by bindLong; parameters 11 and 12 fill the two NOT NULL
        // columns FILE_VERSION_NO and FILE_IS_SHARED, read back with getInt at offsets 10 and 11.
        stmt.bindLong(11, entity.getOrgs());
        stmt.bindLong(12, entity.getPosition());
 
        String privateKey = entity.getPrivateKey();
        if (privateKey != null) {
            stmt.bindString(13, privateKey);
        }
 
        String publicKeyX = entity.getPublicKeyX();
        if (publicKeyX != null) {
            stmt.bindString(14, publicKeyX);
        }
 
        String publicKeyY = entity.getPublicKeyY();
        if (publicKeyY != null) {
            stmt.bindString(15, publicKeyY);
        }
 
        String realName = entity.getRealName();
        if (realName != null) {
            stmt.bindString(16, realName);
        }
 
        String rootRecycleBinId = entity.getRootRecycleBinId();
        if (rootRecycleBinId != null) {
            stmt.bindString(17, rootRecycleBinId);
        }
        // Parameter 18 is the SIZE column (ordinal 17); readEntity reads it back with getLong at
        // offset + 17.
        stmt.bindLong(18, entity.getSex());
 
        String telephone = entity.getTelephone();
        if (telephone != null) {
            stmt.bindString(19, telephone);
        }
        // Parameter 20 is the TYPE column (ordinal 19), read back with getInt at offset + 19.
        stmt.bindLong(20, entity.getEncryption());
 
        String audioSize = entity.getAudioSize();
        if (audioSize != null) {
            stmt.bindString(21, audioSize);
        }
        // Parameter 22 is UPDATE_TIME (ordinal 21), read back with getLong at offset + 21.
        stmt.bindLong(22, entity.getDocSize());
 
        String otherSize = entity.getOtherSize();
        if (otherSize != null) {
            stmt.bindString(23, otherSize);
        }
 
        String picSize = entity.getPicSize();
        if (picSize != null) {
            stmt.bindString(24, picSize);
        }
        // Parameter 25 is SHAREFILE_CREATE_TIME (ordinal 24), read back with getLong at offset +
        // 24.
        stmt.bindLong(25, entity.getTotalSpace());
 
        String usedSpace = entity.getUsedSpace();
        if (usedSpace != null) {
            stmt.bindString(26, usedSpace);
        }
 
        String videoSize = entity.getVideoSize();
        if (videoSize != null) {
            stmt.bindString(27, videoSize);
        }
 
        String userType = entity.getUserType();
        if (userType != null) {
            stmt.bindString(28, userType);
        }
 
        String weixinOpenId = entity.getWeixinOpenId();
        if (weixinOpenId != null) {
            stmt.bindString(29, weixinOpenId);
        }
 
        String weixinPic = entity.getWeixinPic();
        if (weixinPic != null) {
            stmt.bindString(30, weixinPic);
        }
 
        String weixinUsername = entity.getWeixinUsername();
        if (weixinUsername != null) {
            stmt.bindString(31, weixinUsername);
        }
 
        String isManagerEnterpriseTotalspace = entity.getIsManagerEnterpriseTotalspace();
        if (isManagerEnterpriseTotalspace != null) {
            stmt.bindString(32, isManagerEnterpriseTotalspace);
        }
        // Parameters 33 and 34 fill the NOT NULL columns SHAREFILE_TYPE and IS_ROOT_SHAREFILE,
        // read back with getInt at offsets 32 and 33.
        stmt.bindLong(33, entity.getStatusCode());
        stmt.bindLong(34, entity.getTypeCode());
 
        String extraName = entity.getExtraName();
        if (extraName != null) {
            stmt.bindString(35, extraName);
        }
        // Parameter 36 is SHAREFILE_UPDATE_TIME (ordinal 35), read back with getLong at offset +
        // 35.
        stmt.bindLong(36, entity.getExtraCount());
 
        String extraText = entity.getExtraText();
        if (extraText != null) {
            stmt.bindString(37, extraText);
        }
        // The boolean is stored as 1 for true and 0 for false, the encoding readEntity's
        // getShort(...) != 0 expects at offset + 37.
        stmt.bindLong(38, entity.isExtraFlag() ? 1L : 0L);
        // Parameter 39 fills SHARE_TYPE, the last column and the only integer column declared
        // without NOT NULL; since it is always bound here, rows written by this method never hold
        // NULL there.
        stmt.bindLong(39, entity.getExtraInteger());
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Same binding sequence as the DatabaseStatement overload, but for the platform
        // SQLiteStatement type. The two must be edited together, or rows written through one
        // overload would differ from rows written through the other.
        stmt.clearBindings();
 
        // As above, a null rowId leaves parameter 1 NULL so SQLite picks the id on insert.
        Long rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
 
        String depts = entity.getDepts();
        if (depts != null) {
            stmt.bindString(2, depts);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }
 
        String empNo = entity.getEmpNo();
        if (empNo != null) {
            stmt.bindString(4, empNo);
        }
        stmt.bindLong(5, entity.getId());
 
        String jwt = entity.getJwt();
        if (jwt != null) {
            stmt.bindString(6, jwt);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(7, address);
        }
 
        String avatarFileName = entity.getAvatarFileName();
        if (avatarFileName != null) {
            stmt.bindString(8, avatarFileName);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(9, mobile);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }
        stmt.bindLong(11, entity.getOrgs());
        stmt.bindLong(12, entity.getPosition());
 
        String privateKey = entity.getPrivateKey();
        if (privateKey != null) {
            stmt.bindString(13, privateKey);
        }
 
        String publicKeyX = entity.getPublicKeyX();
        if (publicKeyX != null) {
            stmt.bindString(14, publicKeyX);
        }
 
        String publicKeyY = entity.getPublicKeyY();
        if (publicKeyY != null) {
            stmt.bindString(15, publicKeyY);
        }
 
        String realName = entity.getRealName();
        if (realName != null) {
            stmt.bindString(16, realName);
        }
 
        String rootRecycleBinId = entity.getRootRecycleBinId();
        if (rootRecycleBinId != null) {
            stmt.bindString(17, rootRecycleBinId);
        }
        stmt.bindLong(18, entity.getSex());
 
        String telephone = entity.getTelephone();
        if (telephone != null) {
            stmt.bindString(19, telephone);
        }
        stmt.bindLong(20, entity.getEncryption());
 
        String audioSize = entity.getAudioSize();
        if (audioSize != null) {
            stmt.bindString(21, audioSize);
        }
        stmt.bindLong(22, entity.getDocSize());
 
        String otherSize = entity.getOtherSize();
        if (otherSize != null) {
            stmt.bindString(23, otherSize);
        }
 
        String picSize = entity.getPicSize();
        if (picSize != null) {
            stmt.bindString(24, picSize);
        }
        stmt.bindLong(25, entity.getTotalSpace());
 
        String usedSpace = entity.getUsedSpace();
        if (usedSpace != null) {
            stmt.bindString(26, usedSpace);
        }
 
        String videoSize = entity.getVideoSize();
        if (videoSize != null) {
            stmt.bindString(27, videoSize);
        }
 
        String userType = entity.getUserType();
        if (userType != null) {
            stmt.bindString(28, userType);
        }
 
        String weixinOpenId = entity.getWeixinOpenId();
        if (weixinOpenId != null) {
            stmt.bindString(29, weixinOpenId);
        }
 
        String weixinPic = entity.getWeixinPic();
        if (weixinPic != null) {
            stmt.bindString(30, weixinPic);
        }
 
        String weixinUsername = entity.getWeixinUsername();
        if (weixinUsername != null) {
            stmt.bindString(31, weixinUsername);
        }
 
        String isManagerEnterpriseTotalspace = entity.getIsManagerEnterpriseTotalspace();
        if (isManagerEnterpriseTotalspace != null) {
            stmt.bindString(32, isManagerEnterpriseTotalspace);
        }
        stmt.bindLong(33, entity.getStatusCode());
        stmt.bindLong(34, entity.getTypeCode());
 
        String extraName = entity.getExtraName();
        if (extraName != null) {
            stmt.bindString(35, extraName);
        }
        stmt.bindLong(36, entity.getExtraCount());
 
        String extraText = entity.getExtraText();
        if (extraText != null) {
            stmt.bindString(37, extraText);
        }
        // Same 1/0 boolean encoding as the other overload; both must agree with the read at offset
        // + 37.
        stmt.bindLong(38, entity.isExtraFlag() ? 1L: 0L);
        stmt.bindLong(39, entity.getExtraInteger());
    }

    /**
     * The offset is where this entity's first column starts in the cursor row, so the key is at
     * offset + 0; for offset 0 that is the "_id" column. A NULL there yields a null key instead of
     * 0.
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
        // Constructor arguments follow the column order, so argument i comes from offset + i and
        // matches bind parameter i + 1; for example, with offset 0 the name comes from cursor
        // column 9, which bindValues fills as parameter 10. Nullable text columns are checked with
        // isNull so NULL becomes null, while primitive columns are read directly.
        User entity = new User(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // rowId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // depts
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // email
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // empNo
            cursor.getLong(offset + 4), // id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // jwt
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // address
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // avatarFileName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mobile
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // name
            cursor.getInt(offset + 10), // orgs
            cursor.getInt(offset + 11), // position
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // privateKey
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // publicKeyX
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // publicKeyY
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // realName
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // rootRecycleBinId
            cursor.getLong(offset + 17), // sex
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // telephone
            cursor.getInt(offset + 19), // encryption
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // audioSize
            cursor.getLong(offset + 21), // docSize
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // otherSize
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // picSize
            cursor.getLong(offset + 24), // totalSpace
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // usedSpace
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // videoSize
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // userType
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // weixinOpenId
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // weixinPic
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // weixinUsername
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // isManagerEnterpriseTotalspace
            cursor.getInt(offset + 32), // statusCode
            cursor.getInt(offset + 33), // typeCode
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // extraName
            cursor.getLong(offset + 35), // extraCount
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // extraText
            cursor.getShort(offset + 37) != 0, // extraFlag
            cursor.getInt(offset + 38) // extraInteger
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // A null entity yields null instead of throwing, and an entity never inserted also yields
        // null because its rowId is still unset.
        if(entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // The base class passes the rowid SQLite returned for the insert; storing it in the entity
        // lets later updates and deletes find the row, and returning it hands the base class the
        // same value as the entity's key.
        entity.setRowId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true unconditionally, marking User objects as changeable after creation rather
        // than read-only.
        return true;
    }
    

    @Override
    protected final void readEntity(Cursor cursor, User entity, int offset) {
        // Fills an existing User by first building a fresh one from the row with the two-argument
        // readEntity and then passing both to EntityCopier.copy, fresh object first, so the column
        // mapping is written only once.
        EntityCopier.copy(readEntity(cursor, offset), entity);
    }

    @Override
    protected final boolean hasKey(User entity) {
        // An entity counts as keyed only once rowId is non-null, the same rule getKey and readKey
        // follow; updateKeyAfterInsert is what sets it after an insert.
        return entity.getRowId() != null;
    }

}
