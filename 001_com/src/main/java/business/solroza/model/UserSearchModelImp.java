/*
 * Fetches one page of users matching a keyword through Api3Manager.getUserPage and emits the
 * response data.
 */
package business.solroza.model;

import business.solroza.api.Api3Manager;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.UserResult;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class UserSearchModelImp implements UserSearchModel {

    @Override
    public Observable<PageResult<UserResult>> searchUsers(String keyword, String page) {
        return Api3Manager.getUserPage(keyword, page)
                .map(new Function<HttpResult<PageResult<UserResult>>, PageResult<UserResult>>() {
                    @Override
                    public PageResult<UserResult> apply(HttpResult<PageResult<UserResult>> httpResult) throws Exception {
                        // No empty page is substituted here, so a null data field makes RxJava 2
                        // map signal a NullPointerException to onError.
                        return httpResult.getData();
                    }
                });
    }

}
