/*
 * Reads pages from a primary source. For each page that comes back with an empty list, it
 * substitutes the pages of a fallback source fetched with the same sort and target.
 */
package business.solroza.model;

import business.solroza.utils.SearchType;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class FallbackSearchModel<T extends FileInfo> implements PagedListSource<T>  {
    private PagedListSource<T> primary;
    private PagedListSource<T> fallback;

    public FallbackSearchModel(PagedListSource<T> primary, PagedListSource<T> fallback) {
        this.primary = primary;
        this.fallback = fallback;
    }

    @Override
    public Observable<PageResult<T>> fetchPage(SearchType.Sort.SortEnum sort, final Source target) {
        return primary.fetchPage(sort, target)
                .flatMap(new Function<PageResult<T>, ObservableSource<PageResult<T>>>() {
                    @Override
                    public ObservableSource<PageResult<T>> apply(PageResult<T> rs) throws Exception {
                        // A null list makes size() throw, and that surfaces as onError.
                        // fallback.fetchPage is called once per empty primary page, so two empty
                        // pages fetch the fallback twice.
                        return rs.getList().size() == 0 ? fallback.fetchPage(sort, target) : Observable.just(rs);
                    }
                });
    }

}
