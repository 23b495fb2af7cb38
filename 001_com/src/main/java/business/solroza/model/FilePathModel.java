/*
 * Contract for reactively getting a file's display path segments.
 */
package business.solroza.model;

import com.obnotro.bean3.FileInfo;

import io.reactivex.Observable;

import java.util.List;

public interface FilePathModel {
    Observable<List<String>> getFilePaths(FileInfo fileInfo);
}
