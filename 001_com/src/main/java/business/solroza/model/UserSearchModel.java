/*
 * Declares a paged user search by keyword and page string, emitting one page.
 */
package business.solroza.model;

import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.UserResult;

import io.reactivex.Observable;

public interface UserSearchModel {
    Observable<PageResult<UserResult>> searchUsers(String keyword, String page);
}
