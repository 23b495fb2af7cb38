/*
 * Static helpers shared across the app: they derive cache and encrypted file names from digests,
 * build server download URLs, run the logout sequence and then open the login screen, and read
 * name, size, id, key, privileges and time the same way from every BaseFile kind. The getters test
 * share files first, then share links, then plain FileInfo by type code, then downloads and local
 * files, so a share file is read through its share-specific accessors before the generic FileInfo
 * branch can match. buildSource and buildParentSource carry the sharefile and share-link values
 * from a parent Source to its children, and buildDownloadUrl turns them into query parameters.
 * createRootFolder, getChsUrl, buildDownloadUrl and performLogout read the ServiceLocator view
 * state, so a login result and prefs must be in place before they are called.
 */
package business.solroza.utils;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import business.surdoc.BackupService;
import business.solroza.R;
import business.surdoc.SettingsService;
import business.surdoc.SurApplication;
import business.solroza.api.Api3Manager;

import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.LocalFileInfo;
import com.obnotro.bean3.ShareFileInfo;
import com.obnotro.bean3.ShareLinkFileInfo;
import com.obnotro.bean3.Source;
import com.obnotro.bean3.SolrozaOpenAPIException;
import com.obnotro.download.bean.DownloadRecord;
import com.obnotro.storage.greenDao.Download;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.RxUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import java.io.File;
import java.util.List;

public class SurUtil {

    /**
     * The digest covers only the absolute path, so the same path always yields the same name and
     * two different paths to one file yield two names.
     */
    public static String encryptFileName(File file) {
        return com.obnotro.utils.DigestUtils.digest(file.getAbsolutePath()) + ".enc";
    }

    /**
     * The current time is part of the hashed input, so two calls for the same file and suffix
     * normally give different names; the extension stays visible before ".enc", e.g. "a.pdf"
     * becomes "<digest>.pdf.enc".
     */
    public static String encryptFileNameWithSuffix(File file, String suffix) {
        return com.obnotro.utils.DigestUtils.digest(System.currentTimeMillis() + file.getName() + suffix) + "." + FileUtils.getExtension(file.getName()) + ".enc";
    }

    //version + name + enc 开头唯一
    public static String getEncryptedFileName(FileInfo fileInfo){
        // The result is the versioned key plus ".enc", e.g. "<digest>.pdf.enc", so the same name,
        // version and id always map to the same cached file name.
        return SurUtil.getVersionedFileName(fileInfo)+ ".enc";
    }


    public static String getVersionedFileName(FileInfo fileInfo){
        // The version number is turned into a string by concatenation, so a new version of the
        // same file gives a new key and an older cached copy is not picked up.
        return buildFileKey(fileInfo.getFileName(),fileInfo.getFileVersionNo()+"",fileInfo.getFileId());
    }

    /**
     * The three parts are joined with no separator before hashing, and the extension of fileName
     * is added after a dot, e.g. "report.pdf", "3", "id9" hashes "report.pdf3id9" and returns
     * "<digest>.pdf".
     */
    public static String buildFileKey(String fileName,String versionNo,String fileId){
        return com.obnotro.utils.DigestUtils.digest(fileName+versionNo+fileId) + "."+FileUtils.getExtension(fileName);
    }




    /**
     * Uses "0" as the error code when the caller has none.
     */
    public static SolrozaOpenAPIException createApiError(String errorMessage) {
        return createApiError("0", errorMessage);
    }

    public static SolrozaOpenAPIException createApiError(String errorCode, String errorMessage) {
        return new SolrozaOpenAPIException(errorCode, errorMessage);
    }

    // 在后台登录 api3，忽略错误
    private static Disposable keepAlive() {
        // onErrorReturnItem swaps any failure for an empty HttpResult, so the login finishes
        // quietly; performLogout drops the returned Disposable and never waits for it.
        return Api3Manager.login("yunpan", "app")
                .onErrorReturnItem(new HttpResult<>())
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    public static Disposable logout() {
        // An empty message means no toast is shown.
        return logoutWithMessage("");
    }

    /**
     * Subscribes to performLogout; the next handler shows the message as a toast only when it is
     * non-empty, while both the error and the completion handler open the login action, so the
     * user reaches the login screen whether or not the logout steps succeeded.
     */
    public static Disposable logoutWithMessage(final String message) {
        return performLogout().subscribe(new Consumer<Boolean>() {
                    public void onLogoutNext(Boolean ret) throws Exception {
                        Log.e("SurUtil", "logout onNext:" + ret);
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showToast(SurApplication.getInstance(), message);
                        }
                    }

                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        onLogoutNext(aBoolean);
                    }
                },
                new Consumer<Throwable>() {
                    public void onLogoutError(Throwable e) throws Exception {
                        Log.e("SurUtil", "logout onError", e);
                        Intent intent = new Intent("business.solroza.action.login");
                        // CLEAR_TASK takes effect only together with NEW_TASK, and NEW_TASK is
                        // needed because the activity is started from the Application context
                        // rather than from an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SurApplication.getInstance().startActivity(intent);
                    }

                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onLogoutError(throwable);
                    }
                },
                new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.e("SurUtil", "logout onComplete");
                        Intent intent = new Intent("business.solroza.action.login");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SurApplication.getInstance().startActivity(intent);
                    }
                });
    }

    /**
     * The seed emits one item and completes, so each flatMap below runs once in order: background
     * login, stop backup, restart settings work, local store logout, file store logout and clear,
     * view state logout. No step reads the Boolean it is given. If the local or file store
     * Flowable errors, later steps are skipped and the error goes to the subscriber; if one emits
     * several items, the steps after it run once per item.
     */
    public static Flowable<Boolean> performLogout() {
        return Flowable
                .create(new FlowableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(FlowableEmitter<Boolean> emitter) throws Exception {
                        // The single false item only starts the chain; no later step looks at its
                        // value.
                        emitter.onNext(false);
                        emitter.onComplete();
                    }
                }, BackpressureStrategy.LATEST)
                .flatMap(new Function<Boolean, Publisher<Boolean>>() {
                    @Override
                    public Publisher<Boolean> apply(Boolean result) throws Exception {
                        SurUtil.keepAlive();
                        return Flowable.just(true);
                    }
                })
                .flatMap(new Function<Boolean, Publisher<Boolean>>() {
                    @Override
                    public Publisher<Boolean> apply(Boolean result) throws Exception {
                        BackupService.stopBackup();
                        return Flowable.just(true);
                    }
                })
                .flatMap(new Function<Boolean, Publisher<Boolean>>() {
                    @Override
                    public Publisher<Boolean> apply(Boolean result) throws Exception {
                        SettingsService.restartWork();
                        return Flowable.just(true);
                    }
                })
                .flatMap(new Function<Boolean, Publisher<Boolean>>() {
                    @Override
                    public Publisher<Boolean> apply(Boolean result) throws Exception {
                        // An error here skips the file store and view state steps and goes
                        // straight to the subscriber's error handler.
                        return ServiceLocator.getInstance().getLocalStore().logout();
                    }
                })
                .flatMap(new Function<Boolean, Publisher<Boolean>>() {
                    @Override
                    public Publisher<Boolean> apply(Boolean result) throws Exception {
                        return ServiceLocator.getInstance().getFileStore().logoutAndClear();
                    }
                })
                .flatMap(new Function<Boolean, Publisher<Boolean>>() {
                    @Override
                    public Publisher<Boolean> apply(Boolean result) throws Exception {
                        // Runs last, after both stores have emitted, so the earlier steps still
                        // see the logged-in view state.
                        ServiceLocator.getInstance().getViewState().logout();
                        return Flowable.just(true);
                    }
                })
                .compose(RxUtils.<Boolean>ioMainFlowableTransformer());
    }

    /**
     * Each element gets a leading "/", e.g. ["a","b"] gives "/a/b"; a null or empty list gives ""
     * and there is never a trailing slash.
     */
    public static String joinPath(List<String> paths) {
        StringBuilder sb = new StringBuilder();
        if (paths != null && paths.size() != 0) {
            for (String s : paths) {
                sb.append("/").append(s);
            }
        }
        return sb.toString();
    }

    /**
     * Types 0 to 5 each select a label; 0 and any value outside that range keep the my_cloud label
     * set before the switch.
     */
    public static String getCloudTypeName(int type) {
        String name = FormatUtils.getStringRes(R.string.my_cloud);
        switch (type) {
            case 0:
                name = FormatUtils.getStringRes(R.string.my_cloud);
                break;
            case 1:
                name = FormatUtils.getStringRes(R.string.received_share);
                break;
            case 2:
                name = FormatUtils.getStringRes(R.string.my_share);
                break;
            case 3:
                name = FormatUtils.getStringRes(R.string.my_share_link);
                break;
            case 4:
                name = FormatUtils.getStringRes(R.string.my_download);
                break;
            case 5:
                name = FormatUtils.getStringRes(R.string.ent_cloud);
                break;
        }
        return name;
    }

    /**
     * Builds a virtual root folder whose id is the logged-in user's id and whose type is 1, which
     * isFolder treats as a folder; getLoginResult() must not be null here.
     */
    public static FileInfo createRootFolder(int type) {
        FileInfo folder = new FileInfo();
        folder.setFileName(getCloudTypeName(type));
        folder.setFileId(ServiceLocator.getInstance().getViewState().getLoginResult().getId());
        folder.setFileType(1);
        return folder;
    }

    public static String getChsUrl(String key) {
        // No separator is added between the download URL prefix and "CHS/", so the prefix must
        // supply its own trailing slash.
        return ServiceLocator.getInstance().getViewState().getPrefs().getDownloadUrl() + "CHS/" + key;
    }


    /**
     * @param fileInfo 为了拿到 versionNo
     * @param source 为了拿到 id，sharelinkToken，以及sharefileId
     */
    public static String buildDownloadUrl(FileInfo fileInfo, Source source) {
        // id, versionNo and decrypt=false are always present, and the share parameters are added
        // only when non-empty, e.g. id "f1", version 2, sharefileId "s9" and no token give
        // "...yunpan/file/download?id=f1&versionNo=2&decrypt=false&sharefileId=s9".
        StringBuffer sb = new StringBuffer(ServiceLocator.getInstance().getViewState().getPrefs().getBaseUrl() +
                "yunpan/file/download?id=" + source.getId() + "&versionNo=" + fileInfo.getFileVersionNo() + "&decrypt=false");

        if (!TextUtils.isEmpty(source.getSharefileId())) {
            sb.append("&sharefileId=" + source.getSharefileId());
        }
        if (!TextUtils.isEmpty(source.getSharelinkToken())) {
            sb.append("&sharelinkToken=" + source.getSharelinkToken());
        }
        return sb.toString();
    }



    /**
     * Type code 1 marks a folder. Share and share-link objects are checked first and read through
     * their own class; null gives false because both share checks fail and the last branch tests
     * for null.
     */
    public static boolean isFolder(BaseFile file) {
        if (isShareFile(file)) {
            return file instanceof FileInfo
                    && ((ShareFileInfo) file).getFileType() == 1;
        } else if (isShareLinkFile(file)) {
            return file instanceof FileInfo
                    && ((ShareLinkFileInfo) file).getFileType() == 1;
        } else {
            return file != null
                    && file instanceof FileInfo
                    && ((FileInfo) file).getFileType() == 1;
        }
    }

    /**
     * Same as isFolder but with type code 2, so a FileInfo with any other code is neither a file
     * nor a folder.
     */
    public static boolean isFile(BaseFile file) {
        if (isShareFile(file)) {
            return file instanceof FileInfo
                    && ((ShareFileInfo) file).getFileType() == 2;
        } else if (isShareLinkFile(file)) {
            return file instanceof FileInfo
                    && ((ShareLinkFileInfo) file).getFileType() == 2;
        } else {
            return file != null
                    && file instanceof FileInfo
                    && ((FileInfo) file).getFileType() == 2;
        }
    }

    /**
     * Both instanceof tests must pass, so a ShareFileInfo that is not also a FileInfo counts as
     * not shared; null gives false.
     */
    public static boolean isShareFile(BaseFile file) {
        return file != null
                && file instanceof FileInfo
                && file instanceof ShareFileInfo;
    }

    public static boolean isShareLinkFile(BaseFile file) {
        return file != null
                && file instanceof FileInfo
                && file instanceof ShareLinkFileInfo;
    }

    public static boolean isLocalFile(BaseFile file) {
        return file != null
                && file instanceof LocalFileInfo;
    }

    /**
     * Compares by getFileKey: sharefile id for shares, sharelink id for links, file id for plain
     * files; a null key from f1 makes equals throw.
     */
    public static boolean isSameFile(FileInfo f1, FileInfo f2) {
        return getFileKey(f1).equals(getFileKey(f2));
    }

    public static String getSortParam(SearchType.Sort.SortEnum sortEnum) {
        // Each replacement maps a field name to the same name, so the result equals
        // getParameterString(); only getShareLinkSortParam renames a field.
        return sortEnum.getParameterString()
                .replaceAll("fileType", "fileType")
                .replaceAll("fileUpdateTime", "fileUpdateTime")
                .replaceAll("fileName", "fileName")
                .replaceAll("fileSize", "fileSize");
    }


    public static String getFileSortParam(SearchType.Sort.SortEnum sortEnum) {
        return sortEnum.getParameterString()
                .replaceAll("fileType", "fileType")
                .replaceAll("fileUpdateTime", "fileUpdateTime")
                .replaceAll("fileName", "fileName")
                .replaceAll("fileSize", "fileSize");
    }

    /**
     * Any occurrence of fileUpdateTime becomes sharelinkUpdateTime, matching getLastModified,
     * which sorts share links by their link update time.
     */
    public static String getShareLinkSortParam(SearchType.Sort.SortEnum sortEnum) {
        return sortEnum.getParameterString()
                .replaceAll("fileType", "fileType")
                .replaceAll("fileUpdateTime", "sharelinkUpdateTime")
                .replaceAll("fileName", "fileName")
                .replaceAll("fileSize", "fileSize");
    }

    /**
     * Shares and links come before the generic branch; a FileInfo with a type other than 1 or 2
     * falls through to the BaseFile name. A Download returns its getSurName and a local file
     * returns its full path, not just its name. Null reaches the last branch and throws.
     */
    public static String getFileName2(com.obnotro.bean3.BaseFile file2) {
        if (SurUtil.isShareFile(file2)) {
            return ((ShareFileInfo)file2).getFileName();
        } else if (SurUtil.isShareLinkFile(file2)) {
            return ((ShareLinkFileInfo)file2).getFileName();
        } else if (isFile(file2) || isFolder(file2)) {
            return ((FileInfo)file2).getFileName();
        } else if (file2 instanceof Download) {
            return ((Download)file2).getSurName();
        } else if (isLocalFile(file2)) {
            return ((LocalFileInfo)file2).getFilePath();
        } else {
            return file2.getFileName();
        }
    }

    /**
     * Null returns the full privilege set from PrivilegeUtils; a share file reports its sharefile
     * privileges, not the file's own, and local files, downloads and other kinds return "".
     */
    public static String getFilePrivs2(com.obnotro.bean3.BaseFile file2) {
        if (file2 == null) {
            return PrivilegeUtils.getAllPrivs();
        } else if (SurUtil.isShareFile(file2)) {
            return ((ShareFileInfo)file2).getSharefilePrivs();
        } else if (SurUtil.isShareLinkFile(file2)) {
            return ((ShareLinkFileInfo)file2).getFilePrivs();
        } else if (isFile(file2) || isFolder(file2)) {
            return ((FileInfo)file2).getFilePrivs();
        } else {
            return "";
        }
    }

    /**
     * Cloud kinds use their metadata size; Download and DownloadRecord use the on-disk length of
     * savePath/saveName, or 0 if it is missing or is a directory. Every other kind, including
     * null, gives 0, since each check fails for null.
     */
    public static long getFileSize2(com.obnotro.bean3.BaseFile file2) {
        long size;
        if (SurUtil.isShareFile(file2)) {
            size = ((ShareFileInfo)file2).getFileSize();
        } else if (SurUtil.isShareLinkFile(file2)) {
            size = ((ShareLinkFileInfo)file2).getFileSize();
        } else if (isFile(file2) || isFolder(file2)) {
            size = ((FileInfo)file2).getFileSize();
        } else if (isLocalFile(file2)) {
            size = ((LocalFileInfo)file2).getFileSize();
        } else if (file2 instanceof Download) {
            String filePath = ((Download)file2).getSavePath();
            String fileName = ((Download)file2).getSaveName();
            File targetFile=new File(filePath,fileName);
            if (targetFile.exists()&&targetFile.isFile()){
                size = targetFile.length();
            }else {
                size = 0;
            }
        } else if (file2 instanceof DownloadRecord) {
            String filePath = ((DownloadRecord)file2).getSavePath();
            String fileName = ((DownloadRecord)file2).getSaveName();
            File targetFile=new File(filePath,fileName);
            if (targetFile.exists()&&targetFile.isFile()){
                size = targetFile.length();
            }else {
                size = 0;
            }
        } else {
            size = 0;
        }

        return size;
    }

    /**
     * Share links use the link update time rather than the file's; downloads use the disk file's
     * modified time. A missing disk file, an unknown kind or null leaves the initial 0.
     */
    public static long getLastModified(com.obnotro.bean3.BaseFile file2) {
        long lastModified = 0;
        if (SurUtil.isShareFile(file2)) {
            lastModified = ((ShareFileInfo)file2).getFileUpdateTime();
        } else if (SurUtil.isShareLinkFile(file2)) {
            lastModified = ((ShareLinkFileInfo)file2).getSharelinkUpdateTime();
        } else if (isFile(file2) || isFolder(file2)) {
            lastModified = ((FileInfo)file2).getFileUpdateTime();
        } else if (isLocalFile(file2)) {
            lastModified = ((LocalFileInfo)file2).getModifiedDate();
        } else if (file2 instanceof Download) {
            String filePath = ((Download)file2).getSavePath();
            String fileName = ((Download)file2).getSaveName();
            File targetFile=new File(filePath,fileName);
            if (targetFile.exists()&&targetFile.isFile()){
                lastModified = targetFile.lastModified();
            }
        } else if (file2 instanceof com.obnotro.download.bean.DownloadRecord) {
            String filePath = ((com.obnotro.download.bean.DownloadRecord)file2).getSavePath();
            String fileName = ((com.obnotro.download.bean.DownloadRecord)file2).getSaveName();
            File targetFile=new File(filePath,fileName);
            if (targetFile.exists()&&targetFile.isFile()){
                lastModified = targetFile.lastModified();
            }
        }

        return lastModified;
    }

    /**
     * A share link returns its sharelinkSourceId (the file behind the link), unlike getFileKey,
     * which returns the link id; a local file returns its database _id as text, and null throws in
     * the last branch.
     */
    public static String getFileId2(com.obnotro.bean3.BaseFile file2) {
        if (SurUtil.isShareFile(file2)) {
            return ((ShareFileInfo)file2).getFileId();
        } else if (SurUtil.isShareLinkFile(file2)) {
            return ((ShareLinkFileInfo)file2).getSharelinkSourceId();
        } else if (isFile(file2) || isFolder(file2)) {
            return ((FileInfo)file2).getFileId();
        } else if (isLocalFile(file2)) {
            return "" + ((LocalFileInfo)file2).get_id();
        } else {
            return "" + file2.get_id();
        }
    }

    /**
     * Returns the id that names the object itself: the share or link record for shared items, the
     * file id for plain files, the path for local files.
     */
    public static String getFileKey(com.obnotro.bean3.BaseFile file2) {
        if (SurUtil.isShareFile(file2)) {
            return ((ShareFileInfo)file2).getSharefileId();
        } else if (SurUtil.isShareLinkFile(file2)) {
            return ((ShareLinkFileInfo)file2).getSharelinkId();
        } else if (isFile(file2) || isFolder(file2)) {
            return ((FileInfo)file2).getFileId();
        } else if (isLocalFile(file2)) {
            return ((LocalFileInfo)file2).getFilePath();
        } else {
            return "" + file2.get_id();
        }
    }

    /**
     * A share file starts fresh with its file id and sharefile id; a share link keeps the parent's
     * sharefile id and puts its link id in the slot that plain files fill from parentSource's
     * sharelinkToken; a plain file inherits both share values, so a file inside a shared folder
     * still downloads with them. parentSource must not be null in the last two branches.
     */
    public static Source buildSource(com.obnotro.bean3.BaseFile file, Source parentSource) {
        if (SurUtil.isShareFile(file)) {//分享
            return new Source(SurUtil.getFileId2(file), SurUtil.getFileKey(file), "", "");//sharefileId
        } else if (SurUtil.isShareLinkFile(file)) {//分享链接
            return new Source(SurUtil.getFileId2(file), parentSource.getSharefileId(), SurUtil.getFileKey(file), "");//sharelinkId
        } else {
            return new Source(SurUtil.getFileId2(file), parentSource.getSharefileId(), parentSource.getSharelinkToken(), "");
        }
    }


    /**
     * For a share file the Source is built from its filePid, so it describes the containing
     * folder; share links are handled as in buildSource, and plain files return parentSource
     * unchanged.
     */
    public static Source buildParentSource(com.obnotro.bean3.BaseFile file, Source parentSource) {
        if (SurUtil.isShareFile(file)) {//分享
            ShareFileInfo fileInfo = (ShareFileInfo) file;
            return new Source(fileInfo.getFilePid(), fileInfo.getSharefileId(), "", "");
        } else if (SurUtil.isShareLinkFile(file)) {//分享链接
            return new Source(SurUtil.getFileId2(file), parentSource.getSharefileId(), SurUtil.getFileKey(file), "");
        } else {
            return parentSource;
        }
    }
}
