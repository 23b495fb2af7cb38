/*
 * Validates a new name, asks the server to create a file under the source with that name and type,
 * and saves the returned file in the local data store before emitting it. Each step runs on
 * subscription, in order, so an invalid name ends the stream with an error before any request is
 * sent.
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

public class RenameModelImp implements FileSaveModel<FileInfo> {

    @Override
    public Observable<FileInfo> saveFile(final FileInfo oldFile, final Source source, final String newTitle, int type) {
        final int fileType = type;
        return Observable.just(newTitle)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String newTitle) throws Exception {
                        checkName(oldFile, newTitle);
                        return newTitle;
                    }
                }).flatMap(new Function<String, ObservableSource<HttpResult<FileInfo>>>() {
                    @Override
                    public ObservableSource<HttpResult<FileInfo>> apply(String newTitle) throws Exception {
                        // The int type is sent as its decimal string, so 2 becomes "2".
                        return Api3Manager.createFile(source, newTitle, fileType+"");
                    }
                })
                .map(new Function<HttpResult<FileInfo>,FileInfo>(){
                    @Override
                    public FileInfo apply(HttpResult<FileInfo> result) throws Exception {
                        // The file is saved before it is emitted, so subscribers see it only after
                        // the local store holds it.
                        saveInDB(result.getData());
                        return result.getData();
                    }

                });
    }

    private void saveInDB(FileInfo newFile){
        Log.e("RenameModelImp", "saveInDB start");

        ServiceLocator.getInstance().getViewState().getDataStore().saveFile(newFile);

        Log.e("RenameModelImp", "saveInDB end");
    }

    /**
     * Delegates to FileUtils.validateFileName. Because it runs inside the map step, anything it
     * throws reaches subscribers as onError.
     */
    private void checkName(FileInfo file, String newName) throws SolrozaOpenAPIException{
        FileUtils.validateFileName(newName);
    }

}
