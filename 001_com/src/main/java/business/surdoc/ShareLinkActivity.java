/*
 * Screen that configures and then distributes a share link for a file or folder. initPresenter
 * builds a ShareLinkPresenterImp from the intent. Every toggle, tap and RxBus date event is
 * forwarded to that presenter, which answers through showData and showProgress. showData has two
 * modes, chosen by the visit code. With no code it shows the settings form: validity, extract-code
 * switch, and download, copy and preview checkboxes. Once a code exists it animates the form away
 * and brings in the share-target row. RxBus registration is tied to onResume and onPause, and each
 * resume also asks the presenter to refresh.
 */
package business.surdoc;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import business.surdoc.presenter3.SharePresenter;
import business.surdoc.presenter3.ShareLinkPresenterImp;
import business.solroza.utils.PrivilegeUtils;
import business.surdoc.utils.rxbus.RxBus;
import business.surdoc.utils.rxbus.annotation.Subscribe;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.utils.rxbus.event.EventThread;
import business.surdoc.view.DrawableCenterCheckBox;
import business.surdoc.view.SwitchButton;
import business.solroza.view3.SearchView;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.ShareLinkFileInfo;
import com.obnotro.bean3.Source;
import com.obnotro.utils.FormatUtils;

import java.io.Serializable;

@UseRxBus()
public class ShareLinkActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        SwitchButton.OnCheckedChangeListener, SearchView<SharePresenter.ShareState> {

    private SharePresenter presenter;

    private View progressView;

    private View settingsLayout;

    private TextView validityPeriodText;

    private TextView extraCodeText;

    private SwitchButton extraCodeSwitch;

    private DrawableCenterCheckBox downloadPermission;

    private DrawableCenterCheckBox copyPermission;

    private DrawableCenterCheckBox previewPermission;

    private View selectorParentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_link);

        settingsLayout = findViewById(R.id.settings_layout);
        View validityLayout = findViewById(R.id.share_validity_period);
        validityLayout.setOnClickListener(this);

        progressView = findViewById(R.id.progressBar);

        findViewById(R.id.create_link_button).setOnClickListener(this);

        validityPeriodText = (TextView) findViewById(R.id.share_validity_period_text);

        extraCodeText = (TextView) findViewById(R.id.share_extra_code_text);

        extraCodeSwitch = (SwitchButton) findViewById(R.id.share_extra_code_switch);
        extraCodeSwitch.setOnCheckedChangeListener(this);

        downloadPermission = (DrawableCenterCheckBox) findViewById(R.id.download_permission_button);
        downloadPermission.setOnCheckedChangeListener(this);

        copyPermission = (DrawableCenterCheckBox) findViewById(R.id.copy_permission_button);
        copyPermission.setOnCheckedChangeListener(this);

        previewPermission = (DrawableCenterCheckBox) findViewById(R.id.preview_permission_button);
        previewPermission.setOnCheckedChangeListener(this);

        selectorParentLayout = findViewById(R.id.share_selector_parent_layout);

        findViewById(R.id.share_copy_link_layout).setOnClickListener(this);

        findViewById(R.id.share_email_layout).setOnClickListener(this);

        findViewById(R.id.share_wechat_layout).setOnClickListener(this);

        findViewById(R.id.share_qq_layout).setOnClickListener(this);

        findViewById(R.id.share_other_layout).setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {
        // An extra that is already a ShareLinkFileInfo uses the one-argument constructor. Anything
        // else, including a missing extra (null fails instanceof), is cast to FileInfo and paired
        // with the BUNDLE_SOURCE extra.
        Serializable serializable = getIntent().getSerializableExtra("BUNDLE_FOLDER_OR_FILE");
        if (serializable instanceof ShareLinkFileInfo) {
            presenter = new ShareLinkPresenterImp(this, (ShareLinkFileInfo) serializable);
        } else {
            presenter = new ShareLinkPresenterImp(this, (FileInfo) serializable,
                    (Source) getIntent().getSerializableExtra("BUNDLE_SOURCE"));
        }
    }

    @Override
    protected TextView getTitleView() {
        // A null title view, together with the null title bar and the empty setupActionBar, leaves
        // this screen without a title bar.
        return null;
    }

    @Override
    protected View createTitleBar() {
        return null;
    }

    @Override
    protected void setupActionBar() {
        //不显示标题栏
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits the tag 24 date handler to the time
        // between these two calls.
        RxBus.getInstance().register(this);
        // The presenter is asked for fresh state on every resume, the first one included.
        presenter.refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RxBus.getInstance().unRegister(this);
    }

    @Override
    public void showProgress(boolean show) {
        Log.e("ShareLinkActivity", "showProgress:" + show);
        if (show) {
            progressView.setVisibility(View.VISIBLE);
            // While work is in progress a touch outside the window cannot finish the activity;
            // this is allowed again when progress ends.
            setFinishOnTouchOutside(false);
        } else {
            progressView.setVisibility(View.GONE);
            setFinishOnTouchOutside(true);
        }
    }

    @Override
    public void showData(SharePresenter.ShareState state) {
        // TextUtils.isEmpty is true for both null and "", so either means no link exists yet and
        // the creation form is shown.
        if (TextUtils.isEmpty(state.getVisitCode())) { //创建页
            settingsLayout.setVisibility(View.VISIBLE);
            selectorParentLayout.setVisibility(View.GONE);

            // The switch is inverted relative to isNeedPassword: checked means no password is
            // needed, which matches the negation in onSwitchChanged.
            extraCodeSwitch.setChecked(!state.isNeedPassword());

            // Each permission checkbox mirrors the state only when PrivilegeUtils allows that
            // action on the file. Otherwise it is hidden, and nothing in this class makes it
            // visible again.
            if (PrivilegeUtils.canDownload(state.getFileInfo())) {
                downloadPermission.setChecked(state.isAllowDownload());
            } else {
                downloadPermission.setVisibility(View.GONE);
            }

            if (PrivilegeUtils.canCopy(state.getFileInfo())) {
                copyPermission.setChecked(state.isAllowCopy());
            } else {
                copyPermission.setVisibility(View.GONE);
            }

            if (PrivilegeUtils.canPreview(state.getFileInfo())) {
                previewPermission.setChecked(state.isAllowPreview());
            } else {
                previewPermission.setVisibility(View.GONE);
            }

            // The password text is shown only when isNeedPassword is false and blanked otherwise,
            // following the same inverted flag as the switch.
            extraCodeText.setText(state.isNeedPassword() ? "" : state.getSharePassword());

            // An expire time of 0 shows the forever string; any other value is formatted with
            // FormatUtils.formatShareDate.
            validityPeriodText.setText(state.getExpireTime() == 0 ? FormatUtils.getStringRes(R.string.share_validity_period_forever)
                : FormatUtils.formatShareDate(state.getExpireTime()));
        } else { //链接页
            // Link page: the settings form is animated out and the share-target row animated in,
            // using BaseActivity helpers.
            disAppearTitle(settingsLayout);
            appearBottom(selectorParentLayout);
        }
    }

    @Override
    public void onClick(View v) {
        // The first two ids change link settings; each remaining id starts one presenter share
        // action, and ids not listed are ignored.
        switch (v.getId()) {
            case R.id.create_link_button:
                presenter.createShareLink();
                break;
            case R.id.share_validity_period:
                presenter.openSharePage();
                break;
            case R.id.share_copy_link_layout:
                presenter.copyLink();
                break;
            case R.id.share_email_layout:
                presenter.shareToWeibo();
                break;
            case R.id.share_wechat_layout:
                presenter.shareToWeChat();
                break;
            case R.id.share_qq_layout:
                presenter.shareToQQ();
                break;
            case R.id.share_other_layout:
                presenter.shareToSms();
                break;
        }
    }

    @Subscribe(tag = 24, thread = EventThread.MAIN_THREAD)
    public void onDatePickerDialogOK(long selectTime) {
        Log.e("ShareLinkActivity", "onDatePickerDialogOK:selectTime:" + selectTime);
        presenter.setExpireTime(selectTime);
    }

    @Override
    public void onSwitchChanged(SwitchButton view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.share_extra_code_switch:
                Log.e("ShareLinkActivity", "code_switch:" + isChecked);
                // Negated so a checked switch sets needPassword to false, the reverse of how
                // showData sets the switch.
                presenter.setNeedPassword(!isChecked);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.download_permission_button:
                Log.e("ShareLinkActivity", "download_switch:" + isChecked);
                presenter.setAllowDownload(isChecked);
                break;
            case R.id.copy_permission_button:
                Log.e("ShareLinkActivity", "copy_switch:" + isChecked);
                presenter.setAllowCopy(isChecked);
                break;
            case R.id.preview_permission_button:
                Log.e("ShareLinkActivity", "preview_switch:" + isChecked);
                presenter.setAllowPreview(isChecked);
                break;
        }
    }
}
