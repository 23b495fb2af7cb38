/*
 * Searches downloads in the local data store rather than over the network and wraps all matching
 * rows as a single page. The query runs inside map when the returned Observable is subscribed, so
 * the filter is escaped and the store is read at that moment, not when search is called.
 */
package business.solroza.model;

import business.solroza.search.SearchPara;
import business.solroza.utils.ServiceLocator;

import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.Source;
import com.obnotro.download.bean.DownloadRecord;
import com.obnotro.storage.greenDao.Download;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class DownloadSearchModel implements SearchModel<DownloadRecord> {

    @Override
    public Observable<PageResult<DownloadRecord>> search(Source source, final SearchPara para) {
        return Observable.just(para)
                .map(new Function<SearchPara, PageResult<DownloadRecord>>() {
                    @Override
                    public PageResult<DownloadRecord> apply(SearchPara para) throws Exception {
                        // A null search filter makes escapeSearchFilter throw
                        // NullPointerException, and subscribers receive that exception as onError.
                        String filter = escapeSearchFilter(para.getSearchFilter());

                        List<Download> dbList = ServiceLocator.getInstance().getViewState().getDataStore().searchDownloads(
                                filter,
                                para.getSort(),
                                para.getType(),
                                para.getDate(),
                                para.getSize());
                        // The file store turns each stored Download row into a DownloadRecord,
                        // keeping the order the data store returned.
                        List<DownloadRecord> types = new ArrayList<>();
                        for(Download d : dbList){
                            types.add(ServiceLocator.getInstance().getFileStore().toRecord(d));
                        }
                        // All matches fit in one page: page number 1, with page size, total and
                        // size all equal to the match count, so 7 rows give 7, 7 and 7.
                        PageResult<DownloadRecord> result = new PageResult<>();
                        result.setList(types);
                        result.setPageSize(types.size());
                        result.setPageNum(1);
                        result.setTotal(types.size());
                        result.setSize(types.size());
                        return result;
                    }
                });
    }

    // escapes quotes and LIKE wildcards with '/'
    private String escapeSearchFilter(String filter){
        // Slashes are doubled first, so the escape slashes added by the later steps are not
        // doubled again. For example, a/b_50% becomes a//b/_50/%.
        return filter.replaceAll("/", "//")
                .replaceAll("'", "/'")
                .replaceAll("%", "/%")
                .replaceAll("&", "/&")
                .replaceAll("_", "/_");
    }
}
