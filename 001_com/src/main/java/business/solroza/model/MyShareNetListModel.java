/*
 * Loads the user's own shares from the server by share type and converted sort. It then replaces
 * the stored own shares with that list and answers with the stored list read back under the same
 * sort. The rest of the server's PageResult, such as its total, is passed on unchanged.
 */
package business.solroza.model;

import business.solroza.account.store.LocalDataStore;
import business.solroza.api.Api3Manager;
import business.solroza.utils.SearchType;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;

import com.obnotro.bean3.ShareFileInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * The files I share, fetched from the server and stored in the local database; the list comes back sorted from the database.
 */
public class MyShareNetListModel implements PagedListSource<ShareFileInfo> {

    @Override
    public Observable<PageResult<ShareFileInfo>> fetchPage(final SearchType.Sort.SortEnum sort, final Source source) {
        return Api3Manager.getMyShareRootList(source.getShareType(), SurUtil.getFileSortParam(sort))
                .map(new Function<HttpResult<PageResult<ShareFileInfo>>, PageResult<ShareFileInfo>>() {
                    @Override
                    public PageResult<ShareFileInfo> apply(HttpResult<PageResult<ShareFileInfo>> result) throws Exception {
                        LocalDataStore store = ServiceLocator.getInstance().getViewState().getDataStore();
                        // The store must be replaced before it is read below; otherwise the page
                        // would show the stored list from an earlier server answer.
                        store.replaceOwnShares(result.getData().getList());
                        result.getData().setList(store.listOwnShares(sort));
                        return result.getData();
                    }
                });
    }
}
