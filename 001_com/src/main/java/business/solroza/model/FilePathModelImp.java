/*
 * Turns a FileInfo into the names shown along its path, as an Observable that emits one list. The
 * colon-separated file path is split and its first segment skipped. The middle segments are
 * trimmed and the last kept whole, then the file's own name is appended. A file whose id matches
 * the logged-in user's id yields an empty list.
 */
package business.solroza.model;

import android.text.TextUtils;

import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;

import com.obnotro.bean3.FileInfo;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class FilePathModelImp implements FilePathModel {

    @Override
    public Observable<List<String>> getFilePaths(FileInfo fileInfo) {
        return Observable.just(fileInfo).map(new Function<FileInfo, List<String>>() {
            @Override
            public List<String> apply(FileInfo fileInfo) throws Exception {
                String filePath = fileInfo.getFilePath();

                List<String> pathList = new ArrayList<>();

                // This early return also skips appending the file's own name, so subscribers get a
                // list of size zero.
                if(SurUtil.getFileId2(fileInfo).equals(ServiceLocator.getInstance().getViewState().getLoginResult().getId())) {
                    return pathList;
                }

                if (!TextUtils.isEmpty(filePath)) {
                    String[] paths = filePath.split(":");
                    for (int i = 0; i < paths.length; i++) {
                        if (i != 0) {
                            String temp = paths[i];
                            // 最后一项不用截掉父文件夹id
                            if (i == (paths.length - 1)) {
                                pathList.add(temp);
                            } else {
                                // Drops the last 33 characters (a 32-character parent folder id
                                // plus one separator). A 40-character segment keeps its first 7. A
                                // segment shorter than 33 makes substring throw, and map passes
                                // that error to the subscriber.
                                pathList.add(temp.substring(0, temp.length() - 32 - 1));
                            }
                        }
                    }
                }

                pathList.add(SurUtil.getFileName2(fileInfo));
                return pathList;
            }
        });
    }
}
