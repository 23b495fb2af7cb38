/*
 * Declares what a folder screen's presenter offers (loading, settings and help pages, closing, a
 * folder picker, leaving select mode) and nests a plain holder for a FileInfo, its Source and a
 * DownloadRecord.
 */
package business.surdoc.presenter3;

import android.content.Context;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.Source;
import com.obnotro.download.bean.DownloadRecord;

public interface FolderPresenter {

    /**
     * 加载当前文件夹下的文件目录信息
     */
    void loadFiles();

    /**
     * 打开设置页面
     */
    void openSettings(Context context);


    boolean onBack();

    /**
     * 打开帮助页面
     */
    void openHelp(Context context);

    /**
     * 关闭当前页面
     */
    void closePage();
    /**
     * 打开文件夹选择器
     */
    void openFolderPicker();
    /**
     * 退出选择模式
     */
    void exitSelectMode();

    /**
     * Nested in an interface, this class is implicitly static and public. It is a mutable holder
     * whose three fields stay null until set, and it does no checks or copying.
     */
    class FolderSelection {
        private FileInfo fileInfo;
        private Source source;
        private DownloadRecord downloadRecord;

        public DownloadRecord getDownloadRecord() {
            return downloadRecord;
        }

        public void setDownloadRecord(DownloadRecord downloadRecord) {
            this.downloadRecord = downloadRecord;
        }

        public Source getSource() {
            return source;
        }

        public void setSource(Source source) {
            this.source = source;
        }

        public FileInfo getFileInfo() {
            return fileInfo;
        }

        public void setFileInfo(FileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }
    }
}
