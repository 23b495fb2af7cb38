/*
 * Declares, without implementing, the contract of a search page presenter. SearchPageState holds
 * the search inputs and the last result. The abstract methods cover setting each search criterion
 * and running the search. They also cover acting on found files: deleting, renaming, moving,
 * copying and cancelling a share.
 */
package business.solroza.presenter3;

import android.content.Intent;

import business.solroza.search.SearchPara;
import business.solroza.utils.SearchType;

import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.ShareFileInfo;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchPagePresenter implements ListViewHolderPresenter<BaseFile> {
    /**
     * Plain holder with no validation; every field is null until its setter is called.
     */
    public static class SearchPageState{
        private SearchPara searchPara;
        private String textFilter;
        private FileInfo fileInfo;
        private Source source;
        private PageResult<FileInfo> pageResult;

        public String getTextFilter() {
            return textFilter;
        }

        /**
         * The state's setter is setTextFilter2, separate from the presenter's abstract
         * setTextFilter.
         */
        public void setTextFilter2(String textFilter) {
            this.textFilter = textFilter;
        }

        public SearchPara getSearchPara() {
            return searchPara;
        }

        public void setSearchPara(SearchPara searchPara) {
            this.searchPara = searchPara;
        }

        public FileInfo getFileInfo() {
            return fileInfo;
        }

        public void setFileInfo(FileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }

        public Source getSource() {
            return source;
        }

        public void setSource(Source source) {
            this.source = source;
        }

        public PageResult<FileInfo> getPageResult() {
            return pageResult;
        }

        public void setPageResult(PageResult<FileInfo> pageResult) {
            this.pageResult = pageResult;
        }
    }
    /**
     * deleteFiles and rename hand back observables for the caller to subscribe to, while the other
     * file actions return nothing.
     */
    public abstract Observable<List<? extends BaseFile>> deleteFiles(List<BaseFile> files);
    public abstract Observable<FileInfo> rename(FileInfo file, String newName);
    public abstract void geAttributePage(BaseFile file);
    public abstract void cancelShare(ShareFileInfo sharefile);
    public abstract void goMovePage(ArrayList<BaseFile> files);
    public abstract void goCopyPage(ArrayList<BaseFile> files);

    /**
     * Each setter takes one value from the matching SearchType enum, one criterion per call.
     */
    public abstract void showAdvance(int operation, int requestCode);
    public abstract void setRange(SearchType.Range.RangeEnum range);
    public abstract void setSort(SearchType.Sort.SortEnum sort);
    public abstract void setLocation(SearchType.Location.LocationEnum location);
    public abstract void setType(SearchType.Type.TypeEnum type);
    public abstract void setDate(SearchType.Date.DateEnum date);
    public abstract void setSize(SearchType.Size.SizeEnum size);
    public abstract void setTextFilter(String textFilter);

    /**
     * search takes a refresh flag, while refreshView takes no arguments.
     */
    public abstract void search(boolean refresh);
    public abstract void refreshView();
    /**
     * Has the same parameters as Activity.onActivityResult.
     */
    public abstract void onActivityResult(final int requestCode, final int resultCode,
                                              final Intent data) ;
}
