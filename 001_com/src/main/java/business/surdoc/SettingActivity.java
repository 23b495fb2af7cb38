/*
 * Settings screen showing the user's avatar, name, storage use, wifi-only switch, night mode and
 * backup state, with each action handed to the presenter. The presenter pushes a SettingsState
 * into showSettings, which fills the views. Answers from the wifi-off and logout dialogs, and the
 * avatar source picks, come back as bus events. These are received only between onResume and
 * onPause. Activity results are forwarded to the presenter in onActivityResult.
 */
package business.surdoc;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import business.solroza.dialog.HeadPicButtonListDialog;
import business.surdoc.presenter3.PresenterLifecycle;
import business.surdoc.presenter3.SettingsPresenter;
import business.surdoc.presenter3.SettingsState;
import business.solroza.utils.FileIconLoader;
import business.solroza.utils.ServiceLocator;
import business.surdoc.utils.common.AppVersion;
import business.surdoc.utils.rxbus.RxBus;
import business.surdoc.utils.rxbus.annotation.Subscribe;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.utils.rxbus.event.EventThread;
import business.surdoc.view.SettingView;
import business.surdoc.view.SwitchButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obnotro.utils.FormatUtils;

@UseRxBus
public class SettingActivity extends BaseActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener, SettingView<SettingsState> {
    private TextView titleView;
    private TextView swapSkinButton;
    private TextView swapNightButton;
    private SwitchButton wifiOnlySwitch;
    private TextView backupStatusText;
    private TextView userNameText;
    private TextView usedSpaceText;
    private TextView allSpaceText;
    private ProgressBar spaceProgress;
    private SimpleDraweeView avatarView;
    private Button logoutButton;
    private PresenterLifecycle presenter;
    private FileIconLoader imageLoader;
    private TextView versionText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.settings_title);
        avatarView = (SimpleDraweeView) findViewById(R.id.imageView);
        avatarView.setOnClickListener(this);
        swapSkinButton = (TextView) findViewById(R.id.swap_skin_button);
        swapSkinButton.setOnClickListener(this);
        swapNightButton = (TextView) findViewById(R.id.swap_night_button);
        swapNightButton.setOnClickListener(this);
        wifiOnlySwitch = (SwitchButton) findViewById(R.id.only_wifi_btn);
        wifiOnlySwitch.setOnCheckedChangeListener(this);
        backupStatusText = (TextView) findViewById(R.id.textView_backup_status);
        userNameText = (TextView) findViewById(R.id.user_name);
        usedSpaceText = (TextView) findViewById(R.id.user_used_space);
        allSpaceText = (TextView) findViewById(R.id.user_all_space);
        spaceProgress = (ProgressBar) findViewById(R.id.user_space_progress);
        logoutButton = (Button) findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(this);
        versionText = (TextView) findViewById(R.id.version_current_settings_text);
        // The version label is built once, from the app's version name.
        versionText.setText("当前版本  " + AppVersion.getVersionName(SurApplication.getInstance()));
        findViewById(R.id.recycle_bin_layout).setOnClickListener(this);
        findViewById(R.id.backup_layout).setOnClickListener(this);
        imageLoader = new FileIconLoader();
    }

    /**
     * Calls presenter.uploadAvatar each time the screen returns to the foreground, then
     * re-registers for the bus events that onPause dropped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        presenter.uploadAvatar();
        RxBus.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RxBus.getInstance().unRegister(this);
    }

    @Override
    protected void initPresenter() {
        presenter = new SettingsPresenter(this);
    }

    @Override
    protected TextView getTitleView() {
        return titleView;
    }

    @Override
    protected View createTitleBar() {
        View titleBar = View.inflate(this, R.layout.normal_title_bar, null);
        titleBar.findViewById(R.id.actionbar_back_Btn).setOnClickListener(this);
        titleView = titleBar.findViewById(R.id.title_tv);
        titleView.setText("");
        return titleBar;
    }

    /**
     * The avatar opens a dialog offering picture sources, and the choice returns as a tag 58 or 59
     * event. Each of the other views is handled by a single presenter call.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout_button:
                presenter.showLogoutDialog(this);
                break;
            case R.id.actionbar_back_Btn:
                finish();
                break;
            case R.id.swap_night_button:
                presenter.toggleNightMode(this);
                break;
            case R.id.backup_layout:
                presenter.openBackupSettings(this);
                break;
            case R.id.imageView:
                showDialogFragment(HeadPicButtonListDialog.newInstance());
                break;
            case R.id.recycle_bin_layout:
                presenter.openRecycleBin(this);
                break;
            case R.id.swap_skin_button:
                presenter.openSkins();
                break;
        }
    }

    /**
     * Turning wifi-only off is not applied here; the presenter shows a confirmation dialog whose
     * answer comes back as a tag 25 event. Turning it on is applied at once.
     */
    @Override
    public void onSwitchChanged(SwitchButton button, boolean isChecked) {
        Log.e("SettingActivity", "onCheckedChanged-isChecked:" + isChecked);
        if (button.getId() == R.id.only_wifi_btn) {
            if (!isChecked) {
                presenter.showWifiDialog(this);
            } else {
                presenter.enableWifiOnly(this);
            }
        }
    }

    @Subscribe(tag = 58, thread = EventThread.MAIN_THREAD)
    public void onHeadPicPickClick(int position) {
        Log.e("SettingActivity", "onHeadPicPickClick");
        presenter.openLocalFiles();
    }

    @Subscribe(tag = 59, thread = EventThread.MAIN_THREAD)
    public void onHeadPicCameraClick(int position) {
        Log.e("SettingActivity", "onHeadPicCameraClick");
        presenter.openCamera();
    }

    /**
     * Only a confirmed close clears the network limit, while the presenter's onDestroy runs either
     * way.
     */
    @Subscribe(tag = 25, thread = EventThread.MAIN_THREAD)
    public void onCloseWifiSwitchConfirmClick(boolean isClose) {
        Log.e("SettingActivity", "onConfirmClick-isClose:" + isClose);
        if (isClose)
            ServiceLocator.getInstance().getViewState().setNetworkLimit(false);
        presenter.onDestroy();
    }


    /**
     * Logout happens only when the dialog answer is true.
     */
    @Subscribe(tag = 26, thread = EventThread.MAIN_THREAD)
    public void onLogoutConfirmClick(boolean isLogout) {
        Log.e("SettingActivity", "onLogoutConfirmClick-isLogout:" + isLogout);
        if (isLogout)
            presenter.logout();
    }


    @Override
    public void showSettings(SettingsState settings) {
        imageLoader.loadImage(avatarView, settings.getAvatarPath(), R.drawable.head_img, FileIconLoader.LARGE_SIZE, false);
        userNameText.setText(settings.getRealName());
        long usedSpace = settings.getUsedSpace();
        long allSpace = settings.getTotalSpace();
        // Storage is shown only when the used size is not negative and the total is positive,
        // which also keeps the division below from dividing by zero. Example: 300 used of 1000
        // gives 300*100/1000 = 30 percent. The multiplication is done in long before narrowing to
        // int.
        if (usedSpace > -1 && allSpace > 0) {
            usedSpaceText.setText(FormatUtils.formatSize(usedSpace));
            allSpaceText.setText(getString(R.string.settings_user_all_space, FormatUtils.formatSize(allSpace)));
            // The animated setProgress overload exists only from API 24.
            if (Build.VERSION.SDK_INT >= 24) {
                spaceProgress.setProgress((int) (usedSpace * 100 / allSpace), true);
            } else {
                spaceProgress.setProgress((int) (usedSpace * 100 / allSpace));
            }

        }

        // The switch follows isVerified from the state, and its effect is turned off only while
        // the value is set from code.
        wifiOnlySwitch.setEnableEffect(false);
        wifiOnlySwitch.setChecked(settings.isVerified());
        wifiOnlySwitch.setEnableEffect(true);
        swapNightButton.setText(settings.isNightMode() ? R.string.sun_mode : R.string.night_mode);
        // Index 0 is the left compound drawable, which the layout must supply. Its level is 1 in
        // night mode and 0 otherwise, so a level-based drawable can show the matching icon.
        swapNightButton.getCompoundDrawables()[0].setLevel(settings.isNightMode() ? 1 : 0);
        backupStatusText.setText(settings.isSynced() ? R.string.backup_is_open : R.string.backup_is_closed);

    }

    /**
     * Progress is only logged; this screen shows no loading indicator.
     */
    @Override
    public void showProgress(boolean show) {
        Log.e("SettingActivity", "showProgress:" + show);
    }

    @Override
    public void showErrorDialog(boolean getSettingsOrLogout, Throwable e) {

    }

    @Override
    public com.trello.rxlifecycle2.components.support.RxAppCompatActivity getLifecycleProvider() {
        return this;
    }


    /**
     * Forwarded after the base handling, so the presenter receives every activity result this
     * screen gets.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode,resultCode,data);
    }
}
