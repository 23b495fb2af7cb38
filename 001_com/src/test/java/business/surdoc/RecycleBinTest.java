/*
 * Drives the recycle bin screens end to end against the test server: each test seeds alice's files
 * through server calls, works the screens by clicks and then reads the server's lists back. Files
 * reach the bin either through the delete button on a main-list row or through a direct delete
 * call, and the bin itself is reached from the settings screen. A row's action buttons (delete,
 * recover, remove) are clicked only after the row's open button has been pressed and the looper
 * idled, so that those buttons are shown. The final checks read names from the server rather than
 * from the screen, so they test what the server holds.
 */
package business.surdoc;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import business.solroza.R;

import static org.junit.Assert.assertEquals;

/** The recycle bin: list, restore into a chosen folder, delete for good, empty. */
public class RecycleBinTest extends SurdocTestCase {

    /** A file deleted on the main list is in the bin; restoring it puts it into the folder chosen for it. */
    @Test
    public void restoresADeletedFileIntoAChosenFolder() throws Exception {
        String jwt = jwt("alice", "secret");
        upload(jwt, null, "old.txt", "x");
        // The new folder's id is taken from the create reply and kept, so that the last check can
        // list that folder by pid.
        String archive = serverApi("POST", "yunpan/file/createFolder", jwt, "name=Archive").getAsJsonObject("data").get("fileId").getAsString();
        Activity main = login("alice", "secret");
        RecyclerView list = main.findViewById(R.id.main_list_recyclerview);
        waitUntil(() -> texts(list).contains("old.txt"));
        // Pressing the row's open button and idling brings out the row's action buttons, which the
        // delete click below needs.
        rowOf(list, "old.txt").findViewById(R.id.bt_open).performClick();
        idle();
        rowOf(list, "old.txt").findViewById(R.id.delete_btn).performClick();
        // The delete asks for confirmation, and ok in that dialog carries it out; the row is
        // awaited to disappear before the bin is opened.
        dialog().findViewById(R.id.ok_button).performClick();
        waitUntil(() -> !texts(list).contains("old.txt"));

        Activity bin = recycleBin(main);
        RecyclerView binList = bin.findViewById(R.id.main_list_recyclerview);
        waitUntil(() -> texts(binList).contains("old.txt"));
        rowOf(binList, "old.txt").findViewById(R.id.bt_open).performClick();
        idle();
        rowOf(binList, "old.txt").findViewById(R.id.recover_btn).performClick();
        Activity restore = next();
        RecyclerView folders = restore.findViewById(R.id.main_list_recyclerview);
        waitUntil(() -> texts(folders).contains("Archive"));
        clickText(folders, "Archive");
        // The wait holds until Archive appears in the screen's title area and is no longer a row
        // of the list, that is, until the screen shows Archive's contents, so ok restores into it.
        waitUntil(() -> texts(restore.getWindow().getDecorView()).contains("Archive") && !texts(folders).contains("Archive"));
        restore.findViewById(R.id.ok_button).performClick();
        waitUntil(restore::isFinishing);

        assertEquals(List.of("old.txt"), names("yunpan/file/simplelist?pid=" + archive));
        // An empty bin after the restore shows that the file left the bin.
        assertEquals(List.of(), names("yunpan/file/recyclebin"));
    }

    /** Restoring where an item of the same name is keeps both: the restored file takes a new name; the target is the
     *  folder shown when Restore is pressed (here My cloud), not the one the file was deleted from. */
    @Test
    public void restoresUnderANewNameBesideAnItemOfTheSameName() throws Exception {
        String jwt = jwt("alice", "secret");
        String docs = serverApi("POST", "yunpan/file/createFolder", jwt, "name=Docs").getAsJsonObject("data").get("fileId").getAsString();
        // report.txt is placed in Docs and deleted at once through the server, so the bin holds it
        // while a newer report.txt is uploaded to the root.
        delete(jwt, upload(jwt, docs, "report.txt", "old").get("fileId").getAsString());
        upload(jwt, null, "report.txt", "new");
        Activity bin = recycleBin(login("alice", "secret"));
        RecyclerView binList = bin.findViewById(R.id.main_list_recyclerview);
        waitUntil(() -> texts(binList).contains("report.txt"));
        rowOf(binList, "report.txt").findViewById(R.id.bt_open).performClick();
        idle();
        rowOf(binList, "report.txt").findViewById(R.id.recover_btn).performClick();
        Activity restore = next();
        waitUntil(() -> texts(restore.findViewById(R.id.main_list_recyclerview)).contains("Docs"));
        // ok is pressed without entering Docs, so the target is the root level the restore screen
        // opened on.
        restore.findViewById(R.id.ok_button).performClick();
        waitUntil(restore::isFinishing);
        // The expected toast is the copy_result string filled with the arguments 1 and 0.
        assertEquals(restore.getString(R.string.copy_result, 1, 0), ShadowToast.getTextOfLatestToast());
        // Sorted by name, the root holds Docs, the restored file renamed with (1) and the newer
        // file, and the last check shows Docs stayed empty.
        assertEquals(List.of("Docs", "report(1).txt", "report.txt"), names("yunpan/file/simplelist?orderBy=fileName"));
        assertEquals(List.of(), names("yunpan/file/simplelist?pid=" + docs));
    }

    /** Deleting a file for good, then emptying the bin, removes them from the server. */
    @Test
    public void deletesForGoodAndEmptiesTheBin() throws Exception {
        String jwt = jwt("alice", "secret");
        String a = upload(jwt, null, "a.txt", "x").get("fileId").getAsString();
        delete(jwt, a);
        delete(jwt, upload(jwt, null, "b.txt", "x").get("fileId").getAsString());
        // A folder is put in the bin too, so that emptying covers folders as well as files.
        delete(jwt, serverApi("POST", "yunpan/file/createFolder", jwt, "name=c").getAsJsonObject("data").get("fileId").getAsString());
        Activity bin = recycleBin(login("alice", "secret"));
        RecyclerView binList = bin.findViewById(R.id.main_list_recyclerview);
        // Waiting for the first and the last seeded names lets the list fill before a row is used.
        waitUntil(() -> texts(binList).contains("a.txt") && texts(binList).contains("c"));
        rowOf(binList, "a.txt").findViewById(R.id.bt_open).performClick();
        idle();
        rowOf(binList, "a.txt").findViewById(R.id.remove_btn).performClick();
        dialog().findViewById(R.id.ok_button).performClick();
        waitUntil(() -> !texts(binList).contains("a.txt"));
        assertEquals(List.of("b.txt", "c"), names("yunpan/file/recyclebin?orderBy=fileName"));
        // A simplefile request for the removed file's id answers code 404, so the file is gone
        // from the server, not only from the list.
        assertEquals("404", serverApi("GET", "yunpan/file/simplefile?id=" + a, jwt, null).get("code").getAsString());

        // The title bar's right button empties the whole bin once its dialog is confirmed.
        bin.getWindow().getDecorView().findViewById(R.id.right_btn).performClick();
        dialog().findViewById(R.id.ok_button).performClick();
        waitUntil(() -> !texts(binList).contains("b.txt"));
        assertEquals(List.of(), names("yunpan/file/recyclebin"));
        // The root list is empty too, so nothing that was emptied from the bin came back to My
        // cloud.
        assertEquals(List.of(), names("yunpan/file/simplelist"));
    }

    private void delete(String jwt, String id) throws Exception {
        // The body is a JSON array of objects that each carry an id.
        serverApi("POST", "yunpan/file/delete", jwt, "[{\"id\":\"" + id + "\"}]");
    }

    /** Opens the recycle bin from the settings screen. */
    private Activity recycleBin(Activity main) {
        main.findViewById(R.id.settings_btn).performClick();
        Activity settings = next();
        settings.findViewById(R.id.recycle_bin_layout).performClick();
        // The screen started from the settings row is the bin.
        return next();
    }

    /** The names of a list the server gives alice. */
    private List<String> names(String path) throws Exception {
        List<String> out = new ArrayList<>();
        // Each call gets a new token for alice; the names are read from the list under data in the
        // reply.
        JsonArray list = serverApi("GET", path, jwt("alice", "secret"), null).getAsJsonObject("data").getAsJsonArray("list");
        for (JsonElement e : list) {
            out.add(e.getAsJsonObject().get("fileName").getAsString());
        }
        return out;
    }
}
