/*
 * Presents one file's version history. It loads the versions, flags the one the file currently
 * points to and shows the list, and it lets the user make a version current or download one or all
 * versions. HistoryPageState holds the file, its source and the list; the Rx chains write to it
 * and redraw with showData. A download sends a clone of the file whose size, creator, time, digest
 * and version fields are replaced by the version's, after a download-permission check on the file.
 * Fetch and switch requests run on the computation scheduler, deliver on the main thread and end
 * at activity STOP.
 */
package business.solroza.presenter3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import business.solroza.R;
import business.surdoc.SurApplication;
import business.surdoc.dialog.NetworkAlertDialog;
import business.solroza.model.FileVersionModel;
import business.solroza.model.FileVersionSource;
import business.solroza.model.FileInfoModelImp;
import business.solroza.model.HistoryFileItemModelImp;
import business.solroza.model.ItemModel;
import business.solroza.model.ShareDeleteModel;
import business.solroza.model.ShareDeleteModelImp;
import business.solroza.model.SourceFetchModel;
import business.solroza.utils.PrivilegeUtils;
import business.solroza.utils.SearchType;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;
import business.solroza.utils.ToastUtil;
import business.solroza.view3.GenericView;

import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.FileVersion;
import com.obnotro.bean3.FileVersionInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.MutiHttpResult;
import com.obnotro.bean3.MutiItemResult;
import com.obnotro.bean3.Source;
import com.obnotro.bean3.SolrozaOpenAPIException;
import com.obnotro.exception.NetworkNotAllowException;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class HistoryPagePresenterImp extends HistoryPagePresenter implements HistoryFileItemModelImp.OnItemClickListener {
    private GenericView<HistoryPageState> mListView;
    /**
     * Source of the version list.
     */
    private FileVersionSource mListModel;
    /**
     * Makes a chosen version current through its deleteShare call.
     */
    private ShareDeleteModel mSetVersionModel;
    /**
     * Refetches the page's file for simpleFile; this model also saves the result to the data
     * store.
     */
    private SourceFetchModel<FileInfo> mFileInfoModel;
    private HistoryPageState mPageState;
    /**
     * Draws each version row and routes its swap and download clicks back to this presenter.
     */
    private ItemModel<FileVersionInfo> mItemModel;

    public HistoryPagePresenterImp(GenericView<HistoryPageState> mListView, FileInfo fileInfo, Source source) {
        this.mListView = mListView;
        mListModel = new FileVersionModel();
        mSetVersionModel = new ShareDeleteModelImp();
        mFileInfoModel = new FileInfoModelImp();
        mPageState = new HistoryPageState();
        mPageState.setFileInfo(fileInfo);
        mPageState.setSource(source);
        mPageState.setSort(SearchType.Sort.SortEnum.TIME);
        // An empty list means downloadAll and the row adapter have a non-null list before the
        // first fetch completes.
        mPageState.setList(new ArrayList<>());
        mItemModel = new HistoryFileItemModelImp(this);
    }

    /**
     * Built from the current state on each call rather than cached, so it picks up changes to the
     * page's file.
     */
    private Source getSource(){
        return SurUtil.buildSource(mPageState.getFileInfo(), mPageState.getSource2());
    }

    @Override
    public void refreshFolder(boolean refresh) {
        mListModel.fetchVersions(getSource())
                .map(new Function<FileVersion, List<FileVersionInfo>>() {
                    @Override
                    public List<FileVersionInfo> apply(FileVersion fileVersion) throws Exception {
                        // mark the version the file currently points to
                        for(FileVersionInfo item: fileVersion.getFileVersions()){
                            // A version counts as current only when both its number and its id
                            // match the file's, and the loop stops at the first match. For
                            // example, if the file points to number 3 with id X, only the entry
                            // with 3 and X is flagged. If nothing matches, no row is flagged.
                            if(fileVersion.getFileVersionNo() == item.getFileVersionNo()
                                    && fileVersion.getFileVersionId().equals(item.getFileVersionId())){
                                item.setCurrent(true);
                                break;
                            }
                        }
                        return fileVersion.getFileVersions();
                    }
                })
                .compose(mListView.getActivity().<List<FileVersionInfo>>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<List<FileVersionInfo>>computationMainTransformer())
                .subscribe(new FileVersionObserver());
    }

    /**
     * Receives the mapped list on the main thread. Success replaces the state's list; failure
     * keeps the previous list.
     */
    private class FileVersionObserver implements Observer<List<FileVersionInfo>> {
        @Override
        public void onSubscribe(Disposable disposable) {}

        @Override
        public void onNext(List<FileVersionInfo> fileVersions) {
            handleVersions(fileVersions);
        }

        public void handleVersions(List<FileVersionInfo> fileVersions){
            mPageState.setList(fileVersions);
            mListView.showData(mPageState);
        }

        /**
         * onComplete does not run after an error, so progress has to be hidden here as well. The
         * old list is redrawn unchanged.
         */
        @Override public void onError(Throwable e) {
            e.printStackTrace();
            mListView.showData(mPageState);
            mListView.showProgress(false);
        }

        @Override public void onComplete() {
            mListView.showProgress(false);
        }
    }

    @Override
    public void onItemSwapClick(Context context, int position, View view, final FileVersionInfo item) {
        // Sends the chosen version id against the source built from the page's file.
        mSetVersionModel.deleteShare(getSource(), item.getFileVersionId())
                .compose(mListView.getActivity().<HttpResult<com.obnotro.bean3.Void>>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<HttpResult<com.obnotro.bean3.Void>>computationMainTransformer())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs at completion, after the subscriber below has already updated the
                        // state.
                        ToastUtil.showToast(mListView.getActivity(), FormatUtils.getStringRes(R.string.swap_version_success));
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the view is redrawn and the list refetched so the current
                        // flag follows the server again.
                        mListView.showData(mPageState);
                        refreshFolder(true);
                    }
                })
                .subscribe(new Consumer<HttpResult<com.obnotro.bean3.Void>>() {
                    @Override
                    public void accept(HttpResult<com.obnotro.bean3.Void> httpResult) throws Exception {
                        // The in-memory file takes the chosen version's number and id, so state
                        // built from it reflects the switch before the refetch redraws the list.
                        mPageState.getFileInfo().setFileVersionNo(item.getFileVersionNo());
                        mPageState.getFileInfo().setFileVersionId(item.getFileVersionId());
                        mListView.showData(mPageState);
                        refreshFolder(true);
                    }
                }, new Consumer<Throwable>() {
                    // Left empty so an error already handled by doOnError does not reach RxJava's
                    // global error handler.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // handled in doOnError
                    }
                });
    }

    @Override
    public void onItemDownloadClick(Context context, int position, View view, FileVersionInfo item) {
        ArrayList<FileInfo> list = new ArrayList<>();
        // Wraps the single version in a one-element list so it takes the same permission check and
        // download path as downloadAll.
        list.add(getVersionFileInfo(mPageState.getFileInfo(), item));
        downloadFiles(list);
    }

    @Override
    public void downloadFiles(ArrayList<FileInfo> files) {
        Observable.just(files)
                .map(new Function<List<FileInfo>, List<FileInfo>>() {
                    @Override
                    public List<FileInfo> apply(List<FileInfo> files) throws Exception {
                        // Permission is checked once on the page's file, not per version. Without
                        // it the chain errors before anything reaches the file store.
                        if (!(PrivilegeUtils.canDownload(mPageState.getFileInfo()))){
                            throw SurUtil.createApiError(FormatUtils.getStringRes(R.string.solroza_no_permission));
                        }
                        return files;
                    }
                })
                .flatMap(new Function<List<FileInfo>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(List<FileInfo> files) throws Exception {
                        // The file store queues the list under a parent source built from the file
                        // and the page's source.
                        return ServiceLocator.getInstance().getFileStore().downloadFiles(SurApplication.getInstance(), files,
                                SurUtil.buildParentSource(mPageState.getFileInfo(), mPageState.getSource2()));
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        mListView.showProgress(true);
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        mListView.showProgress(false);
                        // Completion means the files were handed to the download list, not that
                        // they have finished downloading.
                        mListView.showMessageRes(R.string.add_download_list);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A network-not-allowed error gets a network alert and an API error gets
                        // an error dialog. Any other error only hides progress.
                        if (throwable instanceof NetworkNotAllowException){
                            mListView.showDialogFragment(NetworkAlertDialog.newInstance(true));
                        }else if (throwable instanceof SolrozaOpenAPIException) {
                            mListView.showErrorDialog(true, throwable);
                        }
                        mListView.showProgress(false);
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    // Empty for the same reason as in onItemSwapClick: the error is already
                    // handled in doOnError.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // handled in doOnError
                    }
                });
    }

    @Override
    public void downloadAll() {
        ArrayList<FileInfo> list = new ArrayList<>();
        for(BaseFile file: mPageState.getList()){
            // Each entry is cast to FileVersionInfo, so the list must hold only versions, as
            // refreshFolder sets it. An empty list still goes through the permission check with an
            // empty batch.
            list.add(getVersionFileInfo(mPageState.getFileInfo(), (FileVersionInfo)file));
        }
        downloadFiles(list);
    }

    private FileInfo getVersionFileInfo(FileInfo file, FileVersionInfo version){
        // Starts from file.clone() and overwrites seven fields with the version's creator, creator
        // id, creation time, digest, size, number and id. Every other field comes from the file.
        FileInfo result = file.clone();
        result.setFileCreateBy(version.getFileVersionCreateBy());
        result.setFileCreateTime(version.getFileVersionCreateTime());
        result.setFileCreator(version.getFileVersionCreator());
        result.setFileContentDigest(version.getFileContentDigest());
        result.setFileSize(version.getFileVersionSize());
        result.setFileVersionNo(version.getFileVersionNo());
        result.setFileVersionId(version.getFileVersionId());
        return result;
    }

    @Override
    public Observable<FileInfo> simpleFile(FileInfo fileInfo) {
        // Fetches the page's own file through the source built by getSource.
        return mFileInfoModel.fetchItem(getSource());
    }

    @Override
    public Observable<MutiHttpResult<MutiItemResult<com.obnotro.bean3.Void>>> clear(FileInfo fileInfo) {
        return null;
    }

    @Override
    public Observable<HttpResult<com.obnotro.bean3.Void>> clearAll() {
        return null;
    }

    @Override
    public View fillItem(Context context, int position, View currentView, ViewGroup parent, BaseFile file, String key) {
        // Each row's name is overwritten with the file's name, and the row is drawn with the
        // file's privileges in place of the keyword argument, so every version row shows the same
        // file.
        file.setFileName(SurUtil.getFileName2(mPageState.getFileInfo()));
        return mItemModel.fillItem(context, position, currentView, parent, (FileVersionInfo)file, SurUtil.getFilePrivs2(mPageState.getFileInfo()));
    }

    @Override
    public View fillContentItem(Context context, int position, View currentView, ViewGroup parent, BaseFile file, String key) {
        // Same renaming and privileges as fillItem, applied to the row's content part.
        file.setFileName(SurUtil.getFileName2(mPageState.getFileInfo()));
        return mItemModel.fillContentItem(context, position, currentView, parent, (FileVersionInfo)file, SurUtil.getFilePrivs2(mPageState.getFileInfo()));
    }

    @Override
    public View fillFooterItem(Context context, int position, View currentView, ViewGroup parent, String key) {
        return null;
    }

    public void onItemClick(Context context, int position, View v, FileVersionInfo item) {

    }

    @Override
    public void refreshItem(Context context, int position, View view, Object data) {

    }

    /**
     * Page state: the file whose versions are listed and the source it was opened with. The
     * version list itself is set through the inherited setList.
     */
    public class HistoryPageState extends ListState {
        private FileInfo fileInfo;
        private Source source;

        public Source getSource2() {
            return source;
        }

        public void setSource(Source source2) {
            this.source = source2;
        }

        public FileInfo getFileInfo() {
            return fileInfo;
        }
        public void setFileInfo(FileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }
    }
}
