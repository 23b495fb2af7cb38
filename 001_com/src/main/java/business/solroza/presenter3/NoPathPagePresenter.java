/*
 * Abstract base for list presenters that adds refresh, download, clear, clear-all and single-file
 * operations to the row-filling contract of ListViewHolderPresenter, with ListState holding the
 * shown list and its sort.
 */
package business.solroza.presenter3;

import business.solroza.utils.SearchType;

import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.MutiHttpResult;
import com.obnotro.bean3.MutiItemResult;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public abstract class NoPathPagePresenter implements ListViewHolderPresenter<BaseFile> {

  /**
   * Plain holder for the displayed list and its sort order; both are null until set, and setList
   * stores the caller's list reference.
   */
  public static class ListState {
    private List<? extends BaseFile> list;
    private SearchType.Sort.SortEnum sort;

    public List<? extends BaseFile> getList() {
      return list;
    }

    public void setList(List<? extends BaseFile> list) {
      this.list = list;
    }

    public SearchType.Sort.SortEnum getSort() {
      return sort;
    }

    public void setSort(SearchType.Sort.SortEnum sort) {
      this.sort = sort;
    }
  }

  public abstract void refreshFolder(boolean restore);

  public abstract void downloadFiles(ArrayList<FileInfo> files);

  /**
   * Clearing one entry returns a batch result so per-item success and failure can be reported,
   * while clearAll returns a single result.
   */
  public abstract Observable<MutiHttpResult<MutiItemResult<com.obnotro.bean3.Void>>> clear(FileInfo source);

  public abstract Observable<HttpResult<com.obnotro.bean3.Void>> clearAll();

  public abstract Observable<FileInfo> simpleFile(FileInfo fileInfo);
}
