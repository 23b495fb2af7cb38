/*
 * Both methods call Api3Manager.updateShareFile on the given share root id and differ only in the
 * flag string they pass.
 */
package business.solroza.model;

import business.solroza.api.Api3Manager;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.Void;

import io.reactivex.Observable;

public class FavoriteModelImp implements FavoriteModel {
    @Override
    public Observable<HttpResult<Void>> favorite(String shareRootId) {
        // favorite sends "0", while unfavorite below sends "1".
        return Api3Manager.updateShareFile(shareRootId, "0");
    }

    @Override
    public Observable<HttpResult<Void>> unfavorite(String shareRootId) {
        return Api3Manager.updateShareFile(shareRootId, "1");
    }
}
