/*
 * Contract for fetching the description of a file, identified by its metadata string and Source,
 * as a raw HttpResult.
 */
package business.solroza.model;

import com.obnotro.bean3.DescriptionInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;

public interface DescriptionModel {
    Observable<HttpResult<DescriptionInfo>> fetchDescription(final String fileMetaData, final Source source);
}
