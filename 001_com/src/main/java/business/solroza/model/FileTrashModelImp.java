/*
 * Clears a file on the server by its file id, then removes it from the local data store and emits
 * the server's batch-shaped result unchanged. The local removal happens only when the request
 * completes without error.
 */
package business.solroza.model;

import business.solroza.api.Api3Manager;
import business.solroza.utils.ServiceLocator;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.MutiHttpResult;
import com.obnotro.bean3.MutiItemResult;
import com.obnotro.bean3.Void;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class FileTrashModelImp implements FileActionModel<MutiHttpResult<MutiItemResult<Void>>> {
    @Override
    public Observable<MutiHttpResult<MutiItemResult<Void>>> trashFile(final FileInfo fileInfo) {
        return Observable.just(fileInfo)
                .flatMap(new Function<FileInfo, ObservableSource<MutiHttpResult<MutiItemResult<Void>>>>() {
                    @Override
                    public ObservableSource<MutiHttpResult<MutiItemResult<Void>>> apply(FileInfo fileInfo) throws Exception {
                        // Only the file id reaches the server.
                        return Api3Manager.clearFiles(fileInfo.getFileId());
                    }
                })
                .map(new Function<MutiHttpResult<MutiItemResult<Void>>, MutiHttpResult<MutiItemResult<Void>>>() {
                    @Override
                    public MutiHttpResult<MutiItemResult<Void>> apply(MutiHttpResult<MutiItemResult<Void>> result) throws Exception {
                        // Uses the FileInfo captured from the method argument. Removal does not
                        // depend on the success or fail counts in the result, so a reply that
                        // reports a failed item still drops the local entry.
                        removeFromDb(fileInfo);
                        return result;
                    }
                });
    }

    private void removeFromDb(FileInfo fileInfo){
        ServiceLocator.getInstance().getViewState().getDataStore().deleteFileById(fileInfo.getFileId());
    }
}
