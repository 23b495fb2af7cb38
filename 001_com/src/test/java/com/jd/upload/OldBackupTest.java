/*
 * Drives the app's screens under Robolectric from login to automatic backup, then checks the
 * result on the server. It logs in with oldLogin, goes through settings and backup settings,
 * clicks the Automatic backup and Select album rows, and picks the Camera album. It then writes a
 * second picture and hands its close-write event to the app's own observer by hand. Last, it walks
 * the server's folders by name and expects the album's folder to hold only the new picture. The
 * two private helpers find that observer by reflection and click a list row by its text.
 */
package com.jd.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.FileObserver;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jd.hardware.BackupFileObserver;
import com.jd.hardware.OsStatusMonitor;
import com.jd.solroza.dmv.ui.BackupAlbumActivity;
import com.jd.solroza.dmv.ui.FileListActivity;
import com.jd.solroza.settings.B2_0_SettingsActivity;
import com.jd.solroza.settings.BackupSettingsActivity;
import com.jd.upload.pojo.SyncFileEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import business.solroza.R;
import business.surdoc.SurdocTestCase;

import static org.robolectric.Shadows.shadowOf;

/** The older generation's automatic backup: a new picture in a chosen album goes to the phone's backup folder on the server. */
@SuppressWarnings("unchecked")
public class OldBackupTest extends SurdocTestCase {

    @Test
    public void newPictureInABackedUpAlbumIsUploaded() throws Exception {
        // the phone's battery is well charged (the host has none)
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // A picture that is already in the album before the album is chosen.
        mediaFile("DCIM/Camera/IMG_0001.jpg", new byte[]{1, 2, 3});
        FileListActivity list = (FileListActivity) oldLogin("alice", "secret");
        tap(list.getSupportActionBar().getCustomView().findViewById(R.id.settings_btn));
        Activity settings = next();
        clickRow(((B2_0_SettingsActivity) settings).getListView(), "Backup albums");
        BackupSettingsActivity backup = (BackupSettingsActivity) next();
        clickRow(backup.getListView(), "Automatic backup");
        clickRow(backup.getListView(), "Select album");
        // The Select album row starts BackupAlbumActivity; this takes the intent it was started
        // with from the shadow application and builds and sets up that activity by hand.
        ActivityController<BackupAlbumActivity> albums = Robolectric.buildActivity(BackupAlbumActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // The album list is taken as the first child of the activity's content view.
        ListView albumList = (ListView) ((ViewGroup) albums.get().findViewById(android.R.id.content)).getChildAt(0);
        // The row text carries the picture count: one, from IMG_0001.jpg above, so the list is
        // waited on until that row is there.
        waitUntil(() -> texts(albumList).contains("Camera (1)"));
        clickRow(albumList, "Camera (1)");
        // The album screen goes through pause, stop and destroy before backup settings is left
        // with its action bar back button.
        albums.pause().stop().destroy();
        backup.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_back_Btn).performClick();

        // a new picture is taken into the album
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // The test waits until the app has registered an observer for the camera folder, since it
        // is used right below.
        waitUntil(() -> observer(camera) != null);
        File photo = mediaFile("DCIM/Camera/IMG_0002.jpg", new byte[]{4, 5, 6, 7});
        // The host delivers no file events, so the test calls onEvent itself with CLOSE_WRITE and
        // the file's bare name.
        observer(camera).onEvent(FileObserver.CLOSE_WRITE, photo.getName());

        String jwt = jwt("alice", "secret");
        waitUntil(() -> {
            String id = null;
            // Walks the server's folders by name from the root: each lookup passes the id found
            // one level up, starting from null, and a level that is not there yet makes this round
            // return false.
            for (String name : new String[]{"手机备份", SyncFileEntity.REMOTE_FOLDER_NAME_BACKUP, "Camera"}) {
                if ((id = oldFolder(jwt, id).get(name)) == null) {
                    return false;
                }
            }
            // Passes only when the album's folder holds exactly the new picture; IMG_0001.jpg,
            // written before the album was chosen, must not be there.
            return oldFolder(jwt, id).keySet().equals(Set.of("IMG_0002.jpg"));
        });
    }

    /** The file observer the app has watch this folder (the host's kernel tells it of no writes: the test does). */
    private static BackupFileObserver observer(File folder) {
        try {
            // Reads the monitor's private fos list by reflection; if that field is renamed or
            // missing, the error surfaces as an AssertionError.
            Field fos = OsStatusMonitor.class.getDeclaredField("fos");
            fos.setAccessible(true);
            for (BackupFileObserver o : (List<BackupFileObserver>) fos.get(SyncFileController.monitor)) {
                // Paths are compared as strings, so the folder must be given in the same form the
                // observer stores.
                if (o.getFolder().equals(folder.getPath())) {
                    return o;
                }
            }
            // Null means no observer is registered for this folder yet, which the caller waits on.
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the row of a preference screen that shows this text. */
    private static void clickRow(ListView list, String text) {
        // Runs idle() first so the rows built so far are there to be searched.
        idle();
        // Only rows laid out as children are searched; a row scrolled off screen is not found and
        // fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                // Child i sits at adapter position first visible + i: with row 3 first on screen,
                // child 1 is position 4, and its id is read at that same position.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, list.getItemIdAtPosition(list.getFirstVisiblePosition() + i));
                idle();
                return;
            }
        }
        // The message lists every text shown, so a failure tells which rows were there.
        throw new AssertionError(text + " is not shown: " + texts(list));
    }
}
