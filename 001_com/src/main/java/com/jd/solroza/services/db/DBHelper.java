/*
 * Sets up the SQLite database solroza.db: public column-name constants, table creation on a fresh
 * install, and step-by-step migrations from older schema versions. SQLiteOpenHelper calls onCreate
 * for a new database, which has the table helpers create six tables and then builds indexes on
 * them. For an existing database it calls onUpgrade, which picks migration steps by oldVersion.
 * Those steps change tables through renameTable and addField, which build ALTER TABLE statements
 * with String.format. isColumnExist searches a table's stored CREATE statement for a column name.
 */
package com.jd.solroza.services.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jd.solroza.services.ServiceContainer;
import com.jd.util.LogSolroZa;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper, so a database stored with a lower number triggers onUpgrade.
     * Raising it needs a matching case in onUpgrade's switch.
     */
    public static final int DATABASE_VERSION = 13;

    private static final String DATABASE_NAME = "solroza.db";
    public static final String _ID = "_id";
    public static final String USER_ID = "USER_ID";

    public static final String D_ID = "D_ID";

    public static final String D_TOTAL_SIZE = "D_TOTAL_SIZE";

    public static final String D_TOTAL_NUM = "D_TOTAL_NUM";

    public static final String D_DIGEST = "D_DIGEST";

    public static final String D_NAME = "D_NAME";

    public static final String D_ERROR_CODE = "D_ERROR_CODE";

    public static final String D_URL = "D_URL";

    public static final String D_DATES = "D_DATES";

    public static final String D_DOWNLOAD_SIZE = "D_DOWNLOAD_SIZE";

    public static final String D_DOWNLOAD_NUM = "D_DOWNLOAD_NUM";

    public static final String D_ISVERSION = "D_ISVERSION";

    public static final String D_STATE = "D_STATE";

    public static final String D_SAVE_PATH = "D_SAVE_PATH";

    public static final String D_PARENT_IS_ROOT = "D_PARENT_IS_ROOT";

    public static final String D_ENC_KEY = "D_ENC_KEY";

    public static final String U_IS_SHARE_FROM_OTHER_APP = "U_IS_SHARE_FROM_OTHER_APP";
    public static final String U_PATH = "PATH";

    public static final String U_SHAREKEY = "U_SHAREKEY";

    public static final String U_DATES = "DATES";
    public static final String U_STATUS = "STATUS";
    public static final String U_UPLOAD_PROGRESS = "UPLOAD_PROGRESS";
    public static final String U_COMPLETE_TIME = "COMPLETE_TIME";
    public static final String U_STORAGE_KEY = "U_STORAGE_KEY";
    /**
     * The value spells the column with a lowercase l, unlike the constant name. createUploadIndex
     * uses the same spelling, and SQLite compares identifiers case-insensitively.
     */
    public static final String U_FOLDER_ID = "FOlDER_ID";
    public static final String U_FILE_SIZE = "FILE_SIZE";
    public static final String U_FILE_IS_SHARED = "FILE_IS_SHARED";
    public static final String U_FILE_SHARE = "FILE_SHARE";
    public static final String U_ENC_FILE_PATH = "U_ENC_FILE_PATH";
    public static final String U_ENC_DIGEST = "U_ENC_DIGEST";
    public static final String U_ENC_SIZE = "U_ENC_SIZE";
    public static final String U_ENC_STORAGEKEY = "U_ENC_STORAGEKEY";
    public static final String U_BIG_FILE_UPLOAD_URL = "U_BIG_FILE_UPLOAD_URL";
    public static final String U_SRC_DIGEST = "U_SRC_DIGEST";
    public static final String U_STORAGE_KEY_KEY = "U_STORAGE_KEY_KEY";
    public static final String U_UPLOAD_NAME = "U_UPLOAD_NAME";
    public static final String U_ERROR_CODE = "U_ERROR_CODE";

    public static final String LOCAL_FILE_PATH = "LOCAL_FILE_PATH";
    public static final String LOCAL_FILE_MODITY_TIME = "LOCAL_FILE_MODITY_TIME";

    public static final String FOLDER_ID = "FOLDER_ID";
    public static final String FOLDER_NAME = "FOLDER_NAME";
    public static final String FOLDER_PARENT_ID = "FOLDER_PARENT_ID";
    public static final String FOLDER_ALLPARENT_ID = "FOLDER_ALLPARENT_ID";
    public static final String FOLDER_CATEGORY = "FOLDER_CATEGORY";
    public static final String FOLDER_FILE_COUNT = "FOLDER_FILE_COUNT";
    public static final String FOLDER_CREATOR = "FOLDER_CREATOR";
    public static final String FOLDER_CREATE_TIME = "FOLDER_CREATE_TIME";
    public static final String FOLDER_MODIFIED_TIME = "FOLDER_MODIFIED_TIME";
    public static final String FOLDER_ALLOW_SHARE = "FOLDER_ALLOW_SHARE";
    public static final String FOLDER_ALLOW_RENAME = "FOLDER_ALLOW_RENAME";
    public static final String FOLDER_ALLOW_MOVE = "FOLDER_ALLOW_MOVE";
    public static final String FOLDER_ALLOW_VERSION = "FOLDER_ALLOW_VERSION";
    /**
     * The constant name differs from the stored column name FOLDER_ALLOW_EDIT, so queries must go
     * through the constant rather than the name.
     */
    public static final String FOLDER_ALLOW_RESIZE = "FOLDER_ALLOW_EDIT";
    public static final String FOLDER_ALLOW_COPY = "FOLDER_ALLOW_COPY";
    public static final String FOLDER_ALLOW_CREATE = "FOLDER_ALLOW_CREATE";
    public static final String FOLDER_ALLOW_REMOVE = "FOLDER_ALLOW_REMOVE";
    public static final String FOLDER_ALLOW_DOWNLOAD = "FOLDER_ALLOW_DOWNLOAD";
    public static final String FOLDER_ALLOW_UPLOAD = "FOLDER_ALLOW_UPLOAD";
    public static final String FOLDER_ALLOW_RECOVER = "FOLDER_ALLOW_RECOVER";
    public static final String FOLDER_ALLOW_LINK = "FOLDER_ALLOW_LINK";
    public static final String FOLDER_ALLOW_PREVIEW = "FOLDER_ALLOW_PREVIEW";
    public static final String FOLDER_ALLOW_EDITPREVIEW = "FOLDER_ALLOW_EDITPREVIEW";
    public static final String FOLDER_DELETE = "FOLDER_DELETE";
    public static final String FOLDER_STAR = "FOLDER_STAR";
    public static final String FOLDER_SHARE = "FOLDER_SHARE";
    public static final String FOLDER_IS_SHARED = "FOLDER_IS_SHARED";
    public static final String FOLDER_ALLOW_LOCK = "FOLDER_ALLOW_LOCK";

    /**
     * FILE_SIZE, FILE_SHARE and FILE_IS_SHARED hold the same strings as U_FILE_SIZE, U_FILE_SHARE
     * and U_FILE_IS_SHARED, so the same column names appear in more than one table.
     */
    public static final String FILE_ID = "FILE_ID";
    public static final String FILE_NAME = "FILE_NAME";
    public static final String FILE_SIZE = "FILE_SIZE";
    public static final String FILE_PARENT_ID = "FILE_PARENT_ID";
    public static final String FILE_ALLPARENT_ID = "FILE_ALLPARENT_ID";
    public static final String FILE_METAV = "FILE_METAV";
    public static final String FILE_VERSION = "FILE_VERSION";
    public static final String FILE_CREATOR = "FILE_CREATOR";
    public static final String FILE_CREATE_TIME = "FILE_CREATE_TIME";
    public static final String FILE_MODIFIED_TIME = "FILE_MODIFIED_TIME";
    public static final String FILE_NEWDOC = "FILE_NEWDOC";
    public static final String FILE_DIGEST = "FILE_DIGEST";
    public static final String FILE_SVG_PAGE_COUNT = "FILE_SVG_PAGE_COUNT";
    public static final String FILE_DELETE = "FILE_DELETE";
    public static final String FILE_STAR = "FILE_STAR";
    public static final String FILE_SHARE = "FILE_SHARE";
    public static final String FILE_IS_SHARED = "FILE_IS_SHARED";
    public static final String FILE_IS_LOCK = "FILE_IS_LOCK";
    public static final String FILE_IS_SEP_MODIFIED = "FILE_IS_SEP_MODIFIED";

    public static final String PARENT_FOLDER_ID = "PARENT_FOLDER_ID";

    /**
     * Kept only so update9to10 can pass it to the app state service during an upgrade.
     */
    private Context context;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table must exist before createIndex and createUploadIndex run, because those
        // methods index FILE_INFO, FOLDER_INFO and UPLOAD without checking that they exist.
        FileDataHelper.FileDBInfo.TABLE.create(db);
        FolderDataHelper.FolderDBInfo.TABLE.create(db);
        FolderIdCreatDataHelper.FolderIdCreateDBInfo.TABLE.create(db);
        DownLoadFileDataHelper.DownLoadFileDBInfo.TABLE.create(db);
        DownLoadFolderDataHelper.DownLoadFolderDBInfo.TABLE.create(db);
        UploadDataHelper.UploadDBInfo.TABLE.create(db);
        createIndex(db);
        createUploadIndex(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("[DBHelper][onUpgrade]");
        // Steps from 10 on fall through so all later upgrades run in order;
        // update9to10 creates the tables with the current schema.
        switch (oldVersion) {
        // Case 9 ends with break, so a version 9 database does not run update10to11 or the later
        // steps. For example, oldVersion 11 runs update11to12 and then update12to13. Any
        // oldVersion below 9 falls to default, and the schema is left unchanged.
        case 9:
            update9to10(db);
            break;
        case 10:
            update10to11(db);
        case 11:
            update11to12(db);
        case 12:
            update12to13(db);
            break;
        default:
            break;
        }

    }

    /**
     * This is the last step for every path that starts at 10, 11 or 12. It adds the upload name
     * and error code columns to UPLOAD.
     */
    private void update12to13(SQLiteDatabase db) {
        LogSolroZa.e("开始升级", "update12to13");
        updateUploadFileDB12to13(db);
    }

    private void updateUploadFileDB12to13(SQLiteDatabase db) {
        addField(db, "UPLOAD", U_UPLOAD_NAME, "");
        // Existing UPLOAD rows get the quoted default '0' for the error code column.
        addField(db, "UPLOAD", U_ERROR_CODE, "0");
    }

    private void update11to12(SQLiteDatabase db) {
        LogSolroZa.e("开始升级", "update11to12");
        updateDownloadFileDB11to12(db);
    }

    private void updateDownloadFileDB11to12(SQLiteDatabase db) {
        // Each addField throws if the column already exists, so a step can only run against a
        // table still at the older schema.
        addField(db, "DOWNLOAD_FILE", D_ENC_KEY, "");

    }

    /**
     * Updates the folder, file and upload tables in that order. Each call adds columns with
     * defaults, so existing rows keep their data.
     */
    private void update10to11(SQLiteDatabase db) {

        LogSolroZa.e("开始升级", "update10to11");
        updateFolderDB10to11(db);
        updateFileDB10to11(db);
        updateUploadFileDB10to11(db);

    }

    private void updateUploadFileDB10to11(SQLiteDatabase db) {
        addField(db, "UPLOAD", U_BIG_FILE_UPLOAD_URL, "");
        addField(db, "UPLOAD", U_STORAGE_KEY, "");
        addField(db, "UPLOAD", U_ENC_FILE_PATH, "");
        addField(db, "UPLOAD", U_ENC_DIGEST, "");
        addField(db, "UPLOAD", U_ENC_SIZE, "0");
        addField(db, "UPLOAD", U_ENC_STORAGEKEY, "");
        addField(db, "UPLOAD", U_SHAREKEY, "");
        addField(db, "UPLOAD", U_SRC_DIGEST, "");
        addField(db, "UPLOAD", U_STORAGE_KEY_KEY, "");

    }

    private void updateFileDB10to11(SQLiteDatabase db) {
        addField(db, "FILE_INFO", FILE_IS_LOCK, "0");
    }

    private void updateFolderDB10to11(SQLiteDatabase db) {

        // Existing folders receive '1' for these three permission columns, while FILE_IS_LOCK on
        // existing files defaults to '0'.
        addField(db, "FOLDER_INFO", FOLDER_ALLOW_EDITPREVIEW, "1");
        addField(db, "FOLDER_INFO", FOLDER_ALLOW_PREVIEW, "1");
        addField(db, "FOLDER_INFO", FOLDER_ALLOW_LOCK, "1");

    }

    /**
     * Sign-in persistence is switched off before the tables are rebuilt. FILE_INFO and FOLDER_INFO
     * are renamed to *_temp and recreated empty, so their old rows remain only in the temp tables.
     * The download and upload tables are then created, followed by their indexes.
     */
    private void update9to10(SQLiteDatabase db) {
        LogSolroZa.e("开始升级", "update9to10");
        ServiceContainer.getInstance().getAppStateService().setStaySignIn(context, false);
        updateFileDB9to10(db);
        updateFolderDB9to10(db);

        DownLoadFileDataHelper.DownLoadFileDBInfo.TABLE.create(db);
        DownLoadFolderDataHelper.DownLoadFolderDBInfo.TABLE.create(db);
        UploadDataHelper.UploadDBInfo.TABLE.create(db);
        createUploadIndex(db);
    }

    /**
     * Builds an INSERT ... SELECT statement that copies rows between tables. For example, ("T",
     * {"A","B"}, "O", {"X","Y"}) yields "insert into T (A,B) select X,Y from O". Each deleteCharAt
     * drops the trailing comma, so both arrays need at least one entry. With an empty array it
     * would remove the parenthesis or space instead. The arrays pair up by position.
     */
    private String getTableInsertTableSqlString(String newTableName, String[] newColumn, String oldTableName, String[] oldColumn) {
        StringBuffer sb = new StringBuffer("insert into ");
        sb.append(newTableName).append(" (");
        for (String string : newColumn) {
            sb.append(string).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(") select ");
        for (String string : oldColumn) {
            sb.append(string).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(" from ").append(oldTableName);
        return sb.toString();
    }

    private void updateFileDB9to10(SQLiteDatabase db) {
        // Renaming keeps the old rows under FILE_INFO_temp, which frees the name FILE_INFO for the
        // new table.
        renameTable(db, "FILE_INFO", "FILE_INFO_temp");
        FileDataHelper.FileDBInfo.TABLE.create(db);
    }

    private void updateFolderDB9to10(SQLiteDatabase db) {
        renameTable(db, "FOLDER_INFO", "FOLDER_INFO_temp");
        FolderDataHelper.FolderDBInfo.TABLE.create(db);
    }

    /**
     * Names are inserted into the SQL text unquoted, so they must be valid plain identifiers.
     */
    private void renameTable(SQLiteDatabase db, String currentName, String newName) {
        String renameSql = String.format("ALTER TABLE %s RENAME TO %s", currentName, newName);
        db.execSQL(renameSql);
    }

    /**
     * For example, addField(db, "UPLOAD", U_ENC_SIZE, "0") runs "ALTER TABLE UPLOAD ADD U_ENC_SIZE
     * default '0'". The column gets no declared type, and its default is a quoted literal.
     */
    private void addField(SQLiteDatabase db, String table, String fieldName, String defaultstring) {
        String addFieldSql = String.format("ALTER TABLE %s ADD %s default '%s'", table, fieldName, defaultstring);
        db.execSQL(addFieldSql);

    }

    /**
     * Matches the column name as a substring of the table's CREATE statement in sqlite_master. A
     * name that appears inside a longer column name, such as FILE_SIZE inside U_FILE_SIZE, also
     * counts as present. Any exception, including one from a null columnName, is swallowed and
     * gives false.
     */
    public boolean isColumnExist(String tableName, String columnName) {
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        try {

            String sql = "select count(1) as c from sqlite_master where type ='table' and name = ? and sql like ?";
            // getWritableDatabase opens the database, and the first call can run onCreate or
            // onUpgrade before the query executes.
            Cursor cursor = (getWritableDatabase().rawQuery(sql, new String[] { tableName.trim(),
                    "%" + columnName.trim() + "%" }));
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }

    public void createIndex(SQLiteDatabase db) {
        // Plain CREATE INDEX fails if the index name already exists, so this can run only once per
        // database, right after the file and folder tables are created.
        db.execSQL("CREATE INDEX IDX_FILE_ID ON FILE_INFO(FILE_ID)");
        db.execSQL("CREATE INDEX IDX_FILE_NAME ON FILE_INFO(FILE_NAME)");
        db.execSQL("CREATE INDEX IDX_FILE_PARENT_ID ON FILE_INFO(FILE_PARENT_ID)");
        db.execSQL("CREATE INDEX IDX_FILE_ALLPARENT_ID ON FILE_INFO(FILE_ALLPARENT_ID)");

        db.execSQL("CREATE INDEX IDX_FOLDER_ID ON FOLDER_INFO(FOLDER_ID)");
        db.execSQL("CREATE INDEX IDX_FOLDER_NAME ON FOLDER_INFO(FOLDER_NAME)");
        db.execSQL("CREATE INDEX IDX_FOLDER_PARENT_ID ON FOLDER_INFO(FOLDER_PARENT_ID)");
        db.execSQL("CREATE INDEX IDX_FOLDER_ALLPARENT_ID ON FOLDER_INFO(FOLDER_ALLPARENT_ID)");
    }

    /**
     * Indexes the upload path, folder and date columns. The same method serves onCreate and
     * update9to10, the two places where UPLOAD is created.
     */
    public void createUploadIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX IDX_UPATH ON UPLOAD(PATH)");
        db.execSQL("CREATE INDEX IDX_UFOlDER_ID ON UPLOAD(FOlDER_ID)");
        db.execSQL("CREATE INDEX IDX_UDATES ON UPLOAD(DATES)");
    }

}
