/*
 * Removes DownloadRecord entries from the file store, one at a time or in a list. Each item is
 * deleted as given, with no toRecord conversion, and no server call is made.
 */
package business.solroza.model;

import business.solroza.utils.ServiceLocator;

import com.obnotro.bean3.BaseFile;
import com.obnotro.download.bean.DownloadRecord;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class DownloadRecordModelImp implements SaveModel<DownloadRecord, BaseFile> {
    @Override
    public Observable<DownloadRecord> saveItem(final BaseFile baseFile) {
        return Observable.just(baseFile)
                .map(new Function<BaseFile, DownloadRecord>() {
                    @Override
                    public DownloadRecord apply(BaseFile baseFile) throws Exception {
                        // The BaseFile must be a DownloadRecord; any other type fails the cast,
                        // and the stream ends with onError.
                        ServiceLocator.getInstance().getFileStore().delete((DownloadRecord)baseFile);
                        return (DownloadRecord) baseFile;
                    }
                });
    }

    @Override
    public Observable<List<DownloadRecord>> saveItems(final List<BaseFile> baseFiles) {
        return Observable.just(baseFiles)
                .map(new Function<List<BaseFile>, List<DownloadRecord>>() {
                    @Override
                    public List<DownloadRecord> apply(List<BaseFile> baseFiles) throws Exception {
                        for(BaseFile baseFile : baseFiles){
                            ServiceLocator.getInstance().getFileStore().delete((DownloadRecord)baseFile);
                        }
                        // Always emits an empty list. A failed cast stops the loop with the
                        // earlier records already deleted.
                        return new ArrayList<>();
                    }
                });
    }
}
