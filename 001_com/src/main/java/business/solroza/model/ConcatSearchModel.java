/*
 * Chains two paged sources of the same item type, so a caller sees every page of the first source
 * and then every page of the second.
 */
package business.solroza.model;

import business.solroza.utils.SearchType;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;

public class ConcatSearchModel<T extends FileInfo> implements PagedListSource<T>  {
    private PagedListSource<T> first;
    private PagedListSource<T> second;

    public ConcatSearchModel(PagedListSource<T> first, PagedListSource<T> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Observable<PageResult<T>> fetchPage(SearchType.Sort.SortEnum sort, final Source target) {
        // Both fetchPage calls run right away. Concat subscribes to the second Observable only
        // after the first completes, so an error from the first ends the stream before the second
        // starts.
        return Observable.concat(first.fetchPage(sort, target), second.fetchPage(sort, target));
    }

}
