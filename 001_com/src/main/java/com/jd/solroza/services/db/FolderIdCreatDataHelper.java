/*
 * Keeps a per-user table of folder-creation records, each holding a server parent folder ID, a
 * local path and that file's modification timestamp. Records are added through the insert method
 * and read back as a count for a path, parent and user, or as a yes/no check for a path, timestamp
 * and user. Every public method holds the provider's shared DBLock while it works, so calls from
 * different threads run one at a time. The actual database work goes through the inherited insert,
 * query and delete calls, aimed at the provider URI returned here.
 */
package com.jd.solroza.services.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import business.solroza.dmv.dao.FolderIdCreateProvider;

/**
 * 已创建的文件夹ID
 * 
 */
public class FolderIdCreatDataHelper extends BaseDataHelper {

	public FolderIdCreatDataHelper(Context context) {
		super(context);
	}

	@Override
	protected Uri getContentUri() {
		// The base helper's insert, query and delete calls in this class are aimed at this
		// provider URI.
		return FolderIdCreateProvider.FOLDERIDCREATE_CONTENT_URI;
	}

	public static final class FolderIdCreateDBInfo implements BaseColumns {
		public static final String TABLE_NAME = "FOLDER_ID_CREATE";

		public static final String PARENT_FOLDER_ID = "PARENT_FOLDER_ID";
		public static final String LOCAL_FILE_PATH = "LOCAL_FILE_PATH";
		public static final String LOCAL_FILE_MODITY_TIME = "LOCAL_FILE_MODITY_TIME";
		public static final String USER_ID = "USER_ID";

		/**
		 * The schema declares no unique constraint, so inserting the same path, parent and user
		 * twice gives two rows.
		 */
		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
		// 创建文件夹父id(服务器文档夹ID)
				.addColumn(PARENT_FOLDER_ID, Column.DataType.VARCHAR)
				// 创建文件的本地路径
				.addColumn(LOCAL_FILE_PATH, Column.DataType.VARCHAR)
				// 创建文件时的修改的时间戳
				.addColumn(LOCAL_FILE_MODITY_TIME, Column.DataType.BIGINT)
				// 处理用户ID
				.addColumn(USER_ID, Column.DataType.VARCHAR);
	}

	private ContentValues getContentValues(String ParentId,
			String file_local_path, long modifyTimestamp, String userId) {
		ContentValues values = new ContentValues();
		values.put(FolderIdCreateDBInfo.PARENT_FOLDER_ID, ParentId);
		values.put(FolderIdCreateDBInfo.LOCAL_FILE_PATH, file_local_path);
		values.put(FolderIdCreateDBInfo.USER_ID, userId);
		values.put(FolderIdCreateDBInfo.LOCAL_FILE_MODITY_TIME,
				modifyTimestamp);
		return values;
	}

	/**
	 * 将文件夹创建记录存入数据库
	 * 
	 * @param ParentId
	 *            父文件夹ID
	 * @param file_local_path
	 *            文件的路径
	 * @param modifyTimestamp
	 *            文件的修改的时间戳
	 * @param userId
	 *            处理用户ID
	 */
	public void insert(String ParentId, String file_local_path,
			long modifyTimestamp, String userId) {
		// The lock is the same object used by the other methods here, so this write cannot
		// interleave with their reads or the delete.
		synchronized (FolderIdCreateProvider.DBLock) {
			// 数据存入数据库
			ContentValues values = getContentValues(ParentId, file_local_path,
					modifyTimestamp, userId);
			insert(values);
		}
	}

	/**
	 * 删除文件ID数据
	 * 
	 * @return 删除的行数
	 */
	public int deleteAll() {
		synchronized (FolderIdCreateProvider.DBLock) {
			// A null selection matches every row, so this clears records for all users, not just
			// one.
			return delete(null, null);
		}
	}

	/**
	 * 通过文件的路径、父文件夹ID和用户ID获取记录的数量
	 * 
	 * @param file_Path
	 *            文件的路径
	 * @param folder_id
	 *            父文件夹ID
	 * @param userId
	 *            处理用户ID
	 * @return 记录的数量
	 */
	public int queryCountFromCreate(String file_Path, String folder_id,
			String userId) {
		synchronized (FolderIdCreateProvider.DBLock) {
			// The three arguments must stay in the same order as the placeholders: path, then
			// parent folder ID, then user ID.
			Cursor cursor = query(null, FolderIdCreateDBInfo.LOCAL_FILE_PATH
					+ "=? AND " + FolderIdCreateDBInfo.PARENT_FOLDER_ID
					+ "=? AND " + FolderIdCreateDBInfo.USER_ID + "=? ",
					new String[] { file_Path, folder_id, userId }, null);
			// Because duplicates are allowed, the count can be above one; the cursor is closed
			// before the value is returned.
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
	}

	/**
	 * 查询文件是否已经创建
	 * 
	 * @param file_Path
	 *            文件的目录
	 * @param modifyTimestamp
	 *            文件的修改的时间戳
	 * @param userId
	 *            处理用户ID
	 * @return 存在匹配记录时返回true
	 */
	public boolean queryUploadFileState(String file_Path, long modifyTimestamp,
			String userId) {

		synchronized (FolderIdCreateProvider.DBLock) {
			// The timestamp is passed as text, since selection arguments are strings; 1500 becomes
			// "1500". It must match exactly, so a file modified again after its record was stored
			// no longer matches.
			Cursor cursor = query(null,
					FolderIdCreateDBInfo.LOCAL_FILE_PATH + "=? AND "
							+ FolderIdCreateDBInfo.LOCAL_FILE_MODITY_TIME
							+ "=? AND " + FolderIdCreateDBInfo.USER_ID + "=? ",
					new String[] { file_Path, Long.toString(modifyTimestamp),
							userId }, null);

			int count = cursor.getCount();
			cursor.close();
			// Any count of one or more gives true.
			return count > 0;
		}
	}
}
