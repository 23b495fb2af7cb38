/*
 * Backs the create-share-link screen: a ShareState holds the link options, and each option setter
 * writes into it and redraws through updateView. createShareLink sends the options to
 * ShareLinkModel and stores the returned link text as the visit code. The copy and share actions
 * all pass that visit code to ShareHelper, so before a link is created they get the state's
 * default empty string. Every Rx stream here is bound to the activity until ActivityEvent.STOP,
 * tying requests and redraws to the page's lifecycle.
 */
package business.surdoc.presenter3;

import android.util.Log;

import business.surdoc.R;
import business.surdoc.dialog.ExpireTimeDialog;
import business.solroza.model.ShareLinkModel;
import business.solroza.model.ShareLinkModelImp;
import business.solroza.utils.PrivilegeUtils;
import business.surdoc.utils.common.ShareHelper;
import business.solroza.view3.SearchView;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.ShareLinkFileInfo;
import com.obnotro.bean3.Source;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * 创建分享链接
 */

public class ShareLinkPresenterImp extends SharePresenter {

    private SearchView<ShareState> view;

    private ShareState state;

    private ShareHelper shareHelper;
    private ShareLinkModel shareModel;

    /**
     * Starts from the file's own download, copy and preview privileges and an expire time of 0. It
     * also requires a password, using a random 4-character alphanumeric one, so a new link is
     * password protected unless setNeedPassword(false) is called.
     */
    public ShareLinkPresenterImp(SearchView<ShareState> view, FileInfo fileInfo, Source source) {
        this.view = view;

        state = new SharePresenter.ShareState();
        state.setFileInfo(fileInfo);
        state.setSource(source);
        state.setAllowDownload(PrivilegeUtils.canDownload(fileInfo));
        state.setAllowCopy(PrivilegeUtils.canCopy(fileInfo));
        // 是否可以预览,评论的权限根据是否可以预览确认
        state.setAllowPreview(PrivilegeUtils.canPreview(fileInfo));
        state.setExpireTime(0L);
        state.setNeedPassword(true);
        state.setSharePassword(FormatUtils.randomAlphanumeric(4));

        shareModel = new ShareLinkModelImp();
        shareHelper = new ShareHelper(view.getActivity());
    }

    /**
     * Builds state from an existing link: only the visit code is filled, while file info, source,
     * expire time, password and the model stay unset.
     */
    public ShareLinkPresenterImp(SearchView<ShareState> view, ShareLinkFileInfo linkFileInfo) {
        this.view = view;
        shareHelper = new ShareHelper(view.getActivity());

        state = new SharePresenter.ShareState();
        state.setVisitCode(shareHelper.buildShareLinkText(linkFileInfo));
    }

    @Override
    public void setAllowDownload(boolean allowDownload) {
        this.state.setAllowDownload(allowDownload);
        updateView();
    }

    @Override
    public void setAllowCopy(boolean allowCopy) {
        this.state.setAllowCopy(allowCopy);
        updateView();
    }

    @Override
    public void setAllowPreview(boolean allowPreview) {
        this.state.setAllowPreview(allowPreview);
        updateView();
    }

    @Override
    public void setNeedPassword(boolean needPassword) {
        this.state.setNeedPassword(needPassword);
        updateView();
    }

    @Override
    public void setExpireTime(long seconds) {
        this.state.setExpireTime(seconds);
        updateView();
    }

    @Override
    public void refresh() {

        updateView();
    }

    @Override
    public void openSharePage() {
        // Seeds the dialog with the current expire time so it opens on the value already chosen.
        ExpireTimeDialog dialog = ExpireTimeDialog.newInstance(state.getExpireTime());
        view.showDialogFragment(dialog);
    }

    /**
     * 创建分享链接
     */
    @Override
    public void createShareLink() {
        // Folds the three permission flags into the single privs string passed to the model.
        String privs = PrivilegeUtils.buildPrivs(state.isAllowDownload(),
                state.isAllowCopy(), state.isAllowPreview());

        // The callbacks run in this order: onSubscribe shows progress, and onNext stores the visit
        // code without redrawing. Then onComplete or onError hides progress and calls showData, so
        // the new link appears only when the stream ends.
        shareModel.fetchShareLink(state.getSource().getId(),
                state.getSource().getSharefileId(), state.isNeedPassword(),
                "", state.getExpireTime(), privs, state.getSharePassword())
                .compose(view.getActivity().bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.computationMainTransformer())
                .subscribe(new Consumer<ShareLinkFileInfo>() {
                    @Override
                    public void accept(ShareLinkFileInfo linkFileInfo) throws Exception {
                        handleShareLink(linkFileInfo);
                    }

                    public void handleShareLink(ShareLinkFileInfo linkFileInfo) throws Exception {
                        Log.e("ShareLinkPresenterImp", "share link visit code received");
                        state.setVisitCode(shareHelper.buildShareLinkText(linkFileInfo));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable error) throws Exception {
                        // On failure the error dialog is shown and the state is redrawn as it was,
                        // keeping any earlier visit code.
                        view.showErrorDialog(true, error);
                        view.showProgress(false);
                        view.showData(state);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        view.showProgress(false);
                        view.showData(state);
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading(disposable);
                    }

                    public void showLoading(Disposable disposable) throws Exception {
                        view.showProgress(true);
                    }
                });
    }

    @Override
    public void copyLink() {
        shareHelper.copyToClipboard(state.getVisitCode());
        view.showMessageRes(R.string.share_copy_link_toast);
    }

    @Override
    public void shareToWeChat() {
        shareHelper.shareToWeChat(state.getVisitCode());
    }

    @Override
    public void shareToQQ() {
        shareHelper.shareToQq(state.getVisitCode());
    }

    @Override
    public void shareToWeibo() {
        shareHelper.sendEmail(state.getVisitCode());
    }

    @Override
    public void shareToSms() {
        shareHelper.shareText(state.getVisitCode());
    }
    private void updateView() {
        // Wraps the state in Observable.just so the redraw goes through the same lifecycle binding
        // and RxUtils transformer as the network call.
        Observable.just(state)
                .compose(view.getActivity().bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.computationMainTransformer())
                .subscribe(new Consumer<ShareState>() {
                    @Override
                    public void accept(ShareState shareState) throws Exception {
                        handleSuccess(shareState);
                    }

                    public void handleSuccess(ShareState shareState) throws Exception {
                        // Renders the presenter's state field, which is the same object as the
                        // emitted shareState.
                        view.showData(state);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable error) throws Exception {
                        // Errors are only printed; the view keeps what it last showed.
                        error.printStackTrace();
                    }
                });
    }
}
