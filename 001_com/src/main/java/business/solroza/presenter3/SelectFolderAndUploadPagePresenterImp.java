/*
 * Lets the user choose a destination folder and uploads selected download records into it. The
 * constructor passes the current folder and the records to the parent presenter and takes the
 * upload controller from the service locator. titleClick opens a folder picker over the page, and
 * doOk uploads whatever is selected into the folder currently held by the page's paths. When the
 * upload completes, the upload screen is opened and this page is closed. When it fails, a network
 * alert or a general error dialog is shown instead. Unlike the receiver page, no progress
 * indicator is shown.
 */
package business.solroza.presenter3;

import android.content.Intent;

import business.surdoc.UploadActivity;
import business.solroza.dialog.FolderPickerDialog;
import business.surdoc.dialog.NetworkAlertDialog;
import business.solroza.upload.UploadController;
import business.solroza.utils.ServiceLocator;
import business.solroza.view3.GenericView;

import com.obnotro.bean3.FileInfo;
import com.obnotro.download.bean.DownloadRecord;
import com.obnotro.exception.NetworkNotAllowException;
import com.obnotro.utils.RxUtils;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

public class SelectFolderAndUploadPagePresenterImp extends MovePagePresenterImp {
    private static final String TAG = "Select UploadPagePresenterImp";

    /**
     * Set once in the constructor from the local store and used by doOk.
     */
    private UploadController mUploadController;
    public SelectFolderAndUploadPagePresenterImp(GenericView<MovePagePresenter.MovePageState> view, final FileInfo currentPath, List<DownloadRecord> selectedFiles) {
        super(view, currentPath, 0, null, "", selectedFiles);
        mUploadController = ServiceLocator.getInstance().getLocalStore();
    }

    @Override
    public void titleClick(){
        // The picker is sized from the action bar height and filtered by the folder type of the
        // current paths.
        FolderPickerDialog dlg = FolderPickerDialog.newInstance(
                mListView.getLifecycleProvider().getSupportActionBar().getHeight(),
                getPaths().getFolderType(),
                true,
                true,
                false,
                false,
                true);
        mListView.showDialogFragment(dlg);
    }

    @Override
    public void doOk() {
        // The cast relies on the page state holding the DownloadRecord list given to the
        // constructor; the destination is read from the paths when OK is pressed, so it reflects
        // any folder picked from the title.
        mUploadController.uploadDownloads(mListView.getLifecycleProvider(), (List<DownloadRecord>)mPageState.getSelectedFiles(), getPaths().getCurrentFolderSource(), "1")
                .compose(RxUtils.computationMainTransformer())
                .doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                mListView.startActivity(new Intent(mListView.getLifecycleProvider(), UploadActivity.class));
                mListView.finish();
            }
        })
                .doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A NetworkNotAllowException gets the network alert; every other error gets the
                // general error dialog.
                if(throwable instanceof NetworkNotAllowException) {
                    mListView.showDialogFragment(NetworkAlertDialog.newInstance(false));
                } else {
                    mListView.showErrorDialog(true, throwable);
                }
                // The trace is printed after either dialog, and the page stays open.
                throwable.printStackTrace();
            }
        })
                .subscribe(RxUtils.ignore(), RxUtils.ignore());
    }
}
