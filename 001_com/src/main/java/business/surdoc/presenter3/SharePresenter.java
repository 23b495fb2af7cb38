/*
 * Declares the actions of the create-share-link screen: one abstract method per option toggle,
 * plus expiry choice, link creation and each share target. Their data is kept in ShareState.
 * Because ShareState is a static nested class, ShareLinkPresenterImp creates it with new
 * SharePresenter.ShareState() without an outer instance and passes that object to the view. It
 * carries the file and source the link is for, the download, copy and preview flags, the password
 * settings, the expire time and the visit code returned after creation.
 */
package business.surdoc.presenter3;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.Source;

/**
 * 创建分享链接
 */

public abstract class SharePresenter {

    public abstract void setAllowDownload(boolean allowDownload);

    public abstract void setAllowCopy(boolean allowCopy);

    public abstract void setAllowPreview(boolean allowPreview);

    public abstract void setNeedPassword(boolean needPassword);

    /**
     * ShareLinkPresenterImp stores this value unchanged as ShareState.expireTime and then redraws.
     */
    public abstract void setExpireTime(long seconds);

    public abstract void refresh();

    public abstract void openSharePage();

    public abstract void createShareLink();

    public abstract void copyLink();

    public abstract void shareToWeChat();

    public abstract void shareToQQ();

    public abstract void shareToWeibo();

    public abstract void shareToSms();

    public static class ShareState {
        private Source mSource;
        private FileInfo fileInfo;
        // 提取码
        private String visitCode = "";
        // 分享文件权限
        private boolean allowDownload;
        private boolean allowCopy;
        private boolean allowPreview;
        // 分享密码
        private String sharePassword;
        // 是否有分享密码
        private boolean needPassword;
        // 过期时间
        private long expireTime;

        public Source getSource() {
            return mSource;
        }

        public void setSource(Source source) {
            mSource = source;
        }

        /**
         * Returns an empty string, not null, until setVisitCode is called.
         */
        public String getVisitCode() {
            return visitCode;
        }

        public void setVisitCode(String visitCode) {
            this.visitCode = visitCode;
        }

        public FileInfo getFileInfo() {
            return fileInfo;
        }

        public void setFileInfo(FileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }


        public long getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }

        /**
         * The download, copy and preview flags all start false on a fresh state.
         */
        public boolean isAllowDownload() {
            return allowDownload;
        }

        public void setAllowDownload(boolean allowDownload) {
            this.allowDownload = allowDownload;
        }

        public boolean isAllowCopy() {
            return allowCopy;
        }

        public void setAllowCopy(boolean allowCopy) {
            this.allowCopy = allowCopy;
        }

        public boolean isAllowPreview() {
            return allowPreview;
        }

        public void setAllowPreview(boolean allowPreview) {
            this.allowPreview = allowPreview;
        }

        public boolean isNeedPassword() {
            return needPassword;
        }

        public void setNeedPassword(boolean needPassword) {
            this.needPassword = needPassword;
        }

        /**
         * Null until set; ShareLinkPresenterImp's first constructor fills it with four random
         * alphanumeric characters.
         */
        public String getSharePassword() {
            return sharePassword;
        }

        public void setSharePassword(String sharePassword) {
            this.sharePassword = sharePassword;
        }
    }
}
