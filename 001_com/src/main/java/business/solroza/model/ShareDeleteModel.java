/*
 * Declares deletion of a share given the share source and its root id, returning the server
 * response.
 */
package business.solroza.model;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.Source;
import com.obnotro.bean3.Void;

import io.reactivex.Observable;

public interface ShareDeleteModel {
    Observable<HttpResult<Void>> deleteShare(Source share, String shareRootId);
}
