package business.solroza.model;

import business.solroza.R;
import business.surdoc.presenter3.SkinAdapter;
import business.solroza.utils.FileUtils;

import com.obnotro.utils.FormatUtils;

import io.reactivex.n;
import io.reactivex.p;
import io.reactivex.q;

import java.util.ArrayList;
import java.util.List;

public class BuildSkinListModelImp implements ListModel<SkinAdapter.BuiltinSkin> {
    @Override
    public n<List<SkinAdapter.BuiltinSkin>> getList() {
        return n.create(new q<List<SkinAdapter.BuiltinSkin>>() {
            @Override
            public void a(p<List<SkinAdapter.BuiltinSkin>> e) throws Exception {
                List<SkinAdapter.BuiltinSkin> list = new ArrayList<>();
                list.add(new SkinAdapter.BuiltinSkin(FormatUtils.getStringRes(R.string.skin_build_blue), FileUtils.getResourceUri(R.drawable.skin_blue).toString()));
                e.a(list);
                e.a();
            }
        });
    }
}
