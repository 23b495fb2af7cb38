/*
 * Loads a folder's list from the server with the chosen sort and writes it into the local store
 * under the folder's id. It then answers with the store's listFolders result for that id in place
 * of the server's list. The rest of the server's PageResult is passed on as received.
 */
package business.solroza.model;

import business.solroza.account.store.LocalDataStore;
import business.solroza.api.Api3Manager;
import business.solroza.utils.SearchType;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * The sub-folders of a folder, fetched from the server and stored in the local database; the list comes back sorted from the database.
 */
public class NetOnlyFolderListModel implements PagedListSource<FileInfo> {

    @Override
    public Observable<PageResult<FileInfo>> fetchPage(final SearchType.Sort.SortEnum sort, final Source source) {
        return Api3Manager.getSimpleList(source, SurUtil.getFileSortParam(sort))
                .map(new Function<HttpResult<PageResult<FileInfo>>, PageResult<FileInfo>>() {
                    @Override
                    public PageResult<FileInfo> apply(HttpResult<PageResult<FileInfo>> result) throws Exception {
                        LocalDataStore store = ServiceLocator.getInstance().getViewState().getDataStore();
                        // Replacing first means the read below sees this answer, and the page's
                        // list then comes from listFolders rather than straight from the server.
                        store.replaceFiles(source.getId(), result.getData().getList());
                        result.getData().setList(store.listFolders(source.getId(), sort));
                        return result.getData();
                    }
                });
    }
}
