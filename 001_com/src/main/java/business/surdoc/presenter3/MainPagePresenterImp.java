/*
 * Drives the main file list across its tabs. MainPageState holds the stack of opened folders, the
 * sort order, the selection model and the shown list. setFolderTab, openFolder, onBack and
 * changeSort edit that stack and then call refreshFolder. refreshFolder picks a stored and a
 * server source by where the stack stands, loads in the background and hands the results to the
 * view on the main thread. Row drawing and row clicks go to one of five item models by file type.
 * Actions either run Rx requests bound to the page's STOP event or start other pages with intents.
 */
package business.surdoc.presenter3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import business.solroza.AttributeActivity;
import business.solroza.CopyActivity;
import business.solroza.R;
import business.solroza.account.store.LocalDataStore;
import business.solroza.api.Api3Manager;
import business.solroza.dialog.FilesOperateDialog;
import business.solroza.dialog.FolderPickerDialog;
import business.solroza.dialog.MoreButtonListDialog;
import business.solroza.model.CheckedFileSelection;
import business.solroza.model.ConcatSearchModel;
import business.solroza.model.CreateFolderModelImp;
import business.solroza.model.CreateItemModel;
import business.solroza.model.DeleteFileModelImp;
import business.solroza.model.DownloadRecordModelImp;
import business.solroza.model.FallbackSearchModel;
import business.solroza.model.FavoriteModel;
import business.solroza.model.FavoriteModelImp;
import business.solroza.model.FileSaveModel;
import business.solroza.model.ItemModel;
import business.solroza.model.MyShareNetListModel;
import business.solroza.model.PagedListSource;
import business.solroza.model.ReceiveShareDbListModel;
import business.solroza.model.ReceiveShareListModel;
import business.solroza.model.ReceiveShareNetListModel;
import business.solroza.model.ReceiveShareRootListModel;
import business.solroza.model.RenameModelImp;
import business.solroza.model.SaveModel;
import business.solroza.model.SelectionModel;
import business.solroza.model.ShareFileItemModelImp;
import business.solroza.model.ShareLinkApi;
import business.solroza.model.ShareLinkFileItemModelImp;
import business.solroza.model.ShareLinkListModel;
import business.solroza.model.ShareLinkRemoveModelImp;
import business.solroza.model.ShareRootDbListModel;
import business.solroza.model.SourceRequestModel;
import business.solroza.presenter3.MainPagePresenter;
import business.solroza.presenter3.Paths;
import business.solroza.utils.FileListHolder;
import business.solroza.utils.FileUtils;
import business.solroza.utils.PrivilegeUtils;
import business.solroza.utils.SearchType;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;
import business.solroza.utils.ToastUtil;
import business.solroza.view3.GenericView;
import business.surdoc.HistoryActivity;
import business.surdoc.MoveActivity;
import business.surdoc.NormalSearchActivity;
import business.surdoc.PreviewActivity;
import business.surdoc.SelectFolderAndUploadActivity;
import business.surdoc.SettingActivity;
import business.surdoc.ShareActivity;
import business.surdoc.ShareLinkActivity;
import business.surdoc.dialog.NetworkAlertDialog;
import business.surdoc.dialog.RecycleDialog;
import business.surdoc.model.DownloadFileItemModelImp2;
import business.surdoc.model.FileItemModelImp;

import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.ShareFileInfo;
import com.obnotro.bean3.ShareLinkFileInfo;
import com.obnotro.bean3.SolrozaOpenAPIException;
import com.obnotro.bean3.Source;
import com.obnotro.bean3.Void;
import com.obnotro.download.bean.DownloadRecord;
import com.obnotro.exception.NetworkNotAllowException;
import com.obnotro.storage.greenDao.Download;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The main list: the spaces (my cloud, received shares, my shares, my share links, my downloads, enterprise shares),
 * their folders and the actions on their files.
 */
public class MainPagePresenterImp extends MainPagePresenter implements FileItemModelImp.FileActionListener,
        ShareFileItemModelImp.ItemClickListener, ShareLinkFileItemModelImp.OnShareLinkItemClickListener,
        DownloadFileItemModelImp2.DownloadActionListener {

    /**
     * The view also supplies the Context and the lifecycle: getContext and every bindUntilEvent
     * call go through getLifecycleProvider.
     */
    private GenericView<MainPageState> view;
    private MainPageState state;
    /**
     * Starts at 0; refreshFolder writes it as text into every request source, and openShare passes
     * it as an int.
     */
    private Integer shareType = 0;

    /**
     * One renderer and click source for each kind of list row; fillItem and fillContentItem choose
     * among them by the file's type.
     */
    private ItemModel<FileInfo> fileItemModel;
    private ItemModel<ShareFileInfo> myShareItemModel;
    private ItemModel<ShareFileInfo> receiveShareItemModel;
    private ItemModel<ShareLinkFileInfo> shareLinkItemModel;
    private ItemModel<Download> downloadItemModel;

    /**
     * Models for the write actions; callers bind each returned stream to the page lifecycle.
     */
    private FileSaveModel<FileInfo> renameModel;
    private CreateItemModel<FileInfo> createFolderModel;
    private SaveModel<FileInfo, Source> deleteModel;
    private SaveModel<FileInfo, Source> deleteShareLinkModel;
    private SaveModel<DownloadRecord, BaseFile> deleteLocalModel;
    private ShareLinkApi cancelShareModel;
    private FavoriteModel shareLinkStateModel;

    /**
     * A stored (Db) and a server (Net) page source for each space, which fetch combines; the
     * share-link list has only one source.
     */
    private PagedListSource<FileInfo> folderDbModel;
    private PagedListSource<FileInfo> folderNetModel;
    private PagedListSource<ShareFileInfo> receiveShareDbModel;
    private PagedListSource<ShareFileInfo> receiveShareNetModel;
    private PagedListSource<ShareFileInfo> receiveShareEntDbModel;
    private PagedListSource<ShareFileInfo> receiveShareEntNetModel;
    private PagedListSource<ShareFileInfo> myShareDbModel;
    private PagedListSource<ShareFileInfo> myShareNetModel;
    private PagedListSource<ShareLinkFileInfo> shareLinkModel;

    public MainPagePresenterImp(GenericView<MainPageState> view, FileInfo folder) {
        this.view = view;
        state = new MainPageState();
        Paths paths = new Paths();
        // The stack always starts with one entry, which is the floor onBack stops at; a null start
        // folder means the root of tab 0.
        paths.add(0, folder == null ? SurUtil.createRootFolder(0) : folder);
        state.setPaths(paths);
        state.setSortOrder(SearchType.Sort.SortEnum.TIME);
        state.setFileModel(new CheckedFileSelection());
        // An empty list until the first load, so the selection loops over pendingFiles never meet
        // null.
        state.setPendingFiles(new ArrayList<BaseFile>());

        fileItemModel = new FileItemModelImp(this);
        myShareItemModel = new ShareFileItemModelImp(this, true);
        receiveShareItemModel = new ShareFileItemModelImp(this, false);
        shareLinkItemModel = new ShareLinkFileItemModelImp(this);
        downloadItemModel = new DownloadFileItemModelImp2(this);

        renameModel = new RenameModelImp();
        createFolderModel = new CreateFolderModelImp();
        deleteModel = new DeleteFileModelImp();
        deleteShareLinkModel = new ShareLinkRemoveModelImp();
        deleteLocalModel = new DownloadRecordModelImp();
        cancelShareModel = new SourceRequestModel();
        shareLinkStateModel = new FavoriteModelImp();

        // the files of a folder: as stored, then from the server (stored again, read back sorted)
        folderDbModel = (sort, source) -> Observable.fromCallable(() -> {
            // Runs on subscription, not when built; the total is the list size because the store
            // gives the whole folder at once.
            List<FileInfo> list = getDataStore().listFiles(source.getId(), sort);
            PageResult<FileInfo> page = new PageResult<>();
            page.setList(list);
            page.setTotal(list.size());
            return page;
        });
        folderNetModel = (sort, source) -> Api3Manager.getSimpleList(source, SurUtil.getFileSortParam(sort))
                .map(result -> {
                    // The returned page gets the list read back from the store, while its other
                    // fields stay as the server sent them.
                    getDataStore().replaceFiles(source.getId(), result.getData().getList());
                    result.getData().setList(getDataStore().listFiles(source.getId(), sort));
                    return result.getData();
                });
        receiveShareDbModel = new ReceiveShareRootListModel();
        receiveShareNetModel = new ReceiveShareListModel();
        receiveShareEntDbModel = new ReceiveShareDbListModel();
        receiveShareEntNetModel = new ReceiveShareNetListModel();
        myShareDbModel = new ShareRootDbListModel();
        myShareNetModel = new MyShareNetListModel();
        shareLinkModel = new ShareLinkListModel();
    }

    /**
     * Looked up on every call rather than kept in a field.
     */
    private LocalDataStore getDataStore() {
        return ServiceLocator.getInstance().getViewState().getDataStore();
    }

    private Context getContext() {
        return view.getLifecycleProvider();
    }

    // region list

    @Override
    public Paths getPaths() {
        return state.getPaths();
    }

    @Override
    public SearchType.Sort.SortEnum getSort() {
        return state.getSortOrder();
    }

    @Override
    public void changeSort(SearchType.Sort.SortEnum sortby) {
        state.setSortOrder(sortby);
        // A sort change reloads without forcing the server.
        refreshFolder(false);
    }

    @Override
    public void setFolderTab(int position) {
        // Leaves select mode first, then resets the stack to only the chosen tab's root, with the
        // tab index as the folder type.
        state.getFileModel().setSelectAll(false);
        getPaths().clear();
        getPaths().add(position, SurUtil.createRootFolder(position));
        // Forces the load so that a new tab also fetches from the server.
        refreshFolder(true);
    }

    @Override
    public void setCurrentTab(int position) {
        setFolderTab(position);
    }

    @Override
    public Integer getShareType() {
        return shareType;
    }

    @Override
    public void setShareType(Integer shareType) {
        this.shareType = shareType;
    }

    @Override
    public void openFolder(FileInfo fileInfo) {
        int folderType = getPaths().getFolderType();
        // In the my-share root, a share entry's type comes from its parent id: a pid other than
        // null, empty or "0" gives type 1, otherwise 0; pid "57" opens as 1 and pid "0" as 0.
        if (getPaths().isMyShareRoot() && SurUtil.isShareFile(fileInfo)) {
            String pid = ((ShareFileInfo) fileInfo).getSharefilePid();
            folderType = pid != null && pid.length() > 0 && !pid.equals("0") ? 1 : 0;
        }
        getPaths().add(folderType, fileInfo);
        refreshFolder(true);
    }

    @Override
    public boolean onBack() {
        // Back first leaves select mode, then pops one folder; it returns true only when neither
        // applied, that is at a tab root.
        if (isSelectMode()) {
            swapSelectMode(false);
            return false;
        }
        if (getPaths().size() > 1) {
            getPaths().remove();
            // Going back reloads without forcing the server.
            refreshFolder(false);
            return false;
        }
        return true;
    }

    /**
     * @param force true: show what is stored, then what the server has; false: what is stored, or the server's when nothing is
     */
    @Override
    public void refreshFolder(boolean force) {
        // Folder and type are captured before loading; the filter below compares them by reference
        // with the stack at delivery, so a slow page for a folder the user has already left is
        // dropped.
        final FileInfo folder = getPaths().get();
        final int folderType = getPaths().getFolderType();
        Observable<? extends PageResult<? extends BaseFile>> pages;
        if (getPaths().isLocal()) {
            // The downloads space reads local records only, so force has no effect here.
            pages = Observable.fromCallable(() -> {
                List<Download> list = ServiceLocator.getInstance().getFileStore().listDownloads(getSort());
                PageResult<Download> page = new PageResult<>();
                page.setList(list);
                return page;
            });
        } else {
            Source source = getPaths().getCurrentFolderSource();
            // Changes the source from the stack in place, so every request carries the current
            // share type.
            source.setShareType(String.valueOf(shareType));
            if (getPaths().isReceivedShareRoot()) {
                pages = fetch(receiveShareDbModel, receiveShareNetModel, force, source);
            } else if (getPaths().isReceivedShareEntRoot()) {
                pages = fetch(receiveShareEntDbModel, receiveShareEntNetModel, force, source);
            } else if (getPaths().isMyShareRoot()) {
                pages = fetch(myShareDbModel, myShareNetModel, force, source);
            } else if (getPaths().isShareLinkRoot()) {
                // Share links have a single source and ignore force.
                pages = shareLinkModel.fetchPage(getSort(), source);
            } else {
                pages = fetch(folderDbModel, folderNetModel, force, source);
            }
        }
        // Bound to STOP, so a stopped page gets no more results; the work runs on the computation
        // scheduler and results arrive on the main thread. Progress shows on subscribe and hides
        // on complete or error.
        pages.compose(view.getLifecycleProvider().<PageResult<? extends BaseFile>>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<PageResult<? extends BaseFile>>computationMainTransformer())
                .filter(page -> folder == getPaths().get() && folderType == getPaths().getFolderType())
                .subscribe(page -> {
                    // A page with a null list shows as empty rather than keeping the old rows.
                    state.setPendingFiles(page.getList() == null ? new ArrayList<BaseFile>() : page.getList());
                    view.showData(state);
                }, throwable -> {
                    // Errors are only logged; the view is redrawn with the list it already had.
                    throwable.printStackTrace();
                    view.showProgress(false);
                    view.showData(state);
                }, () -> view.showProgress(false), disposable -> view.showProgress(true));
    }

    private <T extends FileInfo> Observable<PageResult<T>> fetch(PagedListSource<T> db, PagedListSource<T> net, boolean force, Source source) {
        // Both model classes take the stored source first and the server second; force only picks
        // which of them combines the two.
        return force ? new ConcatSearchModel<>(db, net).fetchPage(getSort(), source)
                : new FallbackSearchModel<>(db, net).fetchPage(getSort(), source);
    }

    @Override
    public String getCurrentFolderPrivs() {
        // The order of checks matters: downloads and the my-cloud root get all rights, the share
        // roots get fixed sets, and any deeper folder uses the rights computed from the folder
        // itself.
        if (getPaths().isLocal() || getPaths().isMyCloudRoot()) {
            return PrivilegeUtils.getAllPrivs();
        } else if (getPaths().isMyShareRoot()) {
            return PrivilegeUtils.getLinkSharePrivs();
        } else if (getPaths().isReceivedShareRoot() || getPaths().isReceivedShareEntRoot()) {
            // A null share asks for the share rights of the root without a specific share.
            return PrivilegeUtils.getSharePrivs((ShareFileInfo) null);
        } else if (getPaths().isShareLink()) {
            return PrivilegeUtils.getDefaultPrivs();
        }
        return SurUtil.getFilePrivs2(getPaths().get());
    }

    private String getFilePrivs(BaseFile file) {
        // Rights per row: a share entry in a received-share root uses its own share rights; in the
        // my-share root, folders get link-share rights and files get all rights; any other row
        // takes the current folder's rights.
        if ((getPaths().isReceivedShareRoot() || getPaths().isReceivedShareEntRoot()) && SurUtil.isShareFile(file)) {
            return PrivilegeUtils.getSharePrivs((ShareFileInfo) file);
        } else if (getPaths().isMyShareRoot()) {
            return SurUtil.isFolder(file) ? PrivilegeUtils.getLinkSharePrivs() : PrivilegeUtils.getAllPrivs();
        }
        return getCurrentFolderPrivs();
    }

    // endregion

    // region items

    @Override
    public View fillItem(Context context, int position, View convertView, ViewGroup parent, BaseFile file, String keyword) {
        // The type order matters: downloads first, then share-link files, then share files, and
        // anything else is cast to FileInfo; the my-share flag picks between the two
        // ShareFileItemModelImp instances.
        if (file instanceof Download) {
            return downloadItemModel.fillItem(context, position, convertView, parent, (Download) file, getFilePrivs(file));
        } else if (SurUtil.isShareLinkFile(file)) {
            return shareLinkItemModel.fillItem(context, position, convertView, parent, (ShareLinkFileInfo) file, getFilePrivs(file));
        } else if (SurUtil.isShareFile(file)) {
            return (getPaths().isMyShare() ? myShareItemModel : receiveShareItemModel)
                    .fillItem(context, position, convertView, parent, (ShareFileInfo) file, getFilePrivs(file));
        }
        return fileItemModel.fillItem(context, position, convertView, parent, (FileInfo) file, getFilePrivs(file));
    }

    @Override
    public View fillContentItem(Context context, int position, View convertView, ViewGroup parent, BaseFile file, String keyword) {
        // Same dispatch as fillItem, for the content part of the row.
        if (file instanceof Download) {
            return downloadItemModel.fillContentItem(context, position, convertView, parent, (Download) file, getFilePrivs(file));
        } else if (SurUtil.isShareLinkFile(file)) {
            return shareLinkItemModel.fillContentItem(context, position, convertView, parent, (ShareLinkFileInfo) file, getFilePrivs(file));
        } else if (SurUtil.isShareFile(file)) {
            return (getPaths().isMyShare() ? myShareItemModel : receiveShareItemModel)
                    .fillContentItem(context, position, convertView, parent, (ShareFileInfo) file, getFilePrivs(file));
        }
        return fileItemModel.fillContentItem(context, position, convertView, parent, (FileInfo) file, getFilePrivs(file));
    }

    @Override
    public View fillFooterItem(Context context, int position, View convertView, ViewGroup parent, String keyword) {
        return null;
    }

    @Override
    public void refreshItem(Context context, int position, View view, Object data) {
        // Every partial refresh goes to the download model, whatever the row's type.
        downloadItemModel.refreshItem(context, position, view, data);
    }

    // endregion

    // region selection

    @Override
    public void swapSelectMode(boolean isEdit) {
        // Select mode is held as the model's select-all flag; both entering and leaving clear
        // every check mark in the shown list.
        state.getFileModel().setSelectAll(isEdit);
        for (BaseFile file : state.getPendingFiles()) {
            file.setCheck(false);
        }
        view.showData(state);
    }

    @Override
    public void selectAll(Collection selection) {
        // Marks each given file and then hands the same collection to the model; the casts assume
        // every element is a BaseFile.
        for (Object file : selection) {
            ((BaseFile) file).setCheck(true);
        }
        ((SelectionModel<BaseFile>) state.getFileModel()).selectAll((Collection<BaseFile>) selection);
        view.showData(state);
    }

    @Override
    public void cancelSelectAll() {
        for (BaseFile file : state.getPendingFiles()) {
            file.setCheck(false);
        }
        // Stays in select mode; only the marks and the model's selection are cleared.
        state.getFileModel().clearSelection();
        view.showData(state);
    }

    @Override
    public boolean isSelectMode() {
        return state.getFileModel().isSelectAll();
    }

    @Override
    public SelectionModel getSelectModel() {
        return state.getFileModel();
    }

    /**
     * @return true when the click only selected or unselected the file
     */
    private boolean toggleSelection(BaseFile file) {
        // Outside select mode the click is not consumed and the caller opens the item; inside it,
        // the file's flag is flipped before select is called.
        if (!isSelectMode()) {
            return false;
        }
        file.setCheck(!file.isCheck());
        state.getFileModel().select(file);
        view.showData(state);
        return true;
    }

    // endregion

    // region file actions

    @Override
    public Observable<FileInfo> rename(FileInfo folder, String newName) {
        // The source comes from the stack for this file; the success toast fires on complete, and
        // errors are left to the subscriber.
        return renameModel.saveFile(folder, getPaths().getSource(folder), newName, 0)
                .compose(view.getLifecycleProvider().<FileInfo>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<FileInfo>computationMainTransformer())
                .doOnComplete(() -> ToastUtil.showToast(getContext(), FormatUtils.getStringRes(R.string.rename_success)));
    }

    @Override
    public Observable<FileInfo> createFolder(FileInfo folder, String newName, int folderTabPosition) {
        // The new folder goes under the current folder's source, with the tab position passed
        // through.
        return createFolderModel.createItem(getPaths().getCurrentFolderSource(), newName, folderTabPosition)
                .compose(view.getLifecycleProvider().<FileInfo>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<FileInfo>computationMainTransformer())
                .doOnComplete(() -> ToastUtil.showToast(getContext(), FormatUtils.getStringRes(R.string.new_folder_success)));
    }

    @Override
    public Observable<? extends BaseFile> delete(final BaseFile selectedFile) {
        // A single delete reuses the batch path and maps the returned list back to the file passed
        // in.
        return deleteFiles(Collections.singletonList(selectedFile)).map(deleted -> selectedFile);
    }

    @Override
    public Observable<List<? extends BaseFile>> deleteFiles(List<BaseFile> selectedFiles) {
        Observable<List<? extends BaseFile>> request;
        // The first element decides the kind for the whole batch, so a batch should not mix
        // downloads, share links and cloud files; an empty list goes to the cloud delete model.
        if (selectedFiles.size() > 0 && selectedFiles.get(0) instanceof Download) {
            List<BaseFile> records = new ArrayList<>();
            for (BaseFile file : selectedFiles) {
                // Downloads are turned into records for the local model.
                records.add(ServiceLocator.getInstance().getFileStore().toRecord((Download) file));
            }
            request = deleteLocalModel.saveItems(records).map(list -> (List<? extends BaseFile>) list);
        } else if (selectedFiles.size() > 0 && SurUtil.isShareLinkFile(selectedFiles.get(0))) {
            request = deleteShareLinkModel.saveItems(getPaths().getSources(selectedFiles)).map(list -> (List<? extends BaseFile>) list);
        } else {
            request = deleteModel.saveItems(getPaths().getSources(selectedFiles)).map(list -> (List<? extends BaseFile>) list);
        }
        return request.compose(view.getLifecycleProvider().<List<? extends BaseFile>>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<List<? extends BaseFile>>computationMainTransformer());
    }

    @Override
    public void cancelShare(ShareFileInfo currentShareFile) {
        // On success the list is reloaded with force, so the server's current state shows.
        cancelShareModel.updateShareLink(0, getPaths().getSource(currentShareFile))
                .compose(view.getLifecycleProvider().<HttpResult<Void>>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<HttpResult<Void>>computationMainTransformer())
                .subscribe(result -> {
                    ToastUtil.showToast(getContext(), FormatUtils.getStringRes(R.string.cancel_share_success));
                    refreshFolder(true);
                }, throwable -> {
                    view.showProgress(false);
                    view.showErrorDialog(true, throwable);
                }, () -> view.showProgress(false), disposable -> view.showProgress(true));
    }

    @Override
    public void downloadFiles(ArrayList<FileInfo> files) {
        // On success, select mode is cleared. A NetworkNotAllowException shows the network alert,
        // and a ClassCastException is reported with the folder-can't-download message.
        ServiceLocator.getInstance().getFileStore().downloadFiles(getContext(), files, getPaths().getCurrentFolderSource())
                .compose(RxUtils.<Boolean>computationMainTransformer())
                .subscribe(added -> {
                    view.showMessageRes(R.string.add_download_list);
                    swapSelectMode(false);
                }, throwable -> {
                    view.showProgress(false);
                    if (throwable instanceof NetworkNotAllowException) {
                        view.showDialogFragment(NetworkAlertDialog.newInstance(true));
                    } else if (throwable instanceof ClassCastException) {
                        view.showErrorDialog(true, SurUtil.createApiError(FormatUtils.getStringRes(R.string.folder_can_not_download)));
                    } else {
                        view.showErrorDialog(true, throwable);
                    }
                }, () -> view.showProgress(false), disposable -> view.showProgress(true));
    }

    @Override
    public void uploadFiles(ArrayList<DownloadRecord> files) {
        Intent intent = new Intent(getContext(), SelectFolderAndUploadActivity.class);
        // Uploads target the root of tab 0, not the current folder; the records travel in
        // FileListHolder while the intent carries only the folder.
        intent.putExtra("BUNDLE_FOLDER", SurUtil.createRootFolder(0));
        FileListHolder.setFiles(files);
        view.startActivity(intent);
        swapSelectMode(false);
    }

    @Override
    public void bulkShare2Phone(List<File> selected) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : selected) {
            // Each file becomes a FileProvider content URI, and the one read grant on the intent
            // covers all of them.
            uris.add(FileUtils.getFileUri(file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        view.startActivity(Intent.createChooser(intent, FormatUtils.getStringRes(R.string.share_title)));
        swapSelectMode(false);
    }

    // endregion

    // region pages

    private Intent buildFolderIntent(Class<?> page) {
        Intent intent = new Intent(getContext(), page);
        // Move and copy pages start at the root of the current tab, with the current folder's
        // source as the parent.
        intent.putExtra("BUNDLE_FOLDER", SurUtil.createRootFolder(getPaths().getFolderType()));
        intent.putExtra("BUNDLE_FOLDER_TAB_TYPE", getPaths().getFolderType());
        intent.putExtra("BUNDLE_PARENT_SOURCE", getPaths().getCurrentFolderSource());
        intent.putExtra("BUNDLE_USER_ID", getPaths().getCurrentFolderUserId());
        return intent;
    }

    @Override
    public void goMovePage(ArrayList<BaseFile> files) {
        // The files go into FileListHolder before the page starts, because CopyActivity reads them
        // there in initPresenter.
        FileListHolder.setFiles(files);
        view.startActivity(buildFolderIntent(MoveActivity.class));
        swapSelectMode(false);
    }

    @Override
    public void goCopyPage(ArrayList<BaseFile> files) {
        FileListHolder.setFiles(files);
        view.startActivity(buildFolderIntent(CopyActivity.class));
        swapSelectMode(false);
    }

    @Override
    public void goSearchPage() {
        Intent intent = new Intent(getContext(), NormalSearchActivity.class);
        // Unlike move and copy, search starts from the current folder itself, with request code 1.
        intent.putExtra("BUNDLE_FOLDER", getPaths().get());
        intent.putExtra("BUNDLE_FOLDER_TAB_TYPE", getPaths().getFolderType());
        intent.putExtra("BUNDLE_PARENT_SOURCE", getPaths().getCurrentFolderSource());
        intent.putExtra("BUNDLE_USER_ID", getPaths().getCurrentFolderUserId());
        view.startActivityForResult(intent, 1);
    }

    @Override
    public void goSettings(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    /**
     * Takes a photo and uploads it into the current folder.
     */
    @Override
    public void goCamera() {
        Intent intent = new Intent(getContext(), business.surdoc.CaptureActivity.class);
        intent.putExtra("BUNDLE_FOLDER", getPaths().get());
        intent.putExtra("BUNDLE_SOURCE", getPaths().getCurrentFolderSource());
        view.startActivity(intent);
    }

    @Override
    public void goFileExplorer(int requestCode, FileInfo paths) {
        Intent intent = new Intent(getContext(), business.surdoc.LocalFileActivity.class);
        intent.putExtra("BUNDLE_FOLDER", paths);
        intent.putExtra("FILE_CATEGORY", requestCode);
        intent.putExtra("BUNDLE_FOLDER_TAB_TYPE", getPaths().getFolderType());
        intent.putExtra("BUNDLE_SOURCE", getPaths().getCurrentFolderSource());
        view.startActivity(intent);
    }

    @Override
    public void geAttributePage(BaseFile file) {
        Intent intent = new Intent(getContext(), AttributeActivity.class);
        intent.putExtra("IS_MY_SHARE_ROOT", getPaths().isMyShareRoot());
        intent.putExtra("IS_RECEIVE_SHARE_ROOT", getPaths().isReceivedShareRoot());
        intent.putExtra("BUNDLE_FOLDER_OR_FILE", file);
        intent.putExtra("BUNDLE_SOURCE", getPaths().getSource(file));
        view.startActivity(intent);
    }

    @Override
    public void titleClick() {
        // Opens the folder picker offset by the action bar's height, for the folder type of the
        // stack's first entry.
        view.showDialogFragment(FolderPickerDialog.newInstance(view.getLifecycleProvider().getSupportActionBar().getHeight(),
                getPaths().getFolderType(0), true, true, true, true, true));
    }

    private void openPreview(FileInfo file) {
        Intent intent = new Intent(getContext(), PreviewActivity.class);
        intent.putExtra("BUNDLE_FILE", file);
        intent.putExtra("BUNDLE_PARENT_SOURCE", getPaths().getCurrentFolderSource());
        view.startActivity(intent);
    }

    private void openHistory(FileInfo file) {
        Intent intent = new Intent(getContext(), HistoryActivity.class);
        intent.putExtra("BUNDLE_FILE", file);
        intent.putExtra("BUNDLE_PARENT_SOURCE", getPaths().getCurrentFolderSource());
        view.startActivity(intent);
    }

    private void openShare(FileInfo file) {
        Intent intent = new Intent(getContext(), ShareActivity.class);
        intent.putExtra("BUNDLE_FILE", file);
        intent.putExtra("BUNDLE_SOURCE", getPaths().getSource(file));
        intent.putExtra("BUNDLE_FILE_SHARETYPE", shareType.intValue());
        view.startActivity(intent);
    }

    private void openShareLink(FileInfo file) {
        Intent intent = new Intent(getContext(), ShareLinkActivity.class);
        intent.putExtra("BUNDLE_FOLDER_OR_FILE", file);
        intent.putExtra("BUNDLE_SOURCE", getPaths().getSource(file));
        view.startActivity(intent);
    }

    private void downloadFile(FileInfo file) {
        // A single file goes through the batch download, so it gets the same progress and error
        // handling.
        ArrayList<FileInfo> files = new ArrayList<>();
        files.add(file);
        downloadFiles(files);
    }

    // endregion

    // region download and upload state

    @Override
    public Flowable<DownloadRecord> registerReceiveState() {
        // Only hands out the store's stream; subscribing to it and disposing of it are the page's
        // job.
        return ServiceLocator.getInstance().getFileStore().observeRecords();
    }

    @Override
    public void unregisterReceiveState() {
        // the page disposes its subscription
    }

    @Override
    public Flowable<Integer> registerReceiveNumberChange() {
        return ServiceLocator.getInstance().getFileStore().observeDownloadCount();
    }

    @Override
    public void unregisterReceiveNumberChange() {
        // the page disposes its subscription
    }

    @Override
    public Flowable<Boolean> registerReceiveUploadNumberChange() {
        // Any upload count above zero emits true, and 0 emits false.
        return ServiceLocator.getInstance().getLocalStore().observeUploadCount().map(count -> count > 0);
    }

    @Override
    public void unregisterReceiveUploadNumberChange() {
        // the page disposes its subscription
    }

    /**
     * Back on the list, the files opened from a preview are no longer watched for edits.
     */
    @Override
    public void checkLocalFile() {
        ServiceLocator.getInstance().getPresenter().clearChanges();
    }

    // endregion

    // region FileItemModelImp.FileActionListener

    @Override
    public void onItemClick(Context context, int position, View view, FileInfo fileInfo) {
        // In select mode a click only toggles the mark; otherwise folders open in place and files
        // open the preview.
        if (toggleSelection(fileInfo)) {
            return;
        }
        if (SurUtil.isFolder(fileInfo)) {
            openFolder(fileInfo);
        } else {
            openPreview(fileInfo);
        }
    }

    @Override
    public void onShareClick(Context context, int position, View relatedView, FileInfo fileInfo) {
        // The row's rights are written onto the file before the share page opens, so that page
        // gets them with the file.
        fileInfo.setFilePrivs(getFilePrivs(fileInfo));
        openShare(fileInfo);
    }

    @Override
    public void onDownloadClick(Context context, int position, View view, FileInfo fileInfo) {
        downloadFile(fileInfo);
    }

    @Override
    public void onHistoryClick(Context context, int position, View view, FileInfo fileInfo) {
        openHistory(fileInfo);
    }

    @Override
    public void onDeleteClick(Context context, int position, View view, FileInfo fileInfo) {
        // Only the confirmation dialog is shown here; no delete request is sent.
        this.view.showDialogFragment(RecycleDialog.newInstance(fileInfo));
    }

    @Override
    public void onShareLinkClick(Context context, int position, View view, FileInfo fileInfo) {
        fileInfo.setFilePrivs(getFilePrivs(fileInfo));
        openShareLink(fileInfo);
    }

    @Override
    public void onMoreClick(Context context, int position, View view, FileInfo fileInfo) {
        this.view.showDialogFragment(MoreButtonListDialog.newInstance(fileInfo, getFilePrivs(fileInfo)));
    }

    // endregion

    // region ShareFileItemModelImp.ItemClickListener

    @Override
    public void onItemClick(Context context, int position, View view, ShareFileInfo info) {
        if (toggleSelection(info)) {
            return;
        }
        if (SurUtil.isFolder(info)) {
            openFolder(info);
        } else if (!getPaths().isMyShare()) {
            openPreview(info);
        }
    }

    @Override
    public void onCancelShareClick(Context context, int position, View view, ShareFileInfo info) {
        // No request is sent here; only the confirmation dialog is shown, with the info and the
        // codes 51 and 52.
        this.view.showDialogFragment(FilesOperateDialog.newInstance(info,
                FormatUtils.getStringRes(R.string.alert),
                FormatUtils.getStringRes(R.string.is_cancel_share_link),
                FormatUtils.getStringRes(R.string.ok),
                FormatUtils.getStringRes(R.string.cancel),
                51,
                52));
    }

    @Override
    public void onManageShareClick(Context context, int position, View view, ShareFileInfo info) {
        openShare(info);
    }

    @Override
    public void onAttributeClick(Context context, int position, View view, ShareFileInfo info) {
        geAttributePage(info);
    }

    @Override
    public void onMoreClick(Context context, int position, View view, ShareFileInfo info) {
        this.view.showDialogFragment(MoreButtonListDialog.newInstance(info, getFilePrivs(info)));
    }

    @Override
    public void onShareClick(Context context, int position, View view, ShareFileInfo info) {
        openShare(info);
    }

    @Override
    public void onDownloadClick(Context context, int position, View view, ShareFileInfo info) {
        downloadFile(info);
    }

    @Override
    public void onHistoryClick(Context context, int position, View view, ShareFileInfo info) {
        openHistory(info);
    }

    @Override
    public void onDeleteClick(Context context, int position, View view, ShareFileInfo info) {
        this.view.showDialogFragment(RecycleDialog.newInstance(info));
    }

    @Override
    public void onShareLinkClick(Context context, int position, View view, ShareFileInfo info) {
        // Share files carry their rights in setSharefilePrivs rather than in the file rights field
        // that the FileInfo variant sets.
        info.setSharefilePrivs(getFilePrivs(info));
        openShareLink(info);
    }

    // endregion

    // region ShareLinkFileItemModelImp.OnShareLinkItemClickListener

    @Override
    public void onDeleteClick(Context context, int position, View view, ShareLinkFileInfo info) {
        this.view.showDialogFragment(RecycleDialog.newInstance(info));
    }

    /**
     * A link whose valid flag is 1 goes to favorite and any other value goes to unfavorite on the
     * state model; success reloads the list with force.
     */
    @Override
    public void onShareLinkStateClick(Context context, int position, View view, ShareLinkFileInfo info) {
        (info.getSharelinkIsValid() == 1 ? shareLinkStateModel.favorite(info.getSharelinkId())
                : shareLinkStateModel.unfavorite(info.getSharelinkId()))
                .compose(this.view.getLifecycleProvider().<HttpResult<Void>>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<HttpResult<Void>>computationMainTransformer())
                .subscribe(result -> {
                    ToastUtil.showToast(getContext(), FormatUtils.getStringRes(R.string.share_link_state_update_success));
                    refreshFolder(true);
                }, throwable -> {
                    this.view.showProgress(false);
                    this.view.showErrorDialog(true, throwable);
                }, () -> this.view.showProgress(false), disposable -> this.view.showProgress(true));
    }

    @Override
    public void onSendClick(Context context, int position, View view, ShareLinkFileInfo info) {
        openShareLink(info);
    }

    @Override
    public void onItemClick(Context context, int position, View view, ShareLinkFileInfo info) {
        // Share-link rows react to clicks only in select mode; outside it, a click does nothing.
        toggleSelection(info);
    }

    // endregion

    // region DownloadFileItemModelImp2.DownloadActionListener

    @Override
    public void onItemClick(Context context, int position, View view, Download download) {
        // A click opens only a download whose flag is 9998, and only outside select mode.
        if (toggleSelection(download) || download.getDownloadFlag() != 9998) {
            return;
        }
        try {
            // The file is looked up at savePath/saveName; a missing file raises the API error
            // shown in the catch, and an existing file that no app handles shows the unknown-type
            // error.
            if (!FileUtils.openFile(FileUtils.buildOpenIntent(new File(download.getSavePath(), download.getSaveName())))) {
                this.view.showErrorDialog(true, SurUtil.createApiError(FormatUtils.getStringRes(R.string.un_know_file_type)));
            }
        } catch (SolrozaOpenAPIException e) {
            e.printStackTrace();
            this.view.showErrorDialog(true, e);
        }
    }

    @Override
    public void onUploadClick(Context context, int position, View view, Download download) {
        ArrayList<DownloadRecord> records = new ArrayList<>();
        // A single download becomes a one-record upload through uploadFiles.
        records.add(ServiceLocator.getInstance().getFileStore().toRecord(download));
        uploadFiles(records);
    }

    @Override
    public void onShareClick(Context context, int position, View view, Download download) {
        try {
            // A missing file is reported in the error dialog instead of starting the chooser.
            this.view.startActivity(FileUtils.buildShareIntent(new File(download.getSavePath(), download.getSaveName())));
        } catch (SolrozaOpenAPIException e) {
            e.printStackTrace();
            this.view.showErrorDialog(true, e);
        }
    }

    @Override
    public void onDeleteClick(Context context, int position, View view, Download download) {
        this.view.showDialogFragment(RecycleDialog.newInstance(download));
    }

    @Override
    public void onRenameClick(Context context, int position, View view, Download download) {
    }

    @Override
    public void onDownloadStateClick(Context context, int position, View view, Download download) {
        DownloadRecord record = ServiceLocator.getInstance().getFileStore().toRecord(download);
        int downloadFlag = download.getDownloadFlag();
        // Flags 9991 and 9992 pause, 9998 does nothing and any other flag starts; a start refused
        // with NetworkNotAllowException shows the network alert.
        if (downloadFlag == 9991 || downloadFlag == 9992) {
            ServiceLocator.getInstance().getFileStore().pause(record);
        } else if (downloadFlag != 9998) {
            try {
                ServiceLocator.getInstance().getFileStore().start(record);
            } catch (NetworkNotAllowException e) {
                e.printStackTrace();
                this.view.showDialogFragment(NetworkAlertDialog.newInstance(true));
            }
        }
    }

    // endregion
}
