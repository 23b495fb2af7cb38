/*
 * Declares a restore of several sources into a target folder with a given type, returning the
 * server's per-item results.
 */
package business.solroza.model;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.MutiHttpResult;
import com.obnotro.bean3.MutiItemResult;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;

import java.util.List;

public interface RestoreModel {
    Observable<MutiHttpResult<MutiItemResult<FileInfo>>> restore(FileInfo targetFolder, int type, List<Source> sources);
}
