/*
 * Contract for getting a source's FileVersion as an RxJava Observable.
 */
package business.solroza.model;

import com.obnotro.bean3.FileVersion;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;

public interface FileVersionSource {
    Observable<FileVersion> fetchVersions(Source source);
}
