/*
 * Declares calls to mark and unmark a share root as a favorite, each returning the server
 * response.
 */
package business.solroza.model;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.Void;

import io.reactivex.Observable;

public interface FavoriteModel {
    Observable<HttpResult<Void>> favorite(String shareRootId);
    Observable<HttpResult<Void>> unfavorite(String shareRootId);
}
