/*
 * Edits a file's description and sends it to the server. The state starts from the file's current
 * description. fetchDescription only marks the state changed, after which canExit blocks leaving
 * with a give-up dialog. updateDescription rejects text over 200 characters; otherwise it calls
 * the model, toasts success and finishes with result code 12, showing progress while the request
 * runs.
 */
package business.surdoc.presenter3;

import android.content.Intent;

import business.surdoc.R;
import business.surdoc.dialog.TagEditGiveUpDialog;
import business.solroza.model.DescriptionModel;
import business.solroza.model.DescriptionModelImp;
import business.solroza.utils.ToastUtil;
import business.solroza.view3.SettingsView;

import com.obnotro.bean3.DescriptionInfo;
import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.Source;
import com.obnotro.bean3.SolrozaOpenAPIException;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class DescriptionEditPresenter extends DescriptionPresenter {
    private SettingsView view;
    private DescriptionModel model;
    private DescriptionState state;

    public DescriptionEditPresenter(SettingsView view, FileInfo info, Source source) {
        this.view = view;
        this.state = new DescriptionState();
        state.setFileInfo(info);
        state.setSource(source);
        state.setDescription(info.getFileDescription());

        model = new DescriptionModelImp();
    }

    @Override
    public void updateDescription(String description) {
        // The limit is on length(): 200 characters passes, while 201 shows the length error dialog
        // and sends nothing. A null description throws here.
        if(description.length() > 200){
            view.showErrorDialog(true, new SolrozaOpenAPIException(FormatUtils.getStringRes(R.string.description_length_limit_error)));
            return ;
        }

        // Bound to ActivityEvent.STOP, so the view stops receiving this request's events once the
        // activity stops.
        model.fetchDescription(description, state.getSource())
                .compose(view.getActivity().<HttpResult<DescriptionInfo>>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<HttpResult<DescriptionInfo>>computationMainTransformer())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        ToastUtil.showToast(view.getActivity(),
                                FormatUtils.getStringRes(R.string.description_update_success));
                    }
                })
                .subscribe(new Consumer<HttpResult<DescriptionInfo>>() {
                               @Override
                               public void accept(HttpResult<DescriptionInfo> descriptionInfoHttpResult) throws Exception {

                               }
                           }, new Consumer<Throwable>() {
                               // On error the screen stays open and the changed flag keeps its
                               // value.
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   throwable.printStackTrace();
                                   view.showErrorDialog(true, throwable);
                                   view.showProgress(false);
                               }
                           },
                        new Action() {
                            @Override
                            public void run() throws Exception {
                                view.showProgress(false);
                                // Result code 12 with an empty Intent is what the calling screen
                                // receives on success.
                                view.setResult(12, new Intent());
                                view.finish();
                            }
                        }, new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                view.showProgress(true);
                            }
                        });
    }

    @Override
    public void fetchDescription() {
        // Only marks the edit as changed; the description text in the state is not updated here.
        state.setChanged(true);
    }

    @Override
    public void showDescription() {
        view.showData(state);
    }

    @Override
    public boolean canExit() {
        // Nothing in this class clears changed once it is set, so every later exit attempt shows
        // the dialog and returns false.
        if(state.isChanged()){
            view.showDialogFragment(TagEditGiveUpDialog.newInstance());
            return false;
        }
        return true;
    }
}
