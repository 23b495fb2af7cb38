/*
 * Presenter for a search page over a file listing. It keeps one SearchPageState holding the
 * folder, the source, the text filter, the search parameters and the accumulated page results. It
 * runs paged searches through a search model and pushes that state to the view. It also handles
 * clicks for four kinds of list rows: plain files, shares, share links and download records. For
 * each row it picks an item model to draw it and sends the row's actions to activities, dialogs or
 * models. The folder tab type in the search parameters decides both the privilege string and which
 * share item model is used. Opening a folder never lists it here: the page finishes with result
 * -98 and hands the folder back to its caller.
 */
package business.solroza.presenter3;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import business.solroza.AdvanceSearchActivity;
import business.solroza.AttributeActivity;
import business.solroza.CopyActivity;
import business.surdoc.HistoryActivity;
import business.surdoc.MoveActivity;
import business.surdoc.PreviewActivity;
import business.solroza.R;
import business.surdoc.SelectFolderAndUploadActivity;
import business.surdoc.ShareActivity;
import business.surdoc.ShareLinkActivity;
import business.solroza.dialog.FilesOperateDialog;
import business.solroza.dialog.MoreButtonListDialog;
import business.surdoc.dialog.NetworkAlertDialog;
import business.surdoc.dialog.RecycleDialog;
import business.solroza.model.DeleteFileModelImp;
import business.surdoc.model.DownloadFileItemModelImp;
import business.solroza.model.DownloadRecordModelImp;
import business.solroza.model.FavoriteModel;
import business.solroza.model.FavoriteModelImp;
import business.surdoc.model.FileItemModelImp;
import business.solroza.model.FileSaveModel;
import business.solroza.model.ItemModel;
import business.solroza.model.RenameModelImp;
import business.solroza.model.SaveModel;
import business.solroza.model.SearchModel;
import business.solroza.model.ShareFileItemModelImp;
import business.solroza.model.ShareLinkApi;
import business.solroza.model.ShareLinkFileItemModelImp;
import business.solroza.model.ShareLinkRemoveModelImp;
import business.solroza.model.SourceRequestModel;
import business.solroza.model.TabSearchModelImp;
import business.solroza.search.SearchPara;
import business.solroza.utils.FileListHolder;
import business.solroza.utils.FileUtils;
import business.solroza.utils.PrivilegeUtils;
import business.solroza.utils.SearchType;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;
import business.solroza.utils.ToastUtil;
import business.solroza.view3.BaseView;

import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.ShareFileInfo;
import com.obnotro.bean3.ShareLinkFileInfo;
import com.obnotro.bean3.Source;
import com.obnotro.bean3.SolrozaOpenAPIException;
import com.obnotro.bean3.Void;
import com.obnotro.download.bean.DownloadRecord;
import com.obnotro.exception.NetworkNotAllowException;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.Logger2;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the listener interfaces of all four item models, so the same presenter receives
 * clicks from every row type; overloads of onItemClick, onDeleteClick, onShareClick and others are
 * told apart only by their last parameter type.
 */
public class NormalSearchPagePresenterImp extends SearchPagePresenter implements DownloadFileItemModelImp.DownloadActionListener, FileItemModelImp
        .FileActionListener, ShareFileItemModelImp.ItemClickListener, ShareLinkFileItemModelImp.OnShareLinkItemClickListener {
    private static final String TAG = "NormalSearchPagePresenterImp";
    public static final int MAX_SEARCH_TEXT_LENGTH = 50;

    /**
     * View that renders the state, supplies the lifecycle provider used both as the Intent context
     * and for Rx binding, and hosts dialogs.
     */
    protected BaseView<SearchPageState> mView;
    /**
     * Shared by every method below; search mutates its page number and result list in place, and
     * the setters mutate its search parameters.
     */
    protected SearchPageState mPageState;
    private SearchModel mSearchModel;
    private ItemModel<FileInfo> mItemModel;
    /**
     * Two ShareFileItemModelImp instances differ only by their boolean flag; fillItem and
     * fillContentItem use this one when the folder tab type is 2 and the other one otherwise.
     */
    private ItemModel<ShareFileInfo> mMyShareItemModel;
    private ItemModel<ShareFileInfo> mReceiveShareItemModel;
    private ItemModel<ShareLinkFileInfo> mShareLinkItemModel;
    private ItemModel<DownloadRecord> mDownloadItemModel;
    private FileSaveModel<FileInfo> mRenameModel;
    private SaveModel<FileInfo, Source> mDeleteModel;
    // 删除分享链接使用单独的API
    private SaveModel<FileInfo, Source> mDeleteShareLinkModel;
    /**
     * Unlike the two remote delete models, this one takes the records themselves rather than
     * Source objects, so deleteFiles hands it the original list.
     */
    private SaveModel<DownloadRecord, BaseFile> mDeleteLocalModel;
    /**
     * Built as a SourceRequestModel; cancelShare calls updateShareLink on it with 0 and the item's
     * source.
     */
    private ShareLinkApi mCancelShareModel;
    /**
     * Typed as a favorite model, but here it only toggles a share link through favorite or
     * unfavorite, keyed by the link id.
     */
    private FavoriteModel mShareLinkStateModel;

    /**
     * The text argument is stored with setTextFilter2, while showAdvance and goMovePage read
     * getTextFilter, and setTextFilter writes the search filter in the parameters; these are three
     * separate fields as far as this class uses them.
     */
    public NormalSearchPagePresenterImp(BaseView<SearchPageState> baseView, FileInfo fileInfo, Source source, String text, int tabType) {
        mView = baseView;
        mPageState = new SearchPageState();
        mPageState.setFileInfo(fileInfo);
        mPageState.setSource(source);

        mPageState.setTextFilter2(text);

        // A mutable ArrayList is needed because setRange adds and removes entries in place; the
        // search starts with only the name range selected.
        List<SearchType.Range.RangeEnum> rangeEnum = new ArrayList<>();
        rangeEnum.add(SearchType.Range.RangeEnum.NAME);
        Logger2.log(TAG, "folderTabType:" + tabType);
        // Defaults: current folder, all types, no date or size limit, newest-first time sort; the
        // caller's tab type is kept in the parameters and later read back by getFilePrivs,
        // fillItem and the navigation methods.
        SearchPara searchPara = new SearchPara(tabType, SearchType.Location.LocationEnum.CURRENT_FOLDER,
                SearchType.Type.TypeEnum.ALL, SearchType.Date.DateEnum.NO_LIMIT, SearchType.Size.SizeEnum.NO_LIMIT,
                SearchType.Sort.SortEnum.TIME, rangeEnum);
        mPageState.setSearchPara(searchPara);
        // search appends each page's items to this result's list, so it starts as an empty
        // PageResult instead of null.
        mPageState.setPageResult(new PageResult<FileInfo>());
        mSearchModel = new TabSearchModelImp();
        mItemModel = new FileItemModelImp(this);
        mMyShareItemModel = new ShareFileItemModelImp(this, true);
        mReceiveShareItemModel = new ShareFileItemModelImp(this, false);
        mShareLinkItemModel = new ShareLinkFileItemModelImp(this);
        mDownloadItemModel = new DownloadFileItemModelImp(this);
        mRenameModel = new RenameModelImp();
        mDeleteModel = new DeleteFileModelImp();
        mDeleteShareLinkModel = new ShareLinkRemoveModelImp();
        mDeleteLocalModel = new DownloadRecordModelImp();
        mCancelShareModel = new SourceRequestModel();
        mShareLinkStateModel = new FavoriteModelImp();
    }

    @Override
    public void refreshView() {
        mView.showData(mPageState);
    }

    /**
     * @param reset true :表示新搜索,false:下一页
     */
    @Override
    public void search(boolean reset) {
        // Paging trace: search(true) clears the result and asks for page 1; if the server answers
        // pageNum 1 with 20 items, doOnNext stores pageNum 2 and the list holds 20; search(false)
        // then asks for page 2 and appends, giving 40 items in one list.
        Observable.just(reset)
                .map(new Function<Boolean, SearchPageState>() {
                    @Override
                    public SearchPageState apply(Boolean reset) throws Exception {
                        // Both branches overwrite this initial value; when reset is false, the
                        // page number comes from the one stored after the previous response.
                        int pageNum = 1;
                        if (reset) {
                            pageNum = 1;
                            // A fresh result drops rows from the previous query, so a new search
                            // never mixes old and new items.
                            mPageState.setPageResult(new PageResult<FileInfo>());
                        } else {
                            pageNum = mPageState.getSearchPara().getPageNum();
                        }
                        mPageState.getSearchPara().setPageNum(pageNum);
                        return mPageState;
                    }
                })
                .flatMap(new Function<SearchPageState, ObservableSource<PageResult<FileInfo>>>() {
                    @Override
                    public ObservableSource<PageResult<FileInfo>> apply(SearchPageState pageState) throws Exception {
                        // The search always runs against the page-level source, not against a
                        // source built for an individual file.
                        return mSearchModel.search(getSource(), pageState.getSearchPara())
                                .doOnNext(new Consumer<PageResult<FileInfo>>() {
                                    @Override
                                    public void accept(PageResult<FileInfo> pageResult) throws Exception {
                                        // 分页
                                        int pageNum = pageResult.getPageNum() + 1;
                                        mPageState.getSearchPara().setPageNum(pageNum);
                                        // The older items are merged into the newly returned
                                        // result, which then replaces the stored one, so the state
                                        // keeps the latest page's metadata together with every
                                        // item loaded so far.
                                        PageResult<FileInfo> preResult = mPageState.getPageResult();
                                        preResult.getList().addAll(pageResult.getList());
                                        pageResult.setList(preResult.getList());
                                        mPageState.setPageResult(pageResult);
                                    }
                                });
                    }
                })
                .compose(mView.getLifecycleProvider().<PageResult<FileInfo>>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<PageResult<FileInfo>>computationMainTransformer())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        mView.showProgress(true);
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        mView.showProgress(false);
                        refreshView();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.showProgress(false);
                        refreshView();
                        mView.showErrorDialog(true, throwable);
                    }
                })
                .subscribe(RxUtils.ignore(), RxUtils.ignore());
    }

    private Source getSource() {
        return mPageState.getSource();
    }

    /**
     * Both helpers derive a source from the page's source plus the given item; history and preview
     * get the parent source, while share, attribute, rename and delete get the item's own source.
     */
    private Source getFileParentSource(BaseFile fileOrFolder) {
        return SurUtil.buildParentSource(fileOrFolder, mPageState.getSource());
    }

    private Source getFileSource(BaseFile fileOrFolder) {
        return SurUtil.buildSource(fileOrFolder, getSource());
    }

    /**
     * Privilege string per folder tab type: 0, unknown types and files in tab 2 get all
     * privileges; tab 2 folders get link-share privileges; tab 3 gets user privileges; tab 4 gets
     * default ones; tab 1 depends on the item as below.
     */
    private String getFilePrivs(BaseFile fileOrFolder) {
        switch (mPageState.getSearchPara().getFolderTabType()) {
            case 0:
                return PrivilegeUtils.getAllPrivs();
            case 1:
                // In tab 1, share files and non-root share folders use getFilePrivs2 on the item
                // itself, while a root share folder uses the server-supplied share privileges.
                if (SurUtil.isShareFile(fileOrFolder)) {
                    if (SurUtil.isFile(fileOrFolder)) {
                        return SurUtil.getFilePrivs2(fileOrFolder);
                    } else {
                        ShareFileInfo shared = (ShareFileInfo) fileOrFolder;
                        if (shared.getIsRootSharefile() == 1) {
                            // 分享根目录使用服务器返回的权限
                            return PrivilegeUtils.getSharePrivs(shared);
                        } else {
                            return SurUtil.getFilePrivs2(fileOrFolder);
                        }
                    }
                } else {
                    // An item that is not a share file takes the privileges of the folder being
                    // searched, not its own.
                    return SurUtil.getFilePrivs2(mPageState.getFileInfo());
                }
            case 2:
                if (SurUtil.isFolder(fileOrFolder)) {
                    return PrivilegeUtils.getLinkSharePrivs();
                }
                return PrivilegeUtils.getAllPrivs();
            case 3:
                return PrivilegeUtils.getUserPrivs();
            case 4:
                return PrivilegeUtils.getDefaultPrivs();
            default:
                return PrivilegeUtils.getAllPrivs();
        }
    }

    @Override
    public void setRange(SearchType.Range.RangeEnum range) {
        // Toggles membership: with [NAME], setRange(NAME) gives an empty list and a second call
        // restores [NAME]; nothing stops the list from becoming empty.
        if (mPageState.getSearchPara().getRangeEna().contains(range)) {
            mPageState.getSearchPara().getRangeEna().remove(range);
        } else {
            mPageState.getSearchPara().getRangeEna().add(range);
        }
        refreshView();
    }

    @Override
    public void setSort(SearchType.Sort.SortEnum sort) {
        // Like the other setters below, this only changes the parameters and redraws; results
        // change only after search(true).
        mPageState.getSearchPara().setSort(sort);
        refreshView();
    }

    @Override
    public void setLocation(SearchType.Location.LocationEnum location) {
        mPageState.getSearchPara().setLocation(location);
        refreshView();
    }

    @Override
    public void setType(SearchType.Type.TypeEnum type) {
        mPageState.getSearchPara().setType(type);
        refreshView();
    }

    @Override
    public void setDate(SearchType.Date.DateEnum date) {
        mPageState.getSearchPara().setDate(date);
        refreshView();
    }

    @Override
    public void setSize(SearchType.Size.SizeEnum size) {
        mPageState.getSearchPara().setSize(size);
        refreshView();
    }

    @Override
    public void setTextFilter(String textFilter) {
        // No redraw here, unlike the other setters; the value is used on the next search.
        mPageState.getSearchPara().setSearchFilter(textFilter);
    }

    @Override
    public void showAdvance(int leftId, int rightId) {
        // Started for request code 98, but onActivityResult does not check the request code; it
        // reacts only to result code -98.
        Intent intent = new Intent(mView.getLifecycleProvider(), AdvanceSearchActivity.class);
        intent.putExtra("BUNDLE_FOLDER", mPageState.getFileInfo());
        intent.putExtra("BUNDLE_FOLDER_TAB_TYPE", mPageState.getSearchPara().getFolderTabType());
        intent.putExtra("BUNDLE_PARENT_SOURCE", mPageState.getSource());
        intent.putExtra("BUNDLE_USER_ID", mPageState.getTextFilter());
        mView.startActivityForResult(intent, 98);
    }

    @Override
    public void goMovePage(ArrayList<BaseFile> selectedItems) {
        Intent intent = new Intent(mView.getLifecycleProvider(), MoveActivity.class);
        // The move target starts at the root folder of the current tab type, not at the folder
        // being searched.
        FileInfo fileInfo = SurUtil.createRootFolder(mPageState.getSearchPara().getFolderTabType());
        intent.putExtra("BUNDLE_FOLDER", fileInfo);
        intent.putExtra("BUNDLE_FOLDER_TAB_TYPE", mPageState.getSearchPara().getFolderTabType());
        intent.putExtra("BUNDLE_PARENT_SOURCE", mPageState.getSource());
        intent.putExtra("BUNDLE_USER_ID", mPageState.getTextFilter());
        // The selection goes through the static FileListHolder instead of intent extras, so it
        // must be set before the activity starts and read there.
        FileListHolder.setFiles(selectedItems);
        mView.startActivity(intent);
    }

    @Override
    public void goCopyPage(ArrayList<BaseFile> selectedItems) {
        // Same setup as goMovePage except that no user id extra is passed.
        Intent intent = new Intent(mView.getLifecycleProvider(), CopyActivity.class);
        FileInfo fileInfo = SurUtil.createRootFolder(mPageState.getSearchPara().getFolderTabType());
        intent.putExtra("BUNDLE_FOLDER", fileInfo);
        intent.putExtra("BUNDLE_FOLDER_TAB_TYPE", mPageState.getSearchPara().getFolderTabType());
        intent.putExtra("BUNDLE_PARENT_SOURCE", mPageState.getSource());
        FileListHolder.setFiles(selectedItems);
        mView.startActivity(intent);
    }

    private boolean isShareRootFolder(BaseFile fileOrFolder) {
        // The && short-circuits, so the cast to ShareFileInfo happens only after isShareFile has
        // passed.
        return SurUtil.isShareFile(fileOrFolder) && ((ShareFileInfo) fileOrFolder).getIsRootSharefile() == 1;
    }

    @Override
    public void geAttributePage(BaseFile fileOrFolder) {
        Intent intent = new Intent(mView.getLifecycleProvider(), AttributeActivity.class);
        // In tab 2 every item is flagged as a "my share root", whether or not it is a root; the
        // receive-share flag needs tab 1 and a real share root.
        intent.putExtra("IS_MY_SHARE_ROOT", mPageState.getSearchPara().getFolderTabType() == 2);
        intent.putExtra("IS_RECEIVE_SHARE_ROOT", mPageState.getSearchPara().getFolderTabType()
                == 1
                && isShareRootFolder(fileOrFolder));
        intent.putExtra("BUNDLE_FOLDER_OR_FILE", fileOrFolder);
        intent.putExtra("BUNDLE_SOURCE", getFileSource(fileOrFolder));
        mView.startActivity(intent);
    }

    @Override
    public void cancelShare(ShareFileInfo shareFileInfo) {
        // Success and failure both hide the progress and rerun search(true), so the list is
        // reloaded from the server rather than edited locally; the toast appears only when the
        // request completes.
        mCancelShareModel.updateShareLink(0, getFileSource(shareFileInfo))
                .compose(mView.getLifecycleProvider().<HttpResult<Void>>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<HttpResult<Void>>computationMainTransformer())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        ToastUtil.showToast(mView.getLifecycleProvider(), FormatUtils.getStringRes(R.string.cancel_share_success));
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        mView.showProgress(true);
                    }
                })
                .subscribe(new Consumer<HttpResult<Void>>() {
                    @Override
                    public void accept(HttpResult<Void> shareFileInfoHttpResult) throws Exception {
                        mView.showProgress(false);
                        search(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        mView.showProgress(false);
                        search(true);
                    }
                });
    }

    @Override
    public Observable<List<? extends BaseFile>> deleteFiles(List<BaseFile> list) {
        List<Source> sourceList = new ArrayList<>();
        sourceList.add(getFileSource(list.get(0)));
        // Share links are checked before the file/folder test so they go to the dedicated
        // link-removal model.
        if (SurUtil.isShareLinkFile(list.get(0))) {
            return mDeleteShareLinkModel.saveItems(sourceList)
                    .compose(mView.getLifecycleProvider().<List<? extends BaseFile>>bindUntilEvent(ActivityEvent.STOP))
                    .compose(RxUtils.<List<? extends BaseFile>>computationMainTransformer());
        } else if (SurUtil.isFile(list.get(0)) || SurUtil.isFolder(list.get(0))) {
            return mDeleteModel.saveItems(sourceList)
                    .compose(mView.getLifecycleProvider().<List<? extends BaseFile>>bindUntilEvent(ActivityEvent.STOP))
                    .compose(RxUtils.<List<? extends BaseFile>>computationMainTransformer());
        } else {
            // Anything that is neither a share link nor a remote file or folder, such as a
            // download record, goes to the local model with the full list.
            return mDeleteLocalModel.saveItems(list)
                    .compose(mView.getLifecycleProvider().<List<? extends BaseFile>>bindUntilEvent(ActivityEvent.STOP))
                    .compose(RxUtils.<List<? extends BaseFile>>computationMainTransformer());
        }
    }

    @Override
    public Observable<FileInfo> rename(FileInfo file, String destName) {
        // The returned Observable is cold: nothing is renamed and no toast is shown until the
        // caller subscribes.
        return mRenameModel.saveFile(file, getFileSource(file), destName, 0)
                .compose(mView.getLifecycleProvider().<FileInfo>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<FileInfo>computationMainTransformer())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        ToastUtil.showToast(mView.getLifecycleProvider(), FormatUtils.getStringRes(R.string.rename_success));
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 高级搜索页返回了要打开的文件夹
        if (resultCode == -98) {
            // Passes the chosen folder straight on through openFolder, which also closes this
            // page, so the folder travels back to whoever opened the search.
            FileInfo fileInfo = (FileInfo) data.getSerializableExtra("BUNDLE_FOLDER");
            openFolder(fileInfo);
        }
    }

    @Override
    public View fillItem(Context context, int i, View view, ViewGroup viewGroup, BaseFile fileOrFolder, String
            subTitle) {
        if (fileOrFolder instanceof DownloadRecord) {
            return mDownloadItemModel.fillItem(context, i, view, viewGroup, (DownloadRecord) fileOrFolder,
                    getFilePrivs(fileOrFolder));
        } else {
            if (SurUtil.isShareFile(fileOrFolder)) {
                if (mPageState.getSearchPara().getFolderTabType() == 2) {
                    return mMyShareItemModel.fillItem(context, i, view, viewGroup, (ShareFileInfo) fileOrFolder,
                            getFilePrivs(fileOrFolder));
                } else {
                    return mReceiveShareItemModel.fillItem(context, i, view, viewGroup, (ShareFileInfo) fileOrFolder,
                            getFilePrivs(fileOrFolder));
                }
            } else if (SurUtil.isShareLinkFile(fileOrFolder)) {
                return mShareLinkItemModel.fillItem(context, i, view, viewGroup, (ShareLinkFileInfo)
                        fileOrFolder, getFilePrivs(fileOrFolder));
            } else {
                FileInfo fileFolderInfo = (FileInfo) fileOrFolder;
                // Plain file rows get their privileges written into the object as well as passed
                // in, so later actions on the same object see them.
                fileFolderInfo.setFilePrivs(getFilePrivs(fileOrFolder));
                return mItemModel.fillItem(context, i, view, viewGroup, fileFolderInfo, getFilePrivs(fileOrFolder));
            }
        }
    }

    @Override
    public View fillContentItem(Context context, int i, View view, ViewGroup viewGroup, BaseFile fileOrFolder, String subTitle) {
        if (fileOrFolder instanceof DownloadRecord) {
            return mDownloadItemModel.fillContentItem(context, i, view, viewGroup, (DownloadRecord) fileOrFolder,
                    getFilePrivs(fileOrFolder));
        } else {
            if (SurUtil.isShareFile(fileOrFolder)) {
                if (mPageState.getSearchPara().getFolderTabType() == 2) {
                    return mMyShareItemModel.fillContentItem(context, i, view, viewGroup, (ShareFileInfo) fileOrFolder,
                            getFilePrivs(fileOrFolder));
                } else {
                    return mReceiveShareItemModel.fillContentItem(context, i, view, viewGroup, (ShareFileInfo)
                            fileOrFolder, getFilePrivs(fileOrFolder));
                }
            } else if (SurUtil.isShareLinkFile(fileOrFolder)) {
                return mShareLinkItemModel.fillContentItem(context, i, view, viewGroup, (ShareLinkFileInfo)
                        fileOrFolder, getFilePrivs(fileOrFolder));
            } else {
                return mItemModel.fillContentItem(context, i, view, viewGroup, (FileInfo) fileOrFolder,
                        getFilePrivs(fileOrFolder));
            }
        }
    }

    @Override
    public View fillFooterItem(Context context, int i, View view, ViewGroup viewGroup, String subTitle) {
        // No footer row is provided; callers get null.
        return null;
    }

    @Override
    public void refreshItem(Context context, int i, View view, Object other) {
    }

    @Override
    public void onItemClick(Context context, int i, View view, FileInfo fileFolderInfo) {
        if (SurUtil.isFolder(fileFolderInfo)) {
            openFolder(fileFolderInfo);
        } else if (SurUtil.isFile(fileFolderInfo)) {
            // 不弹菜单,直接就是默认操作
            Intent intent = new Intent(mView.getLifecycleProvider(), PreviewActivity.class);
            intent.putExtra("BUNDLE_FILE", fileFolderInfo);
            intent.putExtra("BUNDLE_PARENT_SOURCE", SurUtil.buildParentSource(fileFolderInfo, mPageState.getSource()));
            mView.startActivity(intent);
        }
    }


    private void openFolder(FileInfo fileFolderInfo) {
        // Finishing with -98 hands the folder to the previous screen, which is expected to open
        // it; the same code is what onActivityResult accepts from the advanced search.
        Intent intent = new Intent();
        intent.putExtra("BUNDLE_FOLDER", fileFolderInfo);
        mView.setResult(-98, intent);
        mView.finish();
    }

    @Override
    public void onShareClick(Context context, int i, View view, FileInfo fileFolderInfo) {
        Intent intent = new Intent(mView.getLifecycleProvider(), ShareActivity.class);
        // The privileges are set on the object before it is put in the intent, so ShareActivity
        // receives them with the file.
        fileFolderInfo.setFilePrivs(getFilePrivs(fileFolderInfo));
        intent.putExtra("BUNDLE_FILE", fileFolderInfo);
        intent.putExtra("BUNDLE_SOURCE", getFileSource(fileFolderInfo));
        mView.startActivity(intent);
    }

    @Override
    public void onDownloadClick(Context context, int i, View view, FileInfo fileFolderInfo) {
        downloadFile(fileFolderInfo);
    }

    @Override
    public void onHistoryClick(Context context, int i, View view, FileInfo fileFolderInfo) {
        Intent intent = new Intent(mView.getLifecycleProvider(), HistoryActivity.class);
        intent.putExtra("BUNDLE_FILE", fileFolderInfo);
        intent.putExtra("BUNDLE_PARENT_SOURCE", getFileParentSource(fileFolderInfo));
        mView.startActivity(intent);
    }

    @Override
    public void onDeleteClick(Context context, int i, View view, FileInfo fileFolderInfo) {
        // Deletion is not done here; a confirmation dialog is shown, built from the row object.
        RecycleDialog dialog = RecycleDialog.newInstance(fileFolderInfo);
        mView.showDialogFragment(dialog);
    }

    @Override
    public void onShareLinkClick(Context context, int i, View view, FileInfo fileFolderInfo) {
        Intent intent = new Intent(mView.getLifecycleProvider(), ShareLinkActivity.class);
        fileFolderInfo.setFilePrivs(getFilePrivs(fileFolderInfo));
        intent.putExtra("BUNDLE_FOLDER_OR_FILE", fileFolderInfo);
        intent.putExtra("BUNDLE_SOURCE", getFileSource(fileFolderInfo));
        mView.startActivity(intent);
    }

    @Override
    public void onMoreClick(Context context, int i, View view, FileInfo fileFolderInfo) {
        // The more menu gets the same privilege string as the row, so it can show only the allowed
        // actions.
        MoreButtonListDialog dialog = MoreButtonListDialog.newInstance(fileFolderInfo, getFilePrivs(fileFolderInfo));
        mView.showDialogFragment(dialog);
    }

    private void downloadFile(FileInfo fileFolderInfo) {
        ArrayList<FileInfo> infoArrayList = new ArrayList<>();
        infoArrayList.add(fileFolderInfo);
        // A one-element list is sent to the file store with the page's source; the progress hides
        // on both completion and error.
        ServiceLocator.getInstance().getFileStore().downloadFiles(mView.getLifecycleProvider(), infoArrayList, getSource())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        mView.showProgress(true);
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        mView.showProgress(false);
                        mView.showMessageRes(R.string.add_download_list);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A network-policy refusal shows the network alert instead of a generic
                        // error dialog.
                        if (throwable instanceof NetworkNotAllowException) {
                            mView.showDialogFragment(NetworkAlertDialog.newInstance(true));
                        } else if (throwable instanceof ClassCastException) {
                            // 文件夹下载提示
                            mView.showErrorDialog(true, SurUtil.createApiError(FormatUtils.getStringRes(R.string.folder_can_not_download)));
                        } else {
                            mView.showErrorDialog(true, throwable);
                        }
                        mView.showProgress(false);
                    }
                }).subscribe(RxUtils.ignore(), RxUtils.ignore());
    }

    @Override
    public void onItemClick(Context context, int i, View view, ShareLinkFileInfo ShareLinkFileInfo) {

    }

    @Override
    public void onDeleteClick(Context context, int i, View view, ShareLinkFileInfo fileFolderInfo) {
        RecycleDialog dialog = RecycleDialog.newInstance(fileFolderInfo);
        mView.showDialogFragment(dialog);
    }

    @Override
    public void onSendClick(Context context, int i, View view, ShareLinkFileInfo fileFolderInfo) {
        // Unlike onShareLinkClick, no BUNDLE_SOURCE extra is added here, only the item with its
        // privileges.
        Intent intent = new Intent(mView.getLifecycleProvider(), ShareLinkActivity.class);
        fileFolderInfo.setFilePrivs(getFilePrivs(fileFolderInfo));
        intent.putExtra("BUNDLE_FOLDER_OR_FILE", fileFolderInfo);
        mView.startActivity(intent);
    }

    @Override
    public void onShareLinkStateClick(Context context, int i, View view, ShareLinkFileInfo fileFolderInfo) {
        Observable.just(fileFolderInfo)
                .flatMap(new Function<ShareLinkFileInfo, ObservableSource<HttpResult<Void>>>() {
                    @Override
                    public ObservableSource<HttpResult<Void>> apply(ShareLinkFileInfo shareLinkFileInfo) throws Exception {
                        // A link whose valid flag is 1 goes through favorite, any other value
                        // through unfavorite, both keyed by the link id; the list is then reloaded
                        // with search(true) on success or failure.
                        if (shareLinkFileInfo.getSharelinkIsValid() == 1) {
                            return mShareLinkStateModel.favorite(shareLinkFileInfo.getSharelinkId());
                        } else {
                            return mShareLinkStateModel.unfavorite(shareLinkFileInfo.getSharelinkId());
                        }
                    }
                })
                .compose(mView.getLifecycleProvider().<HttpResult<Void>>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<HttpResult<Void>>computationMainTransformer())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        ToastUtil.showToast(mView.getLifecycleProvider(), FormatUtils.getStringRes(R.string.share_link_state_update_success));
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        mView.showProgress(true);
                    }
                })
                .subscribe(new Consumer<HttpResult<Void>>() {
                    @Override
                    public void accept(HttpResult<Void> voidHttpResult) throws Exception {
                        mView.showProgress(false);
                        // 不进行本地更新,重新搜索
                        search(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        mView.showProgress(false);
                        search(true);
                    }
                });
    }

    @Override
    public void onItemClick(Context context, int i, View view, ShareFileInfo shareFileInfo) {
        // ShareFileInfo is passed to openFolder as a FileInfo; in tab 2 file rows do not open, as
        // the existing comment states.
        if (SurUtil.isFolder(shareFileInfo)) {
            openFolder(shareFileInfo);
        } else if (SurUtil.isFile(shareFileInfo)) {
            if (mPageState.getSearchPara().getFolderTabType() != 2) {
                // 我的分享中的分享文件条目不能够点击打开
                // 不弹菜单,直接就是默认操作
                Intent intent = new Intent(mView.getLifecycleProvider(), PreviewActivity.class);
                intent.putExtra("BUNDLE_FILE", shareFileInfo);
                intent.putExtra("BUNDLE_PARENT_SOURCE", SurUtil.buildParentSource(shareFileInfo, mPageState.getSource()));
                mView.startActivity(intent);
            }
        }
    }

    @Override
    public void onManageShareClick(Context context, int i, View view, ShareFileInfo shareFileInfo) {
        Intent intent = new Intent(mView.getLifecycleProvider(), ShareActivity.class);
        intent.putExtra("BUNDLE_FILE", shareFileInfo);
        intent.putExtra("BUNDLE_SOURCE", getFileSource(shareFileInfo));
        mView.startActivity(intent);
    }

    @Override
    public void onCancelShareClick(Context context, int i, View view, ShareFileInfo shareFileInfo) {
        // Only shows a confirmation dialog with two integer codes; the cancellation itself is
        // performed by cancelShare.
        mView.showDialogFragment(FilesOperateDialog.newInstance(shareFileInfo,
                FormatUtils.getStringRes(R.string.alert),
                FormatUtils.getStringRes(R.string.is_cancel_share_link),
                FormatUtils.getStringRes(R.string.ok),
                FormatUtils.getStringRes(R.string.cancel),
                51,
                52));
    }

    @Override
    public void onShareClick(Context context, int i, View view, ShareFileInfo shareFileInfo) {
        Intent intent = new Intent(mView.getLifecycleProvider(), ShareActivity.class);
        intent.putExtra("BUNDLE_FILE", shareFileInfo);
        intent.putExtra("BUNDLE_SOURCE", getFileSource(shareFileInfo));
        mView.startActivity(intent);
    }

    @Override
    public void onDownloadClick(Context context, int i, View view, ShareFileInfo shareFileInfo) {
        downloadFile(shareFileInfo);
    }

    @Override
    public void onHistoryClick(Context context, int i, View view, ShareFileInfo shareFileInfo) {
        Intent intent = new Intent(mView.getLifecycleProvider(), HistoryActivity.class);
        intent.putExtra("BUNDLE_FILE", shareFileInfo);
        intent.putExtra("BUNDLE_PARENT_SOURCE", getFileParentSource(shareFileInfo));
        mView.startActivity(intent);
    }

    @Override
    public void onDeleteClick(Context context, int i, View view, ShareFileInfo shareFileInfo) {
        RecycleDialog dialog = RecycleDialog.newInstance(shareFileInfo);
        mView.showDialogFragment(dialog);
    }

    @Override
    public void onShareLinkClick(Context context, int i, View view, ShareFileInfo shareFileInfo) {
        Intent intent = new Intent(mView.getLifecycleProvider(), ShareLinkActivity.class);
        // Share rows use setSharefilePrivs, not setFilePrivs as plain file rows do.
        shareFileInfo.setSharefilePrivs(getFilePrivs(shareFileInfo));
        intent.putExtra("BUNDLE_FOLDER_OR_FILE", shareFileInfo);
        intent.putExtra("BUNDLE_SOURCE", getFileSource(shareFileInfo));
        mView.startActivity(intent);
    }

    @Override
    public void onMoreClick(Context context, int i, View view, ShareFileInfo shareFileInfo) {
        // In tab 2 the menu always gets link-share privileges, even for files, whereas
        // getFilePrivs would give tab 2 files all privileges.
        MoreButtonListDialog dialog = MoreButtonListDialog.newInstance(shareFileInfo,
                mPageState.getSearchPara().getFolderTabType() == 2 ?
                        PrivilegeUtils.getLinkSharePrivs() : getFilePrivs(shareFileInfo));
        mView.showDialogFragment(dialog);
    }

    @Override
    public void onAttributeClick(Context context, int i, View view, ShareFileInfo shareFileInfo) {
        geAttributePage(shareFileInfo);
    }

    @Override
    public void onItemClick(Context context, int i, View view, DownloadRecord downloadRecord) {
        // 9998: 下载已完成
        if (downloadRecord.getDownloadState().getDownloadFlag() == 9998) {
            try {
                // A false return means no app could open the file and shows an unknown-type error;
                // a SolrozaOpenAPIException shows its own dialog; any other exception is only
                // printed and the user sees nothing.
                if (!openLocalFile(downloadRecord)) {
                    mView.showErrorDialog(true, SurUtil.createApiError
                            (FormatUtils.getStringRes(R.string.un_know_file_type)));
                }
            } catch (SolrozaOpenAPIException e) {
                e.printStackTrace();
                mView.showErrorDialog(true, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean openLocalFile(DownloadRecord downloadRecord) throws SolrozaOpenAPIException {
        // The local path is the record's save directory joined with its save name; both
        // onItemClick and onShareClick build the file this way.
        File file = new File(downloadRecord.getSavePath(), downloadRecord.getSaveName());
        return FileUtils.openFile(FileUtils.buildOpenIntent(file));
    }

    @Override
    public void onDownloadStateClick(Context context, int i, View view, DownloadRecord downloadRecord) {
        try {
            // Hands the record to the file store to start; when the network is not allowed, the
            // alert dialog is shown instead.
            ServiceLocator.getInstance().getFileStore().start(downloadRecord);
        } catch (NetworkNotAllowException e) {
            e.printStackTrace();
            mView.showDialogFragment(NetworkAlertDialog.newInstance(true));
        }
    }

    @Override
    public void onUploadClick(Context context, int i, View view, DownloadRecord downloadRecord) {
        // The record is passed through the static FileListHolder, and the target picker always
        // starts at the root folder of tab type 0, not the current tab.
        ArrayList<BaseFile> list = new ArrayList<>();
        list.add(downloadRecord);
        Intent intent = new Intent(mView.getLifecycleProvider(), SelectFolderAndUploadActivity.class);
        FileListHolder.setFiles(list);
        FileInfo fileInfo = SurUtil.createRootFolder(0);
        intent.putExtra("BUNDLE_FOLDER", fileInfo);
        mView.startActivity(intent);
    }

    @Override
    public void onDeleteClick(Context context, int i, View view, DownloadRecord downloadRecord) {
        RecycleDialog dialog = RecycleDialog.newInstance(downloadRecord);
        mView.showDialogFragment(dialog);
    }

    @Override
    public void onShareClick(Context context, int i, View view, DownloadRecord downloadRecord) {
        // Shares the downloaded copy on the device through a system share intent; failure to build
        // the intent shows an error dialog.
        File file = new File(downloadRecord.getSavePath(), downloadRecord.getSaveName());
        try {
            Intent intent = FileUtils.buildShareIntent(file);
            mView.startActivity(intent);
        } catch (SolrozaOpenAPIException e) {
            e.printStackTrace();
            mView.showErrorDialog(true, e);
        }
    }

    @Override
    public void onRenameClick(Context context, int i, View view, DownloadRecord downloadRecord) {
    }
}
