package business.surdoc;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import business.solroza.R;
import business.surdoc.view.SwitchButton;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BackupTest extends SurdocTestCase {

    /**
     * The expected folder contains Build.MODEL, so the paths follow the device model that
     * Robolectric reports.
     */
    private static final String BACKUP = "/Phone backup/Backup of " + Build.MODEL + "/Camera/";

    private Intent start;

    @Before
    public void takePhoto() throws IOException {
        // The provider is registered under MediaStore's authority, so the app's media queries
        // reach it and find the photo written below.
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(camera, "IMG_0001.jpg"))) {
            // The bytes are not a real JPEG; only the file's name and location in the Camera album
            // matter.
            out.write("a photo".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Backup on for photos of the Camera album: the service uploads the photo into the backup folder, once however often it runs. */
    @Test
    public void backup() throws Exception {
        turnOnBackup(false);
        runBackup();
        assertEquals(Arrays.asList(BACKUP + "IMG_0001.jpg"), backedUp());
        // A second run must not upload the same photo again, so the list stays at one path.
        runBackup();
        assertEquals(Arrays.asList(BACKUP + "IMG_0001.jpg"), backedUp());
    }

    /** Off Wi-Fi the backup uploads nothing, even when the user lets the app use mobile data. */
    @Test
    public void noBackupOffWifi() throws Exception {
        Activity settings = turnOnBackup(false);
        SwitchButton wifiOnly = settings.findViewById(R.id.only_wifi_btn);
        // The Wi-Fi-only switch starts checked. Waiting for that first means the click turns it
        // off.
        waitUntil(wifiOnly::isChecked);
        wifiOnly.performClick();
        dialog().findViewById(R.id.ok_button).performClick();
        idle();
        connect(ConnectivityManager.TYPE_MOBILE);
        runBackup();
        assertEquals(new ArrayList<String>(), backedUp());
    }

    /** With the stop-below-15% switch on, the backup uploads nothing at 10% battery. */
    @Test
    public void noBackupOnLowBattery() throws Exception {
        turnOnBackup(true);
        // Level 10 out of scale 100 is 10%, below the 15% limit. The broadcast is sticky so the
        // service sees it when it later reads the battery state.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 10).putExtra(BatteryManager.EXTRA_SCALE, 100));
        runBackup();
        assertEquals(new ArrayList<String>(), backedUp());
    }

    /**
     * From the main list's settings: backup on, photos on (and the low-battery stop if asked), the Camera album chosen,
     * back to the settings screen, which it returns.
     */
    private Activity turnOnBackup(boolean lowBatteryStop) {
        login("alice", "secret").findViewById(R.id.settings_btn).performClick();
        Activity settings = next();
        settings.findViewById(R.id.backup_layout).performClick();
        Activity backup = next();
        backup.findViewById(R.id.backup_switch).performClick();
        backup.findViewById(R.id.backup_photo_switch).performClick();
        if (lowBatteryStop) {
            backup.findViewById(R.id.backup_low_battery_switch).performClick();
        }
        backup.findViewById(R.id.backup_album_button).performClick();
        Activity albums = next();
        // The albums screen's list is the first child of its content view, and Camera is its first
        // item.
        ListView list = (ListView) ((ViewGroup) albums.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Camera", list.getItemAtPosition(0));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        albums.findViewById(R.id.right_btn).performClick();
        idle();
        // Services recorded while the switches were set are dropped. The next recorded start is
        // the one made after leaving the backup screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        backup.findViewById(R.id.actionbar_back_Btn).performClick();
        return settings;
    }

    /** Runs the backup service as the settings started it (the host records a start without running it) until it stops. */
    private void runBackup() {
        // The recorded start is taken from the queue only once; later runs reuse the same intent.
        if (start == null) {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(BackupService.class.getName(), start.getComponent().getClassName());
        }
        // Flags 0, start id 1. The wait ends only when the service calls stopSelf.
        ServiceController<BackupService> service = Robolectric.buildService(BackupService.class, start).create().startCommand(0, 1);
        waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    /** The paths of alice's files on the server. */
    private List<String> backedUp() throws IOException {
        List<String> paths = new ArrayList<>();
        for (JsonElement file : serverApi("GET", "yunpan/file/simplelist?hasSub=1&type=2", jwt("alice", "secret"), null)
                .getAsJsonObject("data").getAsJsonArray("list")) {
            paths.add(file.getAsJsonObject().get("filePath").getAsString());
        }
        return paths;
    }
}
