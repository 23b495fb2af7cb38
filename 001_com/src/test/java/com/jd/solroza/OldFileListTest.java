/*
 * Drives the older file-list screen by tapping its views and dialogs, then checks each result
 * twice: in the server's own listing over its API, and in the rows the list shows. Each test first
 * seeds the server with uploads, folders or shares under a token from jwt. It then logs in through
 * oldLogin and keeps the FileListActivity in the list field, which shows, root, more, search and
 * intoFolder all read. serverNames sorts what the old folders API returns, so the expected lists
 * are written in sorted order rather than in the server's order.
 */
package com.jd.solroza;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.jd.solroza.dmv.ui.FileListActivity;
import com.jd.solroza.services.ServiceContainer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import business.solroza.R;
import business.surdoc.SurdocTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older generation's file list: folder actions, copy and move, recycle bin, versions, local search. */
public class OldFileListTest extends SurdocTestCase {

    /**
     * Token for the seeded user; serverNames sends it on every listing, so each test sets it
     * before its first server check.
     */
    private String jwt;
    /**
     * The logged-in file list that most helpers read; a test must assign it before calling shows,
     * root, more, search or intoFolder, or they fail on a null reference.
     */
    private FileListActivity list;

    @Test
    public void folderActionsChangeTheServerAndTheList() throws Exception {
        jwt = jwt("alice", "secret");
        upload(jwt, null, "notes.txt", "hello");
        // Upload comes before login so the first root listing the list fetches already holds the
        // row the wait looks for.
        list = (FileListActivity) oldLogin("alice", "secret");
        waitUntil(() -> shows("notes.txt"));

        // a new folder from the title bar
        tap(list.getSupportActionBar().getCustomView().findViewById(R.id.new_folder_btn));
        // dialog() is read right after each tap, so it picks up the dialog that the tap just
        // opened.
        View edit = dialog();
        ((EditText) edit.findViewById(R.id.dialog_edit)).setText("Reports");
        tap(edit.findViewById(R.id.dialog_ok));
        waitUntil(() -> shows("Reports"));
        assertTrue(serverNames(root()).contains("Reports"));

        // rename the file from its "more" dialog
        more("notes.txt");
        tap(dialog().findViewById(R.id.float_file_more_rename_btn));
        edit = dialog();
        ((EditText) edit.findViewById(R.id.dialog_edit)).setText("minutes.txt");
        tap(edit.findViewById(R.id.dialog_ok));
        waitUntil(() -> shows("minutes.txt"));
        // serverNames sorts by String order, where uppercase sorts before lowercase ('R' is 82,
        // 'm' is 109), so "Reports" comes first.
        assertEquals(List.of("Reports", "minutes.txt"), serverNames(root()));

        // lock the file
        more("minutes.txt");
        tap(dialog().findViewById(R.id.float_file_more_lock_btn));
        // The row's lock icon and the server item are both checked, so the lock is known to have
        // reached the server and not just the screen.
        waitUntil(() -> row(list, "minutes.txt").findViewById(R.id.lock_state).getVisibility() == View.VISIBLE);
        assertEquals(1, oldItem(jwt, root(), "minutes.txt").getAsJsonObject("fileLock").get("lockState").getAsInt());

        // copy it into a folder chosen on the path list, then move it there (where the copy makes it take another name)
        intoFolder("minutes.txt", R.id.float_file_more_copy_btn, "Reports");
        // The folder id is read from the root listing so the copy can be listed inside Reports.
        String reports = oldItem(jwt, root(), "Reports").get("id").getAsString();
        assertEquals(List.of("minutes.txt"), serverNames(reports));
        intoFolder("minutes.txt", R.id.float_file_more_move_btn, "Reports");
        assertEquals(List.of("Reports"), serverNames(root()));
        // The copy already put a minutes.txt in Reports, so the moved file takes the name
        // minutes(1).txt; it sorts first because '(' (40) comes before '.' (46).
        assertEquals(List.of("minutes(1).txt", "minutes.txt"), serverNames(reports));
        // The move leaves the root holding only Reports, so the row has to leave the list before
        // Reports is opened.
        waitUntil(() -> !shows("minutes.txt"));
        open(list, "Reports");
        waitUntil(() -> shows("minutes(1).txt") && shows("minutes.txt"));
    }

    @Test
    public void refusedNamesLeaveTheServerAndTheListAsTheyWere() throws Exception {
        jwt = jwt("alice", "secret");
        upload(jwt, null, "a.txt", "a");
        upload(jwt, null, "b.txt", "b");
        list = (FileListActivity) oldLogin("alice", "secret");
        waitUntil(() -> shows("b.txt"));

        // the app refuses a folder name with a slash
        tap(list.getSupportActionBar().getCustomView().findViewById(R.id.new_folder_btn));
        View edit = dialog();
        ((EditText) edit.findViewById(R.id.dialog_edit)).setText("x/y");
        tap(edit.findViewById(R.id.dialog_ok));
        // This check is made in the app: the dialog shows the invalid-name text before any folder
        // listing is checked, and cancel closes it.
        waitUntil(() -> texts(dialog()).contains(list.getString(R.string.b2_0_folder_name_is_not_valid)));
        tap(dialog().findViewById(R.id.dialog_cancel_btn));

        // the server refuses a name that another file has
        more("a.txt");
        tap(dialog().findViewById(R.id.float_file_more_rename_btn));
        edit = dialog();
        ((EditText) edit.findViewById(R.id.dialog_edit)).setText("b.txt");
        tap(edit.findViewById(R.id.dialog_ok));
        // The rename reaches the server, which refuses the duplicate name; the assertions below
        // show that neither the server nor the list changed.
        waitUntil(() -> texts(dialog()).contains(list.getString(R.string.b2_0_has_same_name_file)));
        assertEquals(List.of("a.txt", "b.txt"), serverNames(root()));
        assertTrue(shows("a.txt"));
    }

    @Test
    public void recycleBinRestoresPurgesAndEmpties() throws Exception {
        jwt = jwt("alice", "secret");
        for (String name : List.of("a.txt", "b.txt", "c.txt")) {
            upload(jwt, null, name, name);
        }
        list = (FileListActivity) oldLogin("alice", "secret");
        waitUntil(() -> shows("c.txt"));

        // select all in the manage mode and delete to the recycle bin
        assertFalse(list.findViewById(R.id.manage_bottom_bar).isShown());
        // Manage mode is hidden until gl_button is tapped, and select-all and delete are only
        // reachable from its bars.
        tap(list.findViewById(R.id.gl_button));
        assertTrue(list.findViewById(R.id.manage_bottom_bar).isShown());
        tap(list.getSupportActionBar().getCustomView().findViewById(R.id.all_select_btn));
        tap(list.findViewById(R.id.manage_delete));
        tap(dialog().findViewById(R.id.dialog_ok));
        waitUntil(() -> !shows("a.txt") && !shows("c.txt"));
        assertEquals(List.of(), serverNames(root()));
        // The recycle bin's folder id comes from the app's state, so its contents can be listed on
        // the server like any other folder.
        String bin = ServiceContainer.getInstance().getAppStateService().getTrashDirId(list);
        assertEquals(List.of("a.txt", "b.txt", "c.txt"), serverNames(bin));

        // settings, recycle bin, my recycle bin
        tap(list.getSupportActionBar().getCustomView().findViewById(R.id.settings_btn));
        android.preference.PreferenceActivity settings = (android.preference.PreferenceActivity) next();
        android.widget.ListView prefs = settings.getListView();
        // The settings rows come from preferences, so the recycle entry is found by its key and
        // clicked through the ListView, as a real tap would.
        for (int i = 0; i < prefs.getAdapter().getCount(); i++) {
            Object p = prefs.getAdapter().getItem(i);
            if (p instanceof android.preference.Preference && "PREFERENCE_KEY_SKYDRIVER_RECYCLE".equals(((android.preference.Preference) p).getKey())) {
                prefs.performItemClick(prefs.getAdapter().getView(i, null, prefs), i, i);
            }
        }
        B2_0_ListActivity recycle = (B2_0_ListActivity) next();
        // The rows appear only after the second child of the rg group is chosen, which is why the
        // wait comes after this tap.
        tap(((ViewGroup) recycle.findViewById(R.id.rg)).getChildAt(1));
        waitUntil(() -> row(recycle, "b.txt") != null);

        // Restoring a.txt moves it back to the root, so it leaves the bin rows and shows in the
        // server's root listing.
        tap(row(recycle, "a.txt").findViewById(R.id.item_reback_btn));
        tap(dialog().findViewById(R.id.dialog_ok));
        waitUntil(() -> row(recycle, "a.txt") == null);
        assertEquals(List.of("a.txt"), serverNames(root()));

        // Purging b.txt removes it from the bin only; the root still holds just a.txt.
        tap(row(recycle, "b.txt").findViewById(R.id.item_delete_btn));
        tap(dialog().findViewById(R.id.dialog_ok));
        waitUntil(() -> row(recycle, "b.txt") == null);
        assertEquals(List.of("c.txt"), serverNames(bin));

        // The right action-bar button empties the whole bin once the dialog is confirmed.
        tap(recycle.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right_btn));
        tap(dialog().findViewById(R.id.dialog_ok));
        waitUntil(() -> row(recycle, "c.txt") == null);
        assertEquals(List.of(), serverNames(bin));

        // The restored a.txt shows once the test is back on the list.
        returnTo(list);
        waitUntil(() -> shows("a.txt"));
    }

    @Test
    public void anOlderVersionBecomesTheCurrentOne() throws Exception {
        jwt = jwt("alice", "secret");
        upload(jwt, null, "plan.txt", "first");
        // Writing the same name a second time gives the file a second version, which the row must
        // show as V2 before the test goes on.
        serverApi("PUT", "yunpan/file/content?name=plan.txt&strategy=3", jwt, "second");
        list = (FileListActivity) oldLogin("alice", "secret");
        waitUntil(() -> row(list, "plan.txt") != null && texts(row(list, "plan.txt")).contains("V2"));

        more("plan.txt");
        tap(dialog().findViewById(R.id.float_file_more_history_version_btn));
        android.app.Activity versions = next();
        // The versions screen loads its rows after it starts, so V1 is waited for before it is
        // opened.
        waitUntil(() -> row(versions, "V1") != null);
        open(versions, "V1");
        tap(dialog().findViewById(R.id.dialog_ok_btn));
        // Making V1 current adds a new version instead of rewriting an old one, so V3 appears; the
        // server size is then 5, the byte length of "first".
        waitUntil(() -> row(versions, "V3") != null);
        assertEquals("5", oldItem(jwt, root(), "plan.txt").get("size").getAsString());

        versions.finish();
        // Robolectric does not pass a finished activity's result back by itself, so the versions
        // screen's result code and intent are handed to the list here.
        shadowOf(list).receiveResult(versions.getIntent(), shadowOf(versions).getResultCode(), shadowOf(versions).getResultIntent());
        returnTo(list);
        waitUntil(() -> texts(row(list, "plan.txt")).contains("V3"));
    }

    @Test
    public void browsesMySharesAndTheSharesOfOthers() throws Exception {
        jwt = jwt("alice", "secret");
        String bob = jwt("bob", "secret");
        // Each user shares one folder with the other: Mine goes one way, and Team, with t.txt
        // inside, goes the other, so each space has a folder that only it should show.
        share(jwt, serverApi("POST", "yunpan/file/createFolder", jwt, "name=Mine").getAsJsonObject("data").get("fileId").getAsString(), "bob");
        String team = serverApi("POST", "yunpan/file/createFolder", bob, "name=Team").getAsJsonObject("data").get("fileId").getAsString();
        upload(bob, team, "t.txt", "team");
        share(bob, team, "alice");
        list = (FileListActivity) oldLogin("alice", "secret");
        waitUntil(() -> shows("Mine"));

        // the local downloads tab lists no cloud folder; the cloud tab comes back to where it was
        tap(list.findViewById(R.id.local_radiobutton));
        waitUntil(() -> !shows("Mine"));
        tap(list.findViewById(R.id.cloud_radiobutton));
        waitUntil(() -> shows("Mine"));

        space(R.id.received_share);
        // Received shares list Team from the other user but not the user's own Mine; opening Team
        // shows the file inside.
        waitUntil(() -> shows("Team") && !shows("Mine"));
        open(list, "Team");
        waitUntil(() -> shows("t.txt"));

        space(R.id.my_share);
        waitUntil(() -> shows("Mine") && !shows("Team"));

        // The our_cloud space shows Team but not Mine, which the wait checks.
        space(R.id.our_cloud);
        waitUntil(() -> shows("Team") && !shows("Mine"));
    }

    @Test
    public void searchFindsWhatTheListHasCached() throws Exception {
        jwt = jwt("alice", "secret");
        String reports = serverApi("POST", "yunpan/file/createFolder", jwt, "name=Reports").getAsJsonObject("data").get("fileId").getAsString();
        upload(jwt, reports, "report-2024.txt", "r");
        list = (FileListActivity) oldLogin("alice", "secret");
        waitUntil(() -> shows("Reports"));

        // the folder's content is on the server only: the search does not find it
        android.app.Activity search = search("2024");
        assertEquals(List.of(), texts(search.findViewById(R.id.search_result_list)));
        tap(((com.actionbarsherlock.app.SherlockFragmentActivity) search).getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right_btn));

        // once the list has shown it, it does; a folder found opens in the list
        returnTo(list);
        open(list, "Reports");
        waitUntil(() -> shows("report-2024.txt"));
        // The back key leaves the Reports folder, so the list is one level up before the search
        // opens.
        list.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        search = search("report");
        // Once Reports has been shown, the search finds both the folder and the file in it.
        assertTrue(texts(search.findViewById(R.id.search_result_list)).containsAll(List.of("Reports", "report-2024.txt")));
        open(search, "Reports");
        // Opening a folder in the results finishes the search with a result, handed back to the
        // list by hand so that the list opens that folder.
        shadowOf(list).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitUntil(() -> shows("report-2024.txt"));
    }

    @Test
    public void searchFollowsWhatTheListChanged() throws Exception {
        jwt = jwt("alice", "secret");
        upload(jwt, null, "draft.txt", "d");
        upload(jwt, null, "old.txt", "o");
        list = (FileListActivity) oldLogin("alice", "secret");
        waitUntil(() -> shows("old.txt"));

        more("draft.txt");
        tap(dialog().findViewById(R.id.float_file_more_rename_btn));
        View edit = dialog();
        ((EditText) edit.findViewById(R.id.dialog_edit)).setText("final.txt");
        tap(edit.findViewById(R.id.dialog_ok));
        waitUntil(() -> shows("final.txt"));
        // imagebutton2 deletes the row after the dialog is confirmed, without going through the
        // "more" dialog.
        tap(row(list, "old.txt").findViewById(R.id.imagebutton2));
        tap(dialog().findViewById(R.id.dialog_ok));
        waitUntil(() -> !shows("old.txt"));

        android.app.Activity search = search("t");
        // "t" is in final.txt, draft.txt and old.txt alike, so the single match shows that the
        // cache followed the rename and the delete.
        assertEquals(List.of("final.txt"), names(search));
    }

    /** Copies or moves a file from its "more" dialog into a folder chosen on the path list, and returns to the list. */
    private void intoFolder(String name, int button, String folder) {
        // The "more" dialog's copy or move button, given by id, opens the path list as the next
        // activity.
        more(name);
        tap(dialog().findViewById(button));
        B2_0_ListActivity paths = (B2_0_ListActivity) next();
        // The path list fills in after it starts, so the folder row is waited for before it is
        // clicked.
        waitUntil(() -> row(paths, folder) != null);
        open(paths, folder);
        tap(paths.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right_btn));
        // The test waits until the path list is finishing, so returnTo runs only after the copy or
        // move was confirmed.
        waitUntil(paths::isFinishing);
        returnTo(list);
    }

    /** Opens the search from the list and types a text; returns the search screen. */
    private android.app.Activity search(String text) {
        // The search screen is the next activity started from the list; setting the text and then
        // running idle lets the results react before they are read.
        tap(list.findViewById(R.id.search_button));
        android.app.Activity search = next();
        ((EditText) search.findViewById(R.id.search_edit)).setText(text);
        idle();
        return search;
    }

    /** The names the search screen lists. */
    private static List<String> names(android.app.Activity search) {
        // Only rows the result ListView has laid out are read, by their item_title_tv; rows
        // without that view would throw.
        List<String> names = new ArrayList<>();
        ViewGroup rows = (ViewGroup) search.findViewById(R.id.search_result_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.item_title_tv)).getText().toString());
        }
        return names;
    }

    /** Picks a space in the list that a click on the title opens. */
    private void space(int button) {
        // Tapping the title opens a popup window; the button is looked up in the latest popup the
        // application shows.
        tap(list.getSupportActionBar().getCustomView().findViewById(R.id.title_tv));
        tap(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button));
    }

    /** Shares a file or folder with a user over the server's API. */
    private void share(String owner, String fileId, String user) throws Exception {
        // get(0) takes the first user that matches the real name and the first share role on the
        // server's list; if either list is empty, the call throws.
        String userId = serverApi("GET", "yunpan/user/list?realName=" + user, owner, null)
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString();
        String role = serverApi("GET", "yunpan/sharefile_role/alllist", owner, null)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        // The share body is built as JSON text with the file id, user id and role id.
        serverApi("POST", "yunpan/sharefile/", owner, "{\"fileId\":\"" + fileId
                + "\",\"sharefileReceivers\":[{\"userId\":\"" + userId + "\",\"sharefileRoleId\":\"" + role + "\"}]}");
    }

    /** The row of a list screen that shows this name, or null. */
    private static View row(android.app.Activity screen, String name) {
        // Looks for list_view first, then search_result_list, then the first child of the content
        // view, so one helper works on screens whose lists have other ids.
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.list_view);
        if (rows == null) {
            rows = (ViewGroup) screen.findViewById(R.id.search_result_list);
        }
        if (rows == null) {
            rows = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        }
        // Only the children currently laid out are searched; a name on no such row gives null.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(name)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** Clicks the list item that shows this name. */
    private static void open(android.app.Activity screen, String name) {
        // The row has to be a direct child of a ListView or the cast fails; performItemClick with
        // its position and id reaches the item listener as a tap would.
        View row = row(screen, name);
        android.widget.ListView lv = (android.widget.ListView) row.getParent();
        int position = lv.getPositionForView(row);
        lv.performItemClick(row, position, lv.getItemIdAtPosition(position));
        idle();
    }

    private String root() {
        return ServiceContainer.getInstance().getAppStateService().getRootDirId(list);
    }

    private boolean shows(String name) {
        // Only the file list's list_view is read, so dialogs or other screens don't count.
        return texts(list.findViewById(R.id.list_view)).contains(name);
    }

    /** Opens a row's action buttons and clicks "more". */
    private void more(String name) {
        // bt_open reveals the row's action buttons; the "more" button, imagebutton4, is tapped
        // after that.
        View row = row(list, name);
        tap(row.findViewById(R.id.bt_open));
        tap(row.findViewById(R.id.imagebutton4));
    }

    /** The names in a folder as the server lists them over the old API. */
    private List<String> serverNames(String folderId) throws Exception {
        List<String> names = new ArrayList<>();
        // The old folders API returns the items in its entries array; the sort with a null
        // comparator uses String's natural order.
        for (JsonElement e : serverApi("GET", "api/v1/folders/" + folderId + "/items", jwt, null).getAsJsonArray("entries")) {
            names.add(e.getAsJsonObject().get("name").getAsString());
        }
        names.sort(null);
        return names;
    }
}
