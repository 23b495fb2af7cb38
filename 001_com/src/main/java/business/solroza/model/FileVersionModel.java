/*
 * Fetches a file's version history from the server for a Source and strips the HttpResult wrapper,
 * so subscribers receive only the FileVersion data.
 */
package business.solroza.model;

import business.solroza.api.Api3Manager;

import com.obnotro.bean3.FileVersion;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class FileVersionModel implements FileVersionSource {

    @Override
    public Observable<FileVersion> fetchVersions(Source source) {
        return Api3Manager.getFileHistory(source)
                .map(new Function<HttpResult<FileVersion>, FileVersion>() {
                    @Override
                    public FileVersion apply(HttpResult<FileVersion> result) throws Exception {
                        // Only the data is passed on; the other fields of the HttpResult are
                        // dropped here.
                        return result.getData();
                    }
                });
    }
}
