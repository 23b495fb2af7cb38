/*
 * Contract for updating a share link identified by row id with a Source.
 */
package business.solroza.model;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;

public interface ShareLinkApi {

    Observable<HttpResult<com.obnotro.bean3.Void>> updateShareLink(int rowId,
                                        Source source);
}
