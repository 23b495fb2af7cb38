package business.solroza.utils;

import io.reactivex.ObservableTransformer;
import io.reactivex.schedulers.Schedulers;

/**
 * Moves the file work of an upload request off the caller's thread.
 */
public class FileHelper {

    public <T> ObservableTransformer<T, T> transformer() {
        return upstream -> upstream.subscribeOn(Schedulers.io());
    }
}
