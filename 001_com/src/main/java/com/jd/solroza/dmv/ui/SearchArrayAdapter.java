/*
 * Backs a search results list that mixes folder rows and file rows. Each update method runs two
 * content-provider queries, one for files and one for folders, against either the regular tables
 * or the download tables. It turns the cursors into FileInfo and FolderInfo lists, replaces the
 * adapter's contents and notifies the list view. getView then draws each item by its runtime type,
 * taking the name from an attached download record when there is one, and for files also the date
 * and size. Each of the four search queries drops rows whose id or parent id equals the trash
 * directory id from the app state service.
 */
package com.jd.solroza.dmv.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import business.solroza.R;
import business.solroza.dmv.dao.DownLoadFileInfoProvider;
import business.solroza.dmv.dao.DownLoadFolderInfoProvider;
import business.solroza.dmv.dao.FileInfoProvider;
import business.solroza.dmv.dao.FolderInfoProvider;
import business.solroza.dmv.dao.Sort;
import business.solroza.search.SearchType;

import com.jd.download.DownloadFile;
import com.jd.download.DownloadFolder;
import com.jd.solroza.AppConfig;
import com.jd.solroza.AppConfigList.PanConfig;
import com.obnotro.Constants;
import com.jd.solroza.dmv.DMVController;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.beans.ParentInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchArrayAdapter extends BaseAdapter {
    
    private static final String TAG = "SearchArrayAdapter";
    
    /**
     * Holds FileInfo and FolderInfo objects together. getView tells them apart with instanceof and
     * casts anything that is not a FileInfo to FolderInfo, so no other type may be added. Both
     * addAll overloads store folders ahead of files.
     */
    private ArrayList<Object> lists = new ArrayList<Object>();
    
    private Context context;

    /**
     * Created once per adapter. It supplies the cursor-to-bean helpers used by update and the path
     * text shown under each folder row.
     */
    private DMVController dmvController;

    public SearchArrayAdapter(Context context){
        this.context = context;
        this.dmvController = new DMVController(context);
    }
    
    /**
     * Appends and does not replace, so callers clear first; update calls cleanAll before this.
     * FOLDER keeps only folders and ALL puts folders before files. Any other type keeps only
     * files: a document-type search shows only file rows even when folderLists is non-empty.
     */
    public void addAll(List<FileInfo> fileLists,List<FolderInfo> folderLists,SearchType type){
        if(type.getTypeEnum() == SearchType.TypeEnum.FOLDER){
            this.lists.addAll(folderLists);
        }else if(type.getTypeEnum() == SearchType.TypeEnum.ALL){
            this.lists.addAll(folderLists);
            this.lists.addAll(fileLists);
        }else{
            this.lists.addAll(fileLists);
        }
    }

    /**
     * Appends folders and then files, whatever the search type.
     */
    public void addAll(List<FileInfo> fileLists,List<FolderInfo> folderLists){
        this.lists.addAll(folderLists);
        this.lists.addAll(fileLists);
    }
    
    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever update replaces or
        // reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled convertView already carries its ViewHolder as its tag, so findViewById runs
        // only when a row is first inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.b2_0_search_list_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.titleTv = (TextView) convertView.findViewById(R.id.item_title_tv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.item_content_tv);
            holder.versionNum = (TextView)convertView.findViewById(R.id.version_num);
            holder.lockView = (ImageView)convertView.findViewById(R.id.lock_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageView icon = holder.icon;
        TextView title = holder.titleTv;
        TextView content = holder.contentTv;
        TextView versionNum = holder.versionNum;
        String titleStr;
        String contentStr;
        if (this.getItem(position) instanceof FileInfo) {
            FileInfo fileInfo = (FileInfo) this.getItem(position);
            String fileName ;
            long fileSize = 0;
            String fileTime ;
            // A file with a download record takes its name, date and size from that record.
            // Otherwise the size comes from the string field and stays 0 when the field is empty:
            // "2048" parses to 2048, while "" shows as zero bytes. A non-numeric size makes
            // parseLong throw.
            if(fileInfo.getDownloadFile() == null){
                fileName = fileInfo.getName();
                fileTime = fileInfo.getModifiedTime();
                if (!TextUtils.isEmpty(fileInfo.getSize())) {
                    fileSize = Long.parseLong(fileInfo.getSize());
                }
            }else{
                DownloadFile downloadFile = fileInfo.getDownloadFile();
                fileName = downloadFile.downloadName;
                fileTime = downloadFile.dates;
                fileSize = downloadFile.totalSize;
            }

            // A missing version, or version "1", shows no badge. A later version such as "3" shows
            // "V3", but only when the history flag is on.
            if(fileInfo.getVersion() == null || fileInfo.getVersion().equals("1")){
                versionNum.setVisibility(View.GONE);
            }else{
                PanConfig config = AppConfig.config;
                if(PanConfig.HAS_HISTORY){
                    versionNum.setVisibility(View.VISIBLE);
                    versionNum.setText("V" + fileInfo.getVersion());
                }else{
                    versionNum.setVisibility(View.GONE);
                }
            }
            // The extension picks a level of the shared file icon drawable, and unknown extensions
            // fall back to level 1. The image is set again on every bind because a recycled row
            // may still hold the folder drawable.
            Integer extType = Constants.B2_0_FILE_EXT_MAPPING.get(StringUtil.getExt(fileName));
            icon.setImageResource(R.drawable.b2_0_file_icon);
            if (extType != null) {
                icon.getDrawable().setLevel(extType);
            } else {
                icon.getDrawable().setLevel(1);
            }
            titleStr = fileName;
            String time = StringUtil.getDate(context,fileTime);
            String size = StringUtil.toStringSize(fileSize);
            // The second line shows the formatted date and size, separated by a tab.
            contentStr = String.format("%s\t%s", time, size);
            // Lock visibility is set in both branches, so a recycled row never keeps the lock icon
            // of its previous item.
            holder.lockView.setVisibility(fileInfo.isLock() ? View.VISIBLE : View.GONE);
        } else {
            // Folders show their path from the controller in place of date and size, and never
            // show a version badge or a lock.
            FolderInfo folderInfo = (FolderInfo) this.getItem(position);
            versionNum.setVisibility(View.GONE);
            if(folderInfo.getDownloadFolder() == null){
                titleStr = folderInfo.getName();
            }else{
                DownloadFolder downloadFolder = folderInfo.getDownloadFolder();
                titleStr = downloadFolder.downloadName;
            }
            icon.setImageResource(R.drawable.b2_0_folder);
            contentStr = this.dmvController.getCurrentPath(folderInfo);
            holder.lockView.setVisibility(View.GONE);
        }

        title.setText(titleStr);
        content.setText(contentStr);
        return convertView;

    }
    /**
     * Cached child views of one row layout, stored as that row's tag.
     */
    private class ViewHolder {
        ImageView icon;
        TextView titleTv;
        TextView contentTv;
        TextView versionNum;
        public ImageView lockView;
    }
    
    /**
     * Returns a raw cursor that the caller must close. An empty filter gives the always-false
     * condition 1 = 2, so no rows match while every later AND clause stays valid. Single quotes
     * are doubled so the LIKE literal stays well formed: it's becomes '%it''s%'. The ESCAPE clause
     * makes backslash the escape character inside the pattern.
     */
    public Cursor getFilesCursorFromDB(String parentID, int isShared,String searchFilter, Sort sort, SearchType type,int share) {
        Uri fileUri = FileInfoProvider.FILE_CONTENT_URI;
        String[] projection = { "*" };
        String selection = null;
        String sortOrder = null;
        if(TextUtils.isEmpty(searchFilter)){
            selection = " 1 = 2 ";
        }else {
            selection = "FILE_NAME LIKE \'%" + searchFilter.replace("'", "''") + "%\' escape '\\' ";
        }
        // The type adds its own file-type condition. A null parentID searches every folder instead
        // of one.
        if (type != null) {
            selection += " AND " +type.toFileTypeString();
        }
        if (parentID != null) {
            selection += " AND FILE_PARENT_ID = \'" + parentID + "\' ";
        }
        // 1 keeps only shared files, 0 keeps only unshared ones, and any other value leaves
        // sharing unfiltered. The share column condition is always added.
        if(isShared == 1){
            selection += " AND FILE_IS_SHARED = 1";
        }else if(isShared == 0){
            selection += " AND FILE_IS_SHARED = 0";
        }
        selection= selection+ " AND FILE_SHARE="+share;
        // With no sort, the provider's default order is used.
        if (sort != null) {
            sortOrder = sort.toSortFileString();
        }
        // 排除回收站下的文件和文件夹
        selection += " AND FILE_PARENT_ID <> '" + ServiceContainer.getInstance().getAppStateService().getTrashDirId(context) + "'  AND FILE_ID <> '" +  ServiceContainer.getInstance().getAppStateService().getTrashDirId(context) + "' ";

        // selectionArgs is null because every value is already written into the selection string.
        return context.getContentResolver().query(fileUri, projection, selection, null, sortOrder);
    }

    /**
     * Same pattern as getFilesCursorFromDB, but against the download table. It only matches rows
     * whose D_STATE is '3', and it has no sharing filters. An empty search string again matches no
     * rows.
     */
    public Cursor getDownloadFilesFromDB(String parentID, int isRoot, String searchString, Sort sort, SearchType type) {
        Uri fileUri = DownLoadFileInfoProvider.DOWNLOAD_CONTENT_URI;
        String[] projection = { "*" };
        String selection = null;
        String sortOrder = null;
        if(TextUtils.isEmpty(searchString)){
            selection = " 1 = 2 ";
        }else {
            selection = "FILE_NAME LIKE \'%" + searchString.replace("'", "''") + "%\' escape '\\'  AND D_STATE ='3' ";
        }
        if (type != null) {
            selection += " AND " +type.toFileTypeString();
        }
        if (parentID != null) {
            selection += " AND FILE_PARENT_ID = \'" + parentID + "\' ";
        }
        // isRoot 1 adds no condition and 0 excludes rows whose parent is the root. Any other value
        // also adds no condition.
        if(isRoot == 1){

        }else if(isRoot == 0){
            selection += " AND D_PARENT_IS_ROOT = 0 ";
        }
        if (sort != null) {
            sortOrder = sort.toSortFileString();
        }
        // Drops files whose parent is the trash, and the row whose id is the trash id. The trash
        // id is looked up once for each comparison.
        selection += " AND FILE_PARENT_ID <> '" + ServiceContainer.getInstance().getAppStateService().getTrashDirId(context) + "'  AND FILE_ID <> '" + ServiceContainer.getInstance().getAppStateService().getTrashDirId(context) + "' ";

        return context.getContentResolver().query(fileUri, projection, selection, null, sortOrder);
    }

    /**
     * Folder counterpart of getDownloadFilesFromDB, using the FOLDER_ columns and the folder sort
     * string. There is no file-type condition.
     */
    public Cursor getDownloadFoldersFromDB(String parentID, int isRoot, String searchString, Sort sort) {
        Uri fileUri = DownLoadFolderInfoProvider.DOWNLOAD_CONTENT_URI;
        String[] projection = { "*" };
        String selection = null;
        String sortOrder = null;
        if(TextUtils.isEmpty(searchString)){
            selection = " 1 = 2 ";
        }else {
            selection = "FOLDER_NAME LIKE \'%" + searchString.replace("'", "''") + "%\' escape '\\'  AND D_STATE ='3' ";
        }
        if (parentID != null) {
            selection += " AND FOLDER_PARENT_ID = \'" + parentID + "\' ";
        }
        if(isRoot == 1){

        }else if(isRoot == 0){
            selection += " AND D_PARENT_IS_ROOT = 0 ";
        }
        if (sort != null) {
            sortOrder = sort.toSortFolderString();
        }

        // Drops the trash folder itself and anything directly inside it.
        selection += " AND FOLDER_PARENT_ID <> '" + ServiceContainer.getInstance().getAppStateService().getTrashDirId(context) + "'  AND FOLDER_ID <> '" + ServiceContainer.getInstance().getAppStateService().getTrashDirId(context) + "' ";

        return context.getContentResolver().query(fileUri, projection, selection, null, sortOrder);
    }

    /**
     * Conversion is left to the download file helper. The cursor is closed here, so the caller
     * must not use it afterwards.
     */
    public List<FileInfo> getDownloadFilesFromCursor(Cursor c){
        List<FileInfo> fileList=  dmvController.getDownLoadFileHelper().fromCursor(c);
        c.close();
        return fileList;
    }

    /**
     * Reads from the cursor's current position to its end, so pass a fresh cursor; it is closed on
     * return. Each row becomes a FolderInfo whose parent carries only the id, with an empty name.
     */
    public List<FolderInfo> getDownloadFolderFromCursor(Cursor c){
        List<FolderInfo> folderList = new ArrayList<FolderInfo>();
        while (c.moveToNext()) {
            FolderInfo folderInfo = new FolderInfo();
            folderInfo.setId(c.getString(c.getColumnIndex("FOLDER_ID")));
            folderInfo.setName(c.getString(c.getColumnIndex("FOLDER_NAME")));
            folderInfo.setCreateTime(c.getString(c.getColumnIndex("FOLDER_CREATE_TIME")));
            folderInfo.setModifiedTime(c.getString(c.getColumnIndex("FOLDER_MODIFIED_TIME")));
            folderInfo.setCreator(c.getString(c.getColumnIndex("FOLDER_CREATOR")));
            folderInfo.setStar(c.getInt(c.getColumnIndex("FOLDER_STAR")) > 0);
            folderInfo.setDelete(c.getInt(c.getColumnIndex("FOLDER_DELETE")) > 0);
            folderInfo.setShare(c.getInt(c.getColumnIndex("FOLDER_SHARE")));
            folderInfo.setShared(c.getInt(c.getColumnIndex("FOLDER_IS_SHARED")) > 0);
            folderInfo.setCategory(c.getString(c.getColumnIndex("FOLDER_CATEGORY")));
            folderInfo.setAllParentid(c.getString(c.getColumnIndex("FOLDER_ALLPARENT_ID")));
            folderInfo.setFileCount(c.getInt(c.getColumnIndex("FOLDER_FILE_COUNT")));
            ParentInfo parentInfo = new ParentInfo(c.getString(c.getColumnIndex("FOLDER_PARENT_ID")), "");
            folderInfo.setParent(parentInfo);
            // A non-null D_NAME marks a row with download data. Only then is a DownloadFolder
            // attached, and getView takes the title from it.
            if(c.isNull(c.getColumnIndex("D_NAME")) == false){
                DownloadFolder downloadFolder = new DownloadFolder();
                downloadFolder.downloadName = c.getString(c.getColumnIndex("D_NAME"));
                downloadFolder.totalNum = c.getLong(c.getColumnIndex("D_TOTAL_NUM"));
                downloadFolder.downloadState = c.getInt(c.getColumnIndex("D_STATE"));
                downloadFolder.downloadErrorCode = c.getInt(c.getColumnIndex("D_ERROR_CODE"));
                downloadFolder.downloadNum = c.getLong(c.getColumnIndex("D_DOWNLOAD_NUM"));
                downloadFolder.folderID = c.getString(c.getColumnIndex("D_ID"));
                downloadFolder.isVersion = c.getInt(c.getColumnIndex("D_ISVERSION")) > 0;
                downloadFolder.dates = c.getString(c.getColumnIndex("D_DATES"));
                downloadFolder.parent_is_root = c.getInt(c.getColumnIndex("D_PARENT_IS_ROOT")) > 0;
                folderInfo.setDownloadFolder(downloadFolder);
            }
            // Deleted folders are read but not returned.
            if (!folderInfo.getDelete())
                folderList.add(folderInfo);
        }
        c.close();
        return folderList;
    }

    /**
     * Folder counterpart of getFilesCursorFromDB, with the same empty-filter, quoting, sharing and
     * share rules but no file-type condition.
     */
    public Cursor getFoldersCursorFromDB(String parentID, int isShared,String searchFilter, Sort sort,int share) {
        Uri folderUri = FolderInfoProvider.FOLDER_CONTENT_URI;
        String[] projection = { "*" };
        String selection = null;
        String sortOrder = null;
        if(TextUtils.isEmpty(searchFilter)){
            selection = " 1 = 2 ";
        }else {
            selection = "FOLDER_NAME LIKE \'%" + searchFilter.replace("'", "''") + "%\'  escape '\\' ";
        }  
        if (parentID != null) {
            selection += " AND FOLDER_PARENT_ID = \'" + parentID + "\' ";
        }
        if(isShared == 1){
            selection += " AND FOLDER_IS_SHARED = 1 ";
        }else if(isShared == 0){
            selection += " AND FOLDER_IS_SHARED = 0 ";
        }
        selection= selection+ " AND FOLDER_SHARE="+share;
        if (sort != null) {
            sortOrder = sort.toSortFolderString();
        }
        // 排除回收站下的文件和文件夹
        selection += " AND FOLDER_PARENT_ID <> '" + ServiceContainer.getInstance().getAppStateService().getTrashDirId(context) + "'  AND FOLDER_ID <> '" +  ServiceContainer.getInstance().getAppStateService().getTrashDirId(context) + "' ";

        return context.getContentResolver().query(folderUri, projection, selection, null, sortOrder);
    }
    
    @Deprecated
    public Cursor getChildFilesCursorFromDB(String parentID){
        Uri fileUri = FileInfoProvider.FILE_CONTENT_URI;
        String[] projection = {"_id","FILE_NAME","FILE_SIZE","FILE_MODIFIED_TIME","FILE_PARENT_ID","FILE_IS_SHARED"};
        String selection = null;
        String sortOrder = null;
        if(parentID != null){
            selection = "FILE_PARENT_ID = \'" + parentID + "\' ";
        }
        return context.getContentResolver().query(fileUri, projection, selection, null, sortOrder);
    }
    
    @Deprecated
    public Cursor getChildFoldersCursorFromDB(String parentID){
        Uri folderUri = FolderInfoProvider.FOLDER_CONTENT_URI;
        String[] projection = {"_id","FOLDER_NAME","FOLDER_MODIFIED_TIME","FOLDER_PARENT_ID","FOLDER_IS_SHARED","FOLDER_ID"};
        String selection = null;
        String sortOrder = null;
        if(parentID != null){
            selection = "FOLDER_PARENT_ID = \'" + parentID + "\' ";
        }
        return context.getContentResolver().query(folderUri, projection, selection, null, sortOrder);
    }

    @Deprecated
    public Cursor getChildDownloadFilesFromCursor(String parentID) {
        Uri fileUri = DownLoadFileInfoProvider.DOWNLOAD_CONTENT_URI;
        String[] projection = { "*" };
        String selection = null;
        String sortOrder = null;
        if (parentID != null) {
            selection = "FILE_PARENT_ID = \'" + parentID + "\' ";
        }

        return context.getContentResolver().query(fileUri, projection, selection, null, sortOrder);
    }

    @Deprecated
    public Cursor getChildDownloadFoldersFromCursor(String parentID) {
        Uri folderUri = DownLoadFolderInfoProvider.DOWNLOAD_CONTENT_URI;
        String[] projection = { "*" };
        String selection = null;
        String sortOrder = null;
        if (parentID != null) {
            selection = "FOLDER_PARENT_ID = \'" + parentID + "\' ";
        }
        return context.getContentResolver().query(folderUri, projection, selection, null, sortOrder);
    }
    
    /**
     * Empties the list without notifying the view, so callers must refresh afterwards.
     */
    public void cleanAll(){
        if(this.lists != null){
            this.lists.clear();
        }
    }
    
    /**
     * Search over the regular tables. Both cursors are converted before cleanAll runs, so the old
     * rows stay in place until the new lists are ready. With type ALL, the result lists folders
     * first and then files.
     */
    public void update(String parentID, int isShared,String searchFilter, Sort sort, SearchType type,int share){
        Cursor fileCursor = getFilesCursorFromDB(parentID, isShared, searchFilter, sort, type,share);
        Cursor folderCursor = getFoldersCursorFromDB(parentID, isShared, searchFilter, sort,share);
        List<FileInfo> fileList = dmvController.getFileHelper().fromCursor(fileCursor);
        List<FolderInfo> folderList = dmvController.getFolderHelper().fromCursor(folderCursor);
        cleanAll();
        addAll(fileList, folderList,type);
        notifyDataSetChanged();
    }
    /**
     * Search over the download tables. isRoot comes first here, unlike in the other update. Both
     * cursors are closed by the conversion methods they are passed to.
     */
    public void update(int isRoot, String parentID, String searchFilter, Sort sort, SearchType type,int share){
        Cursor fileCursor = getDownloadFilesFromDB(parentID, isRoot, searchFilter, sort, type);
        Cursor folderCursor = getDownloadFoldersFromDB(parentID, isRoot, searchFilter, sort);
        List<FileInfo> fileList = getDownloadFilesFromCursor(fileCursor);
        List<FolderInfo> folderList = getDownloadFolderFromCursor(folderCursor);
        cleanAll();
        addAll(fileList, folderList,type);
        notifyDataSetChanged();
    }
}
