/*
 * Ties six greenDAO DAO classes to one database at schema version 1. The constructor registers
 * their configs, the static helpers create or drop all six tables together, and newSession hands
 * the registered configs to a DaoSession. The open helpers give the Android database helper
 * SCHEMA_VERSION, so a new database runs onCreate and an older stored version runs onUpgrade. In
 * UpgradeOpenHelper, onUpgrade deletes every table and its rows before recreating them.
 */
package com.obnotro.storage.greenDao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    /**
     * Raising this makes existing databases opened through UpgradeOpenHelper drop and rebuild all
     * six tables, discarding their rows.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * With ifNotExists false, CREATE fails if a table already exists. onCreate passes false
     * because the Android helper runs it only for a newly created database.
     */
    public static void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists){
        DownloadDao.createTable(db, ifNotExists);
        SurFileDao.createTable(db, ifNotExists);
        UploadDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        SurShareFileDao.createTable(db, ifNotExists);
        SurShareFileEntDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(org.greenrobot.greendao.database.Database db, boolean ifExists){
        DownloadDao.dropTable(db, ifExists);
        SurFileDao.dropTable(db, ifExists);
        UploadDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        SurShareFileDao.dropTable(db, ifExists);
        SurShareFileEntDao.dropTable(db, ifExists);
    }
    
    /**
     * DaoSession reads a config for each of these six classes from daoConfigMap, so every DAO it
     * builds must be registered here before newSession is called.
     */
    public DaoMaster(org.greenrobot.greendao.database.Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DownloadDao.class);
        registerDaoClass(SurFileDao.class);
        registerDaoClass(UploadDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(SurShareFileDao.class);
        registerDaoClass(SurShareFileEntDao.class);
    }
    
    /**
     * Uses the Session identity scope by default; the overload below lets the caller pass another
     * IdentityScopeType.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables for a fresh schema.
     */
    public static abstract class CreateOpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper{
        public CreateOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(org.greenrobot.greendao.database.Database db) {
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
        public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping first with IF EXISTS means the plain CREATE TABLE statements that onCreate
            // then issues do not collide with existing tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
