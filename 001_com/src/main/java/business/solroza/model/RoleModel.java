package business.solroza.model;

import com.obnotro.bean3.RoleInfo;

import io.reactivex.n;

import java.util.List;

public interface RoleModel {
    n<List<RoleInfo>> getRoles(String userId, int productId, int instanceId, String sign);
}
