/*
 * Drives the main list through Robolectric: each test first seeds the server over its API with
 * jwt, folder, upload and serverApi, then logs in through the UI and checks the visible row names
 * with shows. Because the seeding comes first, the first listing already includes those files. The
 * private helpers act as a user would: sort picks a choice from the sort popup, pull drags the
 * pull-to-refresh frame and then steps the clock and main looper, and share posts a share through
 * the API.
 */
package business.surdoc;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

import business.solroza.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the cloud on the main list. */
public class BrowseTest extends SurdocTestCase {

    /**
     * Folders list ahead of files, as Docs before the newer a.txt shows. A file added through the
     * API after the list is shown appears only once the list is pulled.
     */
    @Test
    public void opensAFolderGoesBackUpAndAPullShowsWhatAnotherClientAdded() throws Exception {
        String jwt = jwt("alice", "secret");
        upload(jwt, folder(jwt, null, "Docs"), "inner.txt", "x");
        upload(jwt, null, "a.txt", "a");
        Activity main = login("alice", "secret");
        RecyclerView list = main.findViewById(R.id.main_list_recyclerview);
        shows(list, "Docs", "a.txt");

        // Opening a folder replaces the rows with its contents, and back brings the parent's rows
        // again.
        clickText(list, "Docs");
        shows(list, "inner.txt");
        main.onBackPressed();
        shows(list, "Docs", "a.txt");

        // Uploaded through the API as another client would do it; the list shows no change until
        // the pull.
        upload(jwt, null, "new.txt", "n");
        pull(main.findViewById(R.id.list_view_with_empty_view_fragment_ptr_frame));
        shows(list, "Docs", "new.txt", "a.txt");
    }

    /** The newest first at the start; a choice orders by it; the same choice again reverses the direction, which the others keep. */
    @Test
    public void sortsByNameSizeOrTime() throws Exception {
        String jwt = jwt("alice", "secret");
        upload(jwt, null, "b.txt", "bbbbbbbbbb");
        // The pauses give each upload a distinct time, so newest first is c, a, b.
        Thread.sleep(5);
        upload(jwt, null, "a.txt", "a");
        Thread.sleep(5);
        upload(jwt, null, "c.txt", "ccccc");
        Activity main = login("alice", "secret");
        RecyclerView list = main.findViewById(R.id.main_list_recyclerview);
        shows(list, "c.txt", "a.txt", "b.txt");

        // The first name choice keeps the descending direction (c, b, a), and choosing it again
        // reverses to ascending (a, b, c). Size then sorts ascending over 1, 5 and 10 bytes (a, c,
        // b), and time ascending puts the oldest file, b, first.
        sort(main, R.id.sort3);
        shows(list, "c.txt", "b.txt", "a.txt");
        sort(main, R.id.sort3);
        shows(list, "a.txt", "b.txt", "c.txt");
        sort(main, R.id.sort1);
        shows(list, "a.txt", "c.txt", "b.txt");
        sort(main, R.id.sort2);
        shows(list, "b.txt", "a.txt", "c.txt");
    }

    /** Each space of the title's dialog and of the bottom tabs lists what the server holds for this user there. */
    @Test
    public void eachSpaceListsWhatTheServerHoldsForIt() throws Exception {
        String alice = jwt("alice", "secret"), bob = jwt("bob", "secret");
        String docs = folder(alice, null, "Docs");
        String plan = upload(alice, null, "plan.txt", "p").get("fileId").getAsString();
        String fromBob = folder(bob, null, "FromBob");
        upload(bob, fromBob, "bobfile.txt", "y");
        // Bob shares with alice once as a user share (type 0) and once as an enterprise share
        // (type 1); the checks below show these land in different spaces.
        share(bob, fromBob, "alice", 0);
        share(bob, folder(bob, null, "TeamDocs"), "alice", 1);
        share(alice, docs, "bob", 0);
        // A public share link is what puts plan.txt under My share links.
        serverApi("POST", "yunpan/sharelink/", alice, "fileId=" + plan + "&isPublic=1");
        Activity main = login("alice", "secret");
        RecyclerView list = main.findViewById(R.id.main_list_recyclerview);
        TextView title = main.findViewById(R.id.title_tv);
        shows(list, "Docs", "plan.txt");

        // Received shares lists only FromBob; TeamDocs, shared as type 1, shows under Team cloud.
        space(main, R.id.received_share, "Received shares");
        shows(list, "FromBob");
        clickText(list, "FromBob");
        shows(list, "bobfile.txt");
        main.onBackPressed();
        shows(list, "FromBob");
        space(main, R.id.our_cloud, "Team cloud");
        shows(list, "TeamDocs");
        space(main, R.id.my_share, "My shares");
        shows(list, "Docs");
        space(main, R.id.my_share_link, "My share links");
        shows(list, "plan.txt");

        // Downloads shows no rows, and the first tab brings back the root listing.
        main.findViewById(R.id.button3).performClick();
        shows(list);
        assertEquals("Downloads", title.getText().toString());
        main.findViewById(R.id.button1).performClick();
        shows(list, "Docs", "plan.txt");
    }

    @Test
    public void inSelectModeATapSelectsTheFileInsteadOfOpeningIt() throws Exception {
        String jwt = jwt("alice", "secret");
        upload(jwt, folder(jwt, null, "Docs"), "inner.txt", "x");
        upload(jwt, null, "a.txt", "a");
        Activity main = login("alice", "secret");
        RecyclerView list = main.findViewById(R.id.main_list_recyclerview);
        TextView title = main.findViewById(R.id.title_tv);
        shows(list, "Docs", "a.txt");

        // The same button enters and leaves select mode, and in select mode the bottom bar shows
        // four actions.
        main.findViewById(R.id.gl_button).performClick();
        assertEquals(Arrays.asList("Download", "Move", "Copy", "Delete"), texts(main.findViewById(R.id.select_tab_layout)));
        // In select mode a tap on a folder selects it instead of opening it, so the title counts
        // it and the list stays at the root.
        clickText(list, "Docs");
        assertEquals("1 selected", title.getText().toString());
        main.findViewById(R.id.all_select_btn).performClick();
        assertEquals("2 selected", title.getText().toString());
        main.findViewById(R.id.gl_button).performClick();
        assertEquals("My cloud", title.getText().toString());
        shows(list, "Docs", "a.txt");
    }

    /** A long name takes the room the row's controls leave; its time stays on one line. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongNameLeavesTheRowsControlsTheirSize() throws Exception {
        // Native graphics mode lays text out with real measured widths, so a name that squeezes
        // the row shows in the widths and line count checked below.
        String name = "Quarterly financial report of the northern region, final version 2026.xlsx";
        upload(jwt("alice", "secret"), null, name, "q");
        Activity main = login("alice", "secret");
        RecyclerView list = main.findViewById(R.id.main_list_recyclerview);
        shows(list, name);
        View row = rowOf(list, name);
        // Nonzero widths show that the name did not push the open button or the check box out of
        // the row.
        assertTrue(row.findViewById(R.id.bt_open).getWidth() > 0);
        assertTrue(row.findViewById(R.id.checkBox1).getWidth() > 0);
        assertEquals(1, ((TextView) row.findViewById(R.id.time)).getLineCount());
    }

    /** Shares a file or folder with a user over the server's API (shareType 0 to users, 1 an enterprise share). */
    private void share(String jwt, String fileId, String user, int shareType) throws Exception {
        // Takes the first user whose real name matches and the first share role the server lists.
        String userId = serverApi("GET", "yunpan/user/list?realName=" + user, jwt, null)
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString();
        String role = serverApi("GET", "yunpan/sharefile_role/alllist", jwt, null)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        // The JSON body is built by hand, with the ids and the share type sent as strings.
        serverApi("POST", "yunpan/sharefile/", jwt, "{\"fileId\":\"" + fileId + "\",\"sharefileType\":\"" + shareType
                + "\",\"sharefileReceivers\":[{\"userId\":\"" + userId + "\",\"sharefileRoleId\":\"" + role + "\"}]}");
    }

    /** Picks an order in the sort button's popup. */
    private static void sort(Activity main, int choice) {
        main.findViewById(R.id.px_button).performClick();
        // The popup is the latest one the application has shown, which the click above opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        // Lets the reordered list settle before the caller checks it.
        idle();
    }

    /** Pulls the list down with a finger and lets go, then lets the header's animation run its time (frame by frame). */
    private static void pull(View frame) {
        long t = SystemClock.uptimeMillis();
        // Down at y 10, twenty moves in 30 px steps to y 600, then up, with event times rising so
        // the frame sees one steady drag.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        // Three seconds of clock in 10 ms steps with one main-looper task per step, so the header
        // animation's timed callbacks fall due and run one at a time.
        for (int i = 0; i < 300; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
