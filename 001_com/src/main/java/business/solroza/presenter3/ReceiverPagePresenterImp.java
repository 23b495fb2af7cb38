/*
 * Uploads the user's selected local files into the current destination folder of a move-style
 * page, then switches to the upload screen. The constructor hands the source folder and file list
 * to the parent presenter, which keeps the shared page state that doOk later reads. doOk builds
 * one upload stream from the selected files and the current folder, and subscribes to it. Its
 * callbacks show a progress indicator while the upload runs, then either open the upload screen
 * and close this page, or show a dialog on failure.
 */
package business.solroza.presenter3;

import android.content.Intent;

import business.surdoc.UploadActivity;
import business.surdoc.dialog.NetworkAlertDialog;
import business.solroza.utils.ServiceLocator;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.LocalFileInfo;
import com.obnotro.exception.NetworkNotAllowException;
import com.obnotro.utils.RxUtils;
import business.solroza.view3.GenericView;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

public class ReceiverPagePresenterImp extends MovePagePresenterImp {
    private static final String TAG = "ReceiverPagePresenterImp";

    /**
     * Only the source folder and the file list come from the caller; the other parent arguments
     * are fixed at 0, null and an empty string.
     */
    public ReceiverPagePresenterImp(GenericView<MovePagePresenter.MovePageState> view, FileInfo source,   List<LocalFileInfo> files) {
        super(view, source, 0, null, "", files);
    }


    /**
     * Empty override, so tapping the title does nothing on this page.
     */
    @Override
    public void titleClick(){
    }

    @Override
    public void doOk() {
        // Unchecked cast; it relies on the page state holding the LocalFileInfo list given to the
        // constructor.
        List<LocalFileInfo> src = (List<LocalFileInfo>) mPageState.getSelectedFiles();
        // Failures are handled in doOnError, and both handlers passed to subscribe are
        // RxUtils.ignore(), so nothing else reacts to the result.
        ServiceLocator.getInstance().getLocalStore().uploadLocalFiles(mListView.getLifecycleProvider(), src , mPageState.getPaths().getCurrentFolderSource())
                .compose(RxUtils.computationMainTransformer())
                .doOnSubscribe(new Consumer<io.reactivex.disposables.Disposable>() {
                @Override
                public void accept(io.reactivex.disposables.Disposable disposable) throws Exception {
                    mListView.showProgress(true);
                }
            })
            .doOnComplete(new Action() {
                @Override
                public void run() throws Exception {
                    mListView.showProgress(false);
                    // The upload screen is started before finish closes this page.
                    mListView.startActivity(new Intent(mListView.getLifecycleProvider(), UploadActivity.class));
                    mListView.finish();
                }
            })
            .doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    if(throwable instanceof NetworkNotAllowException) {
                        mListView.showDialogFragment(NetworkAlertDialog.newInstance(false));
                    } else {
                        mListView.showErrorDialog(true, throwable);
                    }
                    // The progress indicator is hidden after either dialog is shown.
                    mListView.showProgress(false);
                }
            }).subscribe(RxUtils.ignore(), RxUtils.ignore());
    }
}
