package business.solroza.model;

import business.solroza.utils.SearchType;

import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;

/**
 * One page of the files of a folder, from the local database or from the server.
 */
public interface PagedListSource<T> {
    Observable<PageResult<T>> fetchPage(SearchType.Sort.SortEnum sort, Source source);
}
