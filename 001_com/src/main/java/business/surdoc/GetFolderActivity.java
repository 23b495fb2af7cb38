/*
 * Reuses the move-folder screen so the user can pick a folder, starting from BUNDLE_FOLDER in the
 * intent. OK is enabled only where the current folder allows upload. Two bus events are handled on
 * the main thread: tag 23 switches the share location and tag 22 creates a folder from the
 * new-folder dialog.
 */
package business.surdoc;

import android.os.Bundle;
import android.util.Log;

import business.solroza.presenter3.GetFolderPagePresenterImp;
import business.solroza.presenter3.MovePagePresenter;
import business.solroza.utils.PrivilegeUtils;
import business.solroza.utils.SurUtil;
import business.surdoc.utils.rxbus.annotation.Subscribe;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.utils.rxbus.event.EventThread;

import com.obnotro.bean3.FileInfo;

import io.reactivex.functions.Consumer;

@UseRxBus
public class GetFolderActivity extends MoveActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPresenter() {
        Bundle bundle = getIntent().getExtras();

        presenter = new GetFolderPagePresenterImp(this, (FileInfo)bundle.getSerializable("BUNDLE_FOLDER"));
    }

    @Override
    protected void updateButtons(MovePagePresenter.MovePageState state) {
        String privs = presenter.getCurrentFolderPrivs();
        // Unlike the upload page, this one leaves the OK label as the parent set it.
        okButton.setEnabled(PrivilegeUtils.canUpload(privs));
    }

    @Override
    @Subscribe(tag = 23, thread = EventThread.MAIN_THREAD)
    public void switchShareFolder(int currentLocation) {
        // The override only adds the tag 23 subscription; the switch itself is the parent's code.
        super.switchShareFolder(currentLocation);
    }

    @Override
    @Subscribe(tag = 22, thread = EventThread.MAIN_THREAD)
    public void onNewFolderDialogOK(FileInfo destFolder, String newFolderName, int selectedSourceId) {
        Log.e("GetFolderActivity", "onNewFolderDialogOK:" + SurUtil.getFileName2(destFolder) + "---" + newFolderName);
        // The new folder goes under destFolder with the source picked in the dialog. Success
        // refreshes the folder and dismisses the dialog; failure leaves the dialog open and passes
        // it the error.
        presenter.createFolder(destFolder, newFolderName, selectedSourceId).subscribe(new Consumer<FileInfo>() {
                    @Override
                    public void accept(FileInfo fileInfo) throws Exception {
                        onFolderCreated(fileInfo);
                    }

                    public void onFolderCreated(FileInfo newFolder) throws Exception{
                        presenter.refreshFolder(true);
                        createFolderDialog.dismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable err) throws Exception {
                        onFolderCreateFailed(err);
                    }

                    public void onFolderCreateFailed(Throwable err) throws Exception{
                        createFolderDialog.handleError(err);
                    }
                });
    }

}
