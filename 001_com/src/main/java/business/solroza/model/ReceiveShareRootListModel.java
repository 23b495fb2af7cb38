/*
 * Serves the shares the user has received from the local store, without a server call. On
 * subscription the stored list is read under the given sort and wrapped in a PageResult.
 */
package business.solroza.model;

import business.solroza.utils.SearchType;
import business.solroza.utils.ServiceLocator;

import com.obnotro.bean3.ShareFileInfo;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * The files shared with me, as last stored in the local database.
 */
public class ReceiveShareRootListModel implements PagedListSource<ShareFileInfo> {

    @Override
    public Observable<PageResult<ShareFileInfo>> fetchPage(final SearchType.Sort.SortEnum sort, Source source) {
        return Observable.just(source)
                .map(new Function<Source, PageResult<ShareFileInfo>>() {
                    @Override
                    public PageResult<ShareFileInfo> apply(Source source) throws Exception {
                        List<ShareFileInfo> list = ServiceLocator.getInstance().getViewState().getDataStore().listReceivedShares(sort);
                        PageResult<ShareFileInfo> pageResult = new PageResult<>();
                        pageResult.setList(list);
                        // The total equals the list size, so all stored received shares arrive as
                        // one page, and no stored shares gives a total of 0.
                        pageResult.setTotal(list.size());
                        return pageResult;
                    }
                });
    }
}
