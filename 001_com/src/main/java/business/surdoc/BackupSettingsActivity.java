/*
 * Shows four switches for automatic backup and a button for the backup albums, and forwards each
 * user action to SettingsPresenterImp, which answers through showSettings. The presenter gets its
 * onDestroy call on every onResume and its onStart call inside finish, before the activity closes.
 * The title bar back button and any click other than the album button end the page through finish,
 * so that onStart call happens on each of those exits.
 */
package business.surdoc;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import business.surdoc.presenter3.SettingsPresenterImp;
import business.surdoc.presenter3.SettingsState2;
import business.surdoc.view.SettingView;
import business.surdoc.view.SwitchButton;

/**
 * 自动备份设置（SettingsPresenterImp）：备份开关、照片、视频、电量低于15%停止，以及备份的相册；离开时按改动启停备份服务
 */
public class BackupSettingsActivity extends BaseActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener, SettingView<SettingsState2> {
    /**
     * Null until createTitleBar has run.
     */
    private TextView titleView;
    private SwitchButton backupSwitch;
    private SwitchButton photoSwitch;
    private SwitchButton videoSwitch;
    private SwitchButton lowBatterySwitch;
    private SettingsPresenterImp presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_settings);
        setTitle(R.string.pref_auto_backup);
        backupSwitch = (SwitchButton) findViewById(R.id.backup_switch);
        photoSwitch = (SwitchButton) findViewById(R.id.backup_photo_switch);
        videoSwitch = (SwitchButton) findViewById(R.id.backup_video_switch);
        lowBatterySwitch = (SwitchButton) findViewById(R.id.backup_low_battery_switch);
        // All four switches share one listener, and onSwitchChanged tells them apart by reference.
        for (SwitchButton button : new SwitchButton[]{backupSwitch, photoSwitch, videoSwitch, lowBatterySwitch}) {
            button.setOnCheckedChangeListener(this);
        }
        findViewById(R.id.backup_album_button).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only at teardown, so whatever the presenter's onDestroy
        // does is repeated each time the page comes to the front.
        presenter.onDestroy();
    }

    @Override
    public void finish() {
        // The presenter is handed this activity as its Context before super.finish, while the
        // activity is still alive. This happens on every call to finish, including the back button
        // path in onClick.
        presenter.onStart(this);
        super.finish();
    }

    @Override
    protected void initPresenter() {
        presenter = new SettingsPresenterImp(this);
    }

    @Override
    protected TextView getTitleView() {
        return titleView;
    }

    @Override
    protected View createTitleBar() {
        View titleBar = View.inflate(this, R.layout.normal_title_bar, null);
        titleBar.findViewById(R.id.actionbar_back_Btn).setOnClickListener(this);
        titleView = (TextView) titleBar.findViewById(R.id.title_tv);
        return titleBar;
    }

    @Override
    public void onClick(View v) {
        // Only the album button opens something. Every other click registered with this listener,
        // which here is only the title bar back button, closes the page.
        if (v.getId() == R.id.backup_album_button) {
            presenter.onViewReady(this);
        } else {
            finish();
        }
    }

    // the presenter's switch methods: backup onResume/onPause, photos onRestart/onCreate, videos onDetach/onAttach, low battery onStop/onSave
    @Override
    public void onSwitchChanged(SwitchButton button, boolean isChecked) {
        if (button == backupSwitch) {
            if (isChecked) presenter.onResume(this); else presenter.onPause(this);
        } else if (button == photoSwitch) {
            if (isChecked) presenter.onRestart(this); else presenter.onCreate(this);
        } else if (button == videoSwitch) {
            if (isChecked) presenter.onDetach(this); else presenter.onAttach(this);
        } else if (isChecked) {
            presenter.onStop(this);
        } else {
            presenter.onSave(this);
        }
    }

    @Override
    public void showSettings(SettingsState2 settings) {
        // The state's getters map onto the switches as written: backupSwitch follows getWifiOnly
        // and lowBatterySwitch follows getCharging.
        backupSwitch.setChecked(settings.getWifiOnly());
        photoSwitch.setChecked(settings.getPhotos());
        videoSwitch.setChecked(settings.getVideos());
        lowBatterySwitch.setChecked(settings.getCharging());
    }

    /**
     * This page has no progress indicator, so the call is ignored.
     */
    @Override
    public void showProgress(boolean show) {
    }
}
