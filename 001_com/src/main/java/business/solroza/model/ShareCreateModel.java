/*
 * Declares creation of a share from an id, share type, auth type, expiry, password, remark and
 * recipient list, returning the created share.
 */
package business.solroza.model;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.ShareFileInfo;
import com.obnotro.bean3.ShareReceiver;

import io.reactivex.Observable;

import java.util.List;

public interface ShareCreateModel {
    Observable<HttpResult<ShareFileInfo>> createShare(String id, String sharefileType, String authType, String sharefileExpireDate, String sharefilePassword, String sharefileRemark, List<ShareReceiver> recipients);

}
