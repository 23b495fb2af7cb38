/*
 * Contract for fetching a file's tags by metadata string and Source, as a raw HttpResult.
 */
package business.solroza.model;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.Source;
import com.obnotro.bean3.TagsInfo;

import io.reactivex.Observable;

public interface TagsModel {
    Observable<HttpResult<TagsInfo>> fetchTags(final String fileMetaData, final Source source);
}
