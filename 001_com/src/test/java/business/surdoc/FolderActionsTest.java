/*
 * Drives the main file list through Robolectric against the test server, using the base class
 * helpers jwt, upload, folder and serverApi. Each test seeds data through the server API, logs in,
 * waits for the expected rows, and then acts through the UI. The UI actions cover creating a
 * folder, renaming, moving, copying, deleting to the recycle bin, removing a share link and
 * cancelling a share. Each result is checked twice: on screen with shows or on-screen text, and on
 * the server through its listings. Rows are found by their visible text, and dialogs share one
 * edit field and OK button. intoDocs mimics a device covering the list and recreating the target
 * picker.
 */
package business.surdoc;

import android.app.Activity;
import android.app.Instrumentation;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import business.solroza.R;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Create a folder, rename, delete, move, copy and cancel a share on the main list. */
public class FolderActionsTest extends SurdocTestCase {

    @Test
    public void createsAFolderWithTheNewFolderButton() throws Exception {
        String jwt = jwt("alice", "secret");
        folder(jwt, null, "Docs");
        Activity main = login("alice", "secret");
        RecyclerView list = main.findViewById(R.id.main_list_recyclerview);
        shows(list, "Docs");

        View dialog = newFolder(main);
        // A name of only a space is rejected inside the dialog, which stays open, so the same
        // dialog takes "Plans" next.
        typeAndOk(dialog, " ");
        waitUntil(() -> texts(dialog).contains("Enter a file name"));
        typeAndOk(dialog, "Plans");
        // The screen lists the newest folder first, while the server listing below is sorted by
        // name ascending.
        shows(list, "Plans", "Docs");
        assertEquals(asList("Docs", "Plans"), names(list(jwt, "")));

        // a name that is taken: the dialog asks the server to keep both (its operation type is the server's strategy 1)
        typeAndOk(newFolder(main), "Docs");
        // The duplicate is kept under a "(1)" suffix rather than replacing Docs.
        shows(list, "Docs(1)", "Plans", "Docs");
    }

    @Test
    public void renamesAndShowsWhyANameIsRefused() throws Exception {
        String jwt = jwt("alice", "secret");
        upload(jwt, null, "a.txt", "a");
        upload(jwt, null, "b.txt", "b");
        Activity main = login("alice", "secret");
        RecyclerView list = main.findViewById(R.id.main_list_recyclerview);
        shows(list, "b.txt", "a.txt");

        // A row's more button only exists after its actions are opened, and the rename dialog
        // starts with the current name.
        actions(list, "a.txt").findViewById(R.id.more_btn).performClick();
        dialog().findViewById(R.id.float_file_more_rename_btn).performClick();
        View rename = dialog();
        assertEquals("a.txt", ((EditText) rename.findViewById(R.id.dialog_editText)).getText().toString());
        // A taken name and an invalid character are both refused inside the dialog. The unchanged
        // server listing confirms neither rename reached the server.
        typeAndOk(rename, "b.txt");
        waitUntil(() -> texts(rename).contains("\"b.txt\" already exists"));
        typeAndOk(rename, "a:b.txt");
        waitUntil(() -> texts(rename).contains("The file name is not valid"));
        assertEquals(asList("a.txt", "b.txt"), names(list(jwt, "")));

        // The same open dialog then accepts a valid name.
        typeAndOk(rename, "c.txt");
        shows(list, "c.txt", "b.txt");
        assertEquals(asList("b.txt", "c.txt"), names(list(jwt, "")));
    }

    /** A move takes the file out of its folder, a copy leaves it there. */
    @Test
    public void movesAndCopiesIntoAFolder() throws Exception {
        String jwt = jwt("alice", "secret");
        String docs = folder(jwt, null, "Docs");
        upload(jwt, null, "a.txt", "a");
        upload(jwt, null, "b.txt", "b");
        Activity main = login("alice", "secret");
        RecyclerView list = main.findViewById(R.id.main_list_recyclerview);
        shows(list, "Docs", "b.txt", "a.txt");

        actions(list, "a.txt").findViewById(R.id.more_btn).performClick();
        dialog().findViewById(R.id.float_file_more_move_btn).performClick();
        intoDocs(main, "Move (1)");
        shows(list, "Docs", "b.txt");
        // Docs is then moved into itself. The toast is checked against move_result built from "0"
        // and "1", and the final root listing still holds Docs.
        actions(list, "Docs").findViewById(R.id.more_btn).performClick();
        dialog().findViewById(R.id.float_file_more_move_btn).performClick();
        intoDocs(main, "Move (1)");
        assertEquals(main.getString(R.string.move_result, "0", "1"), ShadowToast.getTextOfLatestToast());

        // After gl_button is pressed, clicking a row's name marks it for the toolbar copy button.
        main.findViewById(R.id.gl_button).performClick();
        clickText(list, "b.txt");
        main.findViewById(R.id.button_copy).performClick();
        intoDocs(main, "Copy (1)");
        shows(list, "Docs", "b.txt");

        // a.txt has left the root after the move, while b.txt stays there after the copy. Docs
        // holds the moved a.txt and the copied b.txt.
        assertEquals(asList("b.txt", "Docs"), names(list(jwt, "")));
        assertEquals(asList("a.txt", "b.txt"), names(list(jwt, "pid=" + docs)));
    }

    /** Cloud files go to the recycle bin; a share link is removed. */
    @Test
    public void deletesAFileToTheRecycleBinAndRemovesAShareLink() throws Exception {
        String jwt = jwt("alice", "secret");
        upload(jwt, null, "a.txt", "a");
        String b = upload(jwt, null, "b.txt", "b").get("fileId").getAsString();
        // A public share link for b.txt is created through the API, so it appears under My share
        // links.
        serverApi("POST", "yunpan/sharelink/", jwt, "fileId=" + b + "&isPublic=1");
        Activity main = login("alice", "secret");
        RecyclerView list = main.findViewById(R.id.main_list_recyclerview);
        shows(list, "b.txt", "a.txt");

        actions(list, "a.txt").findViewById(R.id.delete_btn).performClick();
        View recycle = dialog();
        assertTrue(texts(recycle).contains("Move a.txt to the recycle bin?"));
        recycle.findViewById(R.id.ok_button).performClick();
        shows(list, "b.txt");
        // The deleted file leaves the list but is listed in the server's recycle bin.
        assertEquals(asList("a.txt"), names(serverApi("GET", "yunpan/file/recyclebin", jwt, null).getAsJsonObject("data").getAsJsonArray("list")));

        space(main, R.id.my_share_link, "My share links");
        shows(list, "b.txt");
        actions(list, "b.txt").findViewById(R.id.delete_btn).performClick();
        dialog().findViewById(R.id.ok_button).performClick();
        // Removing the link empties the share-link list, yet b.txt remains in the root, as the
        // last assertion checks.
        shows(list);
        assertEquals(0, serverApi("GET", "yunpan/sharelink/list", jwt, null).getAsJsonObject("data").get("total").getAsInt());
        assertEquals(asList("b.txt"), names(list(jwt, "")));
    }

    @Test
    public void cancelsAShareFromMyShares() throws Exception {
        String alice = jwt("alice", "secret"), bob = jwt("bob", "secret");
        String docs = folder(alice, null, "Docs");
        // Bob's user id and the first share role come from the server, so the share request uses
        // real ids.
        String bobId = serverApi("GET", "yunpan/user/list?realName=bob", alice, null)
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString();
        String role = serverApi("GET", "yunpan/sharefile_role/alllist", alice, null)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        serverApi("POST", "yunpan/sharefile/", alice, "{\"fileId\":\"" + docs + "\",\"sharefileType\":\"0\",\"sharefileReceivers\":"
                + "[{\"userId\":\"" + bobId + "\",\"sharefileRoleId\":\"" + role + "\"}]}");
        Activity main = login("alice", "secret");
        RecyclerView list = main.findViewById(R.id.main_list_recyclerview);
        space(main, R.id.my_share, "My shares");
        shows(list, "Docs");

        actions(list, "Docs").findViewById(R.id.cancel_share_btn).performClick();
        dialog().findViewById(R.id.ok_button).performClick();
        shows(list);
        // After the cancel, bob's received shares total zero while alice still owns Docs.
        assertEquals(0, serverApi("GET", "yunpan/sharefile/myreceivefiles?shareType=0", bob, null).getAsJsonObject("data").get("total").getAsInt());
        assertEquals(asList("Docs"), names(list(alice, "")));
    }

    /** Opens the new folder dialog. */
    private static View newFolder(Activity main) {
        main.findViewById(R.id.new_folder_btn).performClick();
        return dialog();
    }

    private static void typeAndOk(View dialog, String name) {
        ((EditText) dialog.findViewById(R.id.dialog_editText)).setText(name);
        dialog.findViewById(R.id.ok_button).performClick();
        idle();
    }

    /** Opens a row's actions (the row's open button) and returns the row. */
    private static View actions(RecyclerView list, String name) {
        // The row is looked up again after idle, because the actions click can rebind the list's
        // child views.
        row(list, name).findViewById(R.id.bt_open).performClick();
        idle();
        return row(list, name);
    }

    private static View row(RecyclerView list, String name) {
        // Only attached children are searched, so the row must currently be laid out. The error
        // message lists the names that are shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no " + name + " in " + names(list));
    }

    /**
     * On the move or copy screen that the main list started (which it covers: the list stops, as on a device), turned once
     * (the system creates it again from its intent), opens Docs, checks the OK button's label and presses it; back on the
     * list once that screen is done.
     */
    private void intoDocs(Activity main, String ok) {
        idle();
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // The main list is paused and stopped first, as it would be when the picker covers it.
        device.callActivityOnPause(main);
        device.callActivityOnStop(main);
        Activity turned = next();
        device.callActivityOnPause(turned);
        device.callActivityOnStop(turned);
        device.callActivityOnDestroy(turned);
        // The picker is rebuilt from its own intent, like a rotation, so its state must survive
        // recreation from that intent alone.
        Activity target = Robolectric.buildActivity(turned.getClass(), turned.getIntent()).setup().get();
        RecyclerView folders = target.findViewById(R.id.main_list_recyclerview);
        waitUntil(() -> names(folders).contains("Docs"));
        clickText(folders, "Docs");
        waitUntil(() -> texts(target.findViewById(R.id.current_folder_name)).contains("Docs"));
        assertEquals(ok, texts(target.findViewById(R.id.ok_button)).get(0));
        target.findViewById(R.id.ok_button).performClick();
        // The main list is restored only after the picker finishes, so its restart and resume see
        // the server's new state.
        waitUntil(target::isFinishing);
        device.callActivityOnRestart(main);
        device.callActivityOnStart(main);
        device.callActivityOnResume(main);
        idle();
    }

    /** The files of a folder as the server lists them (by name); query such as "pid=...". */
    private JsonArray list(String jwt, String query) throws Exception {
        // query is appended after "&", so an empty query lists the root and "pid=id" lists that
        // folder. The order is by file name ascending.
        return serverApi("GET", "yunpan/file/simplelist?orderBy=fileName:asc&" + query, jwt, null).getAsJsonObject("data").getAsJsonArray("list");
    }

    private static List<String> names(JsonArray files) {
        // Keeps the server's order, so assertions compare exact sequences.
        List<String> out = new ArrayList<>();
        for (JsonElement file : files) {
            out.add(file.getAsJsonObject().get("fileName").getAsString());
        }
        return out;
    }
}
