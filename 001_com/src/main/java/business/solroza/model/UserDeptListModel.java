/*
 * Contract for fetching a paged list of simple user entries for a corpId and userId.
 */
package business.solroza.model;

import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.SimpleUserInfo;

import io.reactivex.Observable;

public interface UserDeptListModel {
    Observable<PageResult<SimpleUserInfo>> fetchUserDeptList(String corpId, String userId);
}
