/*
 * Removes Download entries from the file store reached through ServiceLocator, one at a time or in
 * a list. Each item is cast to Download, converted with toRecord and deleted. Nothing is sent to a
 * server.
 */
package business.solroza.model;

import business.solroza.utils.ServiceLocator;

import com.obnotro.bean3.BaseFile;
import com.obnotro.storage.greenDao.Download;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class DownloadModelImp implements SaveModel<Download, BaseFile> {
    @Override
    public Observable<Download> saveItem(final BaseFile baseFile) {
        return Observable.just(baseFile)
                .map(new Function<BaseFile, Download>() {
                    @Override
                    public Download apply(BaseFile baseFile) throws Exception {
                        // An item that is not a Download fails the cast, which ends the stream
                        // with onError.
                        ServiceLocator.getInstance().getFileStore().delete(ServiceLocator.getInstance().getFileStore().toRecord((Download)baseFile));
                        return (Download) baseFile;
                    }
                });
    }

    @Override
    public Observable<List<Download>> saveItems(final List<BaseFile> baseFiles) {
        return Observable.just(baseFiles)
                .map(new Function<List<BaseFile>, List<Download>>() {
                    @Override
                    public List<Download> apply(List<BaseFile> baseFiles) throws Exception {
                        for(BaseFile baseFile : baseFiles){
                            ServiceLocator.getInstance().getFileStore().delete(ServiceLocator.getInstance().getFileStore().toRecord((Download)baseFile));
                        }
                        // The emitted list is always empty. If a cast fails partway through, the
                        // items before it stay deleted.
                        return new ArrayList<>();
                    }
                });
    }

}
