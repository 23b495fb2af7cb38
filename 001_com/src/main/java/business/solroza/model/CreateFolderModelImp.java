/*
 * Creates a new item on the server from a name and an integer type, then stores the returned
 * FileInfo in the local data store. createItem builds a cold chain: the name is validated first,
 * and the create request runs only if validation passes. The server's FileInfo is saved locally
 * before it is emitted, so subscribers see it only after the store holds it.
 */
package business.solroza.model;

import android.util.Log;

import business.solroza.api.Api3Manager;
import business.solroza.utils.FileUtils;
import business.solroza.utils.ServiceLocator;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.Source;
import com.obnotro.bean3.SolrozaOpenAPIException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class CreateFolderModelImp implements CreateItemModel<FileInfo> {
    /**
     * Runs inside the chain's last map, so an exception from the data store ends the stream with
     * onError instead of emitting a result.
     */
    private void saveToDb(final FileInfo fileInfo){
        Log.e("CreateFolderModelImp", "saveInDB start");
        ServiceLocator.getInstance().getViewState().getDataStore().saveFile(fileInfo);
        Log.e("CreateFolderModelImp", "saveInDB end");
    }

    private void validateName(String fileName) throws SolrozaOpenAPIException {
        FileUtils.validateFileName(fileName);
    }

    @Override
    public Observable<FileInfo> createItem(final Source source, final String fileName, final int type) {
        return Observable.just(fileName)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        // A SolrozaOpenAPIException thrown here ends the stream with onError
                        // before any network request is made.
                        validateName(s);
                        return s;
                    }
                })
                .flatMap(new Function<String, ObservableSource<HttpResult<FileInfo>>>() {
                    @Override
                    public ObservableSource<HttpResult<FileInfo>> apply(String s) throws Exception {
                        // The type is sent as its decimal string, e.g. 1 becomes "1".
                        return Api3Manager.getSharedFileInfo(s, source, "", type + "");
                    }
                })
                .map(new Function<HttpResult<FileInfo>, FileInfo>() {
                    @Override
                    public FileInfo apply(HttpResult<FileInfo> result) throws Exception {
                        saveToDb(result.getData());
                        return result.getData();
                    }
                });
    }
}
