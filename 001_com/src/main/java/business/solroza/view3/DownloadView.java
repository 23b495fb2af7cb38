/*
 * View for a download screen: a BaseView fed FolderPresenter.FolderSelection that can also show a
 * DownloadRecord.
 */
package business.solroza.view3;

import business.surdoc.presenter3.FolderPresenter;

import com.obnotro.download.bean.DownloadRecord;

public interface DownloadView extends BaseView<FolderPresenter.FolderSelection> {
    void showDownload(DownloadRecord record);
}
