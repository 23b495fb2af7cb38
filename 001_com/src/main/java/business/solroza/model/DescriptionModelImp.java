/*
 * Fetches a file's description from the server and passes the HttpResult through unchanged,
 * leaving any unwrapping to the caller.
 */
package business.solroza.model;

import business.solroza.api.Api3Manager;

import com.obnotro.bean3.DescriptionInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class DescriptionModelImp implements DescriptionModel {
    @Override
    public Observable<HttpResult<DescriptionInfo>> fetchDescription(final String fileMetaData, final Source source) {
        return Observable.just(fileMetaData).flatMap(new Function<String, ObservableSource<HttpResult<DescriptionInfo>>>() {
            @Override
            public ObservableSource<HttpResult<DescriptionInfo>> apply(String s) throws Exception {
                // Source fields are read only when the chain is subscribed, so a null source
                // surfaces as onError rather than as an exception thrown by fetchDescription.
                return Api3Manager.getFileDescription(s, source.getId(), source.getSharefileId(), source.getSharelinkToken());
            }
        });
    }
}
