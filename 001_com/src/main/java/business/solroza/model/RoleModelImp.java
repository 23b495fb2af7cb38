/*
 * Fetches roles through Api3Manager.getRoles() and maps each HTTP result to its data list, so
 * subscribers receive plain RoleInfo lists.
 */
package business.solroza.model;

import com.obnotro.bean3.ArrayHttpData;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.RoleInfo;

import business.solroza.api.Api3Manager;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.List;

public class RoleModelImp implements RoleModel {

    @Override
    public Observable<List<RoleInfo>> getRoles(String userId, int productId, int instanceId, String sign) {
        return Api3Manager.getRoles()
                .map(new Function<HttpResult<ArrayHttpData<RoleInfo>>, List<RoleInfo>>() {
                    @Override
                    public List<RoleInfo> apply(HttpResult<ArrayHttpData<RoleInfo>> httpResult) throws Exception {
                        // Only the payload is passed on; the rest of the HttpResult is discarded
                        // here.
                        return httpResult.getData();
                    }
                });
    }
}
