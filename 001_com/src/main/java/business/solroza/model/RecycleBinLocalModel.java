/*
 * Serves the recycle bin list from the local data store only, with no network request. The root
 * recycle bin id is read from the saved login result once, at construction, and is the folder key
 * for every read. fetchPage does not read the folder it is given; it wraps the whole stored list,
 * sorted by sortEnum, into a single PageResult.
 */
package business.solroza.model;

import android.util.Log;

import business.solroza.utils.SearchType;
import business.solroza.utils.ServiceLocator;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class RecycleBinLocalModel implements PagedListSource<FileInfo> {
    private String rootRecycleBinId;

    public RecycleBinLocalModel() {
        // Reads the login result at construction, so a model built earlier keeps whatever id was
        // stored then, even after a different login.
        rootRecycleBinId = ServiceLocator.getInstance().getViewState().getLoginResult().getRootRecycleBinId();
    }

    protected List<FileInfo> loadFolderListFromDb(SearchType.Sort.SortEnum sortEnum) {
        Log.e("RecycleListLocalModel", "getFolderListFromDB 1 " + System.currentTimeMillis());
        ArrayList<FileInfo> fileIntroList = ServiceLocator.getInstance().getViewState().getDataStore().listFiles(rootRecycleBinId, sortEnum);
        Log.e("RecycleListLocalModel", "getFolderListFromDB 2 " + System.currentTimeMillis());
        return fileIntroList;
    }

    @Override
    public Observable<PageResult<FileInfo>> fetchPage(final SearchType.Sort.SortEnum sortEnum, final Source currentFolderSource) {
        return Observable.just(currentFolderSource)
                .map(new Function<Source, List<FileInfo>>() {
                         @Override
                         public List<FileInfo> apply(Source source) throws Exception {
                             // The read runs inside map, so it happens at subscription time on the
                             // subscribing thread, not when fetchPage is called.
                             return loadFolderListFromDb(sortEnum);
                         }
                     }
                ).map(new Function<List<FileInfo>, PageResult<FileInfo>>() {
                    @Override
                    public PageResult<FileInfo> apply(List<FileInfo> fileInfoList) throws Exception {
                        PageResult<FileInfo> pageResult = new PageResult<>();
                        pageResult.setList(fileInfoList);
                        // The whole list is one page: page 0, with page size, size and total all
                        // equal to the list length. For example, 12 stored items give pageNum 0
                        // and 12 for the other three, and an empty store gives 0 for all four.
                        pageResult.setPageNum(0);
                        pageResult.setPageSize(fileInfoList.size());
                        pageResult.setSize(fileInfoList.size());
                        pageResult.setTotal(fileInfoList.size());
                        return pageResult;
                    }
                });


    }

}
