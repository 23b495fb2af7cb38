/*
 * Presents the upload list. An UploadState holds the current tab number and the last fetched
 * records; records are loaded from the UploadController on a computation thread and handed to the
 * GenericView on the main thread. Bulk start, stop and delete call the controller and then reload
 * the list. Row rendering goes to UploadFileItemModelImp, which calls back here for row clicks.
 * The streams built here end at the activity's STOP event, so results that arrive after the screen
 * stops are not delivered.
 */
package business.solroza.presenter3;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import business.solroza.R;
import business.surdoc.SettingActivity;
import business.surdoc.SurApplication;
import business.solroza.upload.UploadController;
import business.solroza.dialog.ConfirmDialog;
import business.surdoc.dialog.NetworkAlertDialog;
import business.solroza.model.UploadFileItemModelImp;
import business.solroza.utils.ServiceLocator;
import business.solroza.view3.GenericView;

import com.obnotro.exception.NetworkNotAllowException;
import com.obnotro.upload.bean.UploadRecord;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public class UploadFilePresenterImp extends UploadFilePresenter implements UploadFileItemModelImp.OnUploadItemClickListener {

    GenericView<UploadState> mListView;
    UploadState mPageState;
    private UploadFileItemModelImp mItemModel;
    private UploadController mUploadController;

    /**
     * Starts on tab 1, so the first getUploadList passes false to getUploadRecords. The controller
     * is the ServiceLocator's local store.
     */
    public UploadFilePresenterImp(GenericView<UploadState> listView) {
        mListView = listView;
        mPageState = new UploadState();
        mPageState.setTaskNumber(1);
        mItemModel = new UploadFileItemModelImp(this);
        mUploadController = ServiceLocator.getInstance().getLocalStore();
    }

    /**
     * Deletes the record, then fetches the whole list again instead of editing the records already
     * shown.
     */
    @Override
    public void delete(UploadRecord uploadRecord) {
        mUploadController.deleteUpload(uploadRecord);
        getUploadList();
    }

    /**
     * The emitted tab number is not used. The map reads mPageState again when it runs and passes
     * true only for tab 0; for example, after setCurrentTab(0) the call is getUploadRecords(true).
     * PageObserver then stores the records in the state and shows it.
     */
    @Override
    public void getUploadList() {
        Observable.just(mPageState.getTaskNumber()).map(new Function<Integer, List<UploadRecord>>() {
            @Override
            public List<UploadRecord> apply(Integer integer) throws Exception {
                return mUploadController.getUploadRecords(mPageState.getTaskNumber() == 0);
            }
        }).compose(mListView.getLifecycleProvider().<List<UploadRecord>>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<List<UploadRecord>>computationMainTransformer())
                .subscribe(new PageObserver());
    }

    /**
     * Shows progress first. When the controller emits, the list is reloaded and progress hidden;
     * on error only the stack trace is printed.
     */
    @Override
    public void stopAll() {
        mListView.showProgress(true);
        mUploadController.stopAll()
                .compose(mListView.getLifecycleProvider().<Boolean>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<Boolean>computationMainFlowableTransformer())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        getUploadList();
                        mListView.showProgress(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Same sequence as stopAll, but calls startAll on the controller.
     */
    @Override
    public void startAll() {
        mListView.showProgress(true);
        mUploadController.startAll()
                .compose(mListView.getLifecycleProvider().<Boolean>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<Boolean>computationMainFlowableTransformer())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        getUploadList();
                        mListView.showProgress(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Chooses the call by tab: tab 0 calls releaseAll, any other tab calls clearAll, and each
     * result is converted to an Observable to fit the flatMap. Progress is shown on subscribe and
     * hidden on both success and error; success also reloads the list.
     */
    @Override
    public void deleteAll() {
        Observable.just(mPageState.getTaskNumber()).flatMap(new Function<Integer, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(Integer integer) throws Exception {
                // This tab value is the one read when deleteAll was called, because just()
                // captures its argument at once.
                if (integer == 0) {
                    return mUploadController.releaseAll().toObservable();
                } else {
                    return mUploadController.clearAll().toObservable();
                }
            }
        }).compose(mListView.getLifecycleProvider().<Boolean>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<Boolean>computationMainTransformer())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        mListView.showProgress(true);
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        getUploadList();
                        mListView.showProgress(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        mListView.showProgress(false);
                    }
                });
    }

    /**
     * Stores the tab before reloading, because getUploadList reads the tab from the state.
     */
    @Override
    public void setCurrentTab(int taskNumber) {
        mPageState.setTaskNumber(taskNumber);
        getUploadList();
    }

    @Override
    public void goSettings(Context context) {
        mListView.startActivity(new Intent(context, SettingActivity.class));
    }

    /**
     * Returns the controller's count stream as is. Its counterpart,
     * unregisterReceiveUploadInTaskNumber, calls reset on the controller.
     */
    @Override
    public Flowable registerReceiveUploadInTaskNumber() {
        return mUploadController.countUploads();
    }

    @Override
    public void unregisterReceiveUploadInTaskNumber() {
        mUploadController.reset();
    }

    /**
     * Returns the controller's upload stream. Its counterpart, unregisterReceiveState, calls
     * release on the controller.
     */
    @Override
    public Observable registerReceiveState() {
        return mUploadController.observeUploads();
    }

    @Override
    public void unregisterReceiveState() {
        mUploadController.release();
    }

    @Override
    public void refreshItem(Context context, int position, View itemView, Object item) {
        mItemModel.refreshItem(context, position, itemView, item);
    }


    @Override
    public View fillItem(final Context context, int position, View convertView, ViewGroup parent, final UploadRecord item, String type) {
        // Passes null to the item model in place of the type argument.
        return mItemModel.fillItem(context, position, convertView, parent, item, null);
    }

    @Override
    public View fillContentItem(Context context, int position, View convertView, ViewGroup parent, UploadRecord item, String type) {
        return mItemModel.fillContentItem(context, position, convertView, parent, item, null);
    }

    /**
     * Tapping a row's status starts that upload directly. A NetworkNotAllowException becomes the
     * network alert dialog, and the list is not reloaded here.
     */
    @Override
    public void onStatesClick(Context context, int position, final View parent, final UploadRecord item) {
        try {
            mUploadController.startUpload(item);
        } catch (NetworkNotAllowException e) {
            e.printStackTrace();
            mListView.showDialogFragment(NetworkAlertDialog.newInstance(false));
        }
    }

    /**
     * Only shows a ConfirmDialog carrying the record, an alert title, a message naming the upload
     * and delete and cancel labels; no deletion happens in this method.
     */
    @Override
    public void onDeleteClick(Context context, int position, View parent, final UploadRecord item) {


        ConfirmDialog confirm = ConfirmDialog.newInstance(item, SurApplication.getInstance().getString(R.string.alert),
                FormatUtils.getFormattedString(R.string.dialog_upload_delete_message, item.getUploadName()), SurApplication.getInstance().getString(R.string.dialog_upload_delete_ok),
                SurApplication.getInstance().getString(R.string.cancel));
        mListView.showDialogFragment(confirm);
    }

    @Override
    public View fillFooterItem(Context context, int position, View convertView, ViewGroup parent, String footerData) {
        // Returns null, so no footer view is supplied.
        return null;
    }

    @Override
    public void onItemClick(Context context, int position, View parent, UploadRecord item) {
    }

    /**
     * Receives the single list emitted by getUploadList: onNext replaces the records and redraws,
     * and onComplete hides progress. On error, the previous records are shown again and progress
     * is hidden.
     */
    private class PageObserver implements Observer<List<UploadRecord>> {

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<UploadRecord> uploadRecords) {
            mPageState.setRecords(uploadRecords);
            mListView.showData(mPageState);
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            mListView.showData(mPageState);
            mListView.showProgress(false);
        }

        @Override
        public void onComplete() {
            mListView.showProgress(false);
        }
    }
}
