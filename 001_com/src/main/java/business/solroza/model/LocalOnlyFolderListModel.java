/*
 * Serves a folder's sub-folders from the local data store instead of the server. The Source is
 * wrapped in an Observable, and on subscription it is mapped to a PageResult built from the
 * store's list for that folder id under the given sort.
 */
package business.solroza.model;

import business.solroza.utils.SearchType;
import business.solroza.utils.ServiceLocator;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * The sub-folders of a folder, as last stored in the local database.
 */
public class LocalOnlyFolderListModel implements PagedListSource<FileInfo> {

    @Override
    public Observable<PageResult<FileInfo>> fetchPage(final SearchType.Sort.SortEnum sort, Source source) {
        return Observable.just(source)
                .map(new Function<Source, PageResult<FileInfo>>() {
                    @Override
                    public PageResult<FileInfo> apply(Source source) throws Exception {
                        List<FileInfo> list = ServiceLocator.getInstance().getViewState().getDataStore().listFolders(source.getId(), sort);
                        PageResult<FileInfo> pageResult = new PageResult<>();
                        pageResult.setList(list);
                        // The total is the list size, so the whole stored list arrives as one
                        // page, and an empty folder gives a total of 0.
                        pageResult.setTotal(list.size());
                        return pageResult;
                    }
                });
    }
}
