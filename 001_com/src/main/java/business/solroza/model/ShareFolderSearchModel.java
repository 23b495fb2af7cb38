/*
 * Searches shared files using the same request fields as the file search. Type, size and date
 * options are split from their encoded strings, text filters are sent only for enabled ranges, and
 * empty values become null. No source id is sent; the source supplies only the share file id and
 * share link token. Parsing happens when search is called, so a malformed size or date string
 * throws there rather than through the Observable.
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

public class ShareFolderSearchModel implements SearchModel<ShareFileInfo>  {
    @Override
    public Observable<PageResult<ShareFileInfo>> search(Source source, SearchPara para) {
        // The first matching check wins. A string containing "type" sets type and leaves both
        // categories empty; otherwise category1 or category2 takes the value and type is cleared.
        String type = para.getType().getParameterString();
        String category1 = "";
        String category2 = "";
        if(type.contains("type")){
            type = type.replace("type=","");
        }else if(type.contains("category1")) {
            category1 = type.replace("category1=", "");
            type = "";
        }else if(type.contains("category2")) {
            category2 = type.replace("category2=", "");
            type = "";
        }
        // Each string must hold two parts separated by ';'. For example, "10;20" gives from "10"
        // and to "20", and a part that trims to empty is later sent as null.
        String[] tempSize = para.getSize().getParameterString().split(";");
        String sizeFrom = tempSize[0].trim();
        String sizeTo = tempSize[1].trim();
        String[] tempDate = para.getDate().getParameterString().split(";");
        String creatorDateFrom = tempDate[0].trim();
        String creatorDateTo = tempDate[1].trim();

        return Api3Manager.searchShareFiles(
                emptyToNull(para.getLocation().getParameterString()),
                emptyToNull(rangeFilter(SearchType.Range.RangeEnum.NAME, para)),
                emptyToNull(rangeFilter(SearchType.Range.RangeEnum.DESCRIPTION, para)),
                emptyToNull(rangeFilter(SearchType.Range.RangeEnum.CONTENT, para)),
                emptyToNull(rangeFilter(SearchType.Range.RangeEnum.TAG, para)),
                emptyToNull(type),
                emptyToNull(category1),
                emptyToNull(category2),
                emptyToNull(sizeFrom),
                emptyToNull(sizeTo),
                emptyToNull(creatorDateFrom),
                emptyToNull(creatorDateTo),
                emptyToNull(para.getPageNum()+""),
                emptyToNull(para.getSort().getParameterString()),
                emptyToNull(source.getSharefileId()),
                emptyToNull(source.getSharelinkToken())
        )
                .map(new Function<HttpResult<PageResult<ShareFileInfo>>, PageResult<ShareFileInfo>>() {
                    @Override
                    public PageResult<ShareFileInfo> apply(HttpResult<PageResult<ShareFileInfo>> rs) throws Exception {
                        // Missing data becomes an empty page rather than null, since RxJava 2 map
                        // rejects null.
                        return rs.getData() == null ? new PageResult<ShareFileInfo>() : rs.getData();
                    }
                });

    }

    private String rangeFilter(SearchType.Range.RangeEnum re, SearchPara para){
        // Returns the search text for an enabled range, otherwise null.
        return para.getRangeEna().contains(re) ? para.getSearchFilter() : null;
    }

    private String emptyToNull(String s){
        // TextUtils.isEmpty treats null and "" alike, so both become null.
        return TextUtils.isEmpty(s) ? null : s;
    }
}
