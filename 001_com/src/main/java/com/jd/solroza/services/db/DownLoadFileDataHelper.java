/*
 * Stores download records in one content-provider table and converts them to and from FileInfo and
 * DownloadFile objects. Writes go through two getContentValues overloads. The FileInfo one fills
 * both the file metadata columns and the download columns; the DownloadFile one fills only the
 * download columns and _ID. Reads go through fromCursor, which rebuilds a FileInfo, attaches a
 * DownloadFile when D_NAME is not NULL, and drops rows flagged as deleted. Every data method
 * except the two CursorLoader factories holds DownLoadFileInfoProvider.DBLock, so these calls run
 * one at a time with any other code that takes that lock. Queries select download state by fixed
 * integer sets such as 0, 2 and 4, or by comparison with 3.
 */
package com.jd.solroza.services.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import business.solroza.dmv.dao.DownLoadFileInfoProvider;
import business.solroza.dmv.dao.Sort;

import com.jd.download.DownloadFile;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.ParentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * getContentUri points this helper at DOWNLOAD_CONTENT_URI, and both CursorLoader factories use
 * that URI directly.
 */
public class DownLoadFileDataHelper extends BaseDataHelper {

    /**
     * Flags for updateDownLoadState. 1 writes state and error code, 2 writes only the downloaded
     * size, and 3 writes all three.
     */
    public static final int UPDATE_STATE = 1;
    public static final int UPDATE_SIZE = 2;
    public static final int UPDATE_STATE_SIZE = 3;

    public DownLoadFileDataHelper(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return DownLoadFileInfoProvider.DOWNLOAD_CONTENT_URI;
    }

    /**
     * Builds a full row from a FileInfo: file metadata first, then every download column taken
     * from its DownloadFile. getParent() and getDownloadFile() are dereferenced without checks, so
     * both must be non-null. Nullable Boolean flags are stored as 1 only when non-null and true.
     * Example: a star value of null is written as 0, and fromCursor reads it back as false.
     */
    private ContentValues getContentValues(FileInfo info) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DownLoadFileDBInfo.FILE_ID, info.getId());
        contentValues.put(DownLoadFileDBInfo.FILE_NAME, info.getName());
        contentValues.put(DownLoadFileDBInfo.FILE_CREATE_TIME, info.getCreateTime());
        contentValues.put(DownLoadFileDBInfo.FILE_MODIFIED_TIME, info.getModifiedTime());
        contentValues.put(DownLoadFileDBInfo.FILE_CREATOR, info.getCreator());
        // Only the parent's id is kept. fromCursor rebuilds a ParentInfo from this id with an
        // empty second argument.
        contentValues.put(DownLoadFileDBInfo.FILE_PARENT_ID, info.getParent().getId());
        contentValues.put(DownLoadFileDBInfo.FILE_SIZE, info.getSize());
        if (info.getStar() != null && info.getStar()) {
            contentValues.put(DownLoadFileDBInfo.FILE_STAR, 1);
        } else {
            contentValues.put(DownLoadFileDBInfo.FILE_STAR, 0);
        }
        if (info.getDelete() != null && info.getDelete()) {
            contentValues.put(DownLoadFileDBInfo.FILE_DELETE, 1);
        } else {
            contentValues.put(DownLoadFileDBInfo.FILE_DELETE, 0);
        }
        contentValues.put(DownLoadFileDBInfo.FILE_SVG_PAGE_COUNT, info.getSvgPageCount());
        contentValues.put(DownLoadFileDBInfo.FILE_METAV, info.getMetaV());
        contentValues.put(DownLoadFileDBInfo.FILE_DIGEST, info.getDigest());
        contentValues.put(DownLoadFileDBInfo.FILE_VERSION, info.getVersion());
        if (info.getNewDoc() != null && info.getNewDoc()) {
            contentValues.put(DownLoadFileDBInfo.FILE_NEWDOC, 1);
        } else {
            contentValues.put(DownLoadFileDBInfo.FILE_NEWDOC, 0);
        }
        // The all-parent id is always written as an empty string, whatever the FileInfo holds.
        // fromCursor reads that empty string back through setAllParentid.
        contentValues.put(DownLoadFileDBInfo.FILE_ALLPARENT_ID, "");
        if (info.getIsSepModified() != null && info.getIsSepModified()) {
            contentValues.put(DownLoadFileDBInfo.FILE_IS_SEP_MODIFIED, 1);
        } else {
            contentValues.put(DownLoadFileDBInfo.FILE_IS_SEP_MODIFIED, 0);
        }
        if (info.isShared()) {
            contentValues.put(DownLoadFileDBInfo.FILE_IS_SHARED, 1);
        } else {
            contentValues.put(DownLoadFileDBInfo.FILE_IS_SHARED, 0);
        }
        // An id of -1 means the DownloadFile has no row id yet. In that case _ID is left out of
        // the values instead of being stored as -1.
        if (info.getDownloadFile().id != -1) {
            contentValues.put(DownLoadFileDBInfo._ID, info.getDownloadFile().id);
        }
        contentValues.put(DownLoadFileDBInfo.D_NAME, info.getDownloadFile().downloadName);
        contentValues.put(DownLoadFileDBInfo.D_DOWNLOAD_SIZE, info.getDownloadFile().downloadSize);
        contentValues.put(DownLoadFileDBInfo.D_TOTAL_SIZE, info.getDownloadFile().totalSize);
        contentValues.put(DownLoadFileDBInfo.D_ID, info.getDownloadFile().fileID);
        contentValues.put(DownLoadFileDBInfo.D_DIGEST, info.getDownloadFile().digest);
        contentValues.put(DownLoadFileDBInfo.D_URL, info.getDownloadFile().url);
        contentValues.put(DownLoadFileDBInfo.D_SAVE_PATH, info.getDownloadFile().savePath);
        contentValues.put(DownLoadFileDBInfo.D_STATE, info.getDownloadFile().downloadState);
        contentValues.put(DownLoadFileDBInfo.D_ERROR_CODE, info.getDownloadFile().downloadErrorCode);
        contentValues.put(DownLoadFileDBInfo.D_DATES, info.getDownloadFile().dates);

        // Booleans go into INTEGER columns as 1 or 0. fromCursor decodes them with "> 0", so any
        // positive stored value reads back as true.
        if (info.getDownloadFile().isVersion) {
            contentValues.put(DownLoadFileDBInfo.D_ISVERSION, 1);
        } else {
            contentValues.put(DownLoadFileDBInfo.D_ISVERSION, 0);
        }

        if (info.getDownloadFile().parent_is_root) {
            contentValues.put(DownLoadFileDBInfo.D_PARENT_IS_ROOT, 1);
        } else {
            contentValues.put(DownLoadFileDBInfo.D_PARENT_IS_ROOT, 0);
        }
        contentValues.put(DownLoadFileDBInfo.D_ENC_KEY, info.getDownloadFile().enc_key);
        return contentValues;
    }

    /**
     * Builds only the download columns (D_*) plus _ID when the id is not -1. An update with these
     * values leaves every FILE_* column as it was. DownloadFile.isShared is not written here; the
     * shared flag is stored only in FILE_IS_SHARED through the FileInfo overload.
     */
    private ContentValues getContentValues(DownloadFile info) {
        ContentValues downloadcontentValues = new ContentValues();
        if (info.id != -1) {
            downloadcontentValues.put(DownLoadFileDBInfo._ID, info.id);
        }
        downloadcontentValues.put(DownLoadFileDBInfo.D_NAME, info.downloadName);
        downloadcontentValues.put(DownLoadFileDBInfo.D_DOWNLOAD_SIZE, info.downloadSize);
        downloadcontentValues.put(DownLoadFileDBInfo.D_TOTAL_SIZE, info.totalSize);
        downloadcontentValues.put(DownLoadFileDBInfo.D_ID, info.fileID);
        downloadcontentValues.put(DownLoadFileDBInfo.D_DIGEST, info.digest);
        downloadcontentValues.put(DownLoadFileDBInfo.D_URL, info.url);
        downloadcontentValues.put(DownLoadFileDBInfo.D_SAVE_PATH, info.savePath);
        downloadcontentValues.put(DownLoadFileDBInfo.D_STATE, info.downloadState);
        downloadcontentValues.put(DownLoadFileDBInfo.D_ERROR_CODE, info.downloadErrorCode);
        downloadcontentValues.put(DownLoadFileDBInfo.D_DATES, info.dates);
        if (info.isVersion) {
            downloadcontentValues.put(DownLoadFileDBInfo.D_ISVERSION, 1);
        } else {
            downloadcontentValues.put(DownLoadFileDBInfo.D_ISVERSION, 0);
        }
        if (info.parent_is_root) {
            downloadcontentValues.put(DownLoadFileDBInfo.D_PARENT_IS_ROOT, 1);
        } else {
            downloadcontentValues.put(DownLoadFileDBInfo.D_PARENT_IS_ROOT, 0);
        }
        downloadcontentValues.put(DownLoadFileDBInfo.D_ENC_KEY, info.enc_key);
        return downloadcontentValues;
    }

    /**
     * Returns a loader over every row and every column, ordered by _ID ascending. Rows flagged as
     * deleted are not filtered here, so a reader that does not go through fromCursor also sees
     * them.
     */
    public CursorLoader getCursorLoader() {
        CursorLoader cursorLoader = new CursorLoader(getContext(), getContentUri(), null, null, null,
                DownLoadFileDBInfo._ID + " ASC");
        return cursorLoader;
    }

    /**
     * The root case selects rows with D_PARENT_IS_ROOT=1 that are not flagged deleted. The other
     * case selects non-root, non-deleted rows whose FILE_PARENT_ID equals parent_id.
     * String.valueOf turns a null parent_id into the text "null", so a null parent_id matches only
     * rows with that literal parent id. Neither loader gives a sort order, so row order is
     * whatever the provider returns.
     */
    public CursorLoader getCursorLoader(boolean parent_is_root, String parent_id) {
        CursorLoader cursorLoader = null;
        if (parent_is_root) {
            cursorLoader = new CursorLoader(getContext(), getContentUri(), null, DownLoadFileDBInfo.D_PARENT_IS_ROOT + "=1 AND " + DownLoadFileDBInfo.FILE_DELETE + "=0", null,
                    null);
        } else {
            cursorLoader = new CursorLoader(getContext(), getContentUri(), null, DownLoadFileDBInfo.D_PARENT_IS_ROOT + "=0 AND " + DownLoadFileDBInfo.FILE_DELETE + "=0 AND " + DownLoadFileDBInfo.FILE_PARENT_ID + "=?", new String[]{String.valueOf(parent_id)},
                    null);
        }

        return cursorLoader;
    }

    /**
     * Walks the cursor from position 0 until moveToPosition fails. It skips rows that
     * fromCursor(c, i) returns as null, which are the deleted ones. It stops at the first kept row
     * whose download name is empty and leaves out that row and every row after it. Example: rows
     * A, B (deleted), C (empty D_NAME), D give the list [A]. The cursor is closed after the walk,
     * so callers must not use it afterwards.
     */
    public List<FileInfo> fromCursor(Cursor c) {
        List<FileInfo> fileInfos = new ArrayList<FileInfo>();
        if (c != null && c.moveToFirst()) {
            // moveToFirst above only confirms that the cursor has at least one row. The loop
            // condition ends the walk once the position runs past the last row.
            for (int i = 0; c.moveToPosition(i); i++) {
                FileInfo fileInfo = fromCursor(c, i);
                if (fileInfo == null) {
                    continue;
                }
                if (TextUtils.isEmpty(fileInfo.getDownloadFile().downloadName)) {
                    break;
                }
                fileInfos.add(fileInfo);
            }
            c.close();
        }
        return fileInfos;
    }

    /**
     * Reads the row at the given position into a new FileInfo by column name. The cursor therefore
     * needs every column read here; the queries below pass a null projection, which returns all
     * columns. A null cursor or a position out of range returns an empty FileInfo, not null. A row
     * flagged as deleted returns null, and callers such as the list version skip it.
     */
    public FileInfo fromCursor(Cursor c, int position) {
        FileInfo fileInfo = new FileInfo();
        if (c != null && c.moveToPosition(position)) {
            fileInfo.setId(c.getString(c.getColumnIndex(DownLoadFileDBInfo.FILE_ID)));
            fileInfo.setName(c.getString(c.getColumnIndex(DownLoadFileDBInfo.FILE_NAME)));
            fileInfo.setCreateTime(c.getString(c.getColumnIndex(DownLoadFileDBInfo.FILE_CREATE_TIME)));
            fileInfo.setModifiedTime(c.getString(c.getColumnIndex(DownLoadFileDBInfo.FILE_MODIFIED_TIME)));
            fileInfo.setCreator(c.getString(c.getColumnIndex(DownLoadFileDBInfo.FILE_CREATOR)));
            ParentInfo parentInfo = new ParentInfo(c.getString(c.getColumnIndex(DownLoadFileDBInfo.FILE_PARENT_ID)), "");
            fileInfo.setParent(parentInfo);
            fileInfo.setSize(c.getString(c.getColumnIndex(DownLoadFileDBInfo.FILE_SIZE)));
            fileInfo.setStar(c.getInt(c.getColumnIndex(DownLoadFileDBInfo.FILE_STAR)) > 0);
            fileInfo.setDelete(c.getInt(c.getColumnIndex(DownLoadFileDBInfo.FILE_DELETE)) > 0);
            fileInfo.setSvgPageCount(c.getInt(c.getColumnIndex(DownLoadFileDBInfo.FILE_SVG_PAGE_COUNT)));
            fileInfo.setMetaV(c.getInt(c.getColumnIndex(DownLoadFileDBInfo.FILE_METAV)));
            fileInfo.setDigest(c.getString(c.getColumnIndex(DownLoadFileDBInfo.FILE_DIGEST)));
            fileInfo.setVersion(c.getString(c.getColumnIndex(DownLoadFileDBInfo.FILE_VERSION)));
            fileInfo.setNewDoc(c.getInt(c.getColumnIndex(DownLoadFileDBInfo.FILE_NEWDOC)) > 0);
            fileInfo.setAllParentid(c.getString(c.getColumnIndex(DownLoadFileDBInfo.FILE_ALLPARENT_ID)));
            fileInfo.setIsSepModified(c.getInt(c.getColumnIndex(DownLoadFileDBInfo.FILE_IS_SEP_MODIFIED)) > 0);
            fileInfo.setShared(c.getInt(c.getColumnIndex(DownLoadFileDBInfo.FILE_IS_SHARED)) > 0);

            // A download part is attached only when D_NAME is not SQL NULL. Otherwise the FileInfo
            // keeps whatever download file it has by default.
            if (!c.isNull(c.getColumnIndex(DownLoadFileDBInfo.D_NAME))) {
                DownloadFile downloadFile = new DownloadFile();
                downloadFile.downloadName = (c.getString(c.getColumnIndex(DownLoadFileDBInfo.D_NAME)));
                downloadFile.totalSize = (c.getLong(c.getColumnIndex(DownLoadFileDBInfo.D_TOTAL_SIZE)));
                downloadFile.downloadState = (c.getInt(c.getColumnIndex(DownLoadFileDBInfo.D_STATE)));
                downloadFile.downloadErrorCode = (c.getInt(c.getColumnIndex(DownLoadFileDBInfo.D_ERROR_CODE)));
                downloadFile.downloadSize = (c.getLong(c.getColumnIndex(DownLoadFileDBInfo.D_DOWNLOAD_SIZE)));
                downloadFile.savePath = (c.getString(c.getColumnIndex(DownLoadFileDBInfo.D_SAVE_PATH)));
                downloadFile.fileID = (c.getString(c.getColumnIndex(DownLoadFileDBInfo.D_ID)));
                // The row's _ID is carried into the DownloadFile. This lets updateDownLoadInfo and
                // updateDownLoadState later target this exact row by _ID instead of by FILE_ID.
                downloadFile.id = c.getInt(c.getColumnIndex(DownLoadFileDBInfo._ID));
                downloadFile.digest = (c.getString(c.getColumnIndex(DownLoadFileDBInfo.D_DIGEST)));
                downloadFile.url = (c.getString(c.getColumnIndex(DownLoadFileDBInfo.D_URL)));
                downloadFile.isVersion = (c.getInt(c.getColumnIndex(DownLoadFileDBInfo.D_ISVERSION))) > 0 ? true
                        : false;
                downloadFile.dates = (c.getString(c.getColumnIndex(DownLoadFileDBInfo.D_DATES)));
                // The shared flag is copied from the file-level column, because the DownloadFile
                // values never store their own shared flag.
                downloadFile.isShared = fileInfo.isShared();
                downloadFile.parent_is_root = (c.getInt(c.getColumnIndex(DownLoadFileDBInfo.D_PARENT_IS_ROOT))) > 0 ? true : false;
                downloadFile.enc_key = c.getString(c.getColumnIndex(DownLoadFileDBInfo.D_ENC_KEY));
                fileInfo.setDownloadFile(downloadFile);
            }
            // getDelete was set from an int comparison on the delete-flag line above, so it is
            // never null at this point.
            if (fileInfo.getDelete()) {
                fileInfo = null;
            }
        }

        return fileInfo;
    }

    /**
     * Lists non-deleted rows whose parent is the root. Sort.toSortFileString supplies the ORDER BY
     * text, and a null sort leaves the order to the provider. Deleted rows are excluded both in
     * SQL and again by fromCursor.
     */
    public List<FileInfo> queryALL_PROJECTIONByDownLoadRoot(Sort sort) {
        synchronized (DownLoadFileInfoProvider.DBLock) {
            Cursor cursor = null;
            if (sort != null) {
                cursor = query(null, DownLoadFileDBInfo.D_PARENT_IS_ROOT + "=1 AND " + DownLoadFileDBInfo.FILE_DELETE + "=0 ", null, sort.toSortFileString());
            } else {
                cursor = query(null, DownLoadFileDBInfo.D_PARENT_IS_ROOT + "=1 AND " + DownLoadFileDBInfo.FILE_DELETE + "=0 ", null, null);
            }
            return fromCursor(cursor);
        }
    }

    /**
     * Lists non-deleted rows by FILE_PARENT_ID. Unlike getCursorLoader(false, ...), this query
     * does not check D_PARENT_IS_ROOT, so rows flagged as root with a matching parent id are
     * included.
     */
    public List<FileInfo> queryALL_PROJECTIONBydFullPath(String parentID, Sort sort) {
        synchronized (DownLoadFileInfoProvider.DBLock) {
            Cursor cursor = null;
            if (sort != null) {
                cursor = query(null, DownLoadFileDBInfo.FILE_PARENT_ID + "=? AND " + DownLoadFileDBInfo.FILE_DELETE + "=0 ", new String[]{parentID}, sort.toSortFileString());
            } else {
                cursor = query(null, DownLoadFileDBInfo.FILE_PARENT_ID + "=? AND " + DownLoadFileDBInfo.FILE_DELETE + "=0 ", new String[]{parentID}, null);
            }
            return fromCursor(cursor);
        }
    }

    /**
     * Returns how many rows have this _ID, so 0 means it is absent. Only D_NAME is projected
     * because just the row count is used, and the cursor is closed before returning.
     */
    public int queryByid(int _id) {
        synchronized (DownLoadFileInfoProvider.DBLock) {
            Cursor cursor = query(new String[]{DownLoadFileDBInfo.D_NAME}, DownLoadFileDBInfo._ID + "=? ", new String[]{_id + ""}, null);
            int num = cursor.getCount();
            cursor.close();
            return num;
        }
    }

    /**
     * Inserts one full row built from the FileInfo. When the download id is -1, _ID is left out of
     * the values.
     */
    public void insert(FileInfo info) {
        synchronized (DownLoadFileInfoProvider.DBLock) {
            ContentValues contentValues = getContentValues(info);
            insert(contentValues);
        }
    }

    /**
     * Converts every FileInfo first, then sends them all in one bulkInsert call. An empty list
     * produces a zero-length array.
     */
    public void bulkInsert(List<FileInfo> fileInfos) {
        synchronized (DownLoadFileInfoProvider.DBLock) {
            ArrayList<ContentValues> downloadcontentValue = new ArrayList<ContentValues>();
            for (FileInfo info : fileInfos) {
                ContentValues downloadcontentValues = getContentValues(info);
                downloadcontentValue.add(downloadcontentValues);
            }
            ContentValues[] downloadcontentValuearry = new ContentValues[downloadcontentValue.size()];
            bulkInsert(downloadcontentValue.toArray(downloadcontentValuearry));
        }
    }

    /**
     * A null selection matches every row, so this clears the table and returns the number of rows
     * removed.
     */
    public int deleteAll() {
        synchronized (DownLoadFileInfoProvider.DBLock) {
            return delete(null, null);
        }
    }

    /**
     * Deletes by row id. The int is turned into a string argument, for example 7 becomes "7".
     */
    public int deleteByid(int _id) {
        synchronized (DownLoadFileInfoProvider.DBLock) {
            return delete(DownLoadFileDBInfo._ID + "=? ", new String[]{_id + ""});
        }
    }

    /**
     * Deletes every row whose FILE_ID equals fileId. More than one row can match.
     */
    public int deleteByFileId(String fileId) {
        synchronized (DownLoadFileInfoProvider.DBLock) {
            return delete(DownLoadFileDBInfo.FILE_ID + "=? ", new String[]{fileId});
        }
    }

    /**
     * The flag chooses which download columns to write. Any value other than 1, 2 or 3 leaves the
     * values empty. With id -1 the row is matched by comparing FILE_ID with info.fileID; otherwise
     * it is matched by _ID. Example: id -1, fileID "x", flag 2 sets D_DOWNLOAD_SIZE on every row
     * whose FILE_ID is "x". The method returns the count of updated rows.
     */
    public int updateDownLoadState(DownloadFile info, int flag) {
        synchronized (DownLoadFileInfoProvider.DBLock) {
            ContentValues values = new ContentValues();
            switch (flag) {
                case UPDATE_STATE:
                    Log.e("updateDownLoadState", info.fileID + ":" + info.downloadState);
                    values.put(DownLoadFileDBInfo.D_STATE, info.downloadState);
                    values.put(DownLoadFileDBInfo.D_ERROR_CODE, info.downloadErrorCode);
                    break;
                case UPDATE_SIZE:
                    values.put(DownLoadFileDBInfo.D_DOWNLOAD_SIZE, info.downloadSize);
                    break;
                case UPDATE_STATE_SIZE:
                    Log.e("updateDownLoadState", info.fileID + ":" + info.downloadState);

                    values.put(DownLoadFileDBInfo.D_STATE, info.downloadState);
                    values.put(DownLoadFileDBInfo.D_DOWNLOAD_SIZE, info.downloadSize);
                    values.put(DownLoadFileDBInfo.D_ERROR_CODE, info.downloadErrorCode);
                    break;
            }

            // The -1 branch matches on the FILE_ID column, not D_ID, even though both
            // DownloadFile.fileID and D_ID are involved in other queries.
            if (info.id == -1) {
                return update(values, DownLoadFileDBInfo.FILE_ID + "=?", new String[]{info.fileID});
            } else {
                return update(values, DownLoadFileDBInfo._ID + "=?", new String[]{info.id + ""});
            }


        }
    }


    /**
     * Rewrites all download columns of the row whose _ID equals info.id and leaves the FILE_*
     * columns unchanged. With id -1 the values omit _ID and the selection argument becomes "-1".
     */
    public int updateDownLoadInfo(DownloadFile info) {
        synchronized (DownLoadFileInfoProvider.DBLock) {
            ContentValues downloadcontentValues = getContentValues(info);
            return update(downloadcontentValues, DownLoadFileDBInfo._ID + "=?",
                    new String[]{"" + info.id});
        }
    }


    /**
     * Returns the first row in state 0, 2 or 4 in provider order, because no sort is given.
     * fromCursor closes the cursor and drops deleted rows, so a deleted first match is passed over
     * for the next one. Returns null when no row qualifies.
     */
    public FileInfo queryNestDownloadFile() {
        FileInfo fileInfo = null;
        synchronized (DownLoadFileInfoProvider.DBLock) {
            // The selection is three D_STATE equality tests joined by OR, bound in order to "0",
            // "2" and "4".
            final StringBuilder downloadbuilder = new StringBuilder();
            downloadbuilder.append(DownLoadFileDBInfo.D_STATE).append(" =? OR ")
                    .append(DownLoadFileDBInfo.D_STATE).append(" =? OR ")
                    .append(DownLoadFileDBInfo.D_STATE).append(" =? ");
            Cursor cursor = query(null, downloadbuilder.toString(),
                    new String[]{"0", "2", "4"}, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                List<FileInfo> fileInfos = fromCursor(cursor);
                if (fileInfos.size() != 0) {
                    fileInfo = fileInfos.get(0);

                }
            }
        }

        return fileInfo;
    }

    /**
     * Same selection as queryNestDownloadFile, but returns up to three rows. When there are more
     * than three, subList returns a view over the first three of the full list. Returns null, not
     * an empty list, when nothing matches.
     */
    public List<FileInfo> queryNestDownloadFiles() {
        List<FileInfo> fileInfos = null;
        synchronized (DownLoadFileInfoProvider.DBLock) {
            final StringBuilder downloadbuilder = new StringBuilder();
            downloadbuilder.append(DownLoadFileDBInfo.D_STATE).append(" =? OR ")
                    .append(DownLoadFileDBInfo.D_STATE).append(" =? OR ")
                    .append(DownLoadFileDBInfo.D_STATE).append(" =? ");
            Cursor cursor = query(null, downloadbuilder.toString(),
                    new String[]{"0", "2", "4"}, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                List<FileInfo> queryfileInfos = fromCursor(cursor);
                if (queryfileInfos.size() != 0) {
                    if (queryfileInfos.size() <= 3) {
                        fileInfos = queryfileInfos;
                    } else {
                        fileInfos = queryfileInfos.subList(0, 3);

                    }

                }
            }
        }

        return fileInfos;
    }


    /**
     * Same states as queryNestDownloadFile, but rows whose D_ID equals fileID are excluded. The
     * parentheses make the exclusion apply to all three states. Without them, "D_ID<>? and S=0 OR
     * S=2 OR S=4" would still return fileID's rows in state 2 or 4.
     */
    public FileInfo queryNestDownloadFileExcludeFileId(String fileID) {
        FileInfo fileInfo = null;
        synchronized (DownLoadFileInfoProvider.DBLock) {
            final StringBuilder downloadbuilder = new StringBuilder();
            downloadbuilder.append(DownLoadFileDBInfo.D_ID).append(" <>? and( ")
                    .append(DownLoadFileDBInfo.D_STATE).append(" =? OR ")
                    .append(DownLoadFileDBInfo.D_STATE).append(" =? OR ")
                    .append(DownLoadFileDBInfo.D_STATE).append(" =? )");
            Cursor cursor = query(null, downloadbuilder.toString(),
                    new String[]{fileID, "0", "2", "4"}, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                List<FileInfo> fileInfos = fromCursor(cursor);
                if (fileInfos.size() != 0) {
                    fileInfo = fileInfos.get(0);

                }
            }

        }
        return fileInfo;
    }

    /**
     * Returns every row whose state is not 3, which is the opposite set from queryFinishFile.
     * Returns null when no row matches.
     */
    public List<FileInfo> queryUnDownloadFile() {
        List<FileInfo> fileInfos = null;
        synchronized (DownLoadFileInfoProvider.DBLock) {
            final StringBuilder downloadbuilder = new StringBuilder();
            downloadbuilder.append("").append(DownLoadFileDBInfo.D_STATE).append(" <> ? ");
            Cursor cursor = query(null, downloadbuilder.toString(), new String[]{"3"}, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                fileInfos = fromCursor(cursor);


            }

        }
        return fileInfos;
    }

    /**
     * Returns every row in state 3, or null when none match. Rows flagged as deleted are removed
     * by fromCursor.
     */
    public List<FileInfo> queryFinishFile() {
        List<FileInfo> fileInfos = null;
        synchronized (DownLoadFileInfoProvider.DBLock) {
            final StringBuilder downloadbuilder = new StringBuilder();
            downloadbuilder.append("").append(DownLoadFileDBInfo.D_STATE).append(" = ? ");
            Cursor cursor = query(null, downloadbuilder.toString(), new String[]{"3"}, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                fileInfos = fromCursor(cursor);
            }

        }
        return fileInfos;
    }

    /**
     * Finds a row by both save path and download name and returns the first entry fromCursor
     * yields. Returns null when the query returns no rows.
     */
    public FileInfo queryFileInfoByFilePath(String path, String filename) {
        FileInfo fileInfo = null;
        synchronized (DownLoadFileInfoProvider.DBLock) {
            final StringBuilder downloadbuilder = new StringBuilder();
            downloadbuilder.append("").append(DownLoadFileDBInfo.D_SAVE_PATH).append(" = ? and ").append(DownLoadFileDBInfo.D_NAME).append(" = ?");
            Cursor cursor = query(null, downloadbuilder.toString(), new String[]{path, filename}, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                fileInfo = fromCursor(cursor).get(0);
            }

        }
        return fileInfo;
    }

    /**
     * Returns the rows for one D_ID that are in state 0, 2 or 4. The OR is grouped so that the
     * D_ID test applies to every state. Returns null when none match.
     */
    public List<FileInfo> queryDownloadFileState024ByFileId(String fileID) {
        List<FileInfo> fileInfos = null;
        synchronized (DownLoadFileInfoProvider.DBLock) {
            final StringBuilder downloadbuilder = new StringBuilder();
            downloadbuilder.append(DownLoadFileDBInfo.D_ID).append(" =? and( ")
                    .append(DownLoadFileDBInfo.D_STATE).append(" =? OR ")
                    .append(DownLoadFileDBInfo.D_STATE).append(" =? OR ")
                    .append(DownLoadFileDBInfo.D_STATE).append(" =? )");
            Cursor cursor = query(null, downloadbuilder.toString(), new String[]{fileID, "0", "2", "4"}, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                fileInfos = fromCursor(cursor);
            }
        }

        return fileInfos;
    }

    /**
     * Returns the rows for one D_ID that are in state 1, or null when none match.
     */
    public List<FileInfo> queryDownloadFileState1ByFileId(String fileID) {
        List<FileInfo> fileInfos = null;
        synchronized (DownLoadFileInfoProvider.DBLock) {
            final StringBuilder downloadbuilder = new StringBuilder();
            downloadbuilder.append(DownLoadFileDBInfo.D_ID).append(" =? and ")
                    .append(DownLoadFileDBInfo.D_STATE).append(" =?");
            Cursor cursor = query(null, downloadbuilder.toString(), new String[]{fileID, "1"}, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                fileInfos = fromCursor(cursor);
            }
        }

        return fileInfos;
    }

    /**
     * Counts rows whose state is not 3, projecting only _ID. The count comes straight from the
     * cursor without fromCursor, so rows flagged as deleted are counted too.
     */
    public int queryUnFinishDownloadFileCount() {
        int count = 0;
        synchronized (DownLoadFileInfoProvider.DBLock) {
            final StringBuilder downloadbuilder = new StringBuilder();
            downloadbuilder.append(DownLoadFileDBInfo.D_STATE).append(" <>? ");
            Cursor cursor = query(new String[]{DownLoadFileDBInfo._ID}, downloadbuilder.toString(), new String[]{"3"}, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        }
        return count;
    }


    /**
     * Looks up the first row matching both save path and download name and returns an array of
     * {_id, state}. When the cursor is null or has no rows, it returns {-1, 0}. Example: a match
     * with _ID 12 in state 3 gives {12, 3}. The cursor is closed whenever it is non-null.
     */
    public int[] isExistInDB(String savepath, String filename) {
        int[] idAndState = null;
        synchronized (DownLoadFileInfoProvider.DBLock) {
            Log.e("savepath", savepath);
            final StringBuilder downloadbuilder = new StringBuilder();
            downloadbuilder.append(DownLoadFileDBInfo.D_SAVE_PATH).append(" =? ").append(" AND ").append(DownLoadFileDBInfo.D_NAME).append(" =? ");
            Cursor cursor = query(new String[]{DownLoadFileDBInfo._ID, DownLoadFileDBInfo.D_STATE}, downloadbuilder.toString(), new String[]{savepath, filename}, null);
            if (cursor == null) {
                idAndState = new int[2];
                idAndState[0] = -1;
                idAndState[1] = 0;
            } else if (cursor.moveToFirst()) {
                int _id = cursor.getInt(cursor.getColumnIndex(DownLoadFileDBInfo._ID));
                int state = cursor.getInt(cursor.getColumnIndex(DownLoadFileDBInfo.D_STATE));
                idAndState = new int[2];
                idAndState[0] = _id;
                idAndState[1] = state;
            } else {
                idAndState = new int[2];
                idAndState[0] = -1;
                idAndState[1] = 0;
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return idAndState;
    }

    /**
     * Writes the download dates and the file size to every row matching the file's save path and
     * download name. Appending "" turns a null save path into the text "null". The count of
     * updated rows is only logged, not returned.
     */
    public void updateStateByLocalFile(FileInfo fileInfo) {
        synchronized (DownLoadFileInfoProvider.DBLock) {
            ContentValues values = new ContentValues();
            values.put(DownLoadFileDBInfo.D_DATES, fileInfo.getDownloadFile().dates);
            values.put(DownLoadFileDBInfo.FILE_SIZE, fileInfo.getSize());
            final StringBuilder downloadbuilder = new StringBuilder();
            downloadbuilder.append(DownLoadFileDBInfo.D_SAVE_PATH).append(" =? and ").append(DownLoadFileDBInfo.D_NAME).append(" = ?");

            int count = update(values, downloadbuilder.toString(), new String[]{fileInfo.getDownloadFile().savePath + "", fileInfo.getDownloadFile().downloadName});
            Log.e("updateStateByLocalFile", "updateStateByLocalFile:" + count);
        }
    }

    /**
     * Moves every row in state 0, 2 or 4 to state 1. The value is put as the string "1". The
     * column is declared INTEGER, and SQLite's type affinity stores it as the integer 1, so later
     * "=?" queries with "1" still match it.
     */
    public void stopAll() {
        synchronized (DownLoadFileInfoProvider.DBLock) {
            ContentValues values = new ContentValues();
            values.put(DownLoadFileDBInfo.D_STATE, "1");
            final StringBuilder downloadbuilder = new StringBuilder();
            downloadbuilder.append(DownLoadFileDBInfo.D_STATE).append(" =? OR ")
                    .append(DownLoadFileDBInfo.D_STATE).append(" =? OR ")
                    .append(DownLoadFileDBInfo.D_STATE).append(" =? ");
            int count = update(values, downloadbuilder.toString(), new String[]{"0", "2", "4"});
            Log.e("stopAll", "stopAll:" + count);
        }
    }


    /**
     * Columns of the download table: the file's metadata plus its download state.
     */
    public static final class DownLoadFileDBInfo implements BaseColumns {

        /**
         * Table name passed to SQLiteTable below.
         */
        public static final String TABLE_NAME = "DOWNLOAD_FILE";

        /**
         * Holds FileInfo.getId(). updateDownLoadState uses this column when the download id is -1,
         * and deleteByFileId deletes by it.
         */
        public static final String FILE_ID = "FILE_ID";

        public static final String FILE_NAME = "FILE_NAME";

        public static final String FILE_CREATE_TIME = "FILE_CREATE_TIME";

        public static final String FILE_MODIFIED_TIME = "FILE_MODIFIED_TIME";

        public static final String FILE_CREATOR = "FILE_CREATOR";

        /**
         * Holds only the parent's id. getCursorLoader and queryALL_PROJECTIONBydFullPath filter on
         * it.
         */
        public static final String FILE_PARENT_ID = "FILE_PARENT_ID";

        /**
         * Stored as text: FileInfo's size is written and read as a string, and
         * updateStateByLocalFile also writes it.
         */
        public static final String FILE_SIZE = "FILE_SIZE";

        public static final String FILE_STAR = "FILE_STAR";

        public static final String FILE_DELETE = "FILE_DELETE";

        public static final String FILE_SVG_PAGE_COUNT = "FILE_SVG_PAGE_COUNT";

        public static final String FILE_METAV = "FILE_METAV";

        public static final String FILE_DIGEST = "FILE_DIGEST";

        public static final String FILE_VERSION = "FILE_VERSION";

        public static final String FILE_NEWDOC = "FILE_NEWDOC";

        /**
         * Always written as an empty string by getContentValues(FileInfo).
         */
        public static final String FILE_ALLPARENT_ID = "FILE_ALLPARENT_ID";

        public static final String FILE_IS_SEP_MODIFIED = "FILE_IS_SEP_MODIFIED";

        public static final String FILE_IS_SHARED = "FILE_IS_SHARED";

        public static final String D_NAME = "D_NAME";

        public static final String D_TOTAL_SIZE = "D_TOTAL_SIZE";

        /**
         * Integer download state. Queries here test it against 0, 2 and 4, against 1, and against
         * 3, and stopAll moves 0, 2 and 4 to 1.
         */
        public static final String D_STATE = "D_STATE";

        public static final String D_ERROR_CODE = "D_ERROR_CODE";

        public static final String D_DOWNLOAD_SIZE = "D_DOWNLOAD_SIZE";

        public static final String D_SAVE_PATH = "D_SAVE_PATH";

        /**
         * Holds DownloadFile.fileID. It is separate from FILE_ID, and the state-by-file-id queries
         * filter on this column.
         */
        public static final String D_ID = "D_ID";

        public static final String D_DIGEST = "D_DIGEST";

        public static final String D_URL = "D_URL";

        public static final String D_ISVERSION = "D_ISVERSION";

        public static final String D_DATES = "D_DATES";

        /**
         * 1 or 0. The root listing filters on 1; the non-root loader filters on 0 together with a
         * parent id.
         */
        public static final String D_PARENT_IS_ROOT = "D_PARENT_IS_ROOT";

        public static final String D_ENC_KEY = "D_ENC_KEY";


        /**
         * File metadata columns only, in the same order as the first part of the schema.
         */
        public static final String[] ALL_FILEINFO_PROJECTION = new String[]{FILE_ID, FILE_NAME, FILE_CREATE_TIME,
                FILE_MODIFIED_TIME, FILE_CREATOR, FILE_PARENT_ID, FILE_SIZE, FILE_STAR, FILE_DELETE, FILE_SVG_PAGE_COUNT,
                FILE_METAV, FILE_DIGEST, FILE_VERSION, FILE_NEWDOC, FILE_ALLPARENT_ID, FILE_IS_SEP_MODIFIED, FILE_IS_SHARED};

        /**
         * Download columns without D_ENC_KEY and without _ID.
         */
        public static final String[] ALL_DOWNLOAD_PROJECTION = new String[]{D_NAME, D_TOTAL_SIZE, D_STATE, D_ERROR_CODE,
                D_DOWNLOAD_SIZE, D_SAVE_PATH, D_ID, D_DIGEST, D_URL, D_ISVERSION, D_DATES, D_PARENT_IS_ROOT};


        /**
         * File columns followed by download columns. It does not include _ID or D_ENC_KEY, both of
         * which fromCursor reads.
         */
        public static final String[] ALL_PROJECTION = new String[]{FILE_ID, FILE_NAME, FILE_CREATE_TIME,
                FILE_MODIFIED_TIME, FILE_CREATOR, FILE_PARENT_ID, FILE_SIZE, FILE_STAR, FILE_DELETE, FILE_SVG_PAGE_COUNT,
                FILE_METAV, FILE_DIGEST, FILE_VERSION, FILE_NEWDOC, FILE_ALLPARENT_ID, FILE_IS_SEP_MODIFIED, FILE_IS_SHARED,
                D_NAME, D_TOTAL_SIZE, D_STATE, D_ERROR_CODE,
                D_DOWNLOAD_SIZE, D_SAVE_PATH, D_ID, D_DIGEST, D_URL, D_ISVERSION, D_DATES, D_PARENT_IS_ROOT};

        /**
         * Declares the table's columns and types. Flags are INTEGER holding 0 or 1, the download
         * byte counts are BIGINT and read with getLong, and the file size is VARCHAR and read with
         * getString.
         */
        public static final SQLiteTable TABLE = new SQLiteTable(DownLoadFileDBInfo.TABLE_NAME)
                .addColumn(FILE_ID, Column.DataType.VARCHAR)
                .addColumn(FILE_NAME, Column.DataType.VARCHAR)
                .addColumn(FILE_CREATE_TIME, Column.DataType.VARCHAR)
                .addColumn(FILE_MODIFIED_TIME, Column.DataType.VARCHAR)
                .addColumn(FILE_CREATOR, Column.DataType.VARCHAR)
                .addColumn(FILE_PARENT_ID, Column.DataType.VARCHAR)
                .addColumn(FILE_SIZE, Column.DataType.VARCHAR)
                .addColumn(FILE_STAR, Column.DataType.INTEGER)
                .addColumn(FILE_DELETE, Column.DataType.INTEGER)
                .addColumn(FILE_SVG_PAGE_COUNT, Column.DataType.INTEGER)
                .addColumn(FILE_METAV, Column.DataType.INTEGER)
                .addColumn(FILE_DIGEST, Column.DataType.VARCHAR)
                .addColumn(FILE_VERSION, Column.DataType.VARCHAR)
                .addColumn(FILE_NEWDOC, Column.DataType.INTEGER)
                .addColumn(FILE_ALLPARENT_ID, Column.DataType.VARCHAR)
                .addColumn(FILE_IS_SEP_MODIFIED, Column.DataType.INTEGER)
                .addColumn(FILE_IS_SHARED, Column.DataType.INTEGER)
                // Download
                .addColumn(D_NAME, Column.DataType.VARCHAR)
                .addColumn(D_TOTAL_SIZE, Column.DataType.BIGINT)
                .addColumn(D_STATE, Column.DataType.INTEGER)
                .addColumn(D_ERROR_CODE, Column.DataType.INTEGER)
                .addColumn(D_DOWNLOAD_SIZE, Column.DataType.BIGINT)
                .addColumn(D_SAVE_PATH, Column.DataType.VARCHAR)
                .addColumn(D_ID, Column.DataType.VARCHAR)
                .addColumn(D_DIGEST, Column.DataType.VARCHAR)
                .addColumn(D_URL, Column.DataType.VARCHAR)
                .addColumn(D_ISVERSION, Column.DataType.INTEGER)
                .addColumn(D_DATES, Column.DataType.VARCHAR)
                .addColumn(D_PARENT_IS_ROOT, Column.DataType.INTEGER)
                .addColumn(D_ENC_KEY, Column.DataType.VARCHAR);
    }
}
