/*
 * Drives the recycle bin list: refreshFolder fetches entries starting from the logged-in user's
 * root recycle bin id and puts them into a RecycleBinPageState that the view renders. Two list
 * sources are built over the same local and network models, and the caller picks one through the
 * useNetModel flag. Row views come from RecycleBinFileItemModelImp, which reports recover and
 * delete taps back to this presenter as its listener. clear and clearAll return unsubscribed
 * observables for deleting one file for good or emptying the bin, and a recover tap opens
 * RestoreActivity with the file handed over through FileListHolder.
 */
package business.solroza.presenter3;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import business.solroza.R;
import business.surdoc.RestoreActivity;
import business.surdoc.SurApplication;
import business.solroza.dialog.CompletelyDeleteDialog;
import business.solroza.model.ConcatSearchModel;
import business.solroza.model.EmptyRecycleBinModel;
import business.solroza.model.FallbackSearchModel;
import business.solroza.model.FileActionModel;
import business.solroza.model.FileTrashModelImp;
import business.solroza.model.ItemModel;
import business.solroza.model.PagedListSource;
import business.solroza.model.RecycleBinFileItemModelImp;
import business.solroza.model.RecycleBinLocalModel;
import business.solroza.model.RecycleBinNetModel;
import business.solroza.utils.FileListHolder;
import business.solroza.utils.SearchType;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;
import business.solroza.utils.ToastUtil;
import business.solroza.view3.GenericView;

import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.MutiHttpResult;
import com.obnotro.bean3.MutiItemResult;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.Source;
import com.obnotro.bean3.Void;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

import java.util.ArrayList;

public class RecycleBinPagePresenterImp extends NoPathPagePresenter implements RecycleBinFileItemModelImp.OnItemClickListener {
    private GenericView<RecycleBinPageState> mListView;
    /**
     * Both sources wrap the same RecycleBinLocalModel and RecycleBinNetModel instances; mListModel
     * is used when refreshFolder is asked for the network model, mListModel2 otherwise.
     */
    private PagedListSource<FileInfo> mListModel, mListModel2;
    private FileActionModel<MutiHttpResult<MutiItemResult<Void>>> mClearModel;
    private FileActionModel<HttpResult<Void>> mClearAllModel;
    private RecycleBinPagePresenterImp.RecycleBinPageState mPageState;
    private ItemModel<FileInfo> mItemModel;
    public RecycleBinPagePresenterImp(GenericView<RecycleBinPagePresenterImp.RecycleBinPageState> mListView) {
        this.mListView = mListView;
        RecycleBinNetModel netModel = new RecycleBinNetModel();
        RecycleBinLocalModel localModel = new RecycleBinLocalModel();
        mListModel = new ConcatSearchModel<>(localModel, netModel);
        mListModel2 = new FallbackSearchModel<>(localModel, netModel);
        mClearModel = new FileTrashModelImp();
        mClearAllModel = new EmptyRecycleBinModel();
        mPageState = new RecycleBinPagePresenterImp.RecycleBinPageState();
        mPageState.setSort(SearchType.Sort.SortEnum.TIME);//首次打开回收站为时间排序
        // Starting with an empty list means a first refresh that fails still gives showData a list
        // to render, since onError shows the state unchanged.
        mPageState.setList(new ArrayList<FileInfo>());
        // Passing this makes the presenter the listener for the item model's recover and delete
        // taps.
        mItemModel = new RecycleBinFileItemModelImp(this);
    }

    @Override
    public void refreshFolder(final boolean useNetModel) {
        // The root id is read when refreshFolder runs, not on subscription; RxJava 2's just
        // rejects a null value with a NullPointerException thrown from this call.
        Observable.just(ServiceLocator.getInstance().getViewState().getLoginResult().getRootRecycleBinId())
            .map(new Function<String, Source>() {
                @Override
                public Source apply(@io.reactivex.annotations.NonNull String s) throws Exception {
                    return new Source(s, "", "", "");
                }
            })
            .flatMap(new Function<Source, ObservableSource<PageResult<FileInfo>>>() {
                @Override
                public ObservableSource<PageResult<FileInfo>> apply(@io.reactivex.annotations.NonNull Source source) throws Exception {
                    // Picks the list source per call; the sort held in mPageState goes to
                    // whichever source is used.
                    return useNetModel ? mListModel.fetchPage(mPageState.getSort(), source) : mListModel2.fetchPage(mPageState.getSort(), source);
                }
            })
            .compose(mListView.<PageResult<FileInfo>>getLifecycleProvider().<PageResult<FileInfo>>bindUntilEvent(ActivityEvent.STOP))
            .compose(RxUtils.<PageResult<FileInfo>>computationMainTransformer())
            .subscribe(new RefreshSubscriber());

    }
    /**
     * onNext replaces the whole list with the received page, while onError keeps the previous list
     * and shows it again; onError and onComplete turn the progress indicator off, and onNext
     * leaves it as is.
     */
    private class RefreshSubscriber implements Observer<PageResult<FileInfo>> {
    @Override
    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
    }

    @Override
        public void onNext(@io.reactivex.annotations.NonNull PageResult<FileInfo> pageResult) {
        handleResult(pageResult);
    }

        /**
         * Accepts a page of any FileInfo subtype and shows the whole updated state, not just the
         * new items.
         */
        public void handleResult(PageResult<? extends FileInfo> pageResult){
            mPageState.setList(pageResult.getList());
            mListView.showData(mPageState);
        }

    @Override
        public void onError(@io.reactivex.annotations.NonNull Throwable e) {
        e.printStackTrace();
            mListView.showData(mPageState);
        mListView.showProgress(false);
    }

    @Override
        public void onComplete() {
        mListView.showProgress(false);
    }
}
    /**
     * Adds nothing to ListState; it is the concrete state type the view is parameterized with.
     */
    public class RecycleBinPageState extends ListState {
    }

    /**
     * 彻底删除回收站中的文件
     */
    @Override
    public Observable<MutiHttpResult<MutiItemResult<Void>>> clear(FileInfo fileInfo){
        // Returns the composed stream without subscribing, so nothing happens until the caller
        // subscribes; the stream ends when the activity stops.
        return  mClearModel.trashFile(fileInfo)
                .compose(mListView.<MutiHttpResult<MutiItemResult<Void>>>getLifecycleProvider().<MutiHttpResult<MutiItemResult<Void>>>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<MutiHttpResult<MutiItemResult<Void>>>computationMainTransformer());
    }

    /**
     * 清空回收站
     */
    @Override
    public Observable<HttpResult<Void>> clearAll(){
        // trashFile gets null because the whole bin is emptied rather than one file; the toast
        // runs only on successful completion, not on error.
        return mClearAllModel.trashFile(null)
                .compose(mListView.<HttpResult<Void>>getLifecycleProvider().<HttpResult<Void>>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<HttpResult<Void>>computationMainTransformer())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        ToastUtil.showToast(mListView.getLifecycleProvider(), FormatUtils.getStringRes(R.string.clear_success));
                    }
                });
    }

    @Override
    public View fillItem(Context context, int position, View convertView, ViewGroup parent, BaseFile item, String intend) {
        // The cast requires each item to be a FileInfo; any other BaseFile type throws
        // ClassCastException here.
        return mItemModel.fillItem(context, position, convertView, parent, (FileInfo)item, intend);
    }

    @Override
    public View fillContentItem(Context context, int position, View convertView, ViewGroup parent, BaseFile item, String intend) {
        return mItemModel.fillContentItem(context, position, convertView, parent, (FileInfo)item, intend);
    }

    @Override
    public View fillFooterItem(Context context, int position, View convertView, ViewGroup parent, String intend) {
        // Returning null supplies no footer view for this list.
        return null;
    }

    @Override
    public void refreshItem(Context context, int position, View view, Object refreshObj) {

    }

    /**
     * Plain row clicks do nothing; of the click callbacks here, only recover and delete act.
     */
    @Override
    public void onItemClick(Context context, int position, View view, FileInfo item) {

    }

    @Override
    public void onRecoverClick(Context context, int position, View view, FileInfo item) {
        // The restore page takes a list, so the tapped file is wrapped in a one-element list.
        ArrayList<FileInfo> files = new ArrayList<FileInfo>();
        files.add(item);
        // The restore page starts from the folder returned by SurUtil.createRootFolder(0).
        goRestorePage(SurUtil.createRootFolder(0), files);
    }

    @Override
    public void onDeleteClick(Context context, int position, View view, FileInfo item) {
        // Only asks for confirmation: the dialog receives the item, and this method itself deletes
        // nothing.
        CompletelyDeleteDialog dialog = CompletelyDeleteDialog.newInstance(item,
                SurApplication.getInstance().getString(R.string.alert),
                FormatUtils.getFormattedString(R.string.dialog_recycle_bin_delete_message, SurUtil.getFileName2(item)),
                SurApplication.getInstance().getString(R.string.dialog_recycle_bin_delete_ok),
                SurApplication.getInstance().getString(R.string.cancel));
        mListView.showDialogFragment(dialog);
    }


    private void goRestorePage(FileInfo src , ArrayList<FileInfo> selectedFiles){
        Intent intent = new Intent(mListView.getLifecycleProvider(), RestoreActivity.class);
        // The start folder travels in the Intent, but the file list goes through the static
        // FileListHolder; setFiles runs before startActivity so the list is in place when
        // RestoreActivity is created.
        intent.putExtra("BUNDLE_FOLDER", src);
        FileListHolder.setFiles(selectedFiles);
        mListView.startActivity(intent);
    }

    @Override
    public Observable<FileInfo> simpleFile(FileInfo f) {
        return null;
    }

    @Override
    public void downloadFiles(ArrayList<FileInfo> files) {
    }
}
