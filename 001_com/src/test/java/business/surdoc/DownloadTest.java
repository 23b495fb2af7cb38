package business.surdoc;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import business.solroza.R;
import business.solroza.utils.FileUtils;
import business.solroza.utils.SurUtil;

import com.obnotro.utils.FormatUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Download to the device, My downloads, preview. */
public class DownloadTest extends SurdocTestCase {

    private static final String TEXT = "quarterly report\nrevenue up, costs down\n";
    private final byte[] content = TEXT.getBytes(StandardCharsets.UTF_8);
    private String jwt;

    /** Selects a file on the main list and downloads it: it is under My downloads, done, with the server's bytes. */
    @Test
    public void downloadsAFileIntoMyDownloads() throws Exception {
        store("report.txt");
        Activity main = login("alice", "secret");
        View list = downloadFromList(main, "report.txt");
        waitUntil(() -> downloaded().length == 1 && texts(list).contains("report.txt") && texts(list).contains(FormatUtils.formatSize((long) content.length)));
        assertArrayEquals(content, Files.readAllBytes(downloaded()[0].toPath()));
    }

    /** Deleting a file under My downloads takes it off the device and off the list. */
    @Test
    public void deletesADownload() throws Exception {
        store("report.txt");
        Activity main = login("alice", "secret");
        View list = downloadFromList(main, "report.txt");
        waitUntil(() -> downloaded().length == 1 && texts(list).contains("report.txt") && texts(list).contains(FormatUtils.formatSize((long) content.length)));
        main.findViewById(R.id.gl_button).performClick();
        clickText(list, "report.txt");
        main.findViewById(R.id.button_delete).performClick();
        dialog().findViewById(R.id.ok_button).performClick();
        waitUntil(() -> downloaded().length == 0 && !texts(list).contains("report.txt"));
    }

    /** A transfer that broke off left the first part of the file on the device: the download fetches the rest. */
    @Test
    public void resumesABrokenDownload() throws Exception {
        String id = store("report.txt");
        File part = new File(FileUtils.getTempDir(), SurUtil.buildFileKey("report.txt", "1", id) + ".enc");
        Files.write(part.toPath(), Arrays.copyOf(content, 10));
        Activity main = login("alice", "secret");
        downloadFromList(main, "report.txt");
        waitUntil(() -> downloaded().length == 1 && downloaded()[0].length() == content.length);
        assertArrayEquals(content, Files.readAllBytes(downloaded()[0].toPath()));
    }

    /** The file was deleted for good on another device after the list was shown: My downloads says it no longer exists. */
    @Test
    public void reportsAFileTheServerNoLongerHas() throws Exception {
        String id = store("report.txt");
        Activity main = login("alice", "secret");
        View list = main.findViewById(R.id.main_list_recyclerview);
        waitUntil(() -> texts(list).contains("report.txt"));
        serverApi("POST", "yunpan/file/delete", jwt, "[{\"id\":\"" + id + "\"}]");
        serverApi("POST", "yunpan/file/clear", jwt, "[{\"id\":\"" + id + "\"}]");
        downloadFromList(main, "report.txt");
        String gone = main.getString(R.string.solroza_error_download_not_exist);
        waitUntil(() -> texts(list).contains(gone));
        assertEquals(0, downloaded().length);
    }

    /** Preview downloads the file and hands it to a viewer app; an edit made there is offered for upload and uploaded. */
    @Test
    public void previewOpensTheFileAndUploadsAnEdit() throws Exception {
        String id = store("notes.txt");
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewerActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataType("text/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, view);
        Activity main = login("alice", "secret");
        View list = main.findViewById(R.id.main_list_recyclerview);
        waitUntil(() -> texts(list).contains("notes.txt"));
        clickText(list, "notes.txt");

        ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class, started(PreviewActivity.class.getName())).setup();
        preview.get().findViewById(R.id.open_button).performClick();
        Intent opened = started(viewer.getClassName());
        assertArrayEquals(content, handed(opened.getData()));
        File copy = downloaded()[0];
        idle();
        assertNull("opened once", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        preview.pause().stop();
        byte[] edited = "quarterly report\nrevenue up, costs down, outlook good\n".getBytes(StandardCharsets.UTF_8);
        Files.write(copy.toPath(), edited);
        fileWritten(copy);
        preview.restart().start().resume();
        dialog().findViewById(R.id.ok_button).performClick();
        started(UploadActivity.class.getName());
        waitUntil(() -> Arrays.equals(edited, fetch(id)));
    }

    private static File[] downloaded() {
        return new File(FileUtils.getDownloadDir()).listFiles();
    }

    /** Waits for the app to start the activity (the one the intent resolves to). */
    private static Intent started(String activity) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && activity.equals(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started[0], 0).activityInfo.name));
        return started[0];
    }

    /** The current content of a file on the server (null while it cannot be read). */
    private byte[] fetch(String id) {
        try {
            return serverFile(jwt, id);
        } catch (IOException e) {
            return null;
        }
    }

    /** Stores the text as a file in alice's root folder through the server's API; returns its id. */
    private String store(String name) throws Exception {
        if (jwt == null) {
            jwt = jwt("alice", "secret");
        }
        return upload(jwt, null, name, TEXT).get("fileId").getAsString();
    }
}
