package business.solroza.view3;

import business.solroza.presenter3.DownloadPresenter;

import com.obnotro.download.bean.DownloadRecord;

public interface DownloadView extends BaseView<DownloadPresenter.FolderSelection> {
    void showDownload(DownloadRecord record);
}
