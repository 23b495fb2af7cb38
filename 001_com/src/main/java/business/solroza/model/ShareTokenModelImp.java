/*
 * Revokes a share token by calling Api3Manager.deleteRole with it.
 */
package business.solroza.model;

import business.solroza.api.Api3Manager;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.Void;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class ShareTokenModelImp implements ShareTokenModel {
    @Override
    public Observable<String> revokeShareToken(final String token) {
        return Api3Manager.deleteRole(token)
                .map(new Function<HttpResult<Void>, String>() {
                    @Override
                    public String apply(HttpResult<Void> result) throws Exception {
                        // The empty reply is dropped and the original token is emitted instead, so
                        // callers can tell which revocation finished.
                        return token;
                    }
                });
    }
}
