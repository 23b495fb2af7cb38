package business.surdoc;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import business.solroza.R;
import business.solroza.utils.FileUtils;

import com.obnotro.utils.FormatUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Upload from the phone, the camera and other apps; the upload queue. */
public class UploadTest extends SurdocTestCase {

    /**
     * Also uploaded to the server as a String, so these bytes must survive the UTF-8 round trip
     * unchanged.
     */
    private final byte[] content = "meeting plan\n1. budget\n2. hiring\n".getBytes(StandardCharsets.UTF_8);
    private String jwt;
    private String docs;

    @Before
    public void phone() throws Exception {
        jwt = jwt("alice", "secret");
        // Every test uploads into this folder and lists it through its id.
        docs = serverApi("POST", "yunpan/file/createFolder", jwt, "name=Docs").getAsJsonObject("data").get("fileId").getAsString();
    }

    /** Picks a document on the phone, chooses the target folder and uploads it: the folder holds the same bytes and digest. */
    @Test
    public void uploadsADocumentFromThePhone() throws Exception {
        File file = mediaFile("Documents/plan.txt", content);
        Activity queue = uploadFromPhone(login("alice", "secret"), "plan.txt", "Docs");
        JsonObject uploaded = waitForFile(docs, "plan.txt");
        assertArrayEquals(content, serverFile(jwt, uploaded.get("fileId").getAsString()));
        // The server reports the digest as lowercase hex SHA-1, the same format sha1() builds.
        assertEquals(sha1(file), uploaded.get("fileContentDigest").getAsString());
        queue.findViewById(R.id.uploaded_rb).performClick();
        waitUntil(() -> texts(queue.getWindow().getDecorView()).contains("plan.txt"));
    }

    /**
     * The server already holds the content (uploaded from elsewhere): the phone's copy goes the rapid way; a second upload
     * into the same folder finds it there and leaves the folder as it was.
     */
    @Test
    public void uploadsKnownContentTheRapidWay() throws Exception {
        // Uploaded first into the root under another name, so the server already holds these bytes
        // before the phone sends its copy.
        upload(jwt, null, "plan-from-pc.txt", new String(content, StandardCharsets.UTF_8));
        mediaFile("Documents/plan.txt", content);
        Activity main = login("alice", "secret");
        Activity queue = uploadFromPhone(main, "plan.txt", "Docs");
        JsonObject uploaded = waitForFile(docs, "plan.txt");
        assertArrayEquals(content, serverFile(jwt, uploaded.get("fileId").getAsString()));

        // Finished so that the next screen opened is the second upload's queue and not this one.
        queue.finish();
        Activity again = uploadFromPhone(main, "plan.txt", "Docs");
        again.findViewById(R.id.uploaded_rb).performClick();
        // The finished tab lists both uploads. The folder still holds one file at version 1, so
        // the second upload added no file and no version.
        waitUntil(() -> texts(again.getWindow().getDecorView()).stream().filter("plan.txt"::equals).count() == 2);
        JsonArray list = serverApi("GET", "yunpan/file/simplelist?pid=" + docs, jwt, null).getAsJsonObject("data").getAsJsonArray("list");
        assertEquals(1, list.size());
        assertEquals(1, list.get(0).getAsJsonObject().get("fileVersionNo").getAsInt());
    }

    /**
     * Off Wi-Fi the upload waits in the queue (the app uploads on Wi-Fi only, its setting by default); it goes on when Wi-Fi
     * is back and moves to the finished tab.
     */
    @Test
    public void uploadWaitsForWifi() throws Exception {
        mediaFile("Documents/plan.txt", content);
        Activity main = login("alice", "secret");
        // On mobile data the Wi-Fi-only default shows the alert asserted below.
        connect(ConnectivityManager.TYPE_MOBILE);
        pick(main, "plan.txt", "Docs");
        View alert = dialog();
        assertTrue(texts(alert).contains(main.getString(R.string.is_upload_wifi_state_continue)));
        // Declining to go on over mobile data leaves the upload waiting in the queue.
        alert.findViewById(R.id.cancel_button).performClick();
        idle();
        main.findViewById(R.id.upload_btn).performClick();
        dialog().findViewById(R.id.float_cat_upload_list_layout).performClick();
        Activity queue = next();
        View screen = queue.getWindow().getDecorView();
        waitUntil(() -> texts(screen).contains("plan.txt") && texts(screen).contains(queue.getString(R.string.upload_waiting)));
        // Nothing reaches the server while the upload waits.
        assertEquals(0, serverApi("GET", "yunpan/file/simplelist?pid=" + docs, jwt, null).getAsJsonObject("data").getAsJsonArray("list").size());

        connect(ConnectivityManager.TYPE_WIFI);
        JsonObject uploaded = waitForFile(docs, "plan.txt");
        assertArrayEquals(content, serverFile(jwt, uploaded.get("fileId").getAsString()));
        // The file first leaves the in-progress tab, and only then is checked on the finished tab.
        waitUntil(() -> !texts(screen).contains("plan.txt"));
        queue.findViewById(R.id.uploaded_rb).performClick();
        waitUntil(() -> texts(screen).contains("plan.txt"));
    }

    /** Takes a photo from the upload menu: the camera app's picture is uploaded into the folder on the screen. */
    @Test
    public void uploadsAPhotoFromTheCamera() throws Exception {
        // The bytes only need to come back from the server unchanged.
        byte[] photo = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 16, 'J', 'F', 'I', 'F', 0, (byte) 0xff, (byte) 0xd9};
        Activity main = login("alice", "secret");
        main.findViewById(R.id.upload_btn).performClick();
        dialog().findViewById(R.id.float_upload_camera_btn).performClick();
        Activity capture = next();
        ShadowActivity.IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
        // The camera start is also recorded on the application. It is taken off here so that it is
        // not read as the screen that follows the result.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The app tells the camera where to write. The test acts as the camera by writing the
        // photo there before it returns RESULT_OK.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), photo);
        shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(next() instanceof UploadActivity);
        // The app picks the photo's name, so the test matches only the .jpg ending. null lists the
        // root, which is the folder on the screen after login.
        JsonObject uploaded = waitForFile(null, ".jpg");
        assertArrayEquals(photo, serverFile(jwt, uploaded.get("fileId").getAsString()));
    }

    /** Another app shares a file into the app before anyone logged in: the user logs in, picks a folder and it is uploaded. */
    @Test
    public void uploadsAFileSharedFromAnotherApp() throws Exception {
        File file = mediaFile("Download/minutes.txt", content);
        configureServer();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // Checks that the manifest sends a text/plain ACTION_SEND to the share receiver.
        assertEquals(ReceiverPhoneShareActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0).activityInfo.name);
        Activity receiver = Robolectric.buildActivity(ReceiverPhoneShareActivity.class, share).setup().get();
        // With no one logged in, the receiver opens the login first.
        Activity login = next();
        signIn(login, "alice", "secret");
        waitUntil(login::isFinishing);
        // The login's result is passed back to the receiver by hand.
        returnResult(login, receiver);
        // In this flow the folder picker's button is labelled "Upload", not "OK".
        choose(next(), "Docs", "Upload");
        assertTrue(next() instanceof UploadActivity);
        JsonObject uploaded = waitForFile(docs, "minutes.txt");
        assertArrayEquals(content, serverFile(jwt, uploaded.get("fileId").getAsString()));
    }

    /** A file downloaded to My downloads is uploaded again, into another folder of the server. */
    @Test
    public void uploadsADownloadedFileAgain() throws Exception {
        upload(jwt, null, "report.txt", new String(content, StandardCharsets.UTF_8));
        Activity main = login("alice", "secret");
        View list = downloadFromList(main, "report.txt");
        File downloads = new File(FileUtils.getDownloadDir());
        // Waits until the file is on the phone and its row shows the size formatted as the app
        // formats it.
        waitUntil(() -> downloads.listFiles().length == 1 && texts(list).contains("report.txt") && texts(list).contains(FormatUtils.formatSize((long) content.length)));
        main.findViewById(R.id.gl_button).performClick();
        clickText(list, "report.txt");
        main.findViewById(R.id.button_upload).performClick();
        choose(next(), "Docs", "Upload");
        assertTrue(next() instanceof UploadActivity);
        JsonObject uploaded = waitForFile(docs, "report.txt");
        assertArrayEquals(content, serverFile(jwt, uploaded.get("fileId").getAsString()));
    }

    /** Pictures: the albums, then an album's photos in a grid with the OK button's label; checking a photo counts it there. */
    @Test
    public void uploadsAPhotoFromAnAlbum() throws Exception {
        mediaFile("DCIM/Camera/beach.jpg", content);
        Activity main = login("alice", "secret");
        main.findViewById(R.id.upload_btn).performClick();
        dialog().findViewById(R.id.float_upload_pic_btn).performClick();
        Activity local = next();
        RecyclerView files = local.findViewById(R.id.main_list_recyclerview);
        waitUntil(() -> texts(files).contains("Camera"));
        clickText(files, "Camera");
        // Opening an album switches the list to a grid. One child means the album's only photo is
        // shown.
        waitUntil(() -> files.getLayoutManager() instanceof GridLayoutManager && files.getChildCount() == 1);
        TextView ok = local.findViewById(R.id.ok_button);
        assertEquals(local.getString(R.string.upload_button_choice_null_pic), ok.getText().toString());
        files.getChildAt(0).performClick();
        // The label counts the checked photos: the empty-choice text before the click, then the
        // count 1 after it.
        assertEquals(local.getString(R.string.upload_button_choice_number, 1), ok.getText().toString());
    }

    /** On the main list: Upload, Documents, checks the file, picks the server folder, OK; returns the upload queue it opens. */
    private Activity uploadFromPhone(Activity main, String name, String folder) {
        pick(main, name, folder);
        Activity queue = next();
        assertTrue(queue instanceof UploadActivity);
        return queue;
    }

    /** On the main list: Upload, Documents, checks the file, picks the server folder, OK. */
    private void pick(Activity main, String name, String folder) {
        main.findViewById(R.id.upload_btn).performClick();
        dialog().findViewById(R.id.float_upload_doc_btn).performClick();
        Activity local = next();
        View files = local.findViewById(R.id.main_list_recyclerview);
        // The phone's files load in the background.
        waitUntil(() -> texts(files).contains(name));
        clickText(files, name);
        local.findViewById(R.id.manage_select).performClick();
        Activity folders = next();
        choose(folders, folder, "OK");
        // The picker's result is passed to the local file list by hand.
        returnResult(folders, local);
        local.findViewById(R.id.ok_button).performClick();
    }

    /** On the server folder picker: opens the folder and presses its OK button (labelled so). */
    private static void choose(Activity folders, String folder, String ok) {
        View list = folders.findViewById(R.id.main_list_recyclerview);
        waitUntil(() -> texts(list).contains(folder));
        clickText(list, folder);
        // The button is found by its label anywhere on the picker's screen.
        clickText(folders.findViewById(android.R.id.content), ok);
    }

    /** Waits for the server to list the file (named so, or ending so) in the folder (the root if null); returns its info. */
    private JsonObject waitForFile(String folder, String name) {
        JsonObject[] found = new JsonObject[1];
        waitUntil(() -> {
            try {
                // An empty pid lists the root. The name is matched by its ending, so ".jpg" finds
                // any such file. When several files match, the one listed last is returned.
                for (JsonElement f : serverApi("GET", "yunpan/file/simplelist?pid=" + (folder == null ? "" : folder), jwt, null).getAsJsonObject("data").getAsJsonArray("list")) {
                    if (f.getAsJsonObject().get("fileName").getAsString().endsWith(name)) {
                        found[0] = f.getAsJsonObject();
                    }
                }
                return found[0] != null;
            } catch (Exception e) {
                // The wait condition cannot throw a checked exception, so a failed call is
                // rethrown as an assertion failure.
                throw new AssertionError(e);
            }
        });
        return found[0];
    }

    /**
     * Lowercase hex with two digits per byte, so the byte 0x0a becomes "0a" and not "a".
     */
    private static String sha1(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file.toPath()))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
