package business.solroza.model;

import business.surdoc.presenter3.SkinAdapter;

import io.reactivex.n;

import java.util.List;

public interface ListModel<T extends SkinAdapter.SkinItem> {
    n<List<T>> getList();
}
