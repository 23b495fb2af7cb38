/*
 * Abstract presenter for pages that choose a destination folder, such as the copy page and the
 * folder picker. titleClick and doOk handle the title and confirm actions. restore, copy and move
 * each return one batch result for a target folder, folder type and list of files. MovePageState
 * carries the browsing path, folder tab, sort order, selected and pending files, target folder,
 * source and title.
 */
package business.solroza.presenter3;

import business.solroza.utils.SearchType;

import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.MutiHttpResult;
import com.obnotro.bean3.MutiItemResult;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;

import java.util.List;
import business.surdoc.presenter3.FileListPresenter;

public abstract class MovePagePresenter implements ListViewHolderPresenter<BaseFile>, FileListPresenter {
    public abstract void titleClick();

    public abstract void doOk();

    /**
     * The batch result can report per-item counts, as CopyPagePresenterImp reads them with
     * getSuccessCnt and getFailCnt.
     */
    public abstract Observable<MutiHttpResult<MutiItemResult<FileInfo>>> restore(FileInfo target, int targetFolderType, List<FileInfo> selectedFiles);

    public abstract Observable<MutiHttpResult<MutiItemResult<FileInfo>>> copy(FileInfo target, int targetFolderType, List<FileInfo> selectedFiles);

    public abstract Observable<MutiHttpResult<MutiItemResult<FileInfo>>> move(FileInfo target, int targetFolderType, List<FileInfo> selectedFiles);

    public abstract void setFolderTab(int position);

    public abstract Observable<FileInfo> createFolder(FileInfo files, String name, int target);

    /**
     * A plain holder: setters keep the references passed in, with no checks or copies.
     */
    public static class MovePageState {
        private Paths paths;
        private int folderTab;
        private SearchType.Sort.SortEnum sortOrder;
        /**
         * The wildcard type accepts a list of any BaseFile subtype. CopyPagePresenterImp casts it
         * back to List<FileInfo> before copying.
         */
        private List<? extends BaseFile> selectedFiles;
        private List<? extends BaseFile> pendingFiles;
        private FileInfo targetFolder;
        private Source source;
        /**
         * The copy page compares this title with the logged-in user's id when the title is
         * clicked.
         */
        private String title;


        public Source getSource() {
            return source;
        }

        public void setSource(Source source) {
            this.source = source;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Named setFolderTab2 and kept apart from the presenter's abstract setFolderTab(int
         * position).
         */
        public void setFolderTab2(int folderTab) {
            this.folderTab = folderTab;
        }

        public void setTargetFolder(FileInfo targetFolder) {
            this.targetFolder = targetFolder;
        }

        public List<? extends BaseFile> getSelectedFiles() {
            return selectedFiles;
        }

        public void setSelectedFiles(List<? extends BaseFile> selectedFiles) {
            this.selectedFiles = selectedFiles;
        }

        public List<? extends BaseFile> getPendingFiles() {
            return pendingFiles;
        }

        public void setPendingFiles(List<? extends BaseFile> pendingFiles) {
            this.pendingFiles = pendingFiles;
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
