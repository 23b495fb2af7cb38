/*
 * Contract for turning one U, or a list of U, into BaseFile-derived results of type T,
 * asynchronously.
 */
package business.solroza.model;

import com.obnotro.bean3.BaseFile;

import io.reactivex.Observable;

import java.util.List;

public interface SaveModel<T extends BaseFile, U> {
    Observable<T> saveItem(U t);
    Observable<List<T>> saveItems(List<U> ts);
}
