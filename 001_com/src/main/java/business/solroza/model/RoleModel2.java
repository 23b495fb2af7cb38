/*
 * Declares a single call that fetches a RoleInfo from link, auth type, version and role id
 * arguments.
 */
package business.solroza.model;

import com.obnotro.bean3.RoleInfo;

import io.reactivex.Observable;

public interface RoleModel2 {
    Observable<RoleInfo> getRole(String fileLinkId, String authType, String personVersion, String version, long fileRoleId);
}
