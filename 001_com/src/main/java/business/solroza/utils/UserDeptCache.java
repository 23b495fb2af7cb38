package business.solroza.utils;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.SimpleUserInfo;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public abstract interface UserDeptCache {

    @io.rx_cache2.j(a = 1L, b = TimeUnit.MINUTES)
    Observable<io.rx_cache2.n<HttpResult<PageResult<SimpleUserInfo>>>> getUserDeptList(Observable<HttpResult<PageResult<SimpleUserInfo>>> simpleUserInfoReactive, io.rx_cache2.h evictDynamicKey);

    @io.rx_cache2.j(a = 1L, b = TimeUnit.MINUTES)
    Observable<io.rx_cache2.n<HttpResult<PageResult<SimpleUserInfo>>>> getUserDeptList(Observable<HttpResult<PageResult<SimpleUserInfo>>> simpleUserInfoReactive, io.rx_cache2.c evictProvider, io.rx_cache2.h evictDynamicKey);


}
