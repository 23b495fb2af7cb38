/*
 * Contract for fetching role records for a user, product, instance and signature.
 */
package business.solroza.model;

import com.obnotro.bean3.RoleInfo;

import io.reactivex.Observable;

import java.util.List;

public interface RoleModel {
    Observable<List<RoleInfo>> getRoles(String userId, int productId, int instanceId, String sign);
}
