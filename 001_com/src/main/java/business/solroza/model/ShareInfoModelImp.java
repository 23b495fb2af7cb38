/*
 * Fetches one share's details by its id through Api3Manager.getShareFile and emits the share info.
 */
package business.solroza.model;

import business.solroza.api.Api3Manager;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.ShareFileInfo;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class ShareInfoModelImp implements SourceFetchModel<ShareFileInfo> {

    @Override
    public Observable<ShareFileInfo> fetchItem(Source share) {
        return Api3Manager.getShareFile(share.getId())
                .map(new Function<HttpResult<ShareFileInfo>, ShareFileInfo>() {
                    @Override
                    public ShareFileInfo apply(HttpResult<ShareFileInfo> rs) throws Exception {
                        // A response without data gets an empty ShareFileInfo stored back into it.
                        // This way map never returns null, which RxJava 2 would reject.
                        if(rs.getData() == null) rs.setData(new ShareFileInfo());
                        return rs.getData();
                    }
                });
    }


}
