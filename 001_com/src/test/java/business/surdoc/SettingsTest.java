/*
 * Tests the settings screen reached from the main list: what it shows for the account, signing out
 * and in again, the Wi-Fi only switch holding back a download, the rows that open other screens,
 * and night mode. The settings helper opens the screen and checks its class, so each test that
 * uses it starts from a SettingActivity. Results are read from the shown texts, the started
 * activities, the download folder and the prefs in ServiceLocator's view state.
 */
package business.surdoc;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnotro.utils.FormatUtils;

import org.junit.Test;

import java.io.File;
import java.util.List;

import business.solroza.R;
import business.solroza.utils.FileUtils;
import business.solroza.utils.ServiceLocator;
import business.surdoc.view.SwitchButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, account info, Wi-Fi only, night mode, logout. */
public class SettingsTest extends SurdocTestCase {

    /** Opens the settings from the main list. */
    private Activity settings(Activity main) {
        main.findViewById(R.id.settings_btn).performClick();
        Activity settings = next();
        assertEquals(SettingActivity.class, settings.getClass());
        return settings;
    }

    @Test
    public void showsTheAccountAndSignsOut() throws Exception {
        Activity main = login("alice", "secret");
        upload(jwt("alice", "secret"), null, "notes.txt", "twelve bytes");
        Activity settings = settings(main);
        // The upload body twelve bytes is 12 characters long, so 12 bytes is what the screen
        // should show as used.
        String used = FormatUtils.formatSize(12L);
        // The total is 10 << 30 = 10737418240 bytes, formatted and put into the
        // settings_user_all_space string.
        String all = settings.getString(R.string.settings_user_all_space, FormatUtils.formatSize(10L << 30));
        // The used size is awaited first; only then are the other texts read, once.
        waitUntil(() -> texts(settings.getWindow().getDecorView()).contains(used));
        List<String> shown = texts(settings.getWindow().getDecorView());
        // The shown texts are the assertion message, so a failure prints everything on the screen.
        assertTrue(shown.toString(), shown.contains("alice") && shown.contains(all) && shown.contains("当前版本  1.0")
                && shown.contains(settings.getString(R.string.night_mode)) && shown.contains(settings.getString(R.string.backup_is_closed)));
        assertFalse(settings.findViewById(R.id.right_btn).isShown()); // the title bar's right button: the settings have no action for it

        settings.findViewById(R.id.logout_button).performClick();
        dialog().findViewById(R.id.ok_button).performClick();
        Activity login = next();
        assertEquals(LoginActivity.class, login.getClass());
        // After logout, alice's user record is gone from the data store and staying signed in is
        // off.
        assertNull(ServiceLocator.getInstance().getViewState().getDataStore().findUser("alice"));
        assertFalse(ServiceLocator.getInstance().getViewState().getPrefs().isStaySignin());

        // signing in again on the same phone opens the main list
        signIn(login, "alice", "secret");
        // The screen started after signing in again must be MainListActivity.
        assertEquals(MainListActivity.class, next().getClass());
    }

    @Test
    public void wifiOnlyHoldsADownloadOnAMobileNetworkUntilItIsTurnedOff() throws Exception {
        upload(jwt("alice", "secret"), null, "report.txt", "quarterly report");
        Activity main = login("alice", "secret");
        // The network is switched to mobile after login, so the download below asks before it
        // runs.
        connect(ConnectivityManager.TYPE_MOBILE);
        RecyclerView list = main.findViewById(R.id.main_list_recyclerview);
        waitUntil(() -> texts(list).contains("report.txt"));
        main.findViewById(R.id.gl_button).performClick();
        clickText(list, "report.txt");
        main.findViewById(R.id.button_download).performClick();
        View ask = dialog();
        assertTrue(texts(ask).contains(main.getString(R.string.is_download_wifi_state_continue)));
        // ok in that dialog opens the settings, where the Wi-Fi only switch is awaited to show as
        // on.
        ask.findViewById(R.id.ok_button).performClick();

        Activity settings = next();
        assertEquals(SettingActivity.class, settings.getClass());
        SwitchButton wifiOnly = settings.findViewById(R.id.only_wifi_btn);
        waitUntil(wifiOnly::isChecked);
        File downloads = new File(FileUtils.getDownloadDir());
        // The download folder is empty while the switch is on, so the download is held.
        assertEquals(0, downloads.list().length);
        wifiOnly.performClick();
        View off = dialog();
        assertTrue(texts(off).contains(settings.getString(R.string.settings_turnoff_wifi_message)));
        off.findViewById(R.id.ok_button).performClick();
        // Turning the switch off lets the held download run; one file appears, 16 bytes long like
        // quarterly report.
        waitUntil(() -> downloads.listFiles().length == 1 && downloads.listFiles()[0].length() == 16);
        assertFalse(ServiceLocator.getInstance().getViewState().getPrefs().isUseWifiOnly());
    }

    @Test
    public void theRowsOpenTheRecycleBinTheSkinsAndTheBackupSettings() {
        Activity settings = settings(login("alice", "secret"));
        int[] rows = {R.id.recycle_bin_layout, R.id.swap_skin_button, R.id.backup_layout};
        Class<?>[] screens = {RecycleBinActivity.class, SkinsActivity.class, BackupSettingsActivity.class};
        // Each row is paired by index with the screen it should start, and only the class name of
        // the started intent is compared.
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(settings.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void nightModeIsSavedAndApplied() {
        Activity settings = settings(login("alice", "secret"));
        settings.findViewById(R.id.swap_night_button).performClick();
        idle();
        assertTrue(ServiceLocator.getInstance().getViewState().getPrefs().isUseNightMode());
        // One click and an idle set both the saved pref and AppCompat's default night mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
