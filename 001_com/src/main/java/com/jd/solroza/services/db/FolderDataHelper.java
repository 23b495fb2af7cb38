/*
 * Stores folder records (FolderInfo) as rows of one content-provider table and reads them back.
 * getContentValues turns a FolderInfo into a row, and fromCursor turns query rows back into
 * FolderInfo objects; every method that writes whole folders or returns FolderInfo goes through
 * one of these two. A folder is kept once per FOLDER_SHARE value (0 or 1 per the column notes), so
 * most lookups and writes match on FOLDER_ID plus FOLDER_SHARE. Most public methods hold the
 * shared FolderInfoProvider.DBLock monitor for the whole call. getCursorLoader, fromCursor and
 * deleteFolders do not take it, and the private batch writer depends on its caller holding it.
 */
package com.jd.solroza.services.db;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import business.solroza.dmv.dao.FolderInfoProvider;
import business.solroza.dmv.dao.Sort;

import com.jd.solroza.dmv.beans.FileFather;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.beans.ParentInfo;
import com.jd.solroza.dmv.beans.PermissionInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static com.jd.solroza.services.db.FolderDataHelper.FolderDBInfo.*;

/**
 * Not every method uses the id-plus-share key. updateFolderName, updateFolderCount(String, int),
 * getFolderCount, queryParentFolder and querySharedFolderByDirId match FOLDER_ID without
 * FOLDER_SHARE, so they can reach the row for either table type. Rows flagged in FOLDER_DELETE
 * stay in the table; readers hide them through a FOLDER_DELETE=0 selection, through fromCursor, or
 * both.
 */
public class FolderDataHelper extends BaseDataHelper
{
    public FolderDataHelper(Context context)
    {
        super(context);
    }

    @Override
    protected Uri getContentUri()
    {
        // The cursor loader and every ContentProviderOperation built in this class use this URI.
        return FolderInfoProvider.FOLDER_CONTENT_URI;
    }

    /**
     * Caller must supply a folder with a non-null parent, or this throws NullPointerException.
     * Every boolean is stored as 1 or 0. fromCursor reads any value above 0 back as true, so these
     * two methods must change together.
     */
    private ContentValues getContentValues(FolderInfo folder)
    {
        ContentValues values = new ContentValues();
        values.put(FOLDER_ID, folder.getId());
        values.put(FOLDER_NAME, folder.getName());
        values.put(FOLDER_CREATE_TIME, folder.getCreateTime());
        values.put(FOLDER_MODIFIED_TIME, folder.getModifiedTime());
        values.put(FOLDER_CREATOR, folder.getCreator());

        // Stored as INTEGER 0/1 (the column is declared INTEGER in TABLE) rather than as a
        // boolean, and the same holds for the delete and shared flags below.
        if (folder.getStar())
        {
            values.put(FOLDER_STAR, 1);
        }
        else
        {
            values.put(FOLDER_STAR, 0);
        }

        if (folder.getDelete())
        {
            values.put(FOLDER_DELETE, 1);
        }
        else
        {
            values.put(FOLDER_DELETE, 0);
        }

        // FOLDER_SHARE holds the table type as an int, and FOLDER_IS_SHARED holds the folder's own
        // shared flag. The two are distinct columns and must not be confused in selections.
        values.put(FOLDER_SHARE, folder.getShare());
        if (folder.isShared())
        {
            values.put(FOLDER_IS_SHARED, 1);
        }
        else
        {
            values.put(FOLDER_IS_SHARED, 0);
        }
        values.put(FOLDER_CATEGORY, folder.getCategory());

        // FOLDER_ALLPARENT_ID is written as an empty string here whatever the folder holds. Every
        // insert or full-row update built from this method therefore clears that column.
        values.put(FOLDER_ALLPARENT_ID, "");
        values.put(FOLDER_FILE_COUNT, folder.getFileCount());
        // Only the parent's id is stored. fromCursor rebuilds the parent with an empty name.
        values.put(FOLDER_PARENT_ID, folder.getParent().getId());

        PermissionInfo p = folder.getPermissionInfo();
        // A missing permission object is replaced with new PermissionInfo(true), so all fifteen
        // permission columns are always written. updateFolderPermissions has no such fallback and
        // needs a non-null argument.
        if (p == null) p = new PermissionInfo(true);
        values.put(FOLDER_ALLOW_COPY, p.isCopy() ? 1 : 0);
        values.put(FOLDER_ALLOW_CREATE, p.isCreate() ? 1 : 0);
        values.put(FOLDER_ALLOW_DOWNLOAD, p.isDownload() ? 1 : 0);
        values.put(FOLDER_ALLOW_RESIZE, p.isResize() ? 1 : 0);
        values.put(FOLDER_ALLOW_LINK, p.isLink() ? 1 : 0);
        values.put(FOLDER_ALLOW_MOVE, p.isMove() ? 1 : 0);
        values.put(FOLDER_ALLOW_RECOVER, p.isRecover() ? 1 : 0);
        values.put(FOLDER_ALLOW_REMOVE, p.isRemove() ? 1 : 0);
        values.put(FOLDER_ALLOW_RENAME, p.isRename() ? 1 : 0);
        values.put(FOLDER_ALLOW_SHARE, p.isShare() ? 1 : 0);
        values.put(FOLDER_ALLOW_UPLOAD, p.isUpload() ? 1 : 0);
        values.put(FOLDER_ALLOW_VERSION, p.isVersion() ? 1 : 0);
        values.put(FOLDER_ALLOW_EDITPREVIEW, p.isEditpreview() ? 1 : 0);
        values.put(FOLDER_ALLOW_PREVIEW, p.isPreview() ? 1 : 0);
        values.put(FOLDER_ALLOW_LOCK, p.isLock() ? 1 : 0);
        return values;
    }

    // 向表中插入数据
    public void insert(FolderInfo folder)
    {
        // The row is built inside the lock, so a concurrent writer cannot run between conversion
        // and insert.
        synchronized (FolderInfoProvider.DBLock)
        {
            ContentValues values = getContentValues(folder);
            super.insert(values);
        }
    }

    /**
     * Converts the whole list first and then makes a single bulk insert call. No existence check
     * is made, so folders already stored are added again. An empty list passes a zero-length
     * array.
     */
    public void bulkInsert(List<FolderInfo> folderList)
    {
        synchronized (FolderInfoProvider.DBLock)
        {
            ArrayList<ContentValues> cvList = new ArrayList<>();
            for (FolderInfo fi : folderList)
            {
                ContentValues values = getContentValues(fi);
                cvList.add(values);
            }
            // The array is sized to the list, so toArray fills this same array instead of
            // allocating a new one.
            ContentValues[] cvs = new ContentValues[cvList.size()];
            super.bulkInsert(cvList.toArray(cvs));
        }
    }

    /**
     * Upsert for one folder: it tries an update keyed by id and table type, and inserts only when
     * no row was changed.
     */
    public void insertORupdateFolder(FolderInfo folder)
    {
        synchronized (FolderInfoProvider.DBLock)
        {
            ContentValues values = getContentValues(folder);
            // Integer arguments are turned into text for binding by appending "", for example
            // share 1 becomes "1". The same idiom is used in every selection below.
            int i = update(values, FOLDER_ID + "=? AND " + FOLDER_SHARE + "=?", new String[]{folder.getId(), folder.getShare() + ""});
            if (i <= 0)
            {
                // This resolves to the inherited insert(ContentValues), not to insert(FolderInfo)
                // above. Java monitors are reentrant, so any nested locking under the same monitor
                // would not deadlock.
                insert(values);
            }
        }
    }

    /**
     * @param fID 文件夹ID
     * @param pID 需要修改parentID
     */
    public void updateFolderInfo_PID(String fID, int type, String pID)
    {
        // Only FOLDER_PARENT_ID is rewritten, for the row whose id and FOLDER_SHARE value (the
        // type argument) match. The parent id stored in the FolderInfo objects already in memory
        // stays stale until it is reloaded.
        synchronized (FolderInfoProvider.DBLock)
        {
            ContentValues values = new ContentValues();
            values.put(FOLDER_PARENT_ID, pID);
            update(values, FOLDER_ID + "=? AND " + FOLDER_SHARE + "=?", new String[]{fID, type + ""});
        }
    }

    // 删除所有数据
    public int deleteAll()
    {
        synchronized (FolderInfoProvider.DBLock)
        {
            // Passes no selection and no arguments, and returns the count the inherited delete
            // reports.
            return delete(null, null);
        }
    }

    public CursorLoader getCursorLoader()
    {
        // Loads every column of every row, including rows flagged as deleted, ordered by the _id
        // column from BaseColumns. It does not take DBLock.
        return new CursorLoader(getContext(), getContentUri(), null, null, null, "_id ASC");
    }

    /**
     * Each column is looked up by name, so the cursor must carry every column read below. All
     * callers here pass a null projection, which returns all columns. moveToFirst rewinds the
     * cursor, so its starting position does not matter. The cursor is closed after the last row
     * has been read.
     */
    public List<FolderInfo> fromCursor(Cursor cursor)
    {
        List<FolderInfo> folders = new ArrayList<>();
        if (cursor.moveToFirst())
        {
            do
            {
                FolderInfo folder = new FolderInfo();
                folder.setId(cursor.getString(cursor.getColumnIndex(FOLDER_ID)));
                folder.setName(cursor.getString(cursor.getColumnIndex(FOLDER_NAME)));
                folder.setCreateTime(cursor.getString(cursor.getColumnIndex(FOLDER_CREATE_TIME)));
                folder.setModifiedTime(cursor.getString(cursor.getColumnIndex(FOLDER_MODIFIED_TIME)));
                folder.setCreator(cursor.getString(cursor.getColumnIndex(FOLDER_CREATOR)));

                // Any positive stored value reads as true, and 0 reads as false. This mirrors the
                // 1/0 written by getContentValues.
                if (cursor.getInt(cursor.getColumnIndex(FOLDER_STAR)) > 0)
                {
                    folder.setStar(true);
                }
                else
                {
                    folder.setStar(false);
                }

                if (cursor.getInt(cursor.getColumnIndex(FOLDER_DELETE)) > 0)
                {
                    folder.setDelete(true);
                }
                else
                {
                    folder.setDelete(false);
                }

                folder.setShare(cursor.getInt(cursor.getColumnIndex(FOLDER_SHARE)));
                if (cursor.getInt(cursor.getColumnIndex(FOLDER_IS_SHARED)) > 0)
                {
                    folder.setShared(true);
                }
                else
                {
                    folder.setShared(false);
                }

                folder.setCategory(cursor.getString(cursor.getColumnIndex(FOLDER_CATEGORY)));

                // Rows written through getContentValues always hold an empty string here, so this
                // value is empty unless some other writer filled the column.
                folder.setAllParentid(cursor.getString(cursor.getColumnIndex(FOLDER_ALLPARENT_ID)));
                folder.setFileCount(cursor.getInt(cursor.getColumnIndex(FOLDER_FILE_COUNT)));

                // The parent name is not persisted, so the rebuilt parent carries the stored id
                // and an empty name.
                ParentInfo parentinfo = new ParentInfo(cursor.getString(cursor.getColumnIndex(FOLDER_PARENT_ID)), "");
                folder.setParent(parentinfo);

                // Starts from PermissionInfo(true), then sets each of the fifteen flags from its
                // own column, so the row alone decides every flag.
                PermissionInfo p = new PermissionInfo(true);
                p.setCopy((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_COPY)) > 0));
                p.setCreate((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_CREATE)) > 0));
                p.setDownload((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_DOWNLOAD)) > 0));
                p.setResize((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_RESIZE)) > 0));
                p.setLink((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_LINK)) > 0));
                p.setMove((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_MOVE)) > 0));
                p.setRecover((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_RECOVER)) > 0));
                p.setRemove((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_REMOVE)) > 0));
                p.setRename((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_RENAME)) > 0));
                p.setShare((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_SHARE)) > 0));
                p.setUpload((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_UPLOAD)) > 0));
                p.setVersion((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_VERSION)) > 0));
                p.setEditpreview((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_EDITPREVIEW)) > 0));
                p.setPreview((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_PREVIEW)) > 0));
                p.setLock((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_LOCK)) > 0));
                folder.setPermissionInfo(p);

                // Deleted rows are dropped here even when the query did not exclude them. Callers
                // such as queryParentFolder and queryFolderbyCategory depend on this filter.
                if (!folder.getDelete())
                    folders.add(folder);
            }
            while (cursor.moveToNext());
            cursor.close();
        }
        return folders;
    }

    /**
     * 查询当前文件夹子文件夹数目
     *
     * @param parent_id
     * @param fileshared 0→docoster  1→share
     * @return
     */
    public int getSubFolderCount(String parent_id, int fileshared)
    {
        synchronized (FolderInfoProvider.DBLock)
        {
            // Counts only direct children that are not deleted and belong to the given table type.
            // Deeper descendants are not included.
            Cursor cursor = query(null, FOLDER_PARENT_ID + "=? AND " + FOLDER_DELETE + "=0 AND " + FOLDER_SHARE
                    + "=?", new String[]{parent_id, fileshared + ""}, null);

            // getCount gives the row count without reading any row values.
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
    }

    /**
     * 计算文件夹下文件或者文件夹的个数
     *
     * @param folderID
     * @return
     */
    public int getFolderCount(String folderID)
    {
        synchronized (FolderInfoProvider.DBLock)
        {
            // The projection has one column, so index 0 below is FOLDER_FILE_COUNT. Only FOLDER_ID
            // is matched, so the first row of either table type supplies the value. The result is
            // the stored count, not a live count of children.
            Cursor cursor = query(new String[]{FOLDER_FILE_COUNT}, FOLDER_ID + "=?", new String[]{folderID}, null);
            int count = 0;
            if (cursor.moveToFirst())
            {
                count = cursor.getInt(0);
                cursor.close();
            }
            // Returns 0 when no row matches.
            return count;
        }
    }

    /**
     * 查询当前文件夹下子文件夹
     *
     * @param parent_id
     * @return
     */
    public List<FolderInfo> queryFolderBydFullPath(String parent_id, int fileshared, Sort sort)
    {
        List<FolderInfo> list;
        synchronized (FolderInfoProvider.DBLock)
        {
            Cursor cursor;
            // With a null sort, no order clause is passed and row order is left to the provider.
            // Otherwise the Sort object supplies the order clause.
            if (sort != null)
                cursor = query(null, FOLDER_PARENT_ID + "=? AND " + FOLDER_DELETE + "=0 AND " + FOLDER_SHARE
                        + "=?", new String[]{parent_id, fileshared + ""}, sort.toSortFolderString());
            else
                cursor = query(null, FOLDER_PARENT_ID + "=? AND " + FOLDER_DELETE + "=0" + " AND " + FOLDER_SHARE
                        + "=?", new String[]{parent_id, fileshared + ""}, null);
            // fromCursor builds the list and closes the cursor. Deleted rows are already excluded
            // by the selection.
            list = fromCursor(cursor);
        }
        return list;
    }

    /**
     * 根据文件夹id查询文件夹信息
     *
     * @param folder_id
     * @return
     */
    public List<FolderInfo> queryFolderPermissionInfoBydId(String folder_id, int fileshared)
    {
        synchronized (FolderInfoProvider.DBLock)
        {
            // Returns every non-deleted row with this id and table type, or an empty list when
            // none exist.
            Cursor cursor = query(null, FOLDER_ID + "=? AND " + FOLDER_SHARE + "=?", new String[]{folder_id, fileshared + ""}, null);
            return fromCursor(cursor);
        }
    }

    /**
     * 查询当前文件夹下子文件夹
     *
     * @param parent_id
     * @param fileshared 0→docoster  1→share
     * @param isShared 是否为共享文件夹
     * @return
     */
    public List<FolderInfo> queryFolderBydFullPath(String parent_id, int fileshared, boolean isShared, Sort sort)
    {
        synchronized (FolderInfoProvider.DBLock)
        {
            Cursor cursor;
            // Adds a FOLDER_IS_SHARED test to the 3-argument overload. isShared is bound as "1" or
            // "0".
            if (sort != null)
                cursor = query(null, FOLDER_PARENT_ID + "=? AND " + FOLDER_IS_SHARED + "=? AND " + FOLDER_DELETE + "=0 AND " + FOLDER_SHARE + "=?",
                        new String[]{parent_id, (isShared ? 1 : 0) + "", fileshared + ""}, sort.toSortFolderString());
            else
                cursor = query(null, FOLDER_PARENT_ID + "=? AND " + FOLDER_IS_SHARED + "=? AND " + FOLDER_DELETE + "=0 AND " + FOLDER_SHARE + "=?",
                        new String[]{parent_id, (isShared ? 1 : 0) + "", fileshared + ""}, null);
            return fromCursor(cursor);
        }
    }

    /**
     * 获取对应的父目录folderinfo
     */
    public FolderInfo queryParentFolder(FileFather fileFather)
    {
        synchronized (FolderInfoProvider.DBLock)
        {
            // The parent id comes from fileFather.getParent(), which must be non-null. The match
            // is on id alone across both table types, and the first surviving row wins.
            Cursor cursor = query(null, FOLDER_ID + "=?", new String[]{fileFather.getParent().getId()}, null);
            List<FolderInfo> list = fromCursor(cursor);
            // Returns null when no row matches or when every match is flagged deleted.
            if (list.size() == 0)
                return null;
            return list.get(0);
        }
    }

    /**
     * 根据文件夹id和类型查询文件夹
     */
    public FolderInfo queryFolderByDirId(String folderid, int type)
    {
        synchronized (FolderInfoProvider.DBLock)
        {
            // The selection does not exclude deleted rows, but fromCursor drops them, so a deleted
            // folder yields null here.
            Cursor cursor = query(null, FOLDER_ID + "=? AND " + FOLDER_SHARE + "=?",
                    new String[]{folderid, type + ""}, null);
            List<FolderInfo> list = fromCursor(cursor);
            if (list.size() == 0)
                return null;
            return list.get(0);
        }
    }

    /**
     * 通过文件夹id查询存在的共享文件夹
     *
     * @return
     */
    public FolderInfo querySharedFolderByDirId(String folderID)
    {
        synchronized (FolderInfoProvider.DBLock)
        {
            // Matches rows of any FOLDER_SHARE type whose shared flag is 1 and which are not
            // deleted. The first row found is returned.
            Cursor cursor = query(null, FOLDER_ID + "=? AND " + FOLDER_DELETE + "=0 AND " + FOLDER_IS_SHARED + "=?",
                    new String[]{folderID, "1"}, null);
            List<FolderInfo> list = fromCursor(cursor);
            if (list.size() == 0)
                return null;
            return list.get(0);
        }
    }

    /**
     * 根据父ID和文件夹名称获取文件夹
     * 
     * @param parent_id
     * @param folder_name 无需URL编码
     * @return
     */
    public FolderInfo queryFolderByFolderIdFolderName(String parent_id, int fileshared, String folder_name)
    {
        synchronized (FolderInfoProvider.DBLock)
        {
            // The name is bound as an argument, not placed in the SQL text, so it needs no
            // escaping or URL encoding and is compared with '=' as an exact match.
            Cursor cursor = query(null, FOLDER_PARENT_ID + "=? AND " + FOLDER_NAME + "=?" + " AND " + FOLDER_DELETE
                            + "=0 AND " + FOLDER_SHARE + "=?", new String[]{parent_id, folder_name, fileshared + ""},
                    null);
            List<FolderInfo> list = fromCursor(cursor);
            if (list.size() != 0)
                return list.get(0);
            return null;
        }
    }

    /**
     * 根据父目录、文件夹名称和table table=0 docoster table=1 share
     * 
     * @param folder_name
     * @param table
     * @param parent_id 无需URL编码
     * @return
     */
    public List<String> queryFolderId(String folder_name, int table, String parent_id)
    {
        synchronized (FolderInfoProvider.DBLock)
        {
            List<String> list = new ArrayList<String>();
            // Reads FOLDER_ID straight from the cursor instead of going through fromCursor, so no
            // FolderInfo objects are built. Deleted rows are excluded by the selection itself.
            Cursor cursor = query(null, FOLDER_NAME + "=?" + " AND " + FOLDER_PARENT_ID + "=? AND " + FOLDER_DELETE
                    + "=0 AND " + FOLDER_SHARE + "=? ", new String[]{folder_name, parent_id, table + ""}, null);
            // A fresh cursor sits before the first row, so moveToNext visits every row. No match
            // gives an empty list.
            while (cursor.moveToNext())
            {
                list.add(cursor.getString(cursor.getColumnIndex(FOLDER_ID)));
            }
            cursor.close();
            return list;
        }
    }

    /**
     * 
     * @param category 分类路径
     * @param folderType 列表标记
     * @return
     */
    public FolderInfo queryFolderbyCategory(String category, int folderType)
    {
        synchronized (FolderInfoProvider.DBLock)
        {
            // The category is matched exactly together with the table type. Deleted rows are
            // filtered only by fromCursor, so the first non-deleted match is returned, or null.
            Cursor cursor = query(null, FOLDER_CATEGORY + "=? AND " + FOLDER_SHARE + "=?", new String[]{category,
                    folderType + ""}, null);
            List<FolderInfo> list = fromCursor(cursor);
            if (list.size() != 0)
                return list.get(0);
            return null;
        }
    }

    /**
     * 文件夹数据更新：已存在的更新，不存在的插入
     * 
     * @param folderList
     */
    public void handleUpdateFolderData(List<FolderInfo> folderList)
    {
        synchronized (FolderInfoProvider.DBLock)
        {
            // Builds a single selection that ORs one FOLDER_ID test per folder, so one query finds
            // which incoming ids already exist.
            StringBuilder selection_insert = new StringBuilder();
            int count = folderList.size();
            String[] inserts = new String[count];
            for (int i = 0; i < count; i++)
            {
                // The test is true for every element but the last. For 3 folders, i=0 and i=1
                // append "FOLDER_ID=? or ", and i=2 appends "FOLDER_ID=? ". The result is
                // "FOLDER_ID=? or FOLDER_ID=? or FOLDER_ID=? " with the three ids bound in order.
                if ((count - i) > 1)
                {
                    selection_insert.append(FOLDER_ID).append("=? or ");
                }
                else
                {
                    selection_insert.append(FOLDER_ID).append("=? ");
                }
                inserts[i] = folderList.get(i).getId();
            }
            // This selection tests FOLDER_ID only, so a stored row of either table type counts as
            // existing.
            Cursor querycursor = query(null, selection_insert.toString(), inserts, null);

            // The same id can appear twice here when it is stored under both FOLDER_SHARE values.
            // The inner loop breaks at the first hit, so the duplicate has no effect.
            List<String> storedIds = new ArrayList<>();
            while (querycursor.moveToNext())
            {
                storedIds.add(querycursor.getString(querycursor.getColumnIndex(FOLDER_ID)));
            }
            querycursor.close();
            List<FolderInfo> newDataList = new ArrayList<>();

            // 判断那些需要插入多少需要更新
            Iterator<FolderInfo> it = folderList.iterator();
            // Iterator.remove is used so that removing during the loop does not throw
            // ConcurrentModificationException. The caller's list is changed in place: folders
            // found in the table move to newDataList, and the rest stay for insertion. For
            // example, with input [A, B, C] and stored [B], A and C are inserted and B is updated.
            while (it.hasNext())
            {
                FolderInfo infoadd = it.next();
                for (String storedId : storedIds)
                {
                    if (storedId.equals(infoadd.getId()))
                    {
                        newDataList.add(infoadd);
                        it.remove();
                        break;
                    }
                }
            }
            // Existence was decided by id alone, while each update in the batch selects by id plus
            // FOLDER_SHARE. A folder stored only under the other table type therefore gets an
            // update that matches no row.
            insert_updateFolders(folderList, newDataList);
        }
    }

    /**
     * 文件夹名称查询文件夹列表
     * 
     * @param para 文件夹名称关键字
     * @param type 文件类型 0 自己的docoster 1分享给我的
     * @param sort
     * @param parent_id 只用于查询当前路径下的文件夹
     */
    public List<List<FolderInfo>> SearchFolderByName(String para, int type, Sort sort, String parent_id)
    {
        synchronized (FolderInfoProvider.DBLock)
        {
            // Result slots are fixed by the order they are added at the end: index 0 holds matches
            // whose parent is parent_id, and index 2 holds all other matches.
            List<List<FolderInfo>> returnlist = new ArrayList<List<FolderInfo>>();
            List<FolderInfo> current = new ArrayList<FolderInfo>();
            List<FolderInfo> sub = new ArrayList<FolderInfo>();
            List<FolderInfo> mysurdoc = new ArrayList<FolderInfo>();
            // The keyword becomes a LIKE '%…%' pattern with '/' as escape character. '/' is
            // doubled first so the slashes added later are not doubled again. A quote is doubled
            // for the SQL literal, and each of [ ] % & _ ( ) gets a '/' prefix. For example,
            // "50%_a" becomes '%50/%/_a%' ESCAPE '/'. sort must be non-null because its order
            // clause is read unconditionally.
            Cursor cursor = query(null, FOLDER_NAME
                            + " LIKE " + "'%"
                            + para.replace("/", "//").replace("'", "''").replace("[", "/[").replace("]", "/]")
                            .replace("%", "/%").replace("&", "/&").replace("_", "/_").replace("(", "/(")
                            .replace(")", "/)") + "%'" + " ESCAPE '/' AND " + FOLDER_SHARE + "= " + type, null,
                    sort.toSortFolderString());
            // 数据库中无匹配数据
            if (!cursor.moveToFirst())
            {
                // Returns null, not three empty lists, when nothing matches, so callers must check
                // for null before indexing.
                return null;
            }
            else
                do
                {
                    FolderInfo folder = new FolderInfo();
                    folder.setId(cursor.getString(cursor.getColumnIndex(FOLDER_ID)));
                    folder.setName(cursor.getString(cursor.getColumnIndex(FOLDER_NAME)));
                    folder.setCreateTime(cursor.getString(cursor.getColumnIndex(FOLDER_CREATE_TIME)));
                    folder.setModifiedTime(cursor.getString(cursor.getColumnIndex(FOLDER_MODIFIED_TIME)));
                    folder.setCreator(cursor.getString(cursor.getColumnIndex(FOLDER_CREATOR)));

                    // 设置文件星级
                    if (cursor.getInt(cursor.getColumnIndex(FOLDER_STAR)) > 0)
                    {
                        folder.setStar(true);
                    }
                    else
                    {
                        folder.setStar(false);
                    }

                    // 标记文件是否被删除
                    if (cursor.getInt(cursor.getColumnIndex(FOLDER_DELETE)) > 0)
                    {
                        folder.setDelete(true);
                    }
                    else
                    {
                        folder.setDelete(false);
                    }

                    // 设置文件是否被共享
                    folder.setShare(cursor.getInt(cursor.getColumnIndex(FOLDER_SHARE)));
                    if (cursor.getInt(cursor.getColumnIndex(FOLDER_IS_SHARED)) > 0)
                    {
                        folder.setShared(true);
                    }
                    else
                    {
                        folder.setShared(false);
                    }

                    // 设置文件类别
                    folder.setCategory(cursor.getString(cursor.getColumnIndex(FOLDER_CATEGORY)));

                    folder.setAllParentid(cursor.getString(cursor.getColumnIndex(FOLDER_ALLPARENT_ID)));
                    folder.setFileCount(cursor.getInt(cursor.getColumnIndex(FOLDER_FILE_COUNT)));

                    ParentInfo parentinfo = new ParentInfo(cursor.getString(cursor.getColumnIndex(FOLDER_PARENT_ID)), "");
                    folder.setParent(parentinfo);

                    PermissionInfo p = new PermissionInfo(true);
                    p.setCopy((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_COPY)) > 0));
                    p.setCreate((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_CREATE)) > 0));
                    p.setDownload((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_DOWNLOAD)) > 0));
                    p.setResize((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_RESIZE)) > 0));
                    p.setLink((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_LINK)) > 0));
                    p.setMove((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_MOVE)) > 0));
                    p.setRecover((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_RECOVER)) > 0));
                    p.setRemove((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_REMOVE)) > 0));
                    p.setRename((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_RENAME)) > 0));
                    p.setShare((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_SHARE)) > 0));
                    p.setUpload((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_UPLOAD)) > 0));
                    p.setVersion((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_VERSION)) > 0));
                    p.setEditpreview((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_EDITPREVIEW)) > 0));
                    p.setPreview((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_PREVIEW)) > 0));
                    p.setLock((cursor.getInt(cursor.getColumnIndex(FOLDER_ALLOW_LOCK)) > 0));
                    folder.setPermissionInfo(p);

                    // 需要过滤已删除
                    if (!folder.getDelete())
                    {
                        /*
                         * 当前目录下的文件夹 分享目录文件夹 自己的docoster目录文件夹
                         */
                        if (parent_id.equals(folder.getParent().getId()))
                        {
                            current.add(folder);
                        }
                        else
                        {
                            mysurdoc.add(folder);
                        }
                    }
                }

                while (cursor.moveToNext());

            cursor.close();
            // The add order fixes the indices callers rely on: 0, 1, 2.
            returnlist.add(current);
            returnlist.add(sub);
            returnlist.add(mysurdoc);
            return returnlist;
        }
    }

    /**
     * 更新文件夹名称
     *
     */
    public void updateFolderName(FolderInfo folderInfo)
    {
        synchronized (FolderInfoProvider.DBLock)
        {
            ContentValues values = new ContentValues();
            // Matches on id alone, so the name changes in the rows of both table types.
            values.put(FOLDER_NAME, folderInfo.getName());
            update(values, FOLDER_ID + "=?", new String[]{folderInfo.getId()});
        }
    }

    public void updateFolderInfo(FolderInfo folder)
    {
        synchronized (FolderInfoProvider.DBLock)
        {
            // Rewrites every column from the object, so FOLDER_ALLPARENT_ID is also reset to an
            // empty string, as getContentValues always does.
            ContentValues v = getContentValues(folder);
            update(v, FOLDER_ID + "=? AND " + FOLDER_SHARE + "=?", new String[]{folder.getId(), folder.getShare() + ""});
        }
    }

    /**
     * 更新文件夹中文件个数
     */
    public void updateFolderCount(FolderInfo folderInfo)
    {
        synchronized (FolderInfoProvider.DBLock)
        {
            ContentValues values = new ContentValues();
            // Sets only the stored file count, for the row matching the folder's id and table
            // type.
            values.put(FOLDER_FILE_COUNT, folderInfo.getFileCount());
            update(values, FOLDER_ID + "=? AND " + FOLDER_SHARE + "=?",
                    new String[]{folderInfo.getId(), folderInfo.getShare() + ""});
        }
    }
    /**
     * 更新文件夹中文件个数
     *
     * @param folderId
     * @param childCount
     */
    public void updateFolderCount(String folderId, int childCount)
    {
        synchronized (FolderInfoProvider.DBLock)
        {
            ContentValues values = new ContentValues();
            // Matches on id alone, so the count is written to the rows of both table types.
            values.put(FOLDER_FILE_COUNT, childCount);
            update(values, FOLDER_ID + "=?", new String[]{folderId});
        }
    }

    /**
     * 更新文件夹权限
     *
     * @param folderId
     * @param type
     * @param permissionInfo
     */
    public void updateFolderPermissions(String folderId, int type, PermissionInfo permissionInfo)
    {
        synchronized (FolderInfoProvider.DBLock)
        {
            ContentValues values = new ContentValues();
            // permissionInfo must be non-null. Unlike getContentValues, nothing is substituted
            // here. Each flag is stored as 1 or 0, and only the fifteen permission columns change.
            values.put(FOLDER_ALLOW_COPY, permissionInfo.isCopy() ? 1 : 0);
            values.put(FOLDER_ALLOW_CREATE, permissionInfo.isCreate() ? 1 : 0);
            values.put(FOLDER_ALLOW_DOWNLOAD, permissionInfo.isDownload() ? 1 : 0);
            values.put(FOLDER_ALLOW_RESIZE, permissionInfo.isResize() ? 1 : 0);
            values.put(FOLDER_ALLOW_LINK, permissionInfo.isLink() ? 1 : 0);
            values.put(FOLDER_ALLOW_MOVE, permissionInfo.isMove() ? 1 : 0);
            values.put(FOLDER_ALLOW_RECOVER, permissionInfo.isRecover() ? 1 : 0);
            values.put(FOLDER_ALLOW_REMOVE, permissionInfo.isRemove() ? 1 : 0);
            values.put(FOLDER_ALLOW_RENAME, permissionInfo.isRename() ? 1 : 0);
            values.put(FOLDER_ALLOW_SHARE, permissionInfo.isShare() ? 1 : 0);
            values.put(FOLDER_ALLOW_UPLOAD, permissionInfo.isUpload() ? 1 : 0);
            values.put(FOLDER_ALLOW_VERSION, permissionInfo.isVersion() ? 1 : 0);
            values.put(FOLDER_ALLOW_EDITPREVIEW, permissionInfo.isEditpreview() ? 1 : 0);
            values.put(FOLDER_ALLOW_PREVIEW, permissionInfo.isPreview() ? 1 : 0);
            values.put(FOLDER_ALLOW_LOCK, permissionInfo.isLock() ? 1 : 0);
            update(values, FOLDER_ID + "=? AND " + FOLDER_SHARE + "=?", new String[]{folderId, type + ""});
        }
    }

    /**
     * 更新文件夹权限
     * 
     * @param fol
     */
    public void updateFolderPermissions(FolderInfo fol)
    {
        // Takes the lock through the 3-argument overload. The folder's permission object must be
        // non-null.
        updateFolderPermissions(fol.getId(),fol.getShare(),fol.getPermissionInfo());
    }

    private void insert_updateFolders(List<FolderInfo> folderList, List<FolderInfo> updateFolderList)
    {
        // Takes no lock of its own; its caller handleUpdateFolderData holds DBLock for the whole
        // call. Inserts are queued before updates, and both are sent in one batch.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        for (FolderInfo folder : folderList)
        {
            ops.add(ContentProviderOperation.newInsert(getContentUri())
                    .withValues(getContentValues(folder)).build());
        }

        // Each update rewrites the full row, clearing FOLDER_ALLPARENT_ID as getContentValues
        // does, and targets the folder's id plus table type.
        for (FolderInfo folder : updateFolderList)
        {
            ops.add(ContentProviderOperation
                    .newUpdate(getContentUri())
                    .withValues(getContentValues(folder))
                    .withSelection(FOLDER_ID + "=? AND " + FOLDER_SHARE + "=?",
                            new String[]{folder.getId(), folder.getShare() + ""}).build());
        }
        // The same authority string is used by deleteFolders. Both inserts and updates go out in
        // this single applyBatch call.
        super.applyBatch("business.solroza.provider.folder", ops);
    }

    /**
     * 根据directory_id删除文件夹
     * @param directory_id
     * @param type
     * @return
     */
    public int deleteDir(String directory_id, int type)
    {
        synchronized (FolderInfoProvider.DBLock)
        {
            // Removes the row matching id and table type outright, rather than setting
            // FOLDER_DELETE. It returns the number of rows removed.
            return delete(FOLDER_ID + "=? AND " + FOLDER_SHARE + "=?", new String[]{directory_id, type + ""});
        }
    }

    /**
     * 根据父目录删除文件夹
     *
     * @param folderID
     * @param folderType
     * @param isShared 是否为共享文件夹
     */
    public int deleteFolderByParentId(String folderID, int folderType, boolean isShared)
    {
        synchronized (FolderInfoProvider.DBLock)
        {
            // Deletes only direct children of the given parent in one table type, with the shared
            // flag fixed at 1 or 0. Deeper descendants are not touched.
            if (isShared)
            {
                return delete(FOLDER_PARENT_ID + "=? AND " + FOLDER_IS_SHARED + "=1 AND " + FOLDER_SHARE + "=?",
                        new String[]{folderID, folderType + ""});
            }
            else
            {
                return delete(FOLDER_PARENT_ID + "=? AND " + FOLDER_IS_SHARED + "=0 AND " + FOLDER_SHARE + "=?",
                        new String[]{folderID, folderType + ""});
            }
        }
    }

    public void deleteFolders(List<FolderInfo> folderList)
    {
        // Takes no lock. Each folder becomes a delete operation keyed by its id and table type.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // An empty list sends no batch at all.
        if (folderList.size() > 0)
        {
            for (FolderInfo folder : folderList)
            {
                ops.add(ContentProviderOperation
                        .newDelete(getContentUri())
                        .withSelection(FOLDER_ID + "=? AND " + FOLDER_SHARE + "=?",
                                new String[]{folder.getId(), folder.getShare() + ""}).build());
            }
            super.applyBatch("business.solroza.provider.folder", ops);
        }
    }

    /**
     * Column names for the folder table, brought into the outer class by the static import. _ID
     * from BaseColumns is the loader's sort key. The constant FOLDER_ALLOW_RESIZE names the column
     * "FOLDER_ALLOW_EDIT", so raw SQL must use that string.
     */
    public final static class FolderDBInfo implements BaseColumns
    {
        /**
         * 表名
         */
        public static final String TABLE_NAME = "FOLDER_INFO";
        /**
         * 文件夹标志位
         */
        public static final String FOLDER_ID = "FOLDER_ID";
        /**
         * 文件夹名称
         */
        public static final String FOLDER_NAME = "FOLDER_NAME";
        /**
         * 创建时间
         */
        public static final String FOLDER_CREATE_TIME = "FOLDER_CREATE_TIME";
        /**
         * 最后一次编辑时间
         */
        public static final String FOLDER_MODIFIED_TIME = "FOLDER_MODIFIED_TIME";
        /**
         * 创建者
         */
        public static final String FOLDER_CREATOR = "FOLDER_CREATOR";
        /**
         * 收藏（0——未收藏，1——已收藏）
         */
        public static final String FOLDER_STAR = "FOLDER_STAR";
        /**
         * 文件夹是否已被删除（0——未删除，1——已删除）
         */
        public static final String FOLDER_DELETE = "FOLDER_DELETE";
        /**
         * 数据存入的表类型(值为0说明存入我的docoster表,值为1说明存入分享给我的表)
         */
        public static final String FOLDER_SHARE = "FOLDER_SHARE";
        /**
         * 文档的类别：我的docoster下的就是被创建时的路径，分享表中是相对路径
         */
        public static final String FOLDER_CATEGORY = "FOLDER_CATEGORY";
        /**
         * 文件夹在我的docoster中是否被共享过(0——未共享，1——已共享)
         */
        public static final String FOLDER_IS_SHARED = "FOLDER_IS_SHARED";
        /**
         * 获取文件在我的docoster的路径，以"/"分隔
         */
        public static final String FOLDER_ALLPARENT_ID = "FOLDER_ALLPARENT_ID";
        /**
         * 文件夹下文件个数
         */
        public static final String FOLDER_FILE_COUNT = "FOLDER_FILE_COUNT";
        /**
         * 父目录标志
         */
        public static final String FOLDER_PARENT_ID = "FOLDER_PARENT_ID";
        /**
         * 是否具有共享权限
         */
        public static final String FOLDER_ALLOW_SHARE = "FOLDER_ALLOW_SHARE";
        /**
         * 是否具有创建文件夹权限
         */
        public static final String FOLDER_ALLOW_CREATE = "FOLDER_ALLOW_CREATE";
        /**
         * 是否具有删除文件夹权限
         */
        public static final String FOLDER_ALLOW_REMOVE = "FOLDER_ALLOW_REMOVE";
        /**
         * 是否具有关联文件夹权限
         */
        public static final String FOLDER_ALLOW_LINK = "FOLDER_ALLOW_LINK";
        /**
         * 是否具有重命名文件夹权限
         */
        public static final String FOLDER_ALLOW_RENAME = "FOLDER_ALLOW_RENAME";
        /**
         * 是否具有编辑文件夹（或文件）权限
         */
        public static final String FOLDER_ALLOW_RESIZE = "FOLDER_ALLOW_EDIT";
        /**
         * 是否具有下载文件权限
         */
        public static final String FOLDER_ALLOW_DOWNLOAD = "FOLDER_ALLOW_DOWNLOAD";
        /**
         * 是否具有恢复文件夹权限
         */
        public static final String FOLDER_ALLOW_RECOVER = "FOLDER_ALLOW_RECOVER";
        /**
         * 是否具有移动文件夹权限
         */
        public static final String FOLDER_ALLOW_MOVE = "FOLDER_ALLOW_MOVE";
        /**
         * 是否具有上传文件权限
         */
        public static final String FOLDER_ALLOW_UPLOAD = "FOLDER_ALLOW_UPLOAD";
        /**
         * 是否具有查看版本权限
         */
        public static final String FOLDER_ALLOW_VERSION = "FOLDER_ALLOW_VERSION";
        /**
         * 是否具有复制文件夹权限
         */
        public static final String FOLDER_ALLOW_COPY = "FOLDER_ALLOW_COPY";
        /**
         * 是否具有在线编辑权限
         */
        public static final String FOLDER_ALLOW_EDITPREVIEW = "FOLDER_ALLOW_EDITPREVIEW";
        /**
         * 是否具有文件锁定权限
         */
        public static final String FOLDER_ALLOW_LOCK = "FOLDER_ALLOW_LOCK";
        /**
         * 是否具有文件预览权限
         */
        public static final String FOLDER_ALLOW_PREVIEW = "FOLDER_ALLOW_PREVIEW";

        /**
         * Declares each column with its type. Booleans and counts are INTEGER, and ids, names,
         * times and paths are VARCHAR. A column added to the readers or writers above must be
         * added here as well.
         */
        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME).addColumn(FOLDER_ID,
                Column.DataType.VARCHAR).addColumn(FOLDER_NAME, Column.DataType.VARCHAR)
                .addColumn(FOLDER_CREATE_TIME, Column.DataType.VARCHAR)
                .addColumn(FOLDER_MODIFIED_TIME, Column.DataType.VARCHAR)
                .addColumn(FOLDER_CREATOR, Column.DataType.VARCHAR).addColumn(FOLDER_STAR, Column.DataType.INTEGER)
                .addColumn(FOLDER_DELETE, Column.DataType.INTEGER).addColumn(FOLDER_SHARE, Column.DataType.INTEGER)
                .addColumn(FOLDER_CATEGORY, Column.DataType.VARCHAR)
                .addColumn(FOLDER_ALLPARENT_ID, Column.DataType.VARCHAR)
                .addColumn(FOLDER_FILE_COUNT, Column.DataType.INTEGER)
                .addColumn(FOLDER_PARENT_ID, Column.DataType.VARCHAR)
                .addColumn(FOLDER_IS_SHARED, Column.DataType.INTEGER)
                .addColumn(FOLDER_ALLOW_SHARE, Column.DataType.INTEGER)
                .addColumn(FOLDER_ALLOW_CREATE, Column.DataType.INTEGER)
                .addColumn(FOLDER_ALLOW_REMOVE, Column.DataType.INTEGER)
                .addColumn(FOLDER_ALLOW_LINK, Column.DataType.INTEGER)
                .addColumn(FOLDER_ALLOW_RENAME, Column.DataType.INTEGER)
                .addColumn(FOLDER_ALLOW_RESIZE, Column.DataType.INTEGER)
                .addColumn(FOLDER_ALLOW_DOWNLOAD, Column.DataType.INTEGER)
                .addColumn(FOLDER_ALLOW_RECOVER, Column.DataType.INTEGER)
                .addColumn(FOLDER_ALLOW_MOVE, Column.DataType.INTEGER)
                .addColumn(FOLDER_ALLOW_UPLOAD, Column.DataType.INTEGER)
                .addColumn(FOLDER_ALLOW_VERSION, Column.DataType.INTEGER)
                .addColumn(FOLDER_ALLOW_COPY, Column.DataType.INTEGER)
                .addColumn(FOLDER_ALLOW_EDITPREVIEW, Column.DataType.INTEGER)
                .addColumn(FOLDER_ALLOW_LOCK, Column.DataType.INTEGER)
                .addColumn(FOLDER_ALLOW_PREVIEW, Column.DataType.INTEGER);

    }
}
