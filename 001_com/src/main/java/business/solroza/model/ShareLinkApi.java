package business.solroza.model;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.Source;

import io.reactivex.n;

public interface ShareLinkApi {

    n<HttpResult<com.obnotro.bean3.Void>> updateShareLink(int rowId,
                                        Source source);
}
