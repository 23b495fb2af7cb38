/*
 * Backs a recycle-bin list: it holds files and folders in one list of FileFather items and turns
 * each into a row showing a name, a size or "---", a type icon, and delete and restore buttons.
 * The private loaders read rows from the file and folder content providers, filter them by parent
 * id (the trash directory, a given id, or the root directory), map each column onto a bean and
 * drop rows flagged as deleted. addAll and clearAll change the backing list, and getCount, getItem
 * and getView read it. Button clicks go to an OnRecycleItemListener, and the isShare and isOpen
 * flags decide whether the buttons are shown at all.
 */
package com.jd.solroza.dmv.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import business.solroza.R;
import business.solroza.dmv.dao.FileInfoProvider;
import business.solroza.dmv.dao.FolderInfoProvider;

import com.obnotro.Constants;
import com.jd.solroza.dmv.DMVController;
import com.jd.solroza.dmv.beans.FileFather;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.beans.ParentInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RecycleBinAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Backing rows in display order; getView and getItem index straight into this list by
	 * position.
	 */
	private List<FileFather> lists;
	private DMVController dmvController;
	/**
	 * Together with isShare, decides in getView whether a row's delete and restore buttons are
	 * shown.
	 */
	private  boolean isOpen;
	private  boolean isShare;
	/**
	 * May be null, in which case the row buttons do nothing when tapped.
	 */
	private OnRecycleItemListener itemListener;
	private OnOpenFolderListener onOpenFolderListener;
	
	/**
	 * Starts with an empty list, so getCount is 0 until addAll fills it; the controller comes from
	 * the shared ServiceContainer instance.
	 */
	public RecycleBinAdapter(Context context  ) {
		super();
		this.context = context;
		this.lists = new ArrayList<>();
		this.dmvController = ServiceContainer.getInstance().getDMVController(context);
	}
	/**
	 * Appends without clearing and skips a null argument; files go in before folders, so 2 files
	 * and 3 folders end up at positions 0-1 and 2-4, and a second call without clearAll adds every
	 * item again.
	 */
	private void addAll(List<FileInfo> fileLists,List<FolderInfo> folderLists ){
		if(fileLists!=null){
			lists.addAll(fileLists);
		}
		
		if(folderLists!=null){
			lists.addAll(folderLists);
		}
		
	}
	private void clearAll(){
		lists.clear();
	}
	/**
	 * Loads the files whose FILE_PARENT_ID equals the trash directory id, maps each column onto a
	 * FileInfo, and keeps only rows whose delete flag is not set; an empty result gives an empty
	 * list.
	 */
	private List<FileInfo> getFilesFromDB() {
		List<FileInfo> fileLists = new ArrayList<>();
		Cursor c = context.getContentResolver().query(
				FileInfoProvider.FILE_CONTENT_URI, new String[] { "*" },
				"FILE_PARENT_ID = ? ",
				new String[] { ServiceContainer.getInstance().getAppStateService().getTrashDirId(context) },
				null);
		// A new cursor sits before the first row, so moveToNext visits each row exactly once and
		// returns false at the end.
		while (c.moveToNext()) {
			FileInfo fileInfo = new FileInfo();
			fileInfo.setId(c.getString(c
					.getColumnIndex("FILE_ID")));
			fileInfo.setName(c.getString(c
					.getColumnIndex("FILE_NAME")));
			fileInfo.setCreateTime(c.getString(c
					.getColumnIndex("FILE_CREATE_TIME")));
			fileInfo.setModifiedTime(c.getString(c
					.getColumnIndex("FILE_MODIFIED_TIME")));
			fileInfo.setCreator(c.getString(c
					.getColumnIndex("FILE_CREATOR")));

			// Only the parent id is known from this row, so the parent's second field is left as
			// an empty string.
			ParentInfo parentInfo = new ParentInfo(c.getString(c
					.getColumnIndex("FILE_PARENT_ID")), "");
			fileInfo.setParent(parentInfo);
			
			fileInfo.setSize(c.getString(c
					.getColumnIndex("FILE_SIZE")));
			// Integer flag columns become booleans with "> 0", so 0 is false and any positive
			// value is true.
			fileInfo.setStar(c.getInt(c
					.getColumnIndex("FILE_STAR")) > 0);
			fileInfo.setDelete(c.getInt(c
					.getColumnIndex("FILE_DELETE")) > 0);
			fileInfo.setSvgPageCount(c.getInt(c
					.getColumnIndex("FILE_SVG_PAGE_COUNT")));
			fileInfo.setMetaV(c.getInt(c
					.getColumnIndex("FILE_METAV")));

			fileInfo.setDigest(c.getString(c
					.getColumnIndex("FILE_DIGEST")));
			fileInfo.setVersion(c.getString(c
					.getColumnIndex("FILE_VERSION")));
			
			fileInfo.setNewDoc(c.getInt(c
					.getColumnIndex("FILE_NEWDOC")) > 0);
			
			fileInfo.setAllParentid(c.getString(c
					.getColumnIndex("FILE_ALLPARENT_ID")));
			fileInfo.setIsSepModified(c.getInt(c
					.getColumnIndex("FILE_IS_SEP_MODIFIED")) > 0);
			
			fileInfo.setShared(c.getInt(c
					.getColumnIndex("FILE_IS_SHARED")) > 0 ? true : false);

			// Rows whose FILE_DELETE column is set are dropped here, not in the query, so the
			// cursor still returns them.
			if (!fileInfo.getDelete()) {
				fileLists.add(fileInfo);
			}

		}
		// Closed only after every row has been read; the returned beans hold copied strings and do
		// not depend on the cursor.
		c.close();
		return fileLists;
	}
	/**
	 * Same steps as getFilesFromDB but for folders: selects by FOLDER_PARENT_ID equal to the trash
	 * directory id and skips folders whose delete flag is set.
	 */
	private List<FolderInfo> getFolderFromDB(){
		List<FolderInfo> folderLists = new ArrayList<>();
		Cursor cursor = context.getContentResolver().query(FolderInfoProvider.FOLDER_CONTENT_URI,
				new String[] { "*" },
				"FOLDER_PARENT_ID = ? ",
				new String[] { ServiceContainer.getInstance().getAppStateService().getTrashDirId(context) },
				null);
		while (cursor.moveToNext()) {
			FolderInfo tmpfolderInfo = new FolderInfo();
			tmpfolderInfo.setId(cursor.getString(cursor
					.getColumnIndex("FOLDER_ID")));
			tmpfolderInfo.setName(cursor.getString(cursor
					.getColumnIndex("FOLDER_NAME")));
			tmpfolderInfo.setCreateTime(cursor.getString(cursor
					.getColumnIndex("FOLDER_CREATE_TIME")));
			tmpfolderInfo.setModifiedTime(cursor.getString(cursor
					.getColumnIndex("FOLDER_MODIFIED_TIME")));
			tmpfolderInfo.setCreator(cursor.getString(cursor
					.getColumnIndex("FOLDER_CREATOR")));

			tmpfolderInfo.setStar(cursor.getInt(cursor
					.getColumnIndex("FOLDER_STAR")) > 0);
			tmpfolderInfo.setDelete(cursor.getInt(cursor
					.getColumnIndex("FOLDER_DELETE")) > 0);

			// FOLDER_SHARE is kept as a raw int, while FOLDER_IS_SHARED is reduced to a boolean on
			// the next statement.
			tmpfolderInfo.setShare(cursor.getInt(cursor
					.getColumnIndex("FOLDER_SHARE")));
			tmpfolderInfo
					.setShared(cursor
							.getInt(cursor
									.getColumnIndex("FOLDER_IS_SHARED")) > 0);
			tmpfolderInfo.setCategory(cursor.getString(cursor
					.getColumnIndex("FOLDER_CATEGORY")));
			
			tmpfolderInfo.setAllParentid(cursor.getString(cursor
					.getColumnIndex("FOLDER_ALLPARENT_ID")));
			tmpfolderInfo.setFileCount(cursor.getInt(cursor
					.getColumnIndex("FOLDER_FILE_COUNT")));

			ParentInfo parentInfo = new ParentInfo(cursor.getString(cursor
					.getColumnIndex("FOLDER_PARENT_ID")), "");
			tmpfolderInfo.setParent(parentInfo);
			if (!tmpfolderInfo.getDelete()) {
				folderLists.add(tmpfolderInfo);
			}

		}
		cursor.close();
		return folderLists;
	}
	/**
	 * 获取共享文件夹
	 * @param recycleId
	 * @return
	 */
	private List<FolderInfo> getSharedFoldersFromDB(String  recycleId){
		// A null recycleId returns an empty list without running a query; otherwise only folders
		// under that parent whose FOLDER_IS_SHARED column equals '1' are read.
		List<FolderInfo> folderLists = new ArrayList<>();
		if(recycleId!=null){
				Cursor cursor = context.getContentResolver().query(FolderInfoProvider.FOLDER_CONTENT_URI,
						new String[] { "*" },
						"FOLDER_PARENT_ID = ?  AND FOLDER_IS_SHARED ='1' ",
						new String[] {recycleId},
						null);
				while (cursor.moveToNext()) {
					FolderInfo tmpfolderInfo = new FolderInfo();
					tmpfolderInfo.setId(cursor.getString(cursor
							.getColumnIndex("FOLDER_ID")));
					tmpfolderInfo.setName(cursor.getString(cursor
							.getColumnIndex("FOLDER_NAME")));
					tmpfolderInfo.setCreateTime(cursor.getString(cursor
							.getColumnIndex("FOLDER_CREATE_TIME")));
					tmpfolderInfo.setModifiedTime(cursor.getString(cursor
							.getColumnIndex("FOLDER_MODIFIED_TIME")));
					tmpfolderInfo.setCreator(cursor.getString(cursor
							.getColumnIndex("FOLDER_CREATOR")));

					tmpfolderInfo.setStar(cursor.getInt(cursor
							.getColumnIndex("FOLDER_STAR")) > 0);
					tmpfolderInfo.setDelete(cursor.getInt(cursor
							.getColumnIndex("FOLDER_DELETE")) > 0);

					tmpfolderInfo.setShare(cursor.getInt(cursor
							.getColumnIndex("FOLDER_SHARE")));
					tmpfolderInfo
							.setShared(cursor
									.getInt(cursor
											.getColumnIndex("FOLDER_IS_SHARED")) > 0);
					tmpfolderInfo.setCategory(cursor.getString(cursor
							.getColumnIndex("FOLDER_CATEGORY")));
					
					tmpfolderInfo.setAllParentid(cursor.getString(cursor
							.getColumnIndex("FOLDER_ALLPARENT_ID")));
					tmpfolderInfo.setFileCount(cursor.getInt(cursor
							.getColumnIndex("FOLDER_FILE_COUNT")));

					ParentInfo parentInfo = new ParentInfo(cursor.getString(cursor
							.getColumnIndex("FOLDER_PARENT_ID")), "");
					tmpfolderInfo.setParent(parentInfo);
					if (!tmpfolderInfo.getDelete()) {
						folderLists.add(tmpfolderInfo);
					}

				}
				cursor.close();
		}
		
		
		return folderLists;
	}
	
	/**
	 * Files counterpart of getSharedFoldersFromDB: a null recycleId gives an empty list, otherwise
	 * it reads files under that parent with FILE_IS_SHARED equal to '1' and skips deleted ones.
	 */
	private List<FileInfo> getSharedFilesFromDB(String  recycleId) {
		List<FileInfo> fileLists = new ArrayList<>();
		if(recycleId!=null){
			Cursor c = context.getContentResolver().query(
					FileInfoProvider.FILE_CONTENT_URI, new String[] { "*" },
					"FILE_PARENT_ID = ?  AND FILE_IS_SHARED ='1' ",
					new String[] { recycleId },
					null);
			while (c.moveToNext()) {
				FileInfo fileInfo = new FileInfo();
				fileInfo.setId(c.getString(c
						.getColumnIndex("FILE_ID")));
				fileInfo.setName(c.getString(c
						.getColumnIndex("FILE_NAME")));
				fileInfo.setCreateTime(c.getString(c
						.getColumnIndex("FILE_CREATE_TIME")));
				fileInfo.setModifiedTime(c.getString(c
						.getColumnIndex("FILE_MODIFIED_TIME")));
				fileInfo.setCreator(c.getString(c
						.getColumnIndex("FILE_CREATOR")));

				ParentInfo parentInfo = new ParentInfo(c.getString(c
						.getColumnIndex("FILE_PARENT_ID")), "");
				fileInfo.setParent(parentInfo);
				
				fileInfo.setSize(c.getString(c
						.getColumnIndex("FILE_SIZE")));
				fileInfo.setStar(c.getInt(c
						.getColumnIndex("FILE_STAR")) > 0);
				fileInfo.setDelete(c.getInt(c
						.getColumnIndex("FILE_DELETE")) > 0);
				fileInfo.setSvgPageCount(c.getInt(c
						.getColumnIndex("FILE_SVG_PAGE_COUNT")));
				fileInfo.setMetaV(c.getInt(c
						.getColumnIndex("FILE_METAV")));

				fileInfo.setDigest(c.getString(c
						.getColumnIndex("FILE_DIGEST")));
				fileInfo.setVersion(c.getString(c
						.getColumnIndex("FILE_VERSION")));
				
				fileInfo.setNewDoc(c.getInt(c
						.getColumnIndex("FILE_NEWDOC")) > 0);
				
				fileInfo.setAllParentid(c.getString(c
						.getColumnIndex("FILE_ALLPARENT_ID")));
				fileInfo.setIsSepModified(c.getInt(c
						.getColumnIndex("FILE_IS_SEP_MODIFIED")) > 0);
				
				fileInfo.setShared(c.getInt(c
						.getColumnIndex("FILE_IS_SHARED")) > 0 ? true : false);

				if (!fileInfo.getDelete()) {
					fileLists.add(fileInfo);
				}

			}
			c.close();	
		}
		return fileLists;
	}
	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public FileFather getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		String titleStr = "";
		String contentStr = "";

		if (convertView == null) {
			// Inflated with a null parent, so the root's layout parameters come from the list when
			// the row is attached.
			convertView = View.inflate(context,
					R.layout.b2_0_recycle_list_item, null);

			holder = new ViewHolder();

			holder.title = (TextView) convertView
					.findViewById(R.id.item_title_tv);
			holder.content = (TextView) convertView
					.findViewById(R.id.item_content_tv);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			
			
			holder.deleteBtn = (ImageButton) convertView.findViewById(R.id.item_delete_btn);
			holder.rebackBtn = (ImageButton) convertView.findViewById(R.id.item_reback_btn);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// Declared final so the click listeners below capture the item bound at this position; the
		// listeners are set again on every bind, so a recycled row never keeps a listener for its
		// old item.
		final FileFather ff = getItem(position);

		TextView title = holder.title;
		TextView content = holder.content;
		ImageView icon = holder.icon;
		
		ImageButton deleteBtn = holder.deleteBtn;
		ImageButton rebackBtn = holder.rebackBtn;
		
		// The two conditions are exact opposites, so exactly one branch runs: the buttons are
		// hidden only when isShare is true and isOpen is false, and are shown in the other three
		// cases.
		if(isShare && !isOpen){
			deleteBtn.setVisibility(View.GONE);
			rebackBtn.setVisibility(View.GONE);
		}else if(!isShare || isOpen ){
			deleteBtn.setVisibility(View.VISIBLE);
			rebackBtn.setVisibility(View.VISIBLE);
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(itemListener!=null){
						itemListener.onDelete(ff);
					}					
				}
			});
			
			rebackBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(itemListener!=null){
						itemListener.onReback(ff);
					}	
				}
			});
		}
		if (ff instanceof FileInfo) {
			FileInfo fileInfo = (FileInfo) ff;
			titleStr = fileInfo.getName();
			// getSize must hold a decimal number of bytes; Long.parseLong throws
			// NumberFormatException on null or non-numeric text, which would fail the whole bind.
			contentStr = StringUtil.toStringSize(Long.parseLong(fileInfo
					.getSize()));
			// The extension taken from the name picks a drawable level, and an extension missing
			// from the map falls back to level 1.
			Integer extType = Constants.B2_0_FILE_EXT_MAPPING.get(StringUtil.getExt(titleStr));
			// The drawable is set before setLevel so the level applies to the file icon and not to
			// whatever icon the recycled row last showed.
			icon.setImageResource(R.drawable.b2_0_file_icon);

			if (extType != null) {
				icon.getDrawable().setLevel(extType);
			} else {
				icon.getDrawable().setLevel(1);
			}
		} else if (ff instanceof FolderInfo) {
			
			// Folders have no size, so the second line shows "---"; an item that is neither a file
			// nor a folder keeps empty texts and the icon left over from the row's previous use.
			final FolderInfo folderInfo = (FolderInfo) ff;
			titleStr = folderInfo.getName();
			contentStr = "---";
			icon.setImageResource(R.drawable.b2_0_folder);
		}

		title.setText(titleStr);
		content.setText(contentStr);
		return convertView;
	}
	
	
	public void setItemListener(OnRecycleItemListener mOnRecycleItemListener) {
		this.itemListener = mOnRecycleItemListener;
	}
	/**
	 * Both callbacks receive the item bound to the row whose button was tapped.
	 */
	public interface OnRecycleItemListener{
		/**	
		 * 恢复该文件
		 */
		void onReback(FileFather file );
		/**
		 * 彻底删除文件
		 */
		void onDelete(FileFather file);
	}


	/**
	 * Holds the views of one inflated row; it is kept as the row's tag and fetched again when the
	 * row is recycled.
	 */
	class ViewHolder{
		TextView title;
		TextView content;
		ImageView icon;
		ImageButton rebackBtn;
		ImageButton deleteBtn;
	}
	/**
	 * Unlike the other loaders it passes a null projection, which returns all columns, and it
	 * selects shared folders directly under the root directory rather than the trash; folders
	 * flagged as deleted are still skipped.
	 */
	private List<FolderInfo> getShareFolders() {
		List<FolderInfo> folderInfos = new ArrayList<>();
		Cursor cursor = context.getContentResolver().query(FolderInfoProvider.FOLDER_CONTENT_URI, null,
				"FOLDER_IS_SHARED ='1'  AND FOLDER_PARENT_ID =? ", new String[] {
					 ServiceContainer.getInstance().getAppStateService().getRootDirId(context)
				}, null);
		while (cursor.moveToNext()) {
			FolderInfo tmpfolderInfo = new FolderInfo();
			tmpfolderInfo.setId(cursor.getString(cursor
					.getColumnIndex("FOLDER_ID")));
			tmpfolderInfo.setName(cursor.getString(cursor
					.getColumnIndex("FOLDER_NAME")));
			tmpfolderInfo.setCreateTime(cursor.getString(cursor
					.getColumnIndex("FOLDER_CREATE_TIME")));
			tmpfolderInfo.setModifiedTime(cursor.getString(cursor
					.getColumnIndex("FOLDER_MODIFIED_TIME")));
			tmpfolderInfo.setCreator(cursor.getString(cursor
					.getColumnIndex("FOLDER_CREATOR")));

			tmpfolderInfo.setStar(cursor.getInt(cursor
					.getColumnIndex("FOLDER_STAR")) > 0);
			tmpfolderInfo.setDelete(cursor.getInt(cursor
					.getColumnIndex("FOLDER_DELETE")) > 0);

			tmpfolderInfo.setShare(cursor.getInt(cursor
					.getColumnIndex("FOLDER_SHARE")));
			tmpfolderInfo
					.setShared(cursor
							.getInt(cursor
									.getColumnIndex("FOLDER_IS_SHARED")) > 0);
			tmpfolderInfo.setCategory(cursor.getString(cursor
					.getColumnIndex("FOLDER_CATEGORY")));
			
			tmpfolderInfo.setAllParentid(cursor.getString(cursor
					.getColumnIndex("FOLDER_ALLPARENT_ID")));
			tmpfolderInfo.setFileCount(cursor.getInt(cursor
					.getColumnIndex("FOLDER_FILE_COUNT")));

			ParentInfo parentInfo = new ParentInfo(cursor.getString(cursor
					.getColumnIndex("FOLDER_PARENT_ID")), "");
			tmpfolderInfo.setParent(parentInfo);
			if (!tmpfolderInfo.getDelete()) {
				folderInfos.add(tmpfolderInfo);
			}

		}
		cursor.close();
		return folderInfos;
	}
	
	public interface OnOpenFolderListener{
		void onOpen(FolderInfo  folderInfo);
	}
	/**
	 * Only stores the listener; no code in this adapter calls it.
	 */
	public void setOnOpenFolderListener(OnOpenFolderListener onOpenFolderListener) {
		this.onOpenFolderListener = onOpenFolderListener;
	}
}
