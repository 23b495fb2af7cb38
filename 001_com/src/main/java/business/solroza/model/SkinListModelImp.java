/*
 * Emits the selectable skins once per subscription, then completes. The list holds four skins in a
 * fixed order: black, green, yellow, red. Each skin is built from a localized name, a skin file
 * name and the URI of its preview drawable. Building happens inside create, so strings and URIs
 * are resolved when a subscriber arrives, not when the model is constructed.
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

public class SkinListModelImp implements ListModel<SkinAdapter.RemoteSkin> {
    @Override
    public Observable<List<SkinAdapter.RemoteSkin>> getList() {
        return Observable.create(new ObservableOnSubscribe<List<SkinAdapter.RemoteSkin>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SkinAdapter.RemoteSkin>> e) throws Exception {
                // The second argument is the skin file name paired with this entry; the first is
                // the label and the third is the preview image URI.
                SkinAdapter.RemoteSkin skin1 = new SkinAdapter.RemoteSkin(FormatUtils.getStringRes(R.string.skin_assets_black), "testBlack.skin", FileUtils.getResourceUri(R.drawable.skin_black).toString());
                SkinAdapter.RemoteSkin skin2 = new SkinAdapter.RemoteSkin(FormatUtils.getStringRes(R.string.skin_assets_green), "testGreen.skin", FileUtils.getResourceUri(R.drawable.skin_green).toString());
                SkinAdapter.RemoteSkin skin3 = new SkinAdapter.RemoteSkin(FormatUtils.getStringRes(R.string.skin_assets_yellow), "testYellow.skin", FileUtils.getResourceUri(R.drawable.skin_yellow).toString());
                SkinAdapter.RemoteSkin skin4 = new SkinAdapter.RemoteSkin(FormatUtils.getStringRes(R.string.skin_assets_red), "testRed.skin", FileUtils.getResourceUri(R.drawable.skin_red).toString());
                // Insertion order is the order subscribers see. A new ArrayList is built per
                // subscription, so a subscriber changing it affects no one else.
                List<SkinAdapter.RemoteSkin> list = new ArrayList<>();
                list.add(skin1);
                list.add(skin2);
                list.add(skin3);
                list.add(skin4);
                e.onNext(list);
                e.onComplete();
            }
        });
    }
}
