/*
 * Lists share links through Api3Manager.getShareLinkFiles and maps the response to one page. The
 * only filter is the name, and only when the name range is enabled. The sort option is converted
 * by SurUtil.getShareLinkSortParam rather than taken from its own parameter string.
 */
package business.solroza.model;

import android.text.TextUtils;

import business.solroza.api.Api3Manager;
import business.solroza.search.SearchPara;
import business.solroza.utils.SearchType;
import business.solroza.utils.SurUtil;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.ShareLinkFileInfo;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class ShareLinkSearchModel implements SearchModel<ShareLinkFileInfo> {
    @Override
    public Observable<PageResult<ShareLinkFileInfo>> search(Source source, SearchPara para) {
        // The page number string is never empty, so it is always sent; the fixed "400" goes
        // through as is.
        return Api3Manager.getShareLinkFiles(
                emptyToNull(rangeFilter(SearchType.Range.RangeEnum.NAME, para)),
                emptyToNull(para.getPageNum()+""),
                "400",
                emptyToNull(SurUtil.getShareLinkSortParam(para.getSort()))
        )
                .map(new Function<HttpResult<PageResult<ShareLinkFileInfo>>, PageResult<ShareLinkFileInfo>>() {
                    @Override
                    public PageResult<ShareLinkFileInfo> apply(HttpResult<PageResult<ShareLinkFileInfo>> rs) throws Exception {
                        // An empty page stands in for missing data, because RxJava 2 map cannot
                        // return null.
                        return rs.getData() == null ? new PageResult<ShareLinkFileInfo>() : rs.getData();
                    }
                });
    }

    private String rangeFilter(SearchType.Range.RangeEnum re, SearchPara para){
        // Returns the search text when the given range is enabled, otherwise null.
        return para.getRangeEna().contains(re) ? para.getSearchFilter() : null;
    }

    private String emptyToNull(String s){
        // Null and "" both become null; whitespace-only text is kept.
        return TextUtils.isEmpty(s) ? null : s;
    }

}
