/*
 * Combines two skin sources into one list by zipping their observables. Each pair of emissions
 * gives a list with the builtin items before the package items. Because zip waits for both
 * sources, nothing appears until both have emitted, and an error from either ends the stream.
 */
package business.surdoc.model;

import business.solroza.model.BuildSkinListModelImp;
import business.solroza.model.ListModel;
import business.solroza.model.SkinListModelImp;
import business.surdoc.presenter3.SkinAdapter;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in skin followed by the skins of the skin packages.
 */
public class MergedListModel implements ListModel<SkinAdapter.SkinItem> {

    private final BuildSkinListModelImp builtinSkins = new BuildSkinListModelImp();
    private final SkinListModelImp packageSkins = new SkinListModelImp();

    @Override
    public Observable<List<SkinAdapter.SkinItem>> getList() {
        return Observable.zip(builtinSkins.getList(), packageSkins.getList(),
                new BiFunction<List<SkinAdapter.BuiltinSkin>, List<SkinAdapter.RemoteSkin>, List<SkinAdapter.SkinItem>>() {
                    @Override
                    public List<SkinAdapter.SkinItem> apply(List<SkinAdapter.BuiltinSkin> builtin, List<SkinAdapter.RemoteSkin> remote) throws Exception {
                        // Builds a fresh list for each pair, so neither source list is modified.
                        List<SkinAdapter.SkinItem> list = new ArrayList<>();
                        list.addAll(builtin);
                        list.addAll(remote);
                        return list;
                    }
                });
    }
}
