/*
 * Supplies the built-in skin list as an Observable. On each subscription it builds a one-element
 * list with the blue skin's localized name and drawable resource URI, emits it once and completes.
 */
package business.solroza.model;

import business.solroza.R;
import business.surdoc.presenter3.SkinAdapter;
import business.solroza.utils.FileUtils;

import com.obnotro.utils.FormatUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class BuildSkinListModelImp implements ListModel<SkinAdapter.BuiltinSkin> {
    @Override
    public Observable<List<SkinAdapter.BuiltinSkin>> getList() {
        // Observable.create defers the work, so the string and URI are resolved again for each
        // subscriber, on the subscribing thread.
        return Observable.create(new ObservableOnSubscribe<List<SkinAdapter.BuiltinSkin>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SkinAdapter.BuiltinSkin>> e) throws Exception {
                List<SkinAdapter.BuiltinSkin> list = new ArrayList<>();
                list.add(new SkinAdapter.BuiltinSkin(FormatUtils.getStringRes(R.string.skin_build_blue), FileUtils.getResourceUri(R.drawable.skin_blue).toString()));
                e.onNext(list);
                e.onComplete();
            }
        });
    }
}
