/*
 * Reuses the move screen's folder browser so the user can pick a destination folder for the files
 * held in FileListHolder, with the OK button labelled as an upload. The presenter is built from
 * the launching intent and that shared file list, and the inherited screen drives it. Two RxBus
 * subscriptions on the main thread feed events back in: tag 23 switches to the share folder and
 * tag 22 creates a folder from the new-folder dialog.
 */
package business.surdoc;

import android.os.Bundle;
import android.util.Log;

import business.solroza.presenter3.MovePagePresenter;
import business.solroza.presenter3.SelectFolderAndUploadPagePresenterImp;
import business.solroza.utils.FileListHolder;
import business.solroza.utils.PrivilegeUtils;
import business.surdoc.utils.rxbus.annotation.Subscribe;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.utils.rxbus.event.EventThread;

import com.obnotro.bean3.FileInfo;
import com.obnotro.utils.FormatUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

@UseRxBus
public class SelectFolderAndUploadActivity extends MoveActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.select_upload_position);
    }

    @Override
    protected void initPresenter() {
        // The launcher must put a FileInfo under "BUNDLE_FOLDER" and fill FileListHolder before
        // starting this screen, because the extras bundle is dereferenced without a null check.
        Bundle bundle = getIntent().getExtras();
        presenter = new SelectFolderAndUploadPagePresenterImp(this, (FileInfo) bundle
                .getSerializable("BUNDLE_FOLDER"), (ArrayList) FileListHolder.getFiles());
    }

    @Override
    @Subscribe(tag = 23, thread = EventThread.MAIN_THREAD)
    public void switchShareFolder(int keepPreviousPage) {
        super.switchShareFolder(keepPreviousPage);
    }

    @Override
    protected void updateButtons(MovePagePresenter.MovePageState movePageState) {
        // Whatever movePageState is, the button is enabled only when the folder being viewed
        // grants upload privilege, and it always reads "upload".
        String privs = presenter.getCurrentFolderPrivs();
        okButton.setEnabled(PrivilegeUtils.canUpload(privs));
        okButton.setText(FormatUtils.getStringRes(R.string.upload));
    }

    @Override
    @Subscribe(tag = 22, thread = EventThread.MAIN_THREAD)
    public void onNewFolderDialogOK(FileInfo currentFolder, String name, int keepPreviousPage) {
        Log.e("Select UploadActivity", "onNewFolderDialogOK:" + currentFolder.getFileName() + "---" + name);
        // On success the folder listing is refreshed and the dialog closes. On failure the dialog
        // stays open and shows the error, so the user can retry.
        presenter.createFolder(currentFolder,  name, keepPreviousPage).subscribe(new Consumer() {

            @Override
            public void accept(Object o) throws Exception {
                onFolderCreated((FileInfo) o);
            }

            public void onFolderCreated(FileInfo folderInfo) throws Exception {
                presenter.refreshFolder(true);
                createFolderDialog.dismiss();
            }
        }, new Consumer() {
            @Override
            public void accept(Object throwable) throws Exception {
                onCreateError((Throwable) throwable);
            }

            public void onCreateError(Throwable throwable) throws Exception {
                createFolderDialog.handleError(throwable);
            }
        });

    }
}
