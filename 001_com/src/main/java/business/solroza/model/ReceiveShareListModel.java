/*
 * Loads the received-share list from the server with the chosen sort turned into a request
 * parameter. It replaces the locally stored received shares with the server's list, then reads the
 * list back from the data store ordered by the same sort value. The rest of the server's
 * PageResult is kept while its list is swapped for the stored copy. Any failure along the way
 * yields a new empty PageResult instead of an error.
 */
package business.solroza.model;

import android.util.Log;

import business.solroza.api.Api3Manager;
import business.solroza.utils.SearchType;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.ShareFileInfo;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class ReceiveShareListModel implements PagedListSource<ShareFileInfo> {
    private void saveFolderListToDb(List<ShareFileInfo> list) {
        Log.e("ReceiveShareRoot", "getFolderListFromDB 1 " + System.currentTimeMillis());
        // Must run before loadFolderListFromDb in fetchPage, because the list fetchPage returns is
        // read back from this store.
        ServiceLocator.getInstance().getViewState().getDataStore().replaceReceivedShares(list);
        Log.e("ReceiveShareRoot", "getFolderListFromDB 2 " + System.currentTimeMillis());
    }

    /**
     * Reads the stored received shares ordered by sortEnum. fetchPage calls it right after each
     * save.
     */
    protected List<ShareFileInfo> loadFolderListFromDb(SearchType.Sort.SortEnum sortEnum) {
        Log.e("ReceiveShareRoot", "getFolderListFromDB 1 " + System.currentTimeMillis());
        ArrayList<ShareFileInfo> receiveShareRootFromDb = ServiceLocator.getInstance().getViewState().getDataStore().listReceivedShares(sortEnum);
        Log.e("ReceiveShareRoot", "getFolderListFromDB 2 " + System.currentTimeMillis());
        return receiveShareRootFromDb;

    }

    @Override
    public Observable<PageResult<ShareFileInfo>> fetchPage(final SearchType.Sort.SortEnum sortEnum, Source source) {
        return Observable.just(sortEnum).flatMap(new Function<SearchType.Sort.SortEnum, ObservableSource<HttpResult<PageResult<ShareFileInfo>>>>() {
            @Override
            public ObservableSource<HttpResult<PageResult<ShareFileInfo>>> apply(SearchType.Sort.SortEnum sortEnum) throws Exception {
                // The sort value is converted by SurUtil.getFileSortParam. Because the call sits
                // inside flatMap, the request is only made when the result is subscribed.
                return Api3Manager.getReceiveShareRootList(SurUtil.getFileSortParam(sortEnum));
            }
        })
                .map(new Function<HttpResult<PageResult<ShareFileInfo>>, PageResult<ShareFileInfo>>() {
                    // A response with null data throws here, and onErrorReturn below turns that
                    // into an empty page.
                    @Override
                    public PageResult<ShareFileInfo> apply(HttpResult<PageResult<ShareFileInfo>> pageResultHttpResult) throws Exception {
                        // store the server list in the local database
                        saveFolderListToDb(pageResultHttpResult.getData().getList());
                        return pageResultHttpResult.getData();
                    }
                }).map(new Function<PageResult<ShareFileInfo>, PageResult<ShareFileInfo>>() {
                    // Apart from the list, the server's PageResult is returned as it arrived.
                    @Override
                    public PageResult<ShareFileInfo> apply(PageResult<ShareFileInfo> pageResult) throws Exception {
                        // replace the list with the sorted copy read back from the database
                        pageResult.setList(loadFolderListFromDb(sortEnum));
                        return pageResult;
                    }
                }).onErrorReturn(new Function<Throwable, PageResult<ShareFileInfo>>() {
                    @Override
                    public PageResult<ShareFileInfo> apply(Throwable throwable) throws Exception {
                        // Catches every error from the request, the save or the read back, so
                        // subscribers receive an empty PageResult and never onError.
                        return new PageResult<>();
                    }
                });
    }

}
