/*
 * Drives a folder-picker page where the user browses a folder tree and then moves the selected
 * files into the folder on top of the path stack. The constructor fills a MovePageState with the
 * target folder, the selected files, a one-entry Paths stack and time sort. It also builds paired
 * list models for my cloud, received shares, enterprise received shares and my shares, plus one
 * share link model. Navigation calls change the shared Paths stack or the sort and then lead into
 * getCurrentList. That method picks a model from the stack's position and posts the result to the
 * view through PageResultObserver. Rows are drawn by two item models that call back into
 * onItemClick to open the clicked folder, and doOk sends the move request and closes the page.
 */
package business.solroza.presenter3;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import business.solroza.R;
import business.solroza.dialog.FolderPickerDialog;
import business.surdoc.model.CurrentFileItemModelImp;
import business.surdoc.model.CurrentShareFileItemModelImp;
import business.solroza.model.ItemModel;
import business.solroza.model.NetOnlyFolderListModel;
import business.solroza.model.ReceiveShareNetListModel;
import business.solroza.model.ReceiveShareListModel;
import business.solroza.model.MoveModel;
import business.solroza.model.MoveModelImpl;
import business.solroza.model.ConcatSearchModel;
import business.solroza.model.FallbackSearchModel;
import business.solroza.model.CreateItemModel;
import business.solroza.model.CreateFolderModelImp;
import business.solroza.model.ShareRootDbListModel;
import business.solroza.model.ReceiveShareRootListModel;
import business.solroza.model.ReceiveShareDbListModel;
import business.solroza.model.MyShareNetListModel;
import business.solroza.model.ShareLinkListModel;
import business.solroza.model.LocalOnlyFolderListModel;
import business.solroza.model.PagedListSource;
import business.solroza.utils.SearchType;
import business.solroza.utils.PrivilegeUtils;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;
import business.solroza.utils.ToastUtil;
import business.solroza.view3.GenericView;

import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.MutiHttpResult;
import com.obnotro.bean3.MutiItemResult;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.ShareFileInfo;
import com.obnotro.bean3.ShareLinkFileInfo;
import com.obnotro.bean3.Source;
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
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

public class MovePagePresenterImp extends MovePagePresenter implements CurrentFileItemModelImp.OnItemClickListener,
        CurrentShareFileItemModelImp.ShareOnItemClickListener {
    private static final String TAG = "MovePagePresenterImp";
    /**
     * Single state object shared with the view: every list load writes its result here and hands
     * the whole state to showData.
     */
    protected MovePageState mPageState;
    protected GenericView<MovePageState> mListView;
    /**
     * Each pair below wraps the same two child models; loads with useCache true use the first
     * field of a pair and loads with useCache false use the second.
     */
    private PagedListSource<FileInfo> mSimpleListModelImp;
    private PagedListSource<FileInfo> mSimpleListModelImp2;
    private PagedListSource<ShareFileInfo> mSimpleReceiveListModelImp;
    private PagedListSource<ShareFileInfo> mSimpleReceiveListModelImp2;
    private PagedListSource<ShareFileInfo> mSimpleReceiveEntListModelImp;
    private PagedListSource<ShareFileInfo> mSimpleReceiveEntListModelImp2;
    private PagedListSource<ShareFileInfo> mSimpleMyListModelImp;
    private PagedListSource<ShareFileInfo> mSimpleMyListModelImp2;
    private PagedListSource<ShareLinkFileInfo> mShareLinkListModel;
    private CreateItemModel<FileInfo> mCreateFolderModel;
    private MoveModel mMoveModel;
    private ItemModel<FileInfo> mItemModel;
    private ItemModel<ShareFileInfo> mShareItemModel;
    /**
     * Written as a string into the Source of every list request; the shown code only ever assigns
     * 0.
     */
    private Integer shareType = 0;

    public MovePagePresenterImp(GenericView<MovePageState> view, FileInfo targetFolder, int folderType,
                                Source source, String title, List<? extends BaseFile> files) {
        mListView = view;
        mPageState = new MovePageState();
        // A folder type of 2 is not kept: the page starts at the type-0 root instead of the passed
        // target folder.
        if (folderType == 2) {
            targetFolder = SurUtil.createRootFolder(0);
            folderType = 0;
        }
        mPageState.setTargetFolder(targetFolder);
        mPageState.setSelectedFiles(files);
        mPageState.setSource(source);
        mPageState.setTitle(title);
        // Starts empty so the view has a non-null list before the first load arrives.
        mPageState.setPendingFiles(new ArrayList<FileInfo>());
        Paths mPaths = new Paths();
        // The stack begins with exactly one entry, so onBack closes the page until the user opens
        // a folder.
        mPaths.add(folderType, targetFolder);
        mPageState.setFolderTab2(folderType);
        mPageState.setPaths(mPaths);
        mPageState.setSortOrder(SearchType.Sort.SortEnum.TIME);
        LocalOnlyFolderListModel localModel = new LocalOnlyFolderListModel();
        NetOnlyFolderListModel netModel = new NetOnlyFolderListModel();
        // Both wrappers share the same local and network instances, so the cached and uncached
        // loads read from the same underlying models.
        mSimpleListModelImp = new ConcatSearchModel<>(localModel, netModel);
        mSimpleListModelImp2 = new FallbackSearchModel<>(localModel, netModel);

        // 收到的共享
        ReceiveShareRootListModel mReceiveShareRootListModel = new ReceiveShareRootListModel();
        ReceiveShareListModel mReceiveShareListModel = new ReceiveShareListModel();
        mSimpleReceiveListModelImp = new ConcatSearchModel<>(mReceiveShareRootListModel, mReceiveShareListModel);
        mSimpleReceiveListModelImp2 = new FallbackSearchModel<>(mReceiveShareRootListModel, mReceiveShareListModel);

        // 收到的企业共享
        ReceiveShareDbListModel mReceiveEntShareRootListModel = new ReceiveShareDbListModel();
        ReceiveShareNetListModel mReceiveEntShareListModel = new ReceiveShareNetListModel();
        mSimpleReceiveEntListModelImp = new ConcatSearchModel<>(mReceiveEntShareRootListModel, mReceiveEntShareListModel);
        mSimpleReceiveEntListModelImp2 = new FallbackSearchModel<>(mReceiveEntShareRootListModel, mReceiveEntShareListModel);

        // 我分享的
        ShareRootDbListModel mMyShareRootListModel = new ShareRootDbListModel();
        MyShareNetListModel mMyShareListModel = new MyShareNetListModel();
        mSimpleMyListModelImp = new ConcatSearchModel<>(mMyShareRootListModel, mMyShareListModel);
        mSimpleMyListModelImp2 = new FallbackSearchModel<>(mMyShareRootListModel, mMyShareListModel);

        // 链接分享
        mShareLinkListModel = new ShareLinkListModel();

        mCreateFolderModel = new CreateFolderModelImp();
        mMoveModel = new MoveModelImpl();
        // Passing this registers the presenter as the click listener, so tapping a row ends up in
        // onItemClick and openFolder.
        mItemModel = new CurrentFileItemModelImp(this);
        mShareItemModel = new CurrentShareFileItemModelImp(this);
        shareType = 0;
    }

    @Override
    public void setFolderTab(int folderTab) {
        // Progress is hidden again only by PageResultObserver, on completion or error.
        mListView.showProgress(true);
        mPageState.setFolderTab2(folderTab);
        FileInfo folder = SurUtil.createRootFolder(folderTab);
        // Switching tabs drops the whole stack and restarts at that tab's root; for example, tab 1
        // leaves a single entry of type 1.
        getPaths().clear();
        getPaths().add(folderTab, folder);

        refreshFolder(true);
    }

    @Override
    public void titleClick() {
        // When the page title equals the logged-in user's id, the picker opens with its second
        // flag true; all other arguments are the same in both cases, including the action bar
        // height.
        if (ServiceLocator.getInstance().getViewState().getLoginResult().getId().equals(mPageState.getTitle())) {
            mListView.showDialogFragment(FolderPickerDialog.newInstance(mListView.getLifecycleProvider().getSupportActionBar().getHeight(), getPaths().getFolderType()
                    , true, true, false, false, true));
        } else {
            mListView.showDialogFragment(FolderPickerDialog.newInstance(mListView.getLifecycleProvider().getSupportActionBar().getHeight(), getPaths().getFolderType()
                    , false, true, false, false, true));
        }
    }

    @Override
    public void doOk() {
        // 剪切
        move(getPaths().get(), 1, (List<FileInfo>) mPageState.getSelectedFiles())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        mListView.showProgress(true);
                    }
                })
                .subscribe(new Consumer<MutiHttpResult<MutiItemResult<FileInfo>>>() {
                    @Override
                    public void accept(MutiHttpResult<MutiItemResult<FileInfo>> mutiHttpResult) throws Exception {
                        mListView.showProgress(false);
                        // Reports the success and failure counts from the batch result, for
                        // example 3 and 1, then closes the page even when some items failed.
                        mListView.showMessage(FormatUtils.getFormattedString(R.string.move_result,
                                mutiHttpResult.getSuccessCnt(), mutiHttpResult.getFailCnt()));
                        mListView.finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        mListView.showProgress(false);
                        mListView.showErrorDialog(true, e);
                    }
                });
    }

    @Override
    public Observable<MutiHttpResult<MutiItemResult<FileInfo>>> copy(FileInfo source, int opid, List<FileInfo> mSelectedFiles) {
        return null;
    }

    @Override
    public Observable<MutiHttpResult<MutiItemResult<FileInfo>>> move(FileInfo targetFolder, int opid, List<FileInfo> files) {
        // The destination comes from the current folder source of the path stack, and getSources
        // turns each file into a Source; the stream is disposed when the activity stops.
        return mMoveModel.move(getPaths().getCurrentFolderSource(), opid, getSources(files))
                .compose(mListView.getLifecycleProvider().<MutiHttpResult<MutiItemResult<FileInfo>>>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<MutiHttpResult<MutiItemResult<FileInfo>>>computationMainTransformer());
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public Observable<FileInfo> createFolder(FileInfo folder, String name, int type) {
        // The folder is created under the current folder source of the path stack. The toast is
        // attached after the thread transformer, so it runs where results are observed and only
        // when the request completes without error.
        return mCreateFolderModel.createItem(getPaths().getCurrentFolderSource(), name, type)
                .compose(mListView.getLifecycleProvider().<FileInfo>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<FileInfo>computationMainTransformer())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        ToastUtil.showToast(mListView.getLifecycleProvider(), FormatUtils.getStringRes(R.string.new_folder_success));
                    }
                });
    }

    @Override
    public Observable<MutiHttpResult<MutiItemResult<FileInfo>>> restore(FileInfo targetFolder, int opid, List<FileInfo> files) {
        return null;
    }


    @Override
    public View fillItem(Context context, int position, View convertView, ViewGroup parent, BaseFile file, String path) {
        // Share entries go to the share item model and all others to the plain one; both get
        // privileges from getFilePrivs, which depend on where the path stack currently is.
        if (SurUtil.isShareFile(file)) {
            return mShareItemModel.fillItem(context, position, convertView, parent, (ShareFileInfo) file, getFilePrivs(file));
        } else {
            return mItemModel.fillItem(context, position, convertView, parent, (FileInfo) file, getFilePrivs(file));
        }
    }

    @Override
    public View fillContentItem(Context context, int position, View convertView, ViewGroup parent, BaseFile file,
                                String path) {
        if (SurUtil.isShareFile(file)) {
            return mShareItemModel.fillContentItem(context, position, convertView, parent, (ShareFileInfo) file, getFilePrivs(file));
        } else {
            return mItemModel.fillContentItem(context, position, convertView, parent, (FileInfo) file, getFilePrivs(file));
        }
    }

    @Override
    public View fillFooterItem(Context context, int position, View convertView, ViewGroup parent, String name) {
        return null;
    }

    @Override
    public void refreshItem(Context context, int position, View newView, Object item) {

    }

    /**
     * Receives every list load: each page replaces the pending files and the full state is pushed
     * to the view, and progress is cleared on completion or error.
     */
    private class PageResultObserver implements Observer<PageResult<? extends FileInfo>> {

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(PageResult<? extends FileInfo> fileInfoPageResult) {
            handleResult(fileInfoPageResult);
        }

        public void handleResult(PageResult<? extends FileInfo> result) {
            // The list is replaced, not appended, so a later page result overwrites an earlier
            // one.
            mPageState.setPendingFiles(result.getList());
            mListView.showData(mPageState);
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            // On failure the view is redrawn with the pending files it already had, so the
            // previous listing stays visible.
            mListView.showData(mPageState);
            mListView.showProgress(false);
        }

        @Override
        public void onComplete() {
            mListView.showProgress(false);
        }
    }

    /**
     * Loads the listing of folder in the background; folder and folderType are captured so each
     * result can be checked against the stack when it arrives.
     */
    private void getCurrentList(final FileInfo folder, final int folderType, final boolean useCache) {
        Source source = getPaths().getSource(folder);
        // The share type is set on the request source before any model sees it.
        source.setShareType(String.valueOf(shareType));
        // Outside my cloud, top-level and non-share folders load through the share-type specific models
        if (!getPaths().isMyCloud() && (getPaths().size() == 1
                || (!getPaths().isReceivedShare() && !getPaths().isMyShare() && !getPaths().isReceivedShareEnt()))) {
            // Each root check picks its own model pair; if none of the four matches, no request is
            // made.
            if (getPaths().isReceivedShareRoot()) {
                Observable.just(source).flatMap(new Function<Source, ObservableSource<PageResult<ShareFileInfo>>>() {
                    @Override
                    public ObservableSource<PageResult<ShareFileInfo>> apply(Source source) throws Exception {
                        return useCache ? mSimpleReceiveListModelImp.fetchPage(mPageState.getSortOrder(), source)
                                : mSimpleReceiveListModelImp2.fetchPage(mPageState.getSortOrder(), source);
                    }
                }).compose(mListView.getLifecycleProvider().<PageResult<ShareFileInfo>>bindUntilEvent(ActivityEvent.STOP))
                        .compose(RxUtils.<PageResult<ShareFileInfo>>computationMainTransformer())
                        .filter(new Predicate<PageResult<ShareFileInfo>>() {
                            @Override
                            public boolean test(PageResult<ShareFileInfo> shareFileInfoCloudSource) throws Exception {
                                // Drops stale pages. If the user opened folder B while folder A
                                // was loading, A's page arrives when the stack top is B, fails
                                // this test and is discarded. Completion still reaches the
                                // observer and clears progress.
                                return SurUtil.isSameFile(getPaths().get(), folder) && folderType == getPaths().getFolderType();
                            }
                        }).subscribe(new PageResultObserver());
            } else if (getPaths().isReceivedShareEnt()) {
                Observable.just(source).flatMap(new Function<Source, ObservableSource<PageResult<ShareFileInfo>>>() {
                    @Override
                    public ObservableSource<PageResult<ShareFileInfo>> apply(Source source) throws Exception {
                        return useCache ? mSimpleReceiveEntListModelImp.fetchPage(mPageState.getSortOrder(), source)
                                : mSimpleReceiveEntListModelImp2.fetchPage(mPageState.getSortOrder(), source);
                    }
                }).compose(mListView.getLifecycleProvider().<PageResult<ShareFileInfo>>bindUntilEvent(ActivityEvent.STOP))
                        .compose(RxUtils.<PageResult<ShareFileInfo>>computationMainTransformer())
                        .filter(new Predicate<PageResult<ShareFileInfo>>() {
                            @Override
                            public boolean test(PageResult<ShareFileInfo> shareFileInfoCloudSource) throws Exception {
                                return SurUtil.isSameFile(getPaths().get(), folder) && folderType == getPaths().getFolderType();
                            }
                        }).subscribe(new PageResultObserver());
            } else if (getPaths().isMyShareRoot()) {
                Observable.just(source).flatMap(new Function<Source, ObservableSource<PageResult<ShareFileInfo>>>() {
                    @Override
                    public ObservableSource<PageResult<ShareFileInfo>> apply(Source source) throws Exception {
                        return useCache ? mSimpleMyListModelImp.fetchPage(mPageState.getSortOrder(), source)
                                : mSimpleMyListModelImp2.fetchPage(mPageState.getSortOrder(), source);
                    }
                }).compose(mListView.getLifecycleProvider().<PageResult<ShareFileInfo>>bindUntilEvent(ActivityEvent.STOP))
                        .compose(RxUtils.<PageResult<ShareFileInfo>>computationMainTransformer())
                        .filter(new Predicate<PageResult<ShareFileInfo>>() {
                            @Override
                            public boolean test(PageResult<ShareFileInfo> shareFileInfoCloudSource) throws Exception {
                                return SurUtil.isSameFile(getPaths().get(), folder) && folderType == getPaths().getFolderType();
                            }
                        }).subscribe(new PageResultObserver());
            } else if (getPaths().isShareLinkRoot()) {
                // Share links have a single model with no cached variant, so useCache does not
                // change which model runs here.
                mShareLinkListModel.fetchPage(mPageState.getSortOrder(), source)
                        .compose(mListView.getLifecycleProvider().<PageResult<ShareLinkFileInfo>>bindUntilEvent(ActivityEvent.STOP))
                        .compose(RxUtils.<PageResult<ShareLinkFileInfo>>computationMainTransformer())
                        .filter(new Predicate<PageResult<ShareLinkFileInfo>>() {
                            @Override
                            public boolean test(PageResult<ShareLinkFileInfo> result) throws Exception {
                                return SurUtil.isSameFile(getPaths().get(), folder) && folderType == getPaths().getFolderType();
                            }
                        }).subscribe(new PageResultObserver());
            }
        } else {
            // My cloud, or any folder below the root of a received, enterprise or my-share tree,
            // is listed through the folder models.
            Observable.just(source).flatMap(new Function<Source, ObservableSource<PageResult<FileInfo>>>() {
                @Override
                public ObservableSource<PageResult<FileInfo>> apply(Source source) throws Exception {
                    return useCache ? mSimpleListModelImp.fetchPage(mPageState.getSortOrder(), source)
                            : mSimpleListModelImp2.fetchPage(mPageState.getSortOrder(), source);
                }
            }).compose(mListView.getLifecycleProvider().<PageResult<FileInfo>>bindUntilEvent(ActivityEvent.STOP))
                    .compose(RxUtils.<PageResult<FileInfo>>computationMainTransformer())
                    .filter(new Predicate<PageResult<FileInfo>>() {
                        @Override
                        public boolean test(PageResult<FileInfo> fileInfoPageResult) throws Exception {
                            return SurUtil.isSameFile(getPaths().get(), folder) && folderType == getPaths().getFolderType();
                        }
                    }).subscribe(new PageResultObserver());
        }
    }

    @Override
    public void changeSort(SearchType.Sort.SortEnum sortOrder) {
        // A new sort reloads the current folder with useCache false.
        mPageState.setSortOrder(sortOrder);
        refreshFolder(false);
    }

    @Override
    public void openFolder(FileInfo folder) {
        int folderType = getPaths().getFolderType();
        // Inside the my-share root, the clicked share's parent id decides the type: an empty, null
        // or "0" parent gives type 0, and any other value such as "12" gives type 1.
        if (getPaths().isMyShareRoot() && SurUtil.isShareFile(folder)) {
            ShareFileInfo shareFile = (ShareFileInfo) folder;
            String sharefilePid = shareFile.getSharefilePid();
            if (!TextUtils.isEmpty(sharefilePid) && !sharefilePid.equals("0")) {
                folderType = 1;
            } else {
                folderType = 0;
            }
        }
        getPaths().add(folderType, folder);
        // The folder type is read back from the stack after the push, so the staleness filter
        // compares against the stack's own value; opening always loads with useCache true.
        getCurrentList(folder, getPaths().getFolderType(), true);
    }

    public void backFolder() {
        // Pops the top entry and reloads the new top with useCache false.
        getPaths().remove();
        getCurrentList(mPageState.getPaths().get(), getPaths().getFolderType(), false);
    }

    @Override
    public void refreshFolder(boolean useCache) {
        // Reloads whatever folder is on top of the path stack at call time.
        FileInfo folder = mPageState.getPaths().get();
        Source source = getPaths().getSource(getPaths().get());
        source.setShareType(String.valueOf(shareType));
        getCurrentList(folder, getPaths().getFolderType(), useCache);
    }

    @Override
    public boolean onBack() {
        // Pops one level while more than the root entry remains; at the root the page closes. Both
        // paths return false.
        if (getPaths().size() > 1) {
            backFolder();
            return false;
        }
        mListView.finish();
        return false;
    }

    /**
     * Builds one Source per file in list order, each combined with the page's source; an empty
     * list gives an empty result.
     */
    protected List<Source> getSources(List<FileInfo> files) {
        List<Source> mSources = new ArrayList<>();
        for (FileInfo file : files) {
            mSources.add(SurUtil.buildSource(file, mPageState.getSource()));
        }
        return mSources;
    }


    @Override
    public Paths getPaths() {
        return mPageState.getPaths();
    }

    @Override
    public String getCurrentFolderPrivs() {
        // The checks run in order, so a my-share root wins over the later tests. Inside a received
        // share, privileges come from path entry 1 rather than the current folder, so every depth
        // within one share gets the same value.
        String privs;
        if (getPaths().isMyShareRoot()) {
            privs = PrivilegeUtils.getLinkSharePrivs();
        } else if (getPaths().isReceivedShareRoot() || getPaths().isReceivedShareEntRoot()) {
            privs = PrivilegeUtils.getSharePrivs((ShareFileInfo) null);
        } else if (getPaths().isReceivedShare()) {
            privs = SurUtil.getFilePrivs2(getPaths().get(1));
        } else if (getPaths().isShareLink()) {
            privs = PrivilegeUtils.getDefaultPrivs();
        } else {
            privs = SurUtil.getFilePrivs2(getPaths().get());
        }

        return privs;
    }

    public String getFilePrivs(BaseFile file) {
        String privs;
        // At the received-share root each file carries its own share privileges; folders there,
        // and every entry elsewhere, inherit the current folder's privileges.
        if (getPaths().isReceivedShareRoot() && SurUtil.isFile(file)) {
            privs = PrivilegeUtils.getSharePrivs((ShareFileInfo) file);
        } else {
            privs = getCurrentFolderPrivs();
        }
        return privs;
    }

    @Override
    public SearchType.Sort.SortEnum getSort() {
        return mPageState.getSortOrder();
    }

    @Override
    public void onItemClick(Context context, int position, View item, FileInfo folder) {
        openFolder(folder);
    }

    @Override
    public void onItemClick(Context context, int position, View item, ShareFileInfo folder) {
        openFolder(folder);
    }
}
