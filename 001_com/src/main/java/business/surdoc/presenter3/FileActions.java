/*
 * Declares bulk actions: upload download records, and share selected local files to the phone.
 */
package business.surdoc.presenter3;

import com.obnotro.download.bean.DownloadRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public interface FileActions {
    void uploadFiles(ArrayList<DownloadRecord> files);

    void bulkShare2Phone(List<File> selected);
}
