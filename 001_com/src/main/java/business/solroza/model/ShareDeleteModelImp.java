/*
 * Delegates to Api3Manager.renameFile with the share source and root id and returns that
 * Observable unchanged.
 */
package business.solroza.model;

import business.solroza.api.Api3Manager;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.Source;
import com.obnotro.bean3.Void;

import io.reactivex.Observable;

public class ShareDeleteModelImp implements ShareDeleteModel {

    @Override
    public Observable<HttpResult<Void>> deleteShare(Source share, String shareRootId) {
        return Api3Manager.renameFile(share, shareRootId);
    }

}
