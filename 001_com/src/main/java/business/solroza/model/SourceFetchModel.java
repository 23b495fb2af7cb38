/*
 * Contract for fetching a single BaseFile-derived item described by a Source.
 */
package business.solroza.model;

import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;

public interface SourceFetchModel<T extends BaseFile> {
    Observable<T> fetchItem(final Source source);
}
