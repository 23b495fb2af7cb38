/*
 * Declares an RxCache provider for a paged list of simple user records. Each method takes the
 * network observable and returns its result wrapped in a Reply, cached for one minute as set by
 * LifeCache. The EvictProvider argument controls eviction. The second method adds a
 * DynamicKeyGroup, so entries are cached separately for each key and group.
 */
package business.solroza.utils;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.SimpleUserInfo;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public abstract interface UserDeptCache {

    @io.rx_cache2.LifeCache(duration = 1L, timeUnit = TimeUnit.MINUTES)
    Observable<io.rx_cache2.Reply<HttpResult<PageResult<SimpleUserInfo>>>> getUserDeptList(Observable<HttpResult<PageResult<SimpleUserInfo>>> simpleUserInfoReactive, io.rx_cache2.EvictProvider evictDynamicKey);

    @io.rx_cache2.LifeCache(duration = 1L, timeUnit = TimeUnit.MINUTES)
    Observable<io.rx_cache2.Reply<HttpResult<PageResult<SimpleUserInfo>>>> getUserDeptList(Observable<HttpResult<PageResult<SimpleUserInfo>>> simpleUserInfoReactive, io.rx_cache2.DynamicKeyGroup evictProvider, io.rx_cache2.EvictProvider evictDynamicKey);


}
