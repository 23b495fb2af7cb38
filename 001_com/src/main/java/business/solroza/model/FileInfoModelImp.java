/*
 * Fetches a file's metadata from the server for the given source, saves it to the shared
 * view-state data store, then passes it downstream. Each emitted FileInfo has already been saved
 * by the time subscribers receive it.
 */
package business.solroza.model;

import business.solroza.api.Api3Manager;
import business.solroza.utils.ServiceLocator;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class FileInfoModelImp implements SourceFetchModel<FileInfo> {
    @Override
    public Observable<FileInfo> fetchItem(final Source source) {
        return Api3Manager.getFileList(source.getId(), source.getSharefileId(), source.getSharelinkToken())
                .map(new Function<HttpResult<FileInfo>, FileInfo>() {
                    @Override
                    public FileInfo apply(HttpResult<FileInfo> httpResult) throws Exception {
                        // The save runs inside map, so it happens once per response, on whatever
                        // scheduler the caller applies.
                        cacheFileInfo(httpResult.getData());
                        return httpResult.getData();
                    }
                });
    }

    private void cacheFileInfo(FileInfo info){
        ServiceLocator.getInstance().getViewState().getDataStore().saveFile(info);
    }
}
