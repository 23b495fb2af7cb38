/*
 * Contract for trashing a FileInfo, with the result type chosen by each implementation.
 */
package business.solroza.model;

import com.obnotro.bean3.FileInfo;

import io.reactivex.Observable;

public interface FileActionModel<T> {
    Observable<T> trashFile(final FileInfo fileInfo);
}
