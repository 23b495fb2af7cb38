/*
 * Fetches a file's tags from the server and passes the HttpResult through without unwrapping it.
 */
package business.solroza.model;

import business.solroza.api.Api3Manager;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.Source;
import com.obnotro.bean3.TagsInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class TagsModelImp implements TagsModel {
    @Override
    public Observable<HttpResult<TagsInfo>> fetchTags(final String fileMetaData, final Source source) {
        return Observable.just(fileMetaData).flatMap(new Function<String, ObservableSource<HttpResult<TagsInfo>>>() {
            @Override
            public ObservableSource<HttpResult<TagsInfo>> apply(String s) throws Exception {
                // Source fields are read at subscription time, so a null source surfaces as
                // onError rather than as an exception from fetchTags.
                return Api3Manager.getFileTags(s, source.getId(), source.getSharefileId(), source.getSharelinkToken());
            }
        });
    }
}
