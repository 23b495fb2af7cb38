/*
 * Fetches the user's share links from the server, with the sort converted by the share-link sort
 * mapping. It unwraps the HttpResult so subscribers get the server's PageResult as is, total
 * included.
 */
package business.solroza.model;

import business.solroza.api.Api3Manager;
import business.solroza.utils.SearchType;
import business.solroza.utils.SurUtil;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.ShareLinkFileInfo;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * My share links, from the server.
 */
public class ShareLinkListModel implements PagedListSource<ShareLinkFileInfo> {

    @Override
    public Observable<PageResult<ShareLinkFileInfo>> fetchPage(SearchType.Sort.SortEnum sort, Source source) {
        return Api3Manager.getShareLinkList(SurUtil.getShareLinkSortParam(sort))
                .map(new Function<HttpResult<PageResult<ShareLinkFileInfo>>, PageResult<ShareLinkFileInfo>>() {
                    @Override
                    public PageResult<ShareLinkFileInfo> apply(HttpResult<PageResult<ShareLinkFileInfo>> result) throws Exception {
                        // Unlike the folder and own-share models, nothing is stored locally or
                        // read back here.
                        return result.getData();
                    }
                });
    }
}
