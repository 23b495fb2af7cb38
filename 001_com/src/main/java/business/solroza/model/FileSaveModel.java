/*
 * Saves a file to a target folder under a new name, emitting the result.
 */
package business.solroza.model;

import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;

public interface FileSaveModel<T extends BaseFile> {
    public Observable<T> saveFile(T currentFileSource, Source targetFolderSource, String newName, int duplicatedStrategy);
}
