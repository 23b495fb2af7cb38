/*
 * Common search contract: given a share root and search parameters, emit pages of a BaseFile
 * subtype.
 */
package business.solroza.model;

import business.solroza.search.SearchPara;

import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;

public interface SearchModel<T extends BaseFile> {
    Observable<PageResult<T>> search(Source shareRoot, SearchPara para);
}
