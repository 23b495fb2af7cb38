/*
 * Lists share files of the source's share type through Api3Manager.getShareFileList and maps the
 * response to one page. The only filter is the name, and only when the name range is enabled.
 */
package business.solroza.model;

import android.text.TextUtils;

import business.solroza.api.Api3Manager;
import business.solroza.search.SearchPara;
import business.solroza.utils.SearchType;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.ShareFileInfo;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class ShareFileSearchModel implements SearchModel<ShareFileInfo>  {
    @Override
    public Observable<PageResult<ShareFileInfo>> search(Source source, SearchPara para) {
        // The page number string is never empty, so it is always sent. The fixed "400" is passed
        // as is, and sort comes from the sort option's parameter string.
        return Api3Manager.getShareFileList(
                source.getShareType(),
                emptyToNull(rangeFilter(SearchType.Range.RangeEnum.NAME, para)),
                emptyToNull(para.getPageNum()+""),
                "400",
                emptyToNull(para.getSort().getParameterString())
        )
                .map(new Function<HttpResult<PageResult<ShareFileInfo>>, PageResult<ShareFileInfo>>() {
                    @Override
                    public PageResult<ShareFileInfo> apply(HttpResult<PageResult<ShareFileInfo>> rs) throws Exception {
                        // A response without data yields an empty page, because RxJava 2 map may
                        // not return null.
                        return rs.getData() == null ? new PageResult<ShareFileInfo>() : rs.getData();
                    }
                });
    }

    private String rangeFilter(SearchType.Range.RangeEnum re, SearchPara para){
        return para.getRangeEna().contains(re) ? para.getSearchFilter() : null;
    }

    private String emptyToNull(String s){
        return TextUtils.isEmpty(s) ? null : s;
    }
}
