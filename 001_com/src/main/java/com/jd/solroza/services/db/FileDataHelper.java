/*
 * Maps FileInfo objects to and from rows of the FILE_INFO table behind
 * FileInfoProvider.FILE_CONTENT_URI, and offers single, bulk and batched writes, per-field
 * updates, deletes and several filtered queries. Writes pass through getContentValues, which
 * flattens a FileInfo into columns (Boolean flags become 0 or 1, the parent becomes its ID); reads
 * pass through fromCursor, which rebuilds FileInfo objects and drops rows whose delete flag is
 * set. Many methods address a row by FILE_ID together with FILE_SHARE. Most public data methods
 * hold the static FileInfoProvider.DBLock for their whole body, so those operations run one at a
 * time across threads. handleUpdateFileData sorts incoming items into inserts and updates and
 * hands both groups to insert_updateFileInfo as one batch.
 */
package com.jd.solroza.services.db;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import business.solroza.dmv.dao.FileInfoProvider;
import business.solroza.dmv.dao.Sort;

import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.ParentInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helper bound to the file table; the base class receives the Context and uses getContentUri as
 * its target.
 */
public class FileDataHelper extends BaseDataHelper {

    public FileDataHelper(Context context) {
        super(context);
    }

    /**
     * Single source of the table URI; getCursorLoader and the ContentProviderOperation builders
     * below read it from here.
     */
    @Override
    protected Uri getContentUri() {
        return FileInfoProvider.FILE_CONTENT_URI;
    }

    /**
     * Builds the full column set for one file, used both for inserts and for whole-row updates, so
     * every column is overwritten on update.
     */
    private ContentValues getContentValues(FileInfo info) {
        ContentValues values = new ContentValues();
        values.put(FileDBInfo.FILE_ID, info.getId());
        values.put(FileDBInfo.FILE_NAME, info.getName());
        values.put(FileDBInfo.FILE_CREATE_TIME, info.getCreateTime());
        values.put(FileDBInfo.FILE_MODIFIED_TIME, info.getModifiedTime());
        values.put(FileDBInfo.FILE_CREATOR, info.getCreator());
        // The parent must be non-null, because its ID is read without a check; only the ID is
        // stored, and fromCursor rebuilds a ParentInfo with an empty second argument.
        values.put(FileDBInfo.FILE_PARENT_ID, info.getParent().getId());
        values.put(FileDBInfo.FILE_SIZE, info.getSize());

        // A null Boolean is stored as 0, so null and false read back the same way; fromCursor
        // turns any value above 0 into true.
        if (info.getStar() != null && info.getStar())
            values.put(FileDBInfo.FILE_STAR, 1);
        else
            values.put(FileDBInfo.FILE_STAR, 0);
        if (info.getDelete() != null && info.getDelete())
            values.put(FileDBInfo.FILE_DELETE, 1);
        else
            values.put(FileDBInfo.FILE_DELETE, 0);

        values.put(FileDBInfo.FILE_SVG_PAGE_COUNT, info.getSvgPageCount());
        values.put(FileDBInfo.FILE_METAV, info.getMetaV());
        values.put(FileDBInfo.FILE_DIGEST, info.getDigest());
        values.put(FileDBInfo.FILE_SHARE, info.getShare());
        values.put(FileDBInfo.FILE_VERSION, info.getVersion());

        if (info.getNewDoc() != null && info.getNewDoc())
            values.put(FileDBInfo.FILE_NEWDOC, 1);
        else
            values.put(FileDBInfo.FILE_NEWDOC, 0);

        // FILE_ALLPARENT_ID is always written as an empty string here, so insert, updateFileInfo
        // and insert_updateFileInfo each reset it for the rows they touch.
        values.put(FileDBInfo.FILE_ALLPARENT_ID, "");
        if (info.getIsSepModified() != null && info.getIsSepModified())
            values.put(FileDBInfo.FILE_IS_SEP_MODIFIED, 1);
        else
            values.put(FileDBInfo.FILE_IS_SEP_MODIFIED, 0);

        // These two flags come from primitive-style accessors and are stored as 1 or 0 without a
        // null check.
        values.put(FileDBInfo.FILE_IS_SHARED, info.isShared() ? 1 : 0);
        values.put(FileDBInfo.FILE_IS_LOCK, info.isLock() ? 1 : 0);

        return values;
    }

    /**
     * 插入单条数据
     *
     * @param info
     */
    public void insert(FileInfo info) {
        // All callers share one static lock object, so this insert cannot overlap with queries or
        // updates from other methods that hold it.
        synchronized (FileInfoProvider.DBLock) {
            ContentValues values = getContentValues(info);
            insert(values);
        }
    }

    /**
     * Converts each FileInfo and passes all rows to the base bulkInsert in one call; an empty list
     * yields a zero-length array.
     */
    public void bulkInsert(List<FileInfo> fileInfos) {
        synchronized (FileInfoProvider.DBLock) {
            ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
            for (FileInfo info : fileInfos) {
                ContentValues values = getContentValues(info);
                contentValues.add(values);
            }

            // toArray fills the pre-sized array, so its length equals the number of files.
            ContentValues[] valueArray = new ContentValues[contentValues.size()];
            bulkInsert(contentValues.toArray(valueArray));
        }
    }

    /**
     * 删除所有数据
     */
    public int deleteAll() {
        // A null selection matches every row, so the whole table is emptied, including rows
        // flagged as deleted; the returned count is the number of rows removed.
        synchronized (FileInfoProvider.DBLock) {
            return delete(null, null);
        }
    }

    /**
     * 更新文件的父文件夹ID
     */
    public void updateFile_PID(String docID, int share, String pid) {
        // Moves a file to another folder by rewriting only FILE_PARENT_ID; the share value is
        // turned into text because selection arguments are strings, e.g. share 1 becomes "1".
        synchronized (FileInfoProvider.DBLock) {
            ContentValues values = new ContentValues();
            values.put(FileDataHelper.FileDBInfo.FILE_PARENT_ID, pid);
            update(values, FileDBInfo.FILE_ID + "=? AND " + FileDBInfo.FILE_SHARE + " =?"
                    , new String[]{docID, share + ""});
        }
    }

    /**
     * Orders by the BaseColumns row ID, ascending, so rows appear in insertion order of their IDs.
     */
    private static final String DEFAULT_SORT_ORDER = FileDBInfo._ID + " ASC";

    /**
     * Loader over every row and column with no filter, so rows with FILE_DELETE set are included;
     * it does not take DBLock.
     */
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(), getContentUri(),
                null, null, null, DEFAULT_SORT_ORDER);
    }

    /**
     * Convert a cursor row to FileInfo
     *
     * @param c
     * @return
     */
    public FileInfo fromCursor(Cursor c, int position) {
        // Reads one row at the given position into a new FileInfo; returns null for a null cursor
        // or a position the cursor cannot move to, and never closes the cursor.
        FileInfo info = null;
        // moveToPosition both checks the range and positions the cursor, so the column reads below
        // refer to that row; the cursor must carry all FILE_INFO columns, since getColumnIndex is
        // used for each of them.
        if (c != null && c.moveToPosition(position)) {
            info = new FileInfo();

            info.setId(c.getString(c.getColumnIndex(FileDBInfo.FILE_ID)));
            info.setName(c.getString(c.getColumnIndex(FileDBInfo.FILE_NAME)));
            info.setCreateTime(c.getString(c.getColumnIndex(FileDBInfo.FILE_CREATE_TIME)));
            info.setModifiedTime(c.getString(c.getColumnIndex(FileDBInfo.FILE_MODIFIED_TIME)));
            info.setCreator(c.getString(c.getColumnIndex(FileDBInfo.FILE_CREATOR)));

            // The parent name is not stored in the table, so it comes back as an empty string.
            ParentInfo parentInfo = new ParentInfo(c.getString(c.getColumnIndex(FileDBInfo.FILE_PARENT_ID)), "");
            info.setParent(parentInfo);

            info.setSize(c.getString(c.getColumnIndex(FileDBInfo.FILE_SIZE)));
            // Integer flags are read as true for any value above 0, so 1 and 2 both mean starred.
            info.setStar(c.getInt(c.getColumnIndex(FileDBInfo.FILE_STAR)) > 0 ? true : false);
            info.setDelete(c.getInt(c.getColumnIndex(FileDBInfo.FILE_DELETE)) > 0 ? true : false);
            info.setShare(c.getInt(c.getColumnIndex(FileDBInfo.FILE_SHARE)));
            info.setSvgPageCount(c.getInt(c.getColumnIndex(FileDBInfo.FILE_SVG_PAGE_COUNT)));
            info.setMetaV(c.getInt(c.getColumnIndex(FileDBInfo.FILE_METAV)));
            info.setDigest(c.getString(c.getColumnIndex(FileDBInfo.FILE_DIGEST)));
            info.setVersion(c.getString(c.getColumnIndex(FileDBInfo.FILE_VERSION)));
            info.setNewDoc(c.getInt(c.getColumnIndex(FileDBInfo.FILE_NEWDOC)) > 0 ? true : false);
            info.setAllParentid(c.getString(c.getColumnIndex(FileDBInfo.FILE_ALLPARENT_ID)));
            info.setIsSepModified(c.getInt(c.getColumnIndex(FileDBInfo.FILE_IS_SEP_MODIFIED)) > 0 ? true : false);
            info.setShared(c.getInt(c.getColumnIndex(FileDBInfo.FILE_IS_SHARED)) > 0 ? true : false);
            // The lock flag is true only when the stored value is exactly 1, unlike the other
            // flags above, which accept any positive value.
            info.setLock(c.getInt(c.getColumnIndex(FileDBInfo.FILE_IS_LOCK)) == 1 ? true : false);
        }
        return info;
    }

    /**
     * Convert all cursor rows to FileInfo, skipping deleted ones, and close the cursor
     *
     * @param c
     * @return
     */
    public List<FileInfo> fromCursor(Cursor c) {
        // Walks every row, converts each via the positional overload, keeps only rows whose delete
        // flag is false, then closes the cursor; a null or empty cursor yields an empty list.
        List<FileInfo> fileInfos = new ArrayList<FileInfo>();
        if (c != null && c.moveToFirst()) {
            do {
                FileInfo fileInfo = fromCursor(c, c.getPosition());
                // getDelete is safe to unbox here because the positional overload always sets it
                // from an integer comparison.
                if (fileInfo != null && !fileInfo.getDelete())
                    fileInfos.add(fileInfo);
            } while (c.moveToNext());
        }
        // The cursor is closed here, so callers that pass a cursor in must not read it afterwards.
        if (c != null)
            c.close();
        return fileInfos;
    }

    /**
     * Holds the table schema and the column-name constants used in every selection and
     * ContentValues key in this class; implements BaseColumns so _ID is available for
     * DEFAULT_SORT_ORDER.
     */
    public static final class FileDBInfo implements BaseColumns {
        /**
         * Schema definition for FILE_INFO; each name added here must match the string constant of
         * the same name below, or writes and cursor reads would target a missing column.
         */
        public static final SQLiteTable TABLE =
                new SQLiteTable("FILE_INFO")
                        .addColumn("FILE_ID", Column.DataType.VARCHAR)// docID
                        .addColumn("FILE_NAME", Column.DataType.VARCHAR)//文件名
                        .addColumn("FILE_CREATE_TIME", Column.DataType.VARCHAR)//创建时间
                        .addColumn("FILE_MODIFIED_TIME", Column.DataType.VARCHAR)//修改时间
                        .addColumn("FILE_CREATOR", Column.DataType.VARCHAR)//创建人
                        .addColumn("FILE_PARENT_ID", Column.DataType.VARCHAR)//父文件夹id
                        .addColumn("FILE_SIZE", Column.DataType.VARCHAR)//文件大小
                        .addColumn("FILE_STAR", Column.DataType.INTEGER)//是否星标
                        .addColumn("FILE_DELETE", Column.DataType.INTEGER)//是否删除
                        .addColumn("FILE_SHARE", Column.DataType.INTEGER)//是否共享
                        .addColumn("FILE_SVG_PAGE_COUNT", Column.DataType.INTEGER)//svg页码
                        .addColumn("FILE_METAV", Column.DataType.INTEGER)//metaV
                        .addColumn("FILE_DIGEST", Column.DataType.VARCHAR)//摘要
                        .addColumn("FILE_VERSION", Column.DataType.VARCHAR)//版本
                        .addColumn("FILE_NEWDOC", Column.DataType.INTEGER)//是否是新文档，调用后台newdoc接口
                        .addColumn("FILE_ALLPARENT_ID", Column.DataType.VARCHAR)//文件所有父级目录集合
                        .addColumn("FILE_IS_SEP_MODIFIED", Column.DataType.INTEGER)//文件是否被separete+modified在bookview中编辑过，需要重传
                        .addColumn("FILE_IS_SHARED", Column.DataType.INTEGER)//文件是否被共享
                        .addColumn("FILE_IS_LOCK", Column.DataType.INTEGER);//文件是否被锁定

        /**
         * Same text as the name given to TABLE above.
         */
        public static final String TABLE_NAME = "FILE_INFO";
        public static final String FILE_ID = "FILE_ID";
        public static final String FILE_NAME = "FILE_NAME";//文件名
        public static final String FILE_CREATE_TIME = "FILE_CREATE_TIME";//创建时间
        public static final String FILE_MODIFIED_TIME = "FILE_MODIFIED_TIME";//修改时间
        public static final String FILE_CREATOR = "FILE_CREATOR";//创建人
        public static final String FILE_PARENT_ID = "FILE_PARENT_ID";//父文件夹id
        public static final String FILE_SIZE = "FILE_SIZE";//文件大小
        public static final String FILE_STAR = "FILE_STAR";//是否星标
        public static final String FILE_DELETE = "FILE_DELETE";//是否删除
        public static final String FILE_SHARE = "FILE_SHARE";
        public static final String FILE_SVG_PAGE_COUNT = "FILE_SVG_PAGE_COUNT";//svg页码
        public static final String FILE_METAV = "FILE_METAV";//metaV
        public static final String FILE_DIGEST = "FILE_DIGEST";//摘要
        public static final String FILE_VERSION = "FILE_VERSION";//版本
        public static final String FILE_NEWDOC = "FILE_NEWDOC";//是否是新文档，调用后台newdoc接口
        public static final String FILE_ALLPARENT_ID = "FILE_ALLPARENT_ID";//文件所有父级目录集合
        public static final String FILE_IS_SEP_MODIFIED = "FILE_IS_SEP_MODIFIED";//文件是否被separete+modified在bookview中编辑过，需要重传
        public static final String FILE_IS_SHARED = "FILE_IS_SHARED";//文件是否被共享
        public static final String FILE_IS_LOCK = "FILE_IS_LOCK";// 文件是否被锁定
    }

    /**
     * 查询文件夹下未删除的文件数量
     */
    public int getSubFileCount(String id, int share) {
        // Counts non-deleted children of a folder within one share value; the deletion filter is
        // in SQL here, not in fromCursor, because only the row count is needed.
        synchronized (FileInfoProvider.DBLock) {
            //sortOrder 为空或null不排序
            Cursor cursor = query(null, FileDBInfo.FILE_PARENT_ID + "=? AND " +
                    FileDBInfo.FILE_DELETE + "=0 AND " + FileDBInfo.FILE_SHARE + " =?"
                    , new String[]{id, share + ""}, null);
            // getCount gives the number of matching rows without reading them; the cursor is
            // closed before returning.
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
    }

    public List<FileInfo> queryImageFile(String id, int share, Sort sort) {
        synchronized (FileInfoProvider.DBLock) {
            // Matches image files in one folder by name suffix; SQLite LIKE ignores ASCII case, so
            // "A.JPG" matches "%.jpg". Deleted rows are not excluded in SQL but are dropped by
            // fromCursor; sort must be non-null.
            Cursor cursor = query(null, FileDBInfo.FILE_PARENT_ID + "=? AND "
                            + "(" + FileDBInfo.FILE_NAME + " like '%.gif'"
                            + " or " + FileDBInfo.FILE_NAME + " like '%.jpg'"
                            + " or " + FileDBInfo.FILE_NAME + " like '%.png'"
                            + " or " + FileDBInfo.FILE_NAME + " like '%.psd'"
                            + " or " + FileDBInfo.FILE_NAME + " like '%.tiff'"
                            + " or " + FileDBInfo.FILE_NAME + " like '%.jpeg'"
                            + " or " + FileDBInfo.FILE_NAME + " like '%.bmp'"
                            + ") AND "
                            + FileDBInfo.FILE_SHARE + " =?"
                    , new String[]{id, share + ""}, sort.toSortFileString());
            // fromCursor converts the rows, filters deleted ones and closes the cursor.
            return fromCursor(cursor);
        }
    }

    public List<FileInfo> queryFileBydFullPath(String id, int share, Sort sort) {
        synchronized (FileInfoProvider.DBLock) {
            Cursor cursor;
            // Both branches run the same filter (parent, not deleted, share); a null sort passes a
            // null order, leaving row order to the provider.
            if (sort != null) {
                cursor = query(null, FileDBInfo.FILE_PARENT_ID + "=? AND "
                        + FileDBInfo.FILE_DELETE + "=0 AND "
                        + FileDBInfo.FILE_SHARE + " =?"
                        , new String[]{id, share + ""}, sort.toSortFileString());
            } else {
                cursor = query(null, FileDBInfo.FILE_PARENT_ID + "=? AND "
                        + FileDBInfo.FILE_DELETE + "=0 AND "
                        + FileDBInfo.FILE_SHARE + " =?"
                        , new String[]{id, share + ""}, null);
            }
            return fromCursor(cursor);
        }
    }

    /**
     * Same as the overload above, with an extra FILE_IS_SHARED filter: true is bound as "1", false
     * as "0", in the second selection slot to match the placeholder order.
     */
    public List<FileInfo> queryFileBydFullPath(String id, int share, boolean isShared, Sort sort) {
        synchronized (FileInfoProvider.DBLock) {
            Cursor cursor;
            if (sort != null) {
                cursor = query(null, FileDBInfo.FILE_PARENT_ID + "=? AND "
                                + FileDBInfo.FILE_IS_SHARED + "=? AND "
                                + FileDBInfo.FILE_DELETE + "=0 AND "
                                + FileDBInfo.FILE_SHARE + " =?"
                        , new String[]{id, (isShared ? 1 : 0) + "", share + ""}, sort.toSortFileString());
            } else {
                cursor = query(null, FileDBInfo.FILE_PARENT_ID + "=? AND "
                                + FileDBInfo.FILE_IS_SHARED + "=? AND "
                                + FileDBInfo.FILE_DELETE + "=0 AND "
                                + FileDBInfo.FILE_SHARE + " =?"
                        , new String[]{id, (isShared ? 1 : 0) + "", share + ""}, null);
            }
            return fromCursor(cursor);
        }
    }

    /**
     * 通过Id，获取文件信息
     *
     * @param id
     * @return
     */
    public FileInfo queryFilebyFileId(String id, int share) {
        // Looks up a file by ID and share, skipping deleted rows; if several rows match, the first
        // one the provider returns wins, since no sort order is given, and null means no match.
        synchronized (FileInfoProvider.DBLock) {
            Cursor cursor = query(null
                    , FileDBInfo.FILE_ID + "=? AND "
                            + FileDBInfo.FILE_DELETE + "=0 AND "
                            + FileDBInfo.FILE_SHARE + " =?"
                    , new String[]{id, share + ""}
                    , null);
            // fromCursor also drops deleted rows, though the SQL filter has already removed them;
            // the cursor is closed inside fromCursor.
            List<FileInfo> fileInfos = fromCursor(cursor);
            if (fileInfos.size() != 0)
                return fileInfos.get(0);
            else
                return null;
        }
    }

    /**
     * 通过父Id和名字，获取文件信息
     */
    public FileInfo queryFileByPId_Name(String id, String name, int share) {
        // Finds one non-deleted file by folder ID and exact name within a share value; returns the
        // first match or null.
        synchronized (FileInfoProvider.DBLock) {
            Cursor cursor = query(null
                    , FileDBInfo.FILE_PARENT_ID + "=? AND "
                            + FileDBInfo.FILE_NAME + "=? AND "
                            + FileDBInfo.FILE_DELETE + "=0 AND "
                            + FileDBInfo.FILE_SHARE + " =?"
                    , new String[]{id, name, share + ""}
                    , null);
            List<FileInfo> fileInfos = fromCursor(cursor);
            if (fileInfos.size() != 0)
                return fileInfos.get(0);
            else
                return null;
        }
    }

    /**
     * 查询相同名字的文件，因为没法保证查询到的一定只有一个数据，所以要返回集合
     */
    public List<FileInfo> queryFileByFolderIdFileName(String id, String name, int share) {
        // Same filter as queryFileByPId_Name but returns every match, since names are not unique
        // within a folder.
        synchronized (FileInfoProvider.DBLock) {
            Cursor cursor = query(null
                    , FileDBInfo.FILE_PARENT_ID + "=? AND "
                            + FileDBInfo.FILE_NAME + "=? AND "
                            + FileDBInfo.FILE_DELETE + "=0 AND "
                            + FileDBInfo.FILE_SHARE + " =?"
                    , new String[]{id, name, share + ""}
                    , null);
            return fromCursor(cursor);
        }
    }

    /**
     * 更新文档列表
     *
     * @param beans
     */
    public void handleUpdateFileData(final List<FileInfo> beans) {
        // Splits the incoming list into rows that already exist (by FILE_ID) and new rows, then
        // writes both in one batch while still holding the lock.
        synchronized (FileInfoProvider.DBLock) {
            StringBuilder builder = new StringBuilder();
            int size = beans.size();
            String[] str_ids = new String[size];
            for (int i = 0; i < size; i++) {
                // Joins one placeholder per item with "or"; for three items the selection reads
                // "FILE_ID=? or FILE_ID=? or FILE_ID=? ", and str_ids holds the three IDs in the
                // same order.
                if (size - i > 1) {
                    builder.append(FileDBInfo.FILE_ID).append("=? or ");
                } else {
                    builder.append(FileDBInfo.FILE_ID).append("=? ");
                }
                str_ids[i] = beans.get(i).getId();
            }
            // This lookup matches on ID only, across all share values and including deleted rows;
            // only the FILE_ID column of each result is used.
            Cursor cursor = query(null, builder.toString(), str_ids, null);
            List<String> storedIds = new ArrayList<String>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    storedIds.add(cursor.getString(cursor.getColumnIndex(FileDBInfo.FILE_ID)));
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();
            // Items found in the table move from beans to update; whatever remains in beans is
            // inserted.
            List<FileInfo> update = new ArrayList<FileInfo>();
            Iterator<FileInfo> it = beans.iterator();
            while (it.hasNext()) {
                FileInfo in = it.next();
                // Linear scan per item, so the cost grows with items times stored IDs.
                for (String storedId : storedIds) {
                    if (storedId.equals(in.getId())) {
                        // Removes through the iterator, so the caller's list is changed in place
                        // and must support removal; after this loop it holds only the new items.
                        it.remove();
                        update.add(in);
                        break;
                    }
                }
            }
            // Runs the batch under the lock held above, since insert_updateFileInfo does not take
            // DBLock itself.
            insert_updateFileInfo(beans, update);
        }
    }

    /**
     * 首页搜索
     */
    public List<List<FileInfo>> SearchFileByName(String name, int share, Sort sort, String rootID) {
        // Searches names containing the given text within one share value and splits non-deleted
        // hits into three lists: index 0 for files whose parent is rootID, index 1 left empty
        // here, index 2 for all others.
        synchronized (FileInfoProvider.DBLock) {
            List<List<FileInfo>> returnlist = new ArrayList<>();
            List<FileInfo> current = new ArrayList<>();
            List<FileInfo> sub = new ArrayList<>();
            List<FileInfo> mysurdoc = new ArrayList<>();

            // The text is built into the SQL literal with "/" as the LIKE escape character: "/" is
            // doubled first so later escapes are not doubled again, quotes are doubled for the
            // literal, and "%" and "_" are prefixed, so "a_b" becomes "a/_b" and matches the
            // underscore literally. sort must be non-null.
            Cursor cursor = query(null, FileDBInfo.FILE_NAME + " LIKE '%"
                            + name.replace("/", "//").replace("'", "''")
                            .replace("[", "/[")
                            .replace("]", "/]")
                            .replace("%", "/%")
                            .replace("&", "/&")
                            .replace("_", "/_")
                            .replace("(", "/(")
                            .replace(")", "/)")
                            + "%' ESCAPE '/'"
                            + " AND " + FileDBInfo.FILE_SHARE + " =?"
                    , new String[]{share + ""}, sort.toSortFileString());

            // A fresh cursor starts before the first row, so moveToNext visits every row; each row
            // is read with the same mapping as the positional fromCursor.
            while (cursor.moveToNext()) {
                FileInfo fileInfo = new FileInfo();

                fileInfo.setId(cursor.getString(cursor.getColumnIndex(FileDBInfo.FILE_ID)));
                fileInfo.setName(cursor.getString(cursor.getColumnIndex(FileDBInfo.FILE_NAME)));
                fileInfo.setCreateTime(cursor.getString(cursor.getColumnIndex(FileDBInfo.FILE_CREATE_TIME)));
                fileInfo.setModifiedTime(cursor.getString(cursor.getColumnIndex(FileDBInfo.FILE_MODIFIED_TIME)));
                fileInfo.setCreator(cursor.getString(cursor.getColumnIndex(FileDBInfo.FILE_CREATOR)));

                ParentInfo parentInfo = new ParentInfo(cursor.getString(cursor.getColumnIndex(FileDBInfo.FILE_PARENT_ID)), "");
                fileInfo.setParent(parentInfo);

                fileInfo.setSize(cursor.getString(cursor.getColumnIndex(FileDBInfo.FILE_SIZE)));
                fileInfo.setStar(cursor.getInt(cursor.getColumnIndex(FileDBInfo.FILE_STAR)) > 0 ? true : false);
                fileInfo.setDelete(cursor.getInt(cursor.getColumnIndex(FileDBInfo.FILE_DELETE)) > 0 ? true : false);
                fileInfo.setShare(cursor.getInt(cursor.getColumnIndex(FileDBInfo.FILE_SHARE)));
                fileInfo.setSvgPageCount(cursor.getInt(cursor.getColumnIndex(FileDBInfo.FILE_SVG_PAGE_COUNT)));
                fileInfo.setMetaV(cursor.getInt(cursor.getColumnIndex(FileDBInfo.FILE_METAV)));
                fileInfo.setDigest(cursor.getString(cursor.getColumnIndex(FileDBInfo.FILE_DIGEST)));
                fileInfo.setVersion(cursor.getString(cursor.getColumnIndex(FileDBInfo.FILE_VERSION)));
                fileInfo.setNewDoc(cursor.getInt(cursor.getColumnIndex(FileDBInfo.FILE_NEWDOC)) > 0 ? true : false);
                fileInfo.setAllParentid(cursor.getString(cursor.getColumnIndex(FileDBInfo.FILE_ALLPARENT_ID)));
                fileInfo.setIsSepModified(cursor.getInt(cursor.getColumnIndex(FileDBInfo.FILE_IS_SEP_MODIFIED)) > 0 ? true : false);
                fileInfo.setShared(cursor.getInt(cursor.getColumnIndex(FileDBInfo.FILE_IS_SHARED)) > 0 ? true : false);
                fileInfo.setLock(cursor.getInt(cursor.getColumnIndex(FileDBInfo.FILE_IS_LOCK)) == 1 ? true : false);

                // Deleted rows are skipped here because this loop does not go through fromCursor.
                if (!fileInfo.getDelete()) {
                    // rootID must be non-null; a file directly under rootID goes to the first
                    // list, every other match to the third.
                    if (rootID.equals(fileInfo.getParent().getId())) {
                        current.add(fileInfo);
                    } else {
                        mysurdoc.add(fileInfo);
                    }
                }
            }
            cursor.close();
            // Order of the outer list is fixed: current, sub, then the remaining matches, and
            // callers read it by index.
            returnlist.add(current);
            returnlist.add(sub);
            returnlist.add(mysurdoc);
            return returnlist;
        }
    }

    /**
     * 搜索页图片文件
     *
     * @param input
     * @param sort
     * @return
     */
    public List<FileInfo> querySearchListImageFile(String input, int share, Sort sort) {
        synchronized (FileInfoProvider.DBLock) {
            // Combines the escaped name search from SearchFileByName with the image suffix filter
            // from queryImageFile, within one share value; sort must be non-null.
            Cursor cursor = query(null
                    , FileDBInfo.FILE_NAME + " LIKE '%"
                            + input.replace("/", "//").replace("'", "''")
                            .replace("[", "/[")
                            .replace("]", "/]")
                            .replace("%", "/%")
                            .replace("&", "/&")
                            .replace("_", "/_")
                            .replace("(", "/(")
                            .replace(")", "/)")
                            + "%' ESCAPE '/'"
                            + " and " + "(" + FileDBInfo.FILE_NAME + " like '%.gif'"
                            + " or " + FileDBInfo.FILE_NAME + " like '%.jpg'"
                            + " or " + FileDBInfo.FILE_NAME + " like '%.png'"
                            + " or " + FileDBInfo.FILE_NAME + " like '%.psd'"
                            + " or " + FileDBInfo.FILE_NAME + " like '%.tiff'"
                            + " or " + FileDBInfo.FILE_NAME + " like '%.jpeg'"
                            + " or " + FileDBInfo.FILE_NAME + " like '%.bmp'"
                            + ") AND "
                            + FileDBInfo.FILE_SHARE + " =?"
                    , new String[]{share + ""}
                    , sort.toSortFileString());
            // Deleted rows are removed and the cursor closed by fromCursor.
            return fromCursor(cursor);
        }
    }


    /**
     * 更新文件信息
     *
     * @param fileInfo
     */
    public void updateFileInfo(FileInfo fileInfo) {
        // Overwrites every column of the row matching the file's ID and share, including resetting
        // FILE_ALLPARENT_ID to an empty string.
        synchronized (FileInfoProvider.DBLock) {
            ContentValues values = getContentValues(fileInfo);
            update(values, FileDBInfo.FILE_ID + "=? AND "
                    + FileDBInfo.FILE_SHARE + " =?", new String[]{fileInfo.getId(), fileInfo.getShare() + ""});
        }
    }

    /**
     * 更新文件的版本
     *
     * @param fileInfo
     */
    public void updateFileVersion(FileInfo fileInfo) {
        // Changes only FILE_VERSION for the row matching ID and share, leaving all other columns
        // as stored.
        synchronized (FileInfoProvider.DBLock) {
            ContentValues values = new ContentValues();
            values.put(FileDBInfo.FILE_VERSION, fileInfo.getVersion());
            update(values, FileDBInfo.FILE_ID + "=? AND "
                    + FileDBInfo.FILE_SHARE + " =?", new String[]{fileInfo.getId(), fileInfo.getShare() + ""});
        }
    }

    /**
     * 更新文件名字
     *
     * @param fileInfo
     */
    public void updateFileName(FileInfo fileInfo) {
        // Renames by ID alone, with no share filter, so every row carrying that ID gets the new
        // name.
        synchronized (FileInfoProvider.DBLock) {
            ContentValues values = new ContentValues();
            values.put(FileDBInfo.FILE_NAME, fileInfo.getName());
            update(values, FileDBInfo.FILE_ID + "=?"
                    , new String[]{fileInfo.getId()});
        }
    }

    /**
     * 更新文件Svg页面状态（metaV）
     *
     * @param docID
     * @param metaV
     */
    public void updateFileSvgState(String docID, int share, int metaV) {
        // Writes only FILE_METAV for the row matching the document ID and share value.
        synchronized (FileInfoProvider.DBLock) {
            ContentValues values = new ContentValues();
            values.put(FileDBInfo.FILE_METAV, metaV);
            update(values, FileDBInfo.FILE_ID + "=? AND "
                            + FileDBInfo.FILE_SHARE + " =?"
                    , new String[]{docID, share + ""});
        }
    }

    /**
     * 批量插入新文件并更新已有文件
     */
    public void insert_updateFileInfo(List<FileInfo> insert, List<FileInfo> update) {
        // Builds one batch: an insert operation per new file followed by an update operation per
        // existing file, applied in that order.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (FileInfo info : insert) {
            // New rows get the full column set from getContentValues, the same as a single insert.
            ops.add(ContentProviderOperation.newInsert(getContentUri())
                    .withValues(getContentValues(info)).build());
        }
        // Each update is keyed by ID and share, whereas handleUpdateFileData matched existing rows
        // by ID alone, so an item whose ID is stored only under another share updates no row.
        for (FileInfo info : update) {
            String[] str = new String[]{info.getId(), info.getShare() + ""};
            ops.add(ContentProviderOperation.newUpdate(getContentUri())
                    .withValues(getContentValues(info))
                    .withSelection(FileDBInfo.FILE_ID + "=? AND "
                            + FileDBInfo.FILE_SHARE + " =?", str)
                    .build());
        }
        // The batch goes to the authority string given here through the base class's applyBatch.
        applyBatch("business.solroza.provider.file", ops);
    }

    /**
     * Sets the lock column for every row with this ID, with no share filter; callers pass the
     * integer to store, and fromCursor reads only 1 as locked.
     */
    public void updateLockState(String id, int isLock) {
        synchronized (FileInfoProvider.DBLock) {
            ContentValues values = new ContentValues();
            values.put(FileDBInfo.FILE_IS_LOCK, isLock);
            update(values, FileDBInfo.FILE_ID + "=?", new String[]{id});
        }
    }

    /**
     * Returns the first row with this parent and exact name whose lock flag is 1, or null if none;
     * it checks neither the delete flag nor the share value.
     */
    public FileInfo checkFileLockState(String parendId, String name) {
        synchronized (FileInfoProvider.DBLock) {
            Cursor cursor = query(null
                    , FileDBInfo.FILE_PARENT_ID + "=? AND " + FileDBInfo.FILE_NAME + "=? AND " + FileDBInfo.FILE_IS_LOCK + "=1"
                    , new String[]{parendId, name}, null);
            // Position 0 reads the first result without filtering deleted rows; on an empty result
            // moveToPosition fails and null is returned.
            FileInfo fileInfo = fromCursor(cursor, 0);
            // The positional fromCursor leaves the cursor open, so it is closed here.
            cursor.close();
            return fileInfo;
        }
    }

    /**
     * Removes the matching rows from the table, not just flagging them, and returns how many rows
     * were removed.
     */
    public int deleteFile(String id, int share) {
        synchronized (FileInfoProvider.DBLock) {
            return delete(FileDBInfo.FILE_ID + "=? AND "
                            + FileDBInfo.FILE_SHARE + " =?"
                    , new String[]{id, share + ""});
        }
    }

    /**
     * Deletes every child of a folder within one share value, limited to rows whose FILE_IS_SHARED
     * equals the given flag; returns the number removed.
     */
    public int deleteFileByParentId(String id, int share, boolean isShared) {
        synchronized (FileInfoProvider.DBLock) {
            // The flag is written into the SQL as a literal 1 or 0 instead of a bound argument, so
            // each branch has two placeholders: parent ID then share.
            if (isShared)
                return delete(FileDBInfo.FILE_PARENT_ID + "=? AND "
                                + FileDBInfo.FILE_IS_SHARED + "=1 AND "
                                + FileDBInfo.FILE_SHARE + " =?"
                        , new String[]{id, share + ""});
            else
                return delete(FileDBInfo.FILE_PARENT_ID + "=? AND "
                                + FileDBInfo.FILE_IS_SHARED + "=0 AND "
                                + FileDBInfo.FILE_SHARE + " =?"
                        , new String[]{id, share + ""});
        }
    }

    /**
     * Deletes each listed file by its ID and share in one provider batch; it does not take DBLock.
     */
    public void deleteFiles(List<FileInfo> files) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // An empty list returns without calling applyBatch at all.
        if (files.size() > 0) {
            for (FileInfo info : files) {
                String[] str = new String[]{info.getId(), info.getShare() + ""};
                ops.add(ContentProviderOperation.newDelete(getContentUri())
                        .withSelection(FileDBInfo.FILE_ID + "=? AND "
                                + FileDBInfo.FILE_SHARE + " =?", str).build());
            }
            applyBatch("business.solroza.provider.file", ops);
        }
    }
}
