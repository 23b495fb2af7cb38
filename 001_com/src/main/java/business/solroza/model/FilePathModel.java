package business.solroza.model;

import com.obnotro.bean3.FileInfo;

import io.reactivex.n;

import java.util.List;

public interface FilePathModel {
    n<List<String>> getFilePaths(FileInfo fileInfo);
}
