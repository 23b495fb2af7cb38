/*
 * Contract for a model that emits a list of skin items reactively.
 */
package business.solroza.model;

import business.surdoc.presenter3.SkinAdapter;

import io.reactivex.Observable;

import java.util.List;

public interface ListModel<T extends SkinAdapter.SkinItem> {
    Observable<List<T>> getList();
}
