/*
 * Cancels share links for one or many Sources. For each Source, the share-link token is sent to
 * Api3Manager.cancelShare, and a new empty ShareLinkFileInfo is emitted in return. The list form
 * runs saveItem for every Source and gathers the outputs.
 */
package business.solroza.model;

import business.solroza.api.Api3Manager;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.ShareLinkFileInfo;
import com.obnotro.bean3.Source;
import com.obnotro.bean3.Void;
import com.obnotro.utils.requestBody.FileDeleteDTOsBody;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

public class ShareLinkRemoveModelImp implements SaveModel<FileInfo, Source> {

    @Override
    public Observable<FileInfo> saveItem(Source source) {
        return Observable.just(source)
                .map(new Function<Source, FileDeleteDTOsBody>() {
                    @Override
                    public FileDeleteDTOsBody apply(Source source) throws Exception {
                        // Only the share-link token from this body is used in the next step.
                        return new FileDeleteDTOsBody(source.getId(), source.getSharefileId(), source.getSharelinkToken());
                    }
                })
                .flatMap(new Function<FileDeleteDTOsBody, ObservableSource<HttpResult<Void>>>() {
                    @Override
                    public ObservableSource<HttpResult<Void>> apply(FileDeleteDTOsBody removeShareLinkBody) throws Exception {
                        return Api3Manager.cancelShare(removeShareLinkBody.getSharelinkToken());
                    }
                })
                .map(new Function<HttpResult<Void>, FileInfo>() {
                    @Override
                    public ShareLinkFileInfo apply(HttpResult<Void> voidHttpResult) throws Exception {
                        // The reply carries no payload, so a new empty ShareLinkFileInfo, which is
                        // a FileInfo, is emitted to signal success. Callers cannot tell from it
                        // which Source it belongs to.
                        return new ShareLinkFileInfo();
                    }
                });
    }

    @Override
    public Observable<List<FileInfo>> saveItems(List<Source> baseFiles) {
        return Observable
                .fromIterable(baseFiles)
                .flatMap(new Function<Source, ObservableSource<FileInfo>>() {
                    @Override
                    public ObservableSource<FileInfo> apply(Source baseFile) throws Exception {
                        return saveItem(baseFile);
                    }
                })
                .toList()
                .toObservable();
    }
}
