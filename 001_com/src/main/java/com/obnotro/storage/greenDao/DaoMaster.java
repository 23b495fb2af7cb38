package com.obnotro.storage.greenDao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.b_2;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends b_2 {

    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(org.greenrobot.greendao.a.a_2 db, boolean ifNotExists){
        DownloadDao.createTable(db, ifNotExists);
        SurFileDao.createTable(db, ifNotExists);
        UploadDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        SurShareFileDao.createTable(db, ifNotExists);
        SurShareFileEntDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(org.greenrobot.greendao.a.a_2 db, boolean ifExists){
        DownloadDao.dropTable(db, ifExists);
        SurFileDao.dropTable(db, ifExists);
        UploadDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        SurShareFileDao.dropTable(db, ifExists);
        SurShareFileEntDao.dropTable(db, ifExists);
    }
    
    public DaoMaster(org.greenrobot.greendao.a.a_2 db) {
        super(db, SCHEMA_VERSION);
        a(DownloadDao.class);
        a(SurFileDao.class);
        a(UploadDao.class);
        a(UserDao.class);
        a(SurShareFileDao.class);
        a(SurShareFileEntDao.class);
    }
    
    public DaoSession newSession() {
        return new DaoSession(a, IdentityScopeType.Session, c);
    }

    /**
     * Creates all tables for a fresh schema.
     */
    public static abstract class CreateOpenHelper extends org.greenrobot.greendao.a.b{
        public CreateOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void a(org.greenrobot.greendao.a.a_2 db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /**
     * WARNING: Drops all table on Upgrade!
     */
    public static class UpgradeOpenHelper extends CreateOpenHelper {
        public UpgradeOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {super(context, name, factory);}

        @Override
        public void a(org.greenrobot.greendao.a.a_2 db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            a(db);
        }
    }

}
