/*
 * Contract for creating a BaseFile-derived item under a Source from a name and an integer type,
 * delivered asynchronously.
 */
package business.solroza.model;

import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;

public interface CreateItemModel<T extends BaseFile> {
    Observable<T> createItem(final Source source,final String fileName,final int type);
}
