/*
 * Abstract presenter for the main file page. It joins row drawing, selection, file actions and
 * file-list handling with the page's own operations: receive-state and count-change streams,
 * deleting, renaming, creating folders, downloading, cancelling shares and opening the copy, move,
 * search, settings, camera and attribute pages. Each register method returning a Flowable has an
 * unregister counterpart of matching name. MainPageState carries the page's path, sort order,
 * selection model and pending files.
 */
package business.solroza.presenter3;

import android.content.Context;

import business.solroza.model.SelectionModel;
import business.solroza.utils.SearchType;

import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.ShareFileInfo;

import io.reactivex.Observable;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import business.surdoc.presenter3.FileActions;
import business.surdoc.presenter3.FileListPresenter;

public abstract class MainPagePresenter implements ListViewHolderPresenter<BaseFile>, Selectable, FileActions, FileListPresenter {


    public abstract Flowable registerReceiveState();

    public abstract void unregisterReceiveState();

    /**
     * Deletes one file and returns an Observable typed to the deleted file's kind.
     */
    public abstract Observable<? extends BaseFile> delete(BaseFile selectedFile);

    /**
     * Batch counterpart of delete, taking the whole selection at once.
     */
    public abstract Observable<List<? extends BaseFile>> deleteFiles(List<BaseFile> selectedFiles);

    public abstract void setCurrentTab(int position);

    public abstract Integer getShareType();

    public abstract void setShareType(Integer shareType);

    public abstract Flowable registerReceiveNumberChange();

    public abstract void unregisterReceiveNumberChange();

    public abstract Flowable registerReceiveUploadNumberChange();

    public abstract void unregisterReceiveUploadNumberChange();

    public abstract void cancelShare(ShareFileInfo currentShareFile);

    public abstract void setFolderTab(int position);

    public abstract Observable<FileInfo> rename(FileInfo folder, String newName);

    public abstract Observable<FileInfo> createFolder(FileInfo folder, String newName, int folderTabPosition);

    public abstract void goFileExplorer(int requestCode, FileInfo paths);

    public abstract void goCopyPage(ArrayList<BaseFile> files);

    public abstract void goMovePage(ArrayList<BaseFile> files);

    public abstract void goSearchPage();

    public abstract void goSettings(Context context);

    public abstract void downloadFiles(ArrayList<FileInfo> files);

    public abstract void titleClick();

    public abstract void goCamera();

    public abstract void checkLocalFile();

    public abstract void geAttributePage(BaseFile file);

    /**
     * A plain holder with no checks. Setters keep the references they are given, so a list passed
     * to setPendingFiles is the caller's own list, not a copy.
     */
    public static class MainPageState{
        private Paths paths;
        private SearchType.Sort.SortEnum sortOrder;
        /**
         * The wildcard types let these hold a model or list of any BaseFile subtype. Reading
         * yields BaseFile, but the compiler rejects adding elements through these references.
         */
        private SelectionModel<? extends BaseFile> fileModel;
        private List<? extends BaseFile> pendingFiles;

        public List<? extends BaseFile> getPendingFiles() {
            return pendingFiles;
        }

        public void setPendingFiles(List<? extends BaseFile> pendingFiles) {
            this.pendingFiles = pendingFiles;
        }

        public SelectionModel<? extends BaseFile> getFileModel() {
            return fileModel;
        }

        public void setFileModel(SelectionModel<? extends BaseFile> fileModel) {
            this.fileModel = fileModel;
        }

        public Paths getPaths() {
            return paths;
        }

        public void setPaths(Paths paths) {
            this.paths = paths;
        }

        public SearchType.Sort.SortEnum getSortOrder() {
            return sortOrder;
        }

        public void setSortOrder(SearchType.Sort.SortEnum sortOrder) {
            this.sortOrder = sortOrder;
        }
    }
}
