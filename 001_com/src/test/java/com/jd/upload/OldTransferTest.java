package com.jd.upload;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jd.solroza.dmv.ui.FileListActivity;
import com.jd.solroza.dmv.ui.FloatFileChangeDialog;
import com.jd.solroza.dmv.ui.ShareFileActivity;
import com.jd.solroza.dmv.ui.UploadActivity;
import com.jd.solroza.services.AppStateService;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.upload.limit.UploadLimitServices;
import com.jd.upload.pojo.SyncFileEntity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import business.solroza.R;
import business.surdoc.SurdocTestCase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older generation's upload (document picker, target folder, upload queue) and download. */
public class OldTransferTest extends SurdocTestCase {

    /** The device's shared storage, where downloads go, is mounted (the host reports it removed). */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void documentUploadsIntoTheChosenFolderAndComesBackTheSame() throws Exception {
        byte[] content = "quarterly figures\n".getBytes("UTF-8");
        mediaFile("Documents/report.txt", content);
        String jwt = jwt("alice", "secret");
        serverApi("POST", "yunpan/file/createFolder", jwt, "name=docs");
        String docs = oldFolder(jwt, null).get("docs");
        FileListActivity list = (FileListActivity) oldLogin("alice", "secret");
        waitUntil(() -> texts(list.findViewById(R.id.list_view)).contains("docs"));

        Activity pick = pickDocument(list, "report.txt");
        tap(pick.findViewById(R.id.manage_select));
        Activity paths = next();
        later();
        ListView folders = (ListView) ((ViewGroup) paths.findViewById(android.R.id.content)).getChildAt(0);
        waitUntil(() -> texts(folders).contains("docs"));
        later();
        clickItem(folders, "docs");
        View title = ((SherlockFragmentActivity) paths).getSupportActionBar().getCustomView();
        waitUntil(() -> texts(title).contains("docs"));
        tap(title.findViewById(R.id.actionbar_right_btn));
        shadowOf(pick).receiveResult(paths.getIntent(), shadowOf(paths).getResultCode(), shadowOf(paths).getResultIntent());
        tap(pick.findViewById(R.id.upload_button));
        Activity queue = next();
        waitUntil(() -> oldFolder(jwt, docs).containsKey("report.txt"));
        queue.finish();

        // the same document into the folder shown (the root) again: the server already holds its content; a plan with it
        mediaFile("Documents/plan.txt", "plan\n".getBytes("UTF-8"));
        pick = pickDocument(list, "report.txt");
        tap(row((ListView) pick.findViewById(R.id.local_dmv_list_view), "plan.txt"));
        tap(pick.findViewById(R.id.upload_button));
        next();
        waitUntil(() -> oldFolder(jwt, null).containsKey("report.txt") && oldFolder(jwt, null).containsKey("plan.txt"));
        assertEquals(etag(jwt, oldFolder(jwt, docs).get("report.txt")), etag(jwt, oldFolder(jwt, null).get("report.txt")));
        assertEquals(storageKey(jwt, oldFolder(jwt, docs).get("report.txt")), storageKey(jwt, oldFolder(jwt, null).get("report.txt")));

        // offline download from the row's menu
        list.onRefresh();
        ListView rows = (ListView) list.findViewById(R.id.list_view);
        waitUntil(() -> rows.getCount() == 4);
        rows.setSelection(2); // report.txt and plan.txt: the list is not tall enough for all three rows
        waitUntil(() -> texts(rows).contains("plan.txt"));
        for (String name : List.of("report.txt", "plan.txt")) {
            tap(row(rows, name).findViewById(R.id.bt_open));
            tap(row(rows, name).findViewById(R.id.imagebutton1));
        }
        File got = new File(Environment.getExternalStorageDirectory(), "SolroZa_Business_DownLoads/alice/root/report.txt");
        File plan = new File(got.getParent(), "plan.txt");
        waitUntil(() -> got.isFile() && plan.isFile());
        assertArrayEquals(content, Files.readAllBytes(got.toPath()));

        // the local tab lists the downloads and opens one; back on the list unchanged, it is not offered for upload
        tap(list.findViewById(R.id.local_radiobutton));
        waitUntil(() -> texts(rows).containsAll(List.of("report.txt", "plan.txt")) && !texts(rows).contains("docs"));
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = list.getComponentName();
        // the host lists no running task; the app opens a download only while its screen is in front
        shadowOf((ActivityManager) list.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(front));
        touch(row(rows, "report.txt").findViewById(R.id.title));
        assertArrayEquals(Files.readAllBytes(got.toPath()), handed(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData()));
        returnTo(list);
        Thread.sleep(500); // the check runs on a thread of its own
        later();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof FloatFileChangeDialog));

        // edited, it is offered, and accepting uploads the new version; then the other one edited is offered by its name
        Files.write(got.toPath(), "final figures\n".getBytes("UTF-8"));
        returnTo(list);
        assertTrue(texts(dialog()).contains("report.txt"));
        tap(dialog().findViewById(R.id.ok_button));
        assertTrue(next() instanceof UploadActivity);
        waitUntil(() -> oldItem(jwt, null, "report.txt").get("size").getAsString().equals("14"));
        // a tap on a download row's icon opens it too: a download row has no cloud actions to expand
        touch(row(rows, "plan.txt").findViewById(R.id.iv_item));
        assertFalse(row(rows, "plan.txt").findViewById(R.id.imagebutton2).isShown());
        assertArrayEquals(Files.readAllBytes(plan.toPath()), handed(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData()));
        Files.write(plan.toPath(), "new plan\n".getBytes("UTF-8"));
        returnTo(list);
        assertTrue(texts(dialog()).contains("plan.txt"));
        tap(dialog().findViewById(R.id.cancel_button));

        // and deletes a download
        tap(row(rows, "report.txt").findViewById(R.id.bt_delete));
        assertTrue(texts(dialog()).contains("Delete the selected items from this device?"));
        tap(dialog().findViewById(R.id.dialog_ok));
        waitUntil(() -> !texts(rows).contains("report.txt"));
        assertFalse(got.exists());
    }

    @Test
    public void fileSharedFromAnotherAppGoesToThePhonesUploadFolder() throws Exception {
        File photo = mediaFile("Pictures/shared.jpg", new byte[]{9, 8, 7});
        oldLogin("alice", "secret");
        Robolectric.buildActivity(ShareFileActivity.class, new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo))).setup();
        assertTrue(next() instanceof UploadActivity);
        String jwt = jwt("alice", "secret");
        waitUntil(() -> {
            String phone = oldFolder(jwt, null).get("手机备份");
            String uploads = phone == null ? null : oldFolder(jwt, phone).get(SyncFileEntity.REMOTE_FOLDER_NAME_UPLOAD);
            return uploads != null && oldFolder(jwt, uploads).containsKey("shared.jpg");
        });
    }

    /**
     * A photo that the gallery shares (a content uri, whose row gives the file's path) goes to the upload screen, and one
     * the gallery has no row for is refused.
     */
    @Test
    public void photoSharedByTheGalleryIsFoundByItsPathOrRefused() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
        assertTrue(Robolectric.buildActivity(ShareFileActivity.class, send).setup().get().isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_message_share_third_file),
                ShadowToast.getTextOfLatestToast());

        File photo = mediaFile("Pictures/shared.jpg", new byte[]{9, 8, 7});
        oldLogin("alice", "secret");
        Robolectric.buildActivity(ShareFileActivity.class, send).setup();
        // the upload screen is not opened: its upload would go on after the test, against a server that has stopped
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(photo.toURI().toString(), upload.getStringExtra("str_share_path"));
    }

    @Test
    public void documentOfARefusedTypeIsNotUploaded() throws Exception {
        server.limitType = 3;
        server.refusedTypes = "*.exe;*.pdf";
        assertRefused("scan.pdf", "This file type cannot be uploaded");
    }

    @Test
    public void documentOverTheSizeLimitIsNotUploaded() throws Exception {
        server.limitSize = true;
        server.uploadTo = 10;
        assertRefused("report.txt", "The file is too large");
    }

    @Test
    public void documentTheServerRefusesShowsAsFailedInTheQueue() throws Exception {
        // the enterprise refuses text files, which the app has not fetched yet
        server.limitType = 3;
        server.refusedTypes = "*.txt";
        mediaFile("Documents/report.txt", "quarterly figures\n".getBytes("UTF-8"));
        FileListActivity list = (FileListActivity) oldLogin("alice", "secret");
        tap(pickDocument(list, "report.txt").findViewById(R.id.upload_button));
        Activity queue = next();
        waitUntil(() -> texts(queue.findViewById(R.id.local_upload_list_view)).contains("This file type cannot be uploaded"));
        assertEquals(Map.of(), oldFolder(jwt("alice", "secret"), null));
    }

    /** Picks a 18-byte document under the server's limits (which the file list has the app fetch) and sees it refused. */
    private void assertRefused(String name, String message) throws Exception {
        mediaFile("Documents/" + name, "quarterly figures\n".getBytes("UTF-8"));
        FileListActivity list = (FileListActivity) oldLogin("alice", "secret");
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(UploadLimitServices.class.getName())) {
                Robolectric.buildService(UploadLimitServices.class, service).create().startCommand(0, 1);
            }
        }
        AppStateService state = ServiceContainer.getInstance().getAppStateService();
        waitUntil(() -> state.getUploadLimitLastUpdateTime(list) > 0);
        Activity pick = pickDocument(list, name);
        ShadowToast.reset();
        tap(pick.findViewById(R.id.upload_button));
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(Map.of(), oldFolder(jwt("alice", "secret"), null));
    }

    /** Opens the document picker from the file list's upload dialog and ticks this document. */
    private Activity pickDocument(FileListActivity list, String name) {
        touch(list.findViewById(R.id.upload_btn));
        tap(dialog().findViewById(R.id.float_upload_doc_btn));
        Activity pick = next();
        later();
        ListView files = (ListView) pick.findViewById(R.id.local_dmv_list_view);
        waitUntil(() -> texts(files).contains(name));
        tap(row(files, name));
        return pick;
    }

    /** The stored content's tag (the server's hash of the bytes it keeps) of a file. */
    private String etag(String jwt, String fileId) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/v1/files/security/" + fileId + "/content").openConnection();
        c.setRequestProperty("jwt", jwt);
        return c.getHeaderField("ETag");
    }

    private String storageKey(String jwt, String fileId) throws IOException {
        return serverApi("GET", "yunpan/file/totalfile?id=" + fileId, jwt, null).getAsJsonObject("data").get("fileStorageKey").getAsString();
    }

    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " is not shown");
    }

    /** Clicks the list's row that shows this text. */
    private static void clickItem(ListView list, String text) {
        View row = row(list, text);
        list.performItemClick(row, list.getPositionForView(row), 0);
        later();
    }

    /** Taps a view with a finger: down and up at its middle, through the screen's window. */
    private static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        later();
    }

    /** Lets the screen's delayed steps run (the host's clock stands still otherwise). */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
