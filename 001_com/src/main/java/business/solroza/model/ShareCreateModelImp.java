/*
 * Creates a share by converting each ShareReceiver into a ShareReceiverBody and passing the
 * bodies, together with the unchanged share settings, to Api3Manager.createShareFile. The
 * conversion runs on subscription, before the request is sent, and keeps the recipients' order.
 */
package business.solroza.model;

import business.solroza.api.Api3Manager;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.ShareFileInfo;
import com.obnotro.bean3.ShareReceiver;
import com.obnotro.utils.requestBody.ShareReceiverBody;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class ShareCreateModelImp implements ShareCreateModel {

    @Override
    public Observable<HttpResult<ShareFileInfo>> createShare(final String id, final String sharefileType, final String authType, final String sharefileExpireDate, final String sharefilePassword, final String sharefileRemark, List<ShareReceiver> recipients) {
        return Observable.just(recipients)
                .map(new Function<List<ShareReceiver>, List<ShareReceiverBody>>() {
                    @Override
                    public List<ShareReceiverBody> apply(List<ShareReceiver> recipients) throws Exception {
                        List<ShareReceiverBody> bodys = new ArrayList<>();
                        for(ShareReceiver info : recipients){
                            // The child flag and role id are copied for every receiver, whatever
                            // its type.
                            ShareReceiverBody body = new ShareReceiverBody();
                            body.setHasChild(info.getSharefileHasChild());
                            body.setSharefileRoleId(info.getSharefileRoleId());

                            // receiver type: 1 department, 2 organization, 3 user
                            switch (info.getSharefileReceiverType()){
                                case 1:
                                    body.setDeptId(info.getSharefileReceiverId());
                                    break;
                                case 2:
                                    body.setOrgId(info.getSharefileReceiverId());
                                    break;
                                case 3:
                                    body.setUserId(info.getSharefileReceiverId());
                                    break;
                            }
                            bodys.add(body);
                        }

                        return bodys;
                    }
                })
                .flatMap(new Function<List<ShareReceiverBody>, ObservableSource<HttpResult<ShareFileInfo>>>(){
                    @Override
                    public ObservableSource<HttpResult<ShareFileInfo>> apply(List<ShareReceiverBody> bodys) throws Exception {
                        // An empty recipient list still sends the request, with an empty body
                        // list.
                        return Api3Manager.createShareFile(id, sharefileType, authType, sharefileExpireDate, sharefilePassword, sharefileRemark, bodys);
                    }
                });
    }

}
