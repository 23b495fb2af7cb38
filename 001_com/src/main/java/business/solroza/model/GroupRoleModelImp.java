/*
 * Sends corpUid, surUid and docUid to Api3Manager.updateRole and emits only the RoleInfo inside
 * the HttpResult.
 */
package business.solroza.model;

import business.solroza.api.Api3Manager;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.RoleInfo;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class GroupRoleModelImp implements RoleModel2 {
    @Override
    public Observable<RoleInfo> getRole(String accessToken, String corpUid, String surUid, String docUid, long retry) {
        return Api3Manager.updateRole(corpUid, surUid, docUid)
                .map(new Function<HttpResult<RoleInfo>, RoleInfo>() {
                    @Override
                    public RoleInfo apply(HttpResult<RoleInfo> result) throws Exception {
                        // A null payload ends the stream with onError, since RxJava 2 rejects null
                        // items.
                        return result.getData();
                    }
                });
    }
}
