/*
 * Stores BackupRecordEntity objects in the USER table through greenDAO. createTable and dropTable
 * manage the 32-column table, and the two bindValues overloads write entity values into statement
 * slots 1 to 32. readEntity turns cursor columns offset to offset+31 back into an entity, and
 * readKey, getKey, hasKey and updateKeyAfterInsert track the _id row id. The column and local
 * variable names follow a user layout while the values come from BackupRecordEntity getters, so
 * each column's content is fixed only by its position. createTable, both bindValues methods,
 * readEntity and Properties must list the same values in the same order, and a change to one must
 * be made in all of them.
 */
package com.obnotro.storage.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

public class UserDao extends org.greenrobot.greendao.AbstractDao<BackupRecordEntity, Long> {

    /**
     * Matches the quoted table name that createTable and dropTable write out literally instead of
     * using this constant.
     */
    public static final String TABLENAME = "USER";

    public UserDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // An empty constraint produces a plain CREATE TABLE, which fails if USER already exists.
        // The trailing space in "IF NOT EXISTS " keeps the concatenated statement well formed.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it when an insert leaves
        // slot 1 unbound, and it does not reuse the ids of deleted rows. Each NOT NULL column
        // (MOBILE, and ENCRYPTION through VIDEO_SIZE) is bound unconditionally by bindValues, so
        // inserts never put NULL there.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: rowId
                "\"DEPTS\" TEXT," + // 1: depts
                "\"EMAIL\" TEXT," + // 2: email
                "\"EMP_NO\" TEXT," + // 3: empNo
                "\"ID\" TEXT," + // 4: id
                "\"JWT\" TEXT," + // 5: jwt
                "\"ADDRESS\" TEXT," + // 6: address
                "\"AVATAR_FILE_NAME\" TEXT," + // 7: avatarFileName
                "\"MOBILE\" INTEGER NOT NULL ," + // 8: mobile
                "\"NAME\" TEXT," + // 9: name
                "\"ORGS\" TEXT," + // 10: orgs
                "\"POSITION\" TEXT," + // 11: position
                "\"PRIVATE_KEY\" TEXT," + // 12: privateKey
                "\"PUBLIC_KEY_X\" TEXT," + // 13: publicKeyX
                "\"PUBLIC_KEY_Y\" TEXT," + // 14: publicKeyY
                "\"REAL_NAME\" TEXT," + // 15: realName
                "\"ROOT_RECYCLE_BIN_ID\" TEXT," + // 16: rootRecycleBinId
                "\"SEX\" TEXT," + // 17: sex
                "\"TELEPHONE\" TEXT," + // 18: telephone
                "\"ENCRYPTION\" INTEGER NOT NULL ," + // 19: encryption
                "\"AUDIO_SIZE\" INTEGER NOT NULL ," + // 20: audioSize
                "\"DOC_SIZE\" INTEGER NOT NULL ," + // 21: docSize
                "\"OTHER_SIZE\" INTEGER NOT NULL ," + // 22: otherSize
                "\"PIC_SIZE\" INTEGER NOT NULL ," + // 23: picSize
                "\"TOTAL_SPACE\" INTEGER NOT NULL ," + // 24: totalSpace
                "\"USED_SPACE\" INTEGER NOT NULL ," + // 25: usedSpace
                "\"VIDEO_SIZE\" INTEGER NOT NULL ," + // 26: videoSize
                "\"USER_TYPE\" TEXT," + // 27: userType
                "\"WEIXIN_OPEN_ID\" TEXT," + // 28: weixinOpenId
                "\"WEIXIN_PIC\" TEXT," + // 29: weixinPic
                "\"WEIXIN_USERNAME\" TEXT ," + // 30: weixinUsername
                "\"IS_MANAGER_ENTERPRISE_TOTALSPACE\" INTEGER);"); // 31: isManagerEnterpriseTotalspace
    }

    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, DROP fails when USER is missing; UpgradeOpenHelper passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, BackupRecordEntity entity) {
        // Statements can be reused across entities, so the bindings are cleared first. A null
        // value then skips its bindString and leaves that slot NULL instead of carrying over the
        // previous entity's value.
        stmt.clearBindings();
 
        // A null record id leaves slot 1 unbound, so an insert gets an _id from SQLite, which
        // updateKeyAfterInsert then writes back to the entity.
        Long rowId = entity.getRecordId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
 
        // Slot n fills column n-1 of the table. For example, getUploadKey is bound to slot 2 and
        // lands in DEPTS, which readEntity reads at offset + 1 as the second constructor argument.
        String depts = entity.getUploadKey();
        if (depts != null) {
            stmt.bindString(2, depts);
        }
 
        String email = entity.getFileName();
        if (email != null) {
            stmt.bindString(3, email);
        }

        String empNo = entity.getFileMd5();
        if (empNo != null) {
            stmt.bindString(4, empNo);
        }

        String id = entity.getMimeType();
        if (id != null) {
            stmt.bindString(5, id);
        }

        String jwt = entity.getOwnerId();
        if (jwt != null) {
            stmt.bindString(6, jwt);
        }

        String address = entity.getLocalPath();
        if (address != null) {
            stmt.bindString(7, address);
        }

        String avatarFileName = entity.getRemotePath();
        if (avatarFileName != null) {
            stmt.bindString(8, avatarFileName);
        }

        // Bound without a null check into MOBILE, which is declared INTEGER NOT NULL, and read
        // back with cursor.getLong(offset + 8).
        stmt.bindLong(9, entity.getTotalSize());

        // getToken fills NAME (slot 10, column 9); here and below, each local variable is named
        // after its column, not its getter.
        String name = entity.getToken();
        if (name != null) {
            stmt.bindString(10, name);
        }

        String orgs = entity.getBizType();
        if (orgs != null) {
            stmt.bindString(11, orgs);
        }

        String position = entity.getRegion();
        if (position != null) {
            stmt.bindString(12, position);
        }

        String privateKey = entity.getBucketName();
        if (privateKey != null) {
            stmt.bindString(13, privateKey);
        }

        String publicKeyX = entity.getObjectKey();
        if (publicKeyX != null) {
            stmt.bindString(14, publicKeyX);
        }

        String publicKeyY = entity.getSessionId();
        if (publicKeyY != null) {
            stmt.bindString(15, publicKeyY);
        }

        String realName = entity.getChunkUrl();
        if (realName != null) {
            stmt.bindString(16, realName);
        }

        String rootRecycleBinId = entity.getCallbackUrl();
        if (rootRecycleBinId != null) {
            stmt.bindString(17, rootRecycleBinId);
        }

        String sex = entity.getExt1();
        if (sex != null) {
            stmt.bindString(18, sex);
        }

        String telephone = entity.getExt2();
        if (telephone != null) {
            stmt.bindString(19, telephone);
        }

        // The boolean is stored as 1 or 0 in ENCRYPTION, and readEntity turns it back with
        // getShort(offset + 19) != 0, so true is written as 1 and reads back as true.
        stmt.bindLong(20, entity.isCompleted() ? 1L : 0L);
        // These seven values go unconditionally into the NOT NULL columns AUDIO_SIZE through
        // VIDEO_SIZE (slots 21 to 27) and are read back with getLong at offsets 20 to 26.
        stmt.bindLong(21, entity.getCreateTime());
        stmt.bindLong(22, entity.getUploadedBytes());
        stmt.bindLong(23, entity.getStartTime());
        stmt.bindLong(24, entity.getEndTime());
        stmt.bindLong(25, entity.getExpireTime());
        stmt.bindLong(26, entity.getRetryTimes());
        stmt.bindLong(27, entity.getLastModified());
        String userType = entity.getThumbUrl();
        if (userType != null) {
            stmt.bindString(28, userType);
        }

        String weixinOpenId = entity.getTitle();
        if (weixinOpenId != null) {
            stmt.bindString(29, weixinOpenId);
        }

        String weixinPic = entity.getSubtitle();
        if (weixinPic != null) {
            stmt.bindString(30, weixinPic);
        }

        String weixinUsername = entity.getDescription();
        if (weixinUsername != null) {
            stmt.bindString(31, weixinUsername);
        }
 
        // A null version is written as 0 rather than NULL, so after a round trip readEntity's
        // getInt(offset + 31) yields 0 for an entity saved without a version.
        if (entity.getVersion() != null) {
            stmt.bindLong(32, entity.getVersion());
        } else {
            stmt.bindLong(32, 0L);
        }

    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BackupRecordEntity entity) {
        stmt.clearBindings();
 
        Long rowId = entity.getRecordId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
 
        String depts = entity.getUploadKey();
        if (depts != null) {
            stmt.bindString(2, depts);
        }
 
        String email = entity.getFileName();
        if (email != null) {
            stmt.bindString(3, email);
        }

        String empNo = entity.getFileMd5();
        if (empNo != null) {
            stmt.bindString(4, empNo);
        }

        String id = entity.getMimeType();
        if (id != null) {
            stmt.bindString(5, id);
        }

        String jwt = entity.getOwnerId();
        if (jwt != null) {
            stmt.bindString(6, jwt);
        }

        String address = entity.getLocalPath();
        if (address != null) {
            stmt.bindString(7, address);
        }

        String avatarFileName = entity.getRemotePath();
        if (avatarFileName != null) {
            stmt.bindString(8, avatarFileName);
        }

        stmt.bindLong(9, entity.getTotalSize());

        String name = entity.getToken();
        if (name != null) {
            stmt.bindString(10, name);
        }

        String orgs = entity.getBizType();
        if (orgs != null) {
            stmt.bindString(11, orgs);
        }

        String position = entity.getRegion();
        if (position != null) {
            stmt.bindString(12, position);
        }

        String privateKey = entity.getBucketName();
        if (privateKey != null) {
            stmt.bindString(13, privateKey);
        }

        String publicKeyX = entity.getObjectKey();
        if (publicKeyX != null) {
            stmt.bindString(14, publicKeyX);
        }

        String publicKeyY = entity.getSessionId();
        if (publicKeyY != null) {
            stmt.bindString(15, publicKeyY);
        }

        String realName = entity.getChunkUrl();
        if (realName != null) {
            stmt.bindString(16, realName);
        }

        String rootRecycleBinId = entity.getCallbackUrl();
        if (rootRecycleBinId != null) {
            stmt.bindString(17, rootRecycleBinId);
        }

        String sex = entity.getExt1();
        if (sex != null) {
            stmt.bindString(18, sex);
        }

        String telephone = entity.getExt2();
        if (telephone != null) {
            stmt.bindString(19, telephone);
        }

        stmt.bindLong(20, entity.isCompleted() ? 1L : 0L);
        stmt.bindLong(21, entity.getCreateTime());
        stmt.bindLong(22, entity.getUploadedBytes());
        stmt.bindLong(23, entity.getStartTime());
        stmt.bindLong(24, entity.getEndTime());
        stmt.bindLong(25, entity.getExpireTime());
        stmt.bindLong(26, entity.getRetryTimes());
        stmt.bindLong(27, entity.getLastModified());
        String userType = entity.getThumbUrl();
        if (userType != null) {
            stmt.bindString(28, userType);
        }

        String weixinOpenId = entity.getTitle();
        if (weixinOpenId != null) {
            stmt.bindString(29, weixinOpenId);
        }

        String weixinPic = entity.getSubtitle();
        if (weixinPic != null) {
            stmt.bindString(30, weixinPic);
        }

        String weixinUsername = entity.getDescription();
        if (weixinUsername != null) {
            stmt.bindString(31, weixinUsername);
        }
 
        if (entity.getVersion() != null) {
            stmt.bindLong(32, entity.getVersion());
        } else {
            stmt.bindLong(32, 0L);
        }

    }


    /**
     * c delegates to readKey with the same arguments and returns its result unchanged.
     */
    public Long c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }


    /**
     * d delegates to readEntity and returns the new entity it builds.
     */
    public BackupRecordEntity d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    /**
     * offset is the cursor index of this table's first column. The method returns null for a NULL
     * _id there, and otherwise the id as a Long.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from 32 consecutive columns in constructor order. The nullable TEXT
     * columns and _id are null-checked, while the NOT NULL columns and column 31 are read
     * directly. Column 31 holds a value for every row that bindValues inserted, because a null
     * version is written as 0.
     */
    public BackupRecordEntity readEntity(Cursor cursor, int offset) {
        BackupRecordEntity entity = new BackupRecordEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // rowId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // depts
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // email
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // empNo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // jwt
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // address
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // avatarFileName
            cursor.getLong(offset + 8), // mobile
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // name
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // orgs
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // position
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // privateKey
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // publicKeyX
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // publicKeyY
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // realName
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // rootRecycleBinId
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // sex
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // telephone
            cursor.getShort(offset + 19) != 0, // encryption
            cursor.getLong(offset + 20), // audioSize
            cursor.getLong(offset + 21), // docSize
            cursor.getLong(offset + 22), // otherSize
            cursor.getLong(offset + 23), // picSize
            cursor.getLong(offset + 24), // totalSpace
            cursor.getLong(offset + 25), // usedSpace
            cursor.getLong(offset + 26), // videoSize
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // userType
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // weixinOpenId
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // weixinPic
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // weixinUsername
            cursor.getInt(offset + 31) // isManagerEnterpriseTotalspace
        );
        return entity;
    }
    
    @Override
    protected final Long updateKeyAfterInsert(BackupRecordEntity entity, long rowId) {
        // The row id from the insert is stored on the entity so that getKey and hasKey report it
        // afterwards. For example, the first insert into an empty table returns row id 1, which is
        // now kept on the entity.
        entity.setRecordId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(BackupRecordEntity entity) {
        if(entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Each Property gives, in order: an ordinal equal to its cursor offset and one less than its
     * bind slot, the Java type, the property name, whether it is the primary key, and the column
     * name. Only rowId is marked as the key, and queries built from these properties use the
     * column name.
     */
    public static class Properties
    {
        public final static org.greenrobot.greendao.Property rowId = new org.greenrobot.greendao.Property(0, Long.class, "_id", true, "_id");
  /**
   * Email is capitalised, unlike its neighbours, so code refers to it as Properties.Email.
   */
  public final static org.greenrobot.greendao.Property depts = new org.greenrobot.greendao.Property(1, String.class, "depts", false, "DEPTS");
  public final static org.greenrobot.greendao.Property Email = new org.greenrobot.greendao.Property(2, String.class, "email", false, "EMAIL");
  public final static org.greenrobot.greendao.Property empNo = new org.greenrobot.greendao.Property(3, String.class, "empNo", false, "EMP_NO");
  public final static org.greenrobot.greendao.Property id = new org.greenrobot.greendao.Property(4, String.class, "id", false, "ID");
  public final static org.greenrobot.greendao.Property jwt = new org.greenrobot.greendao.Property(5, String.class, "jwt", false, "JWT");
  public final static org.greenrobot.greendao.Property address = new org.greenrobot.greendao.Property(6, String.class, "address", false, "ADDRESS");
  public final static org.greenrobot.greendao.Property avatarFileName = new org.greenrobot.greendao.Property(7, String.class, "avatarFileName", false, "AVATAR_FILE_NAME");
  public final static org.greenrobot.greendao.Property mobile = new org.greenrobot.greendao.Property(8, long.class, "mobile", false, "MOBILE");
  public final static org.greenrobot.greendao.Property name = new org.greenrobot.greendao.Property(9, String.class, "name", false, "NAME");
  public final static org.greenrobot.greendao.Property orgs = new org.greenrobot.greendao.Property(10, String.class, "orgs", false, "ORGS");
  public final static org.greenrobot.greendao.Property position = new org.greenrobot.greendao.Property(11, String.class, "position", false, "POSITION");
  public final static org.greenrobot.greendao.Property privateKey = new org.greenrobot.greendao.Property(12, String.class, "privateKey", false, "PRIVATE_KEY");
  public final static org.greenrobot.greendao.Property publicKeyX = new org.greenrobot.greendao.Property(13, String.class, "publicKeyX", false, "PUBLIC_KEY_X");
  public final static org.greenrobot.greendao.Property publicKeyY = new org.greenrobot.greendao.Property(14, String.class, "publicKeyY", false, "PUBLIC_KEY_Y");
  public final static org.greenrobot.greendao.Property realName = new org.greenrobot.greendao.Property(15, String.class, "realName", false, "REAL_NAME");
  public final static org.greenrobot.greendao.Property rootRecycleBinId = new org.greenrobot.greendao.Property(16, String.class, "rootRecycleBinId", false, "ROOT_RECYCLE_BIN_ID");
  public final static org.greenrobot.greendao.Property sex = new org.greenrobot.greendao.Property(17, String.class, "sex", false, "SEX");
  public final static org.greenrobot.greendao.Property telephone = new org.greenrobot.greendao.Property(18, String.class, "telephone", false, "TELEPHONE");
  public final static org.greenrobot.greendao.Property encryption = new org.greenrobot.greendao.Property(19, boolean.class, "encryption", false, "ENCRYPTION");
  public final static org.greenrobot.greendao.Property audioSize = new org.greenrobot.greendao.Property(20, long.class, "audioSize", false, "AUDIO_SIZE");
  public final static org.greenrobot.greendao.Property docSize = new org.greenrobot.greendao.Property(21, long.class, "docSize", false, "DOC_SIZE");
  public final static org.greenrobot.greendao.Property otherSize = new org.greenrobot.greendao.Property(22, long.class, "otherSize", false, "OTHER_SIZE");
  public final static org.greenrobot.greendao.Property picSize = new org.greenrobot.greendao.Property(23, long.class, "picSize", false, "PIC_SIZE");
  public final static org.greenrobot.greendao.Property totalSpace = new org.greenrobot.greendao.Property(24, long.class, "totalSpace", false, "TOTAL_SPACE");
  public final static org.greenrobot.greendao.Property usedSpace = new org.greenrobot.greendao.Property(25, long.class, "usedSpace", false, "USED_SPACE");
  public final static org.greenrobot.greendao.Property videoSize = new org.greenrobot.greendao.Property(26, long.class, "videoSize", false, "VIDEO_SIZE");
  public final static org.greenrobot.greendao.Property userType = new org.greenrobot.greendao.Property(27, String.class, "userType", false, "USER_TYPE");
  public final static org.greenrobot.greendao.Property weixinOpenId = new org.greenrobot.greendao.Property(28, String.class, "weixinOpenId", false, "WEIXIN_OPEN_ID");
  public final static org.greenrobot.greendao.Property weixinPic = new org.greenrobot.greendao.Property(29, String.class, "weixinPic", false, "WEIXIN_PIC");
  public final static org.greenrobot.greendao.Property weixinUsername = new org.greenrobot.greendao.Property(30, String.class, "weixinUsername", false, "WEIXIN_USERNAME");
  public final static org.greenrobot.greendao.Property isManagerEnterpriseTotalspace = new org.greenrobot.greendao.Property(31, String.class, "isManagerEnterpriseTotalspace", false, "IS_MANAGER_ENTERPRISE_TOTALSPACE");
    }

    @Override
    protected final void readEntity(Cursor cursor, BackupRecordEntity entity, int offset) {
        EntityCopier.copy(readEntity(cursor, offset), entity);
    }

    @Override
    protected final boolean hasKey(BackupRecordEntity entity) {
        return entity.getRecordId() != null;
    }

}
