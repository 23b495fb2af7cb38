/*
 * Empties the recycle bin on the server, then deletes the matching rows from the local data store.
 * The local delete runs only after the server call emits a result, so a failed request leaves the
 * local rows in place.
 */
package business.solroza.model;

import business.solroza.api.Api3Manager;
import business.solroza.utils.ServiceLocator;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.Void;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class EmptyRecycleBinModel implements FileActionModel<HttpResult<Void>> {
    @Override
    public Observable<HttpResult<Void>> trashFile(FileInfo file) {
        // Starting from a fixed item delays the call to Api3Manager.clearRecycleBin until
        // subscription, instead of calling it when trashFile runs.
        return Observable.just("a")
                .flatMap(new Function<String, ObservableSource<HttpResult<Void>>>() {
                    @Override
                    public ObservableSource<HttpResult<Void>> apply(String s) throws Exception {
                        return Api3Manager.clearRecycleBin();
                    }
                })
                .map(new Function<HttpResult<Void>, HttpResult<Void>>(){
                    @Override
                    public HttpResult<Void> apply(HttpResult<Void> rs) throws Exception {
                        clearRecycleBin();
                        return rs;
                    }
                });
    }

    /**
     * Passes the root recycle bin id of the current login result to the store's
     * deleteFilesByOwner.
     */
    private void clearRecycleBin(){
        ServiceLocator.getInstance().getViewState().getDataStore().deleteFilesByOwner(
                ServiceLocator.getInstance().getViewState().getLoginResult().getRootRecycleBinId());
    }

}
