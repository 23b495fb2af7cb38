/*
 * Handles the share link update by forwarding the source and permission to
 * Api3Manager.deleteShareFile.
 */
package business.solroza.model;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.Source;

import business.solroza.api.Api3Manager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class SourceRequestModel implements ShareLinkApi {
    @Override
    public Observable<HttpResult<com.obnotro.bean3.Void>> updateShareLink(final int shareLinkPermission, Source whichShareLinkItem) {
        return Observable.just(whichShareLinkItem)
                .flatMap(new Function<Source, ObservableSource<HttpResult<com.obnotro.bean3.Void>>>() {
                    @Override
                    public ObservableSource<HttpResult<com.obnotro.bean3.Void>> apply(Source source) throws Exception {
                        // The permission is sent as its decimal string, so 2 becomes "2". Wrapping
                        // the call in just and flatMap delays it until subscription.
                        return Api3Manager.deleteShareFile(source, shareLinkPermission+"");
                    }
                });
    }
}
