/*
 * Refreshes the recycle bin from the server and returns it in local sort order. fetchPage requests
 * the list with sortEnum's parameter string and writes the returned items into the data store
 * under the root recycle bin id. It then reads them back sorted by sortEnum and puts that list
 * into the server's PageResult. Errors are not caught in this chain and reach the subscriber.
 */
package business.solroza.model;

import android.util.Log;

import business.solroza.api.Api3Manager;
import business.solroza.utils.SearchType;
import business.solroza.utils.ServiceLocator;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class RecycleBinNetModel implements PagedListSource<FileInfo> {
    private String rootRecycleBinId;

    public RecycleBinNetModel() {
        // Read once at construction, so the store key does not follow a later login.
        rootRecycleBinId = ServiceLocator.getInstance().getViewState().getLoginResult().getRootRecycleBinId();
    }

    private List<FileInfo> saveRecycleList(List<FileInfo> fileInfoList) {
        Log.e("RecycleListNetModelImp", "getFolderListFromDB 1 " + System.currentTimeMillis());
        // Writes under rootRecycleBinId, the same key that loadRecycleList and
        // RecycleBinLocalModel read, so a later local-only load shows this list.
        ServiceLocator.getInstance().getViewState().getDataStore().replaceFiles(rootRecycleBinId, fileInfoList);
        Log.e("RecycleListNetModelImp", "getFolderListFromDB 2 " + System.currentTimeMillis());
        return new ArrayList<>();
    }

    private List<FileInfo> loadRecycleList(SearchType.Sort.SortEnum sortEnum) {
        Log.e("RecycleListNetModelImp", "getFolderListFromDB 1 " + System.currentTimeMillis());
        ArrayList<FileInfo> fileIntroList = ServiceLocator.getInstance().getViewState().getDataStore().listFiles(rootRecycleBinId, sortEnum);
        Log.e("RecycleListNetModelImp", "getFolderListFromDB 2 " + System.currentTimeMillis());
        return fileIntroList;
    }
    
    @Override
    public Observable<PageResult<FileInfo>> fetchPage(final SearchType.Sort.SortEnum sortEnum, Source currentSource) {
        return Observable.just(sortEnum).flatMap(new Function<SearchType.Sort.SortEnum, ObservableSource<HttpResult<PageResult<FileInfo>>>>() {
            @Override
            public ObservableSource<HttpResult<PageResult<FileInfo>>> apply(SearchType.Sort.SortEnum sortEnum) throws Exception {
                // Deferred inside flatMap, so the request is only sent on subscription, with the
                // sort passed as sortEnum.getParameterString().
                return Api3Manager.getRecycleList(sortEnum.getParameterString());
            }
        })
                .map(new Function<HttpResult<PageResult<FileInfo>>, PageResult<FileInfo>>() {
                    // A response with null data throws here, and because this chain has no
                    // onErrorReturn, the error reaches the subscriber.
                    @Override
                    public PageResult<FileInfo> apply(HttpResult<PageResult<FileInfo>> pageResultHttpResult) throws Exception {
                        // store the server list in the local database
                        saveRecycleList(pageResultHttpResult.getData().getList());
                        return pageResultHttpResult.getData();
                    }
                }).map(new Function<PageResult<FileInfo>, PageResult<FileInfo>>() {
                    // Only the list is replaced; every other field of the server's PageResult
                    // passes through.
                    @Override
                    public PageResult<FileInfo> apply(PageResult<FileInfo> pageResult) throws Exception {
                        // replace the list with the sorted copy read back from the database
                        pageResult.setList(loadRecycleList(sortEnum));
                        return pageResult;
                    }
                });
    }

}
