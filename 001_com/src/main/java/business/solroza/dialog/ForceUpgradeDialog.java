/*
 * Shows a non-cancelable upgrade dialog that follows a download driven from outside. The caller
 * feeds download states into updateDownloadState, which moves the progress bar, swaps texts and
 * sets pendingAction. The OK button then posts pendingAction with the UpgradeInfo over RxBus. On
 * completion the dialog posts code 50 but stays open.
 */
package business.solroza.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import business.solroza.R;
import business.solroza.utils.SurUtil;
import business.surdoc.utils.rxbus.RxBus;

import com.obnotro.bean.UpgradeInfo;
import com.obnotro.download.bean.DownloadState;

/**
 * 强制升级弹窗
 */
public class ForceUpgradeDialog extends BaseDialog implements View.OnClickListener {

    private String tag = ForceUpgradeDialog.class.getSimpleName();

    protected Button okButton, cancelButton;

    protected TextView titleView, contentView;

    private ProgressBar progressBar;

    private int pendingAction;

    private UpgradeInfo upgradeInfo;

    public ForceUpgradeDialog() {

    }

    public static ForceUpgradeDialog newInstance(UpgradeInfo upgradeInfo) {
        ForceUpgradeDialog dialog = new ForceUpgradeDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("UPGRADE_INFO", upgradeInfo);
        dialog.setArguments(bundle);
        // Back presses and outside touches cannot close it. The only dismiss call in this class
        // sits behind the cancel button, which onViewCreated hides.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.force_upgrade_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        okButton = (Button) view.findViewById(R.id.ok_button);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        titleView = (TextView) view.findViewById(R.id.dialog_title_textview);
        contentView = (TextView) view.findViewById(R.id.dialog_content_textview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        titleView.setText(R.string.force_upgrade_dialog_title);
        contentView.setText(R.string.force_upgrade_dialog_content);
        okButton.setText(R.string.force_upgrade_dialog_ok);
        // Both buttons start hidden; only the failure and completion flags show OK again.
        cancelButton.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
    }

    /**
     * Touches the views found in onViewCreated, so it must be called only after the view exists,
     * and on the main thread.
     */
    public void updateDownloadState(DownloadState downloadState) {
        switch (downloadState.getDownloadFlag()) {
            // 开始下载
            case 9991:
                okButton.setVisibility(View.GONE);
                contentView.setText(R.string.force_upgrade_dialog_content);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                break;
            // 下载中，显示进度
            case 9992:
                okButton.setVisibility(View.GONE);
                contentView.setText(R.string.force_upgrade_dialog_content);
                progressBar.setVisibility(View.VISIBLE);
                long downloadSize = downloadState.getDownloadSize();
                long totalSize = downloadState.getTotalSize();
                // Multiplying before dividing keeps precision in long arithmetic: 3,500,000 of
                // 10,000,000 gives 350,000,000 / 10,000,000 = 35. A zero total shows 0 instead of
                // dividing by zero.
                int percent = (totalSize != 0) ? (int) ((100 * downloadSize) / totalSize) : 0;
                progressBar.setProgress(percent);
                break;
            // 下载失败
            case 9996:
                okButton.setText(R.string.force_upgrade_dialog_ok);
                okButton.setVisibility(View.VISIBLE);
                contentView.setText(SurUtil.createApiError(downloadState.getError()).getMessage());
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
                // After a failure, an OK tap posts code 49 with the UpgradeInfo.
                pendingAction = 49;
                break;
            // 下载完成
            case 9998:
                okButton.setText(R.string.force_upgrade_dialog_content1);
                okButton.setVisibility(View.VISIBLE);
                contentView.setText(R.string.force_upgrade_dialog_content1);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(100);
                pendingAction = 50;
                // Posted at once on completion. Because pendingAction is now 50, an OK tap posts
                // code 50 again.
                RxBus.getInstance().post(50, upgradeInfo);
                break;
        }
    }

    @Override
    protected void readArguments() {
        Bundle bundle = getArguments();
        upgradeInfo = (UpgradeInfo) bundle.getSerializable("UPGRADE_INFO");
        // Starting value, so pendingAction is 49 until the completion flag arrives.
        pendingAction = 49;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                RxBus.getInstance().post(pendingAction, upgradeInfo);
                break;
            case R.id.cancel_button:
                dismiss();
                break;
        }
    }

}
