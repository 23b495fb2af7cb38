/*
 * Creates a share link through Api3Manager.createShareLink, forwarding every argument unchanged,
 * and emits only the ShareLinkFileInfo from the response.
 */
package business.solroza.model;

import business.solroza.api.Api3Manager;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.ShareLinkFileInfo;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class ShareLinkModelImp implements ShareLinkModel {

    @Override
    public Observable<ShareLinkFileInfo> fetchShareLink(String fileMetaData, String password, boolean isPreview, String expires, long ccid, String sharefileid, String message) {
        return Api3Manager.createShareLink(fileMetaData, password, isPreview, expires, ccid, sharefileid, message)
                .map(new Function<HttpResult<ShareLinkFileInfo>, ShareLinkFileInfo>() {
                    @Override
                    public ShareLinkFileInfo apply(HttpResult<ShareLinkFileInfo> result) throws Exception {
                        // No status check is made here. A null payload ends the stream with
                        // onError because RxJava 2 rejects null items.
                        return result.getData();
                    }
                });
    }
}
