/*
 * Fetches a paged user list through an RxCache provider and unwraps the Reply and HttpResult
 * layers. A per-instance flag makes the first request evict the cache, while later requests read a
 * cache keyed by corpId and userId.
 */
package business.solroza.model;

import business.solroza.api.Api3Manager;
import business.solroza.api.CacheServiceHolder;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.SimpleUserInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.rx_cache2.DynamicKeyGroup;
import io.rx_cache2.Reply;

public class UserDeptListModelImp implements UserDeptListModel {
    /**
     * Starts true and is cleared after the first reply is mapped. It is shared by every call on
     * this instance.
     */
    private boolean useCache ;

    public UserDeptListModelImp() {
        useCache = true;
    }

    private ObservableSource<Reply<HttpResult<PageResult<SimpleUserInfo>>>> requestUserDeptList(final String corpId, final String userId) {
        if (useCache) {
            // EvictProvider(true) evicts the cached data, so this first call goes to the network.
            return CacheServiceHolder.getInstance().getUserDeptList(Api3Manager.getUserList(corpId, userId),new io.rx_cache2.EvictProvider(true));
        }
        // Later calls key the cache by corpId and userId and do not evict, so a cached reply may
        // be returned without a request.
        return CacheServiceHolder.getInstance().getUserDeptList(Api3Manager.getUserList(corpId, userId), new DynamicKeyGroup(corpId, userId),new io.rx_cache2.EvictProvider(false));
    }

    @Override
    public Observable<PageResult<SimpleUserInfo>> fetchUserDeptList(final String corpId, final String userId) {
        return Observable.just(corpId)
                .flatMap(new Function<String, ObservableSource<Reply<HttpResult<PageResult<SimpleUserInfo>>>>>() {
                    @Override
                    public ObservableSource<Reply<HttpResult<PageResult<SimpleUserInfo>>>> apply(String s) throws Exception {
                        return requestUserDeptList(corpId, userId);
                    }
                })
                .map(new Function<Reply<HttpResult<PageResult<SimpleUserInfo>>>, PageResult<SimpleUserInfo>>() {
                    @Override
                    public PageResult<SimpleUserInfo> apply(Reply<HttpResult<PageResult<SimpleUserInfo>>> httpResultIoObservable) throws Exception {
                        // Set only on success, so if the first fetch fails, the next call evicts
                        // again.
                        useCache = false;
                        return httpResultIoObservable.getData().getData();
                    }
                });
    }
}
