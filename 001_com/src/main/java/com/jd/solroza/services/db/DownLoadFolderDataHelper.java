/*
 * Stores folder records, each with an optional download-progress part, as rows of the
 * DOWNLOAD_FOLDER table, using the provider URI and the insert, query, update and delete calls
 * inherited from BaseDataHelper. On writes, a FolderInfo or a DownloadFolder is flattened into
 * ContentValues by one of the two getContentValues overloads. On reads, cursor rows become
 * FolderInfo objects through fromCursor, and rows whose delete flag is set are dropped. Every
 * write and both list queries synchronize on the provider's static DBLock, so callers on different
 * threads wait for each other; the CursorLoader factories do not take that lock. Booleans are
 * stored as the integers 1 and 0, and any value above 0 is read back as true.
 */
package com.jd.solroza.services.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import business.solroza.dmv.dao.DownLoadFolderInfoProvider;
import business.solroza.dmv.dao.Sort;

import com.jd.download.DownloadFolder;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.beans.ParentInfo;
import com.jd.solroza.services.db.Column.DataType;

import java.util.ArrayList;
import java.util.List;

public class DownLoadFolderDataHelper extends BaseDataHelper{
	/**
	 * These values match the literal case labels 1, 2 and 3 in updateDownLoadState, which does not
	 * switch on these constants, so a change to one must be made to the other by hand.
	 */
	public static final int UPDATE_STATE= 1;
	public static final int UPDATE_NUM = 2;
	public static final int UPDATE_STATE_NUM = 3;
	public DownLoadFolderDataHelper(Context context){
		super(context);
	}
	/**
	 * Both getCursorLoader overloads pass this URI to each CursorLoader they build.
	 */
	protected Uri getContentUri() {
		return DownLoadFolderInfoProvider.DOWNLOAD_CONTENT_URI;
	}
	
    /**
     * Builds a full row: folder metadata plus download columns. info.getParent() and
     * info.getDownloadFolder() must not be null, because both are dereferenced without a check.
     * FOLDER_CATEGORY, FOLDER_FILE_COUNT, FOLDER_SHARE and D_ERROR_CODE are not put, so an insert
     * leaves them to the table's defaults.
     */
    private ContentValues getContentValues(FolderInfo info){
        ContentValues values = new ContentValues();
        values.put(DownLoadFolderDBInfo.FOLDER_ID, info.getId());
        values.put(DownLoadFolderDBInfo.FOLDER_NAME, info.getName());
        values.put(DownLoadFolderDBInfo.FOLDER_CREATE_TIME, info.getCreateTime());
        values.put(DownLoadFolderDBInfo.FOLDER_MODIFIED_TIME,info.getModifiedTime());
        values.put(DownLoadFolderDBInfo.FOLDER_CREATOR, info.getCreator());
        values.put(DownLoadFolderDBInfo.FOLDER_PARENT_ID, info.getParent().getId());
        // The null check is needed because getStar() returns a boxed value; unboxing null would
        // throw, so a missing star counts as 0. The delete flag below is handled the same way.
        if(info.getStar()!=null&&info.getStar()){
            values.put(DownLoadFolderDBInfo.FOLDER_STAR, 1);
        }else{
            values.put(DownLoadFolderDBInfo.FOLDER_STAR, 0);
        }
        if(info.getDelete()!=null&&info.getDelete()){
            values.put(DownLoadFolderDBInfo.FOLDER_DELETE, 1);
        }else{
            values.put(DownLoadFolderDBInfo.FOLDER_DELETE, 0);
        }
        // The full parent path is always written as an empty string, whatever the FolderInfo
        // holds.
        values.put(DownLoadFolderDBInfo.FOLDER_ALLPARENT_ID, "");
        if(info.isShared()){
            values.put(DownLoadFolderDBInfo.FOLDER_IS_SHARED, 1);
        }else{
            values.put(DownLoadFolderDBInfo.FOLDER_IS_SHARED, 0);
        }
        DownloadFolder downloadFolder = info.getDownloadFolder();
        // An id of -1 marks a download with no row id yet, so _ID is left out rather than written
        // as -1.
        if(downloadFolder.id != -1)
          values.put(DownLoadFolderDBInfo._ID,downloadFolder.id);
        values.put(DownLoadFolderDBInfo.D_NAME, downloadFolder.downloadName);
        values.put(DownLoadFolderDBInfo.D_DOWNLOAD_NUM, downloadFolder.downloadNum);
        values.put(DownLoadFolderDBInfo.D_TOTAL_NUM, downloadFolder.totalNum);
        values.put(DownLoadFolderDBInfo.D_ID, downloadFolder.folderID);
        values.put(DownLoadFolderDBInfo.D_STATE, downloadFolder.downloadState);
        values.put(DownLoadFolderDBInfo.D_DATES, downloadFolder.dates);
        if(downloadFolder.isVersion){
            values.put(DownLoadFolderDBInfo.D_ISVERSION, 1);
        }else{
            values.put(DownLoadFolderDBInfo.D_ISVERSION, 0);
        }
        if(downloadFolder.parent_is_root){
            values.put(DownLoadFolderDBInfo.D_PARENT_IS_ROOT, 1);
        }else{
            values.put(DownLoadFolderDBInfo.D_PARENT_IS_ROOT, 0);
        }
        return values;
    }
	
    /**
     * Builds only the download columns and no folder metadata, so updateDownLoadInfo can rewrite
     * download progress without touching the folder columns. As in the FolderInfo overload, _ID is
     * put only when id is not -1, and D_ERROR_CODE is not put.
     */
    private ContentValues getContentValues(DownloadFolder info){
        ContentValues values = new ContentValues();
        if(info.id != -1){
            values.put(DownLoadFolderDBInfo._ID,info.id);
          }
        values.put(DownLoadFolderDBInfo.D_NAME, info.downloadName);
        values.put(DownLoadFolderDBInfo.D_DOWNLOAD_NUM, info.downloadNum);
        values.put(DownLoadFolderDBInfo.D_TOTAL_NUM, info.totalNum);
        values.put(DownLoadFolderDBInfo.D_ID, info.folderID);
        values.put(DownLoadFolderDBInfo.D_STATE, info.downloadState);
        values.put(DownLoadFolderDBInfo.D_DATES, info.dates);
        if(info.isVersion){
            values.put(DownLoadFolderDBInfo.D_ISVERSION, 1);
        }else{
            values.put(DownLoadFolderDBInfo.D_ISVERSION, 0);
        }
        if(info.parent_is_root){
            values.put(DownLoadFolderDBInfo.D_PARENT_IS_ROOT, 1);
        }else{
            values.put(DownLoadFolderDBInfo.D_PARENT_IS_ROOT, 0);
        }
        return values;
    }
    
	/**
	 * Holds DBLock across the conversion and the insert; a FolderInfo with a null parent or
	 * download part throws inside the lock.
	 */
	public void insert(FolderInfo info) {
		synchronized (DownLoadFolderInfoProvider.DBLock) {
			ContentValues values = getContentValues(info);
			super.insert(values);
		}
	}
	
	/**
	 * Converts every folder first and then makes one bulkInsert call. Each getContentValues call
	 * returns a new object, so reusing the values variable does not alias the entries. An empty
	 * list passes a zero-length array.
	 */
	public void bulkInsert(List<FolderInfo> fileInfos) {
		synchronized (DownLoadFolderInfoProvider.DBLock) {
			ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
			ContentValues values = null;
			for (FolderInfo fileInfo : fileInfos) {
				values = getContentValues(fileInfo);
				contentValues.add(values);
			}
			// An array sized exactly to the list makes toArray fill it and return that same array
			// instead of allocating another.
			ContentValues[] array = new ContentValues[contentValues.size()];
			super.bulkInsert(contentValues.toArray(array));
		}
	}
	
	/**
	 * A null selection with null arguments matches every row, so this clears the whole table,
	 * including soft-deleted rows, and returns the count reported by the base delete.
	 */
	public int deleteAll() {
		synchronized (DownLoadFolderInfoProvider.DBLock) {
			return super.delete(null, null);
		}
	}
	
	/**
	 * A null projection returns every column, which fromCursor needs. Rows come in ascending _ID
	 * order, and soft-deleted rows are not filtered out by the query.
	 */
	public CursorLoader getCursorLoader(){
	    return new CursorLoader(getContext(), getContentUri(), 
                null, null,
                null, DownLoadFolderDBInfo._ID + " ASC");
	}
	
	/**
	 * The root branch selects rows with D_PARENT_IS_ROOT=1; the other branch selects rows with
	 * D_PARENT_IS_ROOT=0 whose FOLDER_PARENT_ID equals parent_id. Both skip rows with
	 * FOLDER_DELETE set. parent_id is bound as an argument through String.valueOf, so null becomes
	 * the text "null" instead of throwing. No sort order is given, so the row order is not fixed.
	 */
	public CursorLoader getCursorLoader(boolean parent_is_root,String parent_id){
	    if(parent_is_root){
	        return new CursorLoader(getContext(), getContentUri(), 
	                null, DownLoadFolderDBInfo.D_PARENT_IS_ROOT+"=1"+" AND "+DownLoadFolderDBInfo.FOLDER_DELETE+"=0",
	                null, null);
	    }else{
	        return new CursorLoader(getContext(), getContentUri(), 
	                null, DownLoadFolderDBInfo.D_PARENT_IS_ROOT+"=0"+" AND "+DownLoadFolderDBInfo.FOLDER_DELETE+"=0"+" AND "+DownLoadFolderDBInfo.FOLDER_PARENT_ID+"=?",
	                new String[] { String.valueOf(parent_id) }, null);
	    }
        
    }
	
	/**
	 * Reads one row at the given position without closing the cursor, which suits cursors owned by
	 * a CursorLoader. If the cursor is null or the position cannot be reached, it returns an empty
	 * FolderInfo; if the row's delete flag is set, it returns null. Callers must handle both
	 * results.
	 */
	public FolderInfo fromCursor(Cursor cur,int position) {
		FolderInfo fileInfo = new FolderInfo();
		if (cur != null && cur.moveToPosition(position)) {
		    fileInfo.setId(cur.getString(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_ID)));
			fileInfo.setName(cur.getString(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_NAME)));
			fileInfo.setCreateTime(cur.getString(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_CREATE_TIME)));
			fileInfo.setModifiedTime(cur.getString(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_MODIFIED_TIME)));
			fileInfo.setCreator(cur.getString(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_CREATOR)));
			fileInfo.setStar(cur.getInt(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_STAR)) > 0);
			fileInfo.setDelete(cur.getInt(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_DELETE)) > 0);
			fileInfo.setShared(cur.getInt(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_IS_SHARED))>0);
			fileInfo.setCategory(cur.getString(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_CATEGORY)));
			fileInfo.setAllParentid(cur.getString(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_ALLPARENT_ID)));
			fileInfo.setFileCount(cur.getInt(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_FILE_COUNT)));
			// The parent's name is not stored, so the ParentInfo gets only its id and an empty
			// name.
			ParentInfo parentInfo = new ParentInfo(cur.getString(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_PARENT_ID)),
					"");
			fileInfo.setParent(parentInfo);
			// A null D_NAME marks a row with no download part; in that case no DownloadFolder is
			// set on the result.
			if(!cur.isNull(cur.getColumnIndex(DownLoadFolderDBInfo.D_NAME))){
			    DownloadFolder downloadFolder = new DownloadFolder();
			    downloadFolder.id = cur.getInt(cur.getColumnIndex(DownLoadFolderDBInfo._ID));
                downloadFolder.downloadName = cur.getString(cur.getColumnIndex(DownLoadFolderDBInfo.D_NAME));
                downloadFolder.totalNum = cur.getLong(cur.getColumnIndex(DownLoadFolderDBInfo.D_TOTAL_NUM));
                downloadFolder.downloadState = cur.getInt(cur.getColumnIndex(DownLoadFolderDBInfo.D_STATE));
                downloadFolder.downloadErrorCode = cur.getInt(cur.getColumnIndex(DownLoadFolderDBInfo.D_ERROR_CODE));
                downloadFolder.downloadNum = cur.getLong(cur.getColumnIndex(DownLoadFolderDBInfo.D_DOWNLOAD_NUM));
                downloadFolder.folderID = cur.getString(cur.getColumnIndex(DownLoadFolderDBInfo.D_ID));
                downloadFolder.isVersion = cur.getInt(cur.getColumnIndex(DownLoadFolderDBInfo.D_ISVERSION))>0;
                downloadFolder.dates = cur.getString(cur.getColumnIndex(DownLoadFolderDBInfo.D_DATES));
                downloadFolder.parent_is_root = cur.getInt(cur.getColumnIndex(DownLoadFolderDBInfo.D_PARENT_IS_ROOT))>0;
                fileInfo.setDownloadFolder(downloadFolder);
			}
			// The row is fully read before this check, so a deleted row costs a whole read and
			// then yields null.
			if (fileInfo.getDelete()) {
				fileInfo = null;
			}
		}
		return fileInfo;
	}
	
	/**
	 * Uses moveToNext from the cursor's current position, so a fresh cursor, which starts before
	 * the first row, is read in full. A null cursor gives an empty list. Rows flagged as deleted
	 * are skipped, and the cursor is closed when done, so callers must not use it again.
	 */
	private List<FolderInfo> fromCursor(Cursor cur){
		List<FolderInfo> fileInfos = new ArrayList<FolderInfo>();
		if(cur!=null){
			while(cur.moveToNext()){
				FolderInfo fileInfo = new FolderInfo();
				fileInfo.setId(cur.getString(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_ID)));
				fileInfo.setName(cur.getString(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_NAME)));
				fileInfo.setCreateTime(cur.getString(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_CREATE_TIME)));
				fileInfo.setModifiedTime(cur.getString(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_MODIFIED_TIME)));
				fileInfo.setCreator(cur.getString(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_CREATOR)));
				fileInfo.setStar(cur.getInt(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_STAR)) > 0);
				fileInfo.setDelete(cur.getInt(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_DELETE)) > 0);
				fileInfo.setShared(cur.getInt(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_IS_SHARED))>0);
				fileInfo.setCategory(cur.getString(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_CATEGORY)));
				fileInfo.setAllParentid(cur.getString(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_ALLPARENT_ID)));
				fileInfo.setFileCount(cur.getInt(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_FILE_COUNT)));
				ParentInfo parentInfo = new ParentInfo(cur.getString(cur.getColumnIndex(DownLoadFolderDBInfo.FOLDER_PARENT_ID)),
						"");
				fileInfo.setParent(parentInfo);
				if(!cur.isNull(cur.getColumnIndex(DownLoadFolderDBInfo.D_NAME))){
				    DownloadFolder downloadFolder = new DownloadFolder();
	                downloadFolder.downloadName = cur.getString(cur.getColumnIndex(DownLoadFolderDBInfo.D_NAME));
    	            downloadFolder.totalNum = cur.getLong(cur.getColumnIndex(DownLoadFolderDBInfo.D_TOTAL_NUM));
    	            downloadFolder.id = cur.getInt(cur.getColumnIndex(DownLoadFolderDBInfo._ID));
                    downloadFolder.downloadState = cur.getInt(cur.getColumnIndex(DownLoadFolderDBInfo.D_STATE));
                    downloadFolder.downloadErrorCode = cur.getInt(cur.getColumnIndex(DownLoadFolderDBInfo.D_ERROR_CODE));
                    downloadFolder.downloadNum = cur.getLong(cur.getColumnIndex(DownLoadFolderDBInfo.D_DOWNLOAD_NUM));
                    downloadFolder.folderID = cur.getString(cur.getColumnIndex(DownLoadFolderDBInfo.D_ID));
                    downloadFolder.isVersion = cur.getInt(cur.getColumnIndex(DownLoadFolderDBInfo.D_ISVERSION))>0;
                    downloadFolder.dates = cur.getString(cur.getColumnIndex(DownLoadFolderDBInfo.D_DATES));
                    downloadFolder.parent_is_root = cur.getInt(cur.getColumnIndex(DownLoadFolderDBInfo.D_PARENT_IS_ROOT))>0;
	                fileInfo.setDownloadFolder(downloadFolder);
				}
                // The calling queries already filter on FOLDER_DELETE=0; this check also drops any
                // flagged row that reaches the loop.
                if( !fileInfo.getDelete() ) {
    				fileInfos.add( fileInfo );
                }
			}
			// The close happens only after the loop, so an exception part-way through the rows
			// leaves the cursor open.
			cur.close();
		}
		return fileInfos;
	}
	
	/**
	 * Returns non-deleted folders whose D_PARENT_IS_ROOT is 1. When sort is given,
	 * toSortFolderString supplies the ORDER BY clause; when it is null, the database chooses the
	 * order. DBLock is held until fromCursor has read and closed the cursor.
	 */
	public  List<FolderInfo> queryALL_PROJECTIONByDownLoadRoot(Sort sort) {
		synchronized (DownLoadFolderInfoProvider.DBLock) {
		    Cursor cur;
			if (sort != null) {
			    cur = super.query(null, DownLoadFolderDBInfo.D_PARENT_IS_ROOT+ "=1" +" AND "+DownLoadFolderDBInfo.FOLDER_DELETE+ "=0 ", null, sort.toSortFolderString());
			} else {
	            cur= super.query(null, DownLoadFolderDBInfo.D_PARENT_IS_ROOT+ "=1" +" AND "+DownLoadFolderDBInfo.FOLDER_DELETE+ "=0 ", null, null);
			}
			return fromCursor(cur);
		}
	}
	
	/**
	 * Returns non-deleted direct children of folderid, with folderid bound as an argument. Unlike
	 * the non-root getCursorLoader branch, this query does not also require D_PARENT_IS_ROOT=0.
	 * Sorting works as in queryALL_PROJECTIONByDownLoadRoot.
	 */
	public  List<FolderInfo> queryALL_PROJECTIONBydFullPath(String folderid,Sort sort) {
		synchronized (DownLoadFolderInfoProvider.DBLock) {
		    Cursor cur;
			if (sort != null) {
			    cur = super.query(null, DownLoadFolderDBInfo.FOLDER_PARENT_ID+ "=?" +" AND "+DownLoadFolderDBInfo.FOLDER_DELETE+ "=0 ", new String[] { folderid }, sort.toSortFolderString());
			} else {
			    cur = super.query(null, DownLoadFolderDBInfo.FOLDER_PARENT_ID+ "=?" +" AND "+DownLoadFolderDBInfo.FOLDER_DELETE+ "=0 ", new String[] { folderid }, null);
			}
			return fromCursor(cur);
		}
	}
	
	/**
	 * Returns how many rows have this _ID, and 0 when the query gives no cursor. Only D_NAME is
	 * projected, because just the row count is used.
	 */
	public int queryByid(int id) {
		synchronized (DownLoadFolderInfoProvider.DBLock) {
			Cursor cursor = super.query(new String[] { DownLoadFolderDBInfo.D_NAME }, DownLoadFolderDBInfo._ID + "=? ",
					new String[] { id +"" }, null);
			int count = 0;
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
			return count;
		}
	}
	
	/**
	 * Deletes by row _ID and returns the number of rows removed, which is 0 when no row has that
	 * id.
	 */
	public int deleteByid(int id){
	    synchronized (DownLoadFolderInfoProvider.DBLock) {
			return super.delete( DownLoadFolderDBInfo._ID + "=? ", new String[] { id+"" });
		}
	}
	
    /**
     * type 1 writes state and error code, type 2 writes only the downloaded count, and type 3
     * writes all three. Any other type adds no column. The row is matched on downInfo.id, so that
     * id must be the row's _ID.
     */
    public int updateDownLoadState(DownloadFolder downInfo,int type) {
        synchronized (DownLoadFolderInfoProvider.DBLock) {

            ContentValues values = new ContentValues();
            switch (type) {
			case 1:
				values.put(DownLoadFolderDBInfo.D_STATE, downInfo.downloadState);
				values.put(DownLoadFolderDBInfo.D_ERROR_CODE, downInfo.downloadErrorCode);
				break;
			case 2:
				values.put(DownLoadFolderDBInfo.D_DOWNLOAD_NUM, downInfo.downloadNum);
				break;
			case 3:
				values.put(DownLoadFolderDBInfo.D_STATE, downInfo.downloadState);
				values.put(DownLoadFolderDBInfo.D_DOWNLOAD_NUM, downInfo.downloadNum);
				values.put(DownLoadFolderDBInfo.D_ERROR_CODE, downInfo.downloadErrorCode);
				break;
			default:
				break;
			}
            
            // The id is turned into text with id+"" so it can be bound as a selection argument;
            // for example, an id of 7 becomes "7".
            return super.update(values, DownLoadFolderDBInfo._ID + "=?",
                    new String[]{downInfo.id+""});
        }
    }
    
    /**
     * Rewrites all download columns of the row matched by downInfo.id and leaves the folder
     * metadata as it is. When id is not -1, the values also contain _ID, which is set to the same
     * value it is matched on.
     */
    public int updateDownLoadInfo(DownloadFolder downInfo){
        
        synchronized (DownLoadFolderInfoProvider.DBLock) {
			ContentValues values = new ContentValues();
			values = getContentValues(downInfo);
			return super.update(values, DownLoadFolderDBInfo._ID + "=?",new String[]{downInfo.id +""});
		}
    }
    
    /**
     * Holds the column names, projections and schema of DOWNLOAD_FOLDER; _ID comes from
     * BaseColumns.
     */
    public static final class DownLoadFolderDBInfo implements BaseColumns{
        /** 文件夹ID */
        public static final String FOLDER_ID = "FOLDER_ID";
        /** 文件夹名称 */
        public static final String FOLDER_NAME = "FOLDER_NAME";
        /** 文件夹创建日期 */
        public static final String FOLDER_CREATE_TIME = "FOLDER_CREATE_TIME";
        /** 文件夹修改日期 */
        public static final String FOLDER_MODIFIED_TIME = "FOLDER_MODIFIED_TIME";
        /** 创建者 */
        public static final String FOLDER_CREATOR = "FOLDER_CREATOR";
        /** 收藏夹 */
        public static final String FOLDER_STAR = "FOLDER_STAR";
        /** 删除夹 */
        public static final String FOLDER_DELETE = "FOLDER_DELETE";
        /** 共享夹 */
        public static final String FOLDER_SHARE = "FOLDER_SHARE";
        /** 文件类型 */
        public static final String FOLDER_CATEGORY = "FOLDER_CATEGORY";
        /** 文件夹绝对父ID路径 */
        public static final String FOLDER_ALLPARENT_ID = "FOLDER_ALLPARENT_ID";
        /** 文件夹文件数 */
        public static final String FOLDER_FILE_COUNT = "FOLDER_FILE_COUNT";
        /** 直接父文件夹ID */
        public static final String FOLDER_PARENT_ID = "FOLDER_PARENT_ID";
        /** 文件夹是否共享 */
        public static final String FOLDER_IS_SHARED = "FOLDER_IS_SHARED";
        
        /**
         * The D_ columns hold the download part of a row. fromCursor reads them only when D_NAME
         * is not null, so a download part must always be written with a name.
         */
        public static final String D_NAME = "D_NAME";
        public static final String D_TOTAL_NUM = "D_TOTAL_NUM";
        public static final String D_STATE = "D_STATE";
        public static final String D_ERROR_CODE = "D_ERROR_CODE";
        public static final String D_DOWNLOAD_NUM = "D_DOWNLOAD_NUM";
        public static final String D_ID = "D_ID";
        public static final String D_ISVERSION = "D_ISVERSION";
        public static final String D_DATES = "D_DATES";
        public static final String D_PARENT_IS_ROOT = "D_PARENT_IS_ROOT";
        
        /**
         * ALL_PROJECTION is the folder list followed by the download list, in the same order. The
         * queries in this class pass null projections, which return every column, including _ID.
         */
        public static final String[] ALL_FILEINFO_PROJECTION = new String[] {
                FOLDER_ID, FOLDER_NAME, FOLDER_CREATE_TIME,
                FOLDER_MODIFIED_TIME, FOLDER_CREATOR,FOLDER_STAR, 
                FOLDER_DELETE, FOLDER_SHARE,FOLDER_CATEGORY,
                FOLDER_ALLPARENT_ID,FOLDER_FILE_COUNT,FOLDER_PARENT_ID,FOLDER_IS_SHARED };
        public static final String[] ALL_DOWNLOAD_PROJECTION = new String[] {
            D_NAME,D_TOTAL_NUM,D_STATE,D_ERROR_CODE,D_DOWNLOAD_NUM,D_ID,D_ISVERSION,D_DATES,D_PARENT_IS_ROOT };
        public static final String[] ALL_PROJECTION = new String[] {
            FOLDER_ID, FOLDER_NAME, FOLDER_CREATE_TIME,
            FOLDER_MODIFIED_TIME, FOLDER_CREATOR,FOLDER_STAR, 
            FOLDER_DELETE, FOLDER_SHARE,FOLDER_CATEGORY,
            FOLDER_ALLPARENT_ID,FOLDER_FILE_COUNT,FOLDER_PARENT_ID,FOLDER_IS_SHARED,D_NAME,D_TOTAL_NUM,D_STATE,D_ERROR_CODE,D_DOWNLOAD_NUM,D_ID,D_ISVERSION,D_DATES,D_PARENT_IS_ROOT };
        public static final String TABLE_NAME = "DOWNLOAD_FOLDER";
        /**
         * Each column is declared with its SQL type. The two download counters are BIGINT to match
         * the getLong reads in fromCursor. FOLDER_SHARE is declared here, but getContentValues
         * writes FOLDER_IS_SHARED instead.
         */
        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME).addColumn(FOLDER_ID, DataType.VARCHAR)
                .addColumn(FOLDER_NAME, DataType.VARCHAR)
                .addColumn(FOLDER_CREATE_TIME, DataType.VARCHAR)
                .addColumn(FOLDER_MODIFIED_TIME, DataType.VARCHAR)
                .addColumn(FOLDER_CREATOR, DataType.VARCHAR)
                .addColumn(FOLDER_STAR, DataType.INTEGER)
                .addColumn(FOLDER_DELETE, DataType.INTEGER)
                .addColumn(FOLDER_SHARE,DataType.INTEGER)
                .addColumn(FOLDER_CATEGORY, DataType.VARCHAR)
                .addColumn(FOLDER_ALLPARENT_ID, DataType.VARCHAR)
                .addColumn(FOLDER_FILE_COUNT, DataType.INTEGER)
                .addColumn(FOLDER_PARENT_ID, DataType.VARCHAR)
                .addColumn(FOLDER_IS_SHARED, DataType.INTEGER)
                .addColumn(D_NAME, DataType.VARCHAR)
                .addColumn(D_TOTAL_NUM, DataType.BIGINT)
                .addColumn(D_STATE, DataType.INTEGER)
                .addColumn(D_ERROR_CODE, DataType.INTEGER)
                .addColumn(D_DOWNLOAD_NUM, DataType.BIGINT)
                .addColumn(D_ID, DataType.VARCHAR)
                .addColumn(D_ISVERSION, DataType.INTEGER)
                .addColumn(D_DATES, DataType.VARCHAR)
                .addColumn(D_PARENT_IS_ROOT, DataType.INTEGER);
    }
}
