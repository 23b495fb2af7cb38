/*
 * Drives file sharing through the app's screens against the in-JVM server, then checks the outcome
 * both on those screens and over the server's API as another client would. Each test uploads
 * plan.txt for alice over the API and opens its share screen with openShare. It then opens a
 * role's receiver picker with pick, ticks or unticks users, saves, and hands the picker's result
 * back with returnTo. The helpers find rows by their shown texts, so every assertion depends on
 * the wording and order the lists show.
 */
package business.surdoc;

import android.app.Activity;
import android.app.Instrumentation;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import business.solroza.R;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a file with users under roles (ShareActivity, DeptListActivity, RoleActivity and their presenters). */
public class ShareTest extends SurdocTestCase {

    @Test
    public void aliceSharesAFileThatBobFindsUnderReceivedShares() throws Exception {
        // The file is put on the server over the API, and openShare waits until alice's main list
        // shows it.
        upload(jwt("alice", "secret"), null, "plan.txt", "the plan");
        ShareActivity share = openShare(login("alice", "secret"), "plan.txt");
        // Taken before pick so that the same list can be checked with offers after the picker has
        // returned.
        RecyclerView roles = (RecyclerView) share.findViewById(R.id.main_list_recyclerview);
        Activity dept = pick(share, "Editor");
        RecyclerView users = dept.findViewById(R.id.main_list_recyclerview);
        row(users, "bob").performClick();
        dept.findViewById(R.id.save_button).performClick();
        // The picker finished on save, and returnTo hands its result to the share screen the way
        // Android would.
        returnTo(share, dept);
        // Each role's name is followed by its receivers' names and then Edit, or by Add when it
        // has none, and "Add role" comes last: Editor now lists bob.
        offers(roles, "Viewer", "Add", "Editor", "bob", "Edit", "Manager", "Add", "Add role");
        share.findViewById(R.id.ok_btn).performClick();
        // The screen finishes after OK, so bob's received shares are read over the API only after
        // that.
        waitUntil(share::isFinishing);

        // With shareType=0 the server lists bob's received files; alice's share is his only one
        // here, so it is entry 0.
        JsonObject received = list(jwt("bob", "secret"), "yunpan/sharefile/myreceivefiles?shareType=0").get(0).getAsJsonObject();
        assertEquals("plan.txt", received.get("fileName").getAsString());
        // The share's privileges must equal the Editor role's privs as the server lists it,
        // compared as JSON values.
        assertEquals(role("Editor").get("privs"), received.get("sharefilePrivs"));

        // Bob signs in on a login screen built directly; alice's login has already saved the
        // server address in this test.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "bob", "secret");
        Activity main = next();
        main.findViewById(R.id.title_tv).performClick();
        // A click on the title opens the spaces dialog, and received_share switches the main list
        // to received shares.
        dialog().findViewById(R.id.received_share).performClick();
        RecyclerView list = main.findViewById(R.id.main_list_recyclerview);
        waitUntil(() -> texts(list).contains("plan.txt"));
    }

    @Test
    public void aRoleIsCreatedRenamedAndDeleted() throws Exception {
        upload(jwt("alice", "secret"), null, "plan.txt", "the plan");
        ShareActivity share = openShare(login("alice", "secret"), "plan.txt");
        RecyclerView roles = (RecyclerView) share.findViewById(R.id.main_list_recyclerview);

        // The "Add role" row opens an empty role editor.
        row(roles, "Add role").performClick();
        Activity role = next();
        ((EditText) role.findViewById(R.id.name_editText)).setText("Readers");
        RecyclerView privileges = role.findViewById(R.id.main_list_recyclerview);
        row(privileges, "Download").performClick();
        // Runs the main looper so the first tick is handled before the Preview row is looked up.
        idle();
        row(privileges, "Preview").performClick();
        role.findViewById(R.id.ok_button).performClick();
        returnTo(share, role);
        waitUntil(() -> texts(roles).contains("Readers"));
        // The server's stored privileges for the new role must match this string exactly.
        assertEquals("00100000000010", role("Readers").get("privs").getAsString());

        // A click on an existing role's name row opens the same editor, filled with that role.
        row(roles, "Readers").performClick();
        role = next();
        ((EditText) role.findViewById(R.id.name_editText)).setText("Reviewers");
        role.findViewById(R.id.ok_button).performClick();
        returnTo(share, role);
        waitUntil(() -> texts(roles).contains("Reviewers"));
        // The server's own role list holds only the new name, so the edit renamed the role rather
        // than adding a second one.
        assertEquals(asList("Reviewers"), names(list(jwt("alice", "secret"), "yunpan/sharefile_role/mylist")));

        row(roles, "Reviewers").performClick();
        role = next();
        role.findViewById(R.id.ok_btn).performClick();
        // On an existing role, ok_btn asks for confirmation in a dialog, and that dialog's
        // ok_button removes the role.
        dialog().findViewById(R.id.ok_button).performClick();
        returnTo(share, role);
        waitUntil(() -> !texts(roles).contains("Reviewers"));
        assertEquals(asList(), names(list(jwt("alice", "secret"), "yunpan/sharefile_role/mylist")));
    }

    @Test
    public void theReceiversOfAShareShowTickedAndRemovingTheLastCancelsIt() throws Exception {
        upload(jwt("alice", "secret"), null, "plan.txt", "the plan");
        // Kept so that the share screen can be opened a second time from the same main list.
        Activity main = login("alice", "secret");
        ShareActivity share = openShare(main, "plan.txt");
        Activity dept = pick(share, "Viewer");
        row((RecyclerView) dept.findViewById(R.id.main_list_recyclerview), "bob").performClick();
        dept.findViewById(R.id.save_button).performClick();
        returnTo(share, dept);
        share.findViewById(R.id.ok_btn).performClick();
        waitUntil(share::isFinishing);

        share = openShare(main, "plan.txt");
        RecyclerView roles = (RecyclerView) share.findViewById(R.id.main_list_recyclerview);
        // Reopening loads the saved share: bob is listed under Viewer, followed by Edit.
        offers(roles, "Viewer", "bob", "Edit", "Editor", "Add", "Manager", "Add", "Add role");
        dept = pick(share, "Viewer");
        RecyclerView users = dept.findViewById(R.id.main_list_recyclerview);
        // At level 0 a user is ticked and at level 1 not, so alice is unticked and bob is ticked
        // as the saved receiver.
        assertEquals(asList(1, 0), asList(ticked(users, "alice"), ticked(users, "bob")));
        row(users, "bob").performClick();
        waitUntil(() -> ticked(users, "bob") == 1);
        dept.findViewById(R.id.save_button).performClick();
        returnTo(share, dept);
        // With its last receiver gone, Viewer shows Add again.
        offers(roles, "Viewer", "Add", "Editor", "Add", "Manager", "Add", "Add role");
        share.findViewById(R.id.ok_btn).performClick();
        waitUntil(share::isFinishing);
        // Saving with no receivers cancels the share, so alice's list of shared files is empty.
        assertEquals(0, list(jwt("alice", "secret"), "yunpan/sharefile/mysharefiles").size());
    }

    @Test
    public void aReceiverUnderTwoRolesKeepsTheShareFromBeingSaved() throws Exception {
        upload(jwt("alice", "secret"), null, "plan.txt", "the plan");
        ShareActivity share = openShare(login("alice", "secret"), "plan.txt");
        for (String role : asList("Viewer", "Editor")) {
            Activity dept = pick(share, role);
            row((RecyclerView) dept.findViewById(R.id.main_list_recyclerview), "bob").performClick();
            dept.findViewById(R.id.save_button).performClick();
            returnTo(share, dept);
        }
        // While bob is a receiver under two roles, the share screen hides its OK button, so the
        // share cannot be saved.
        waitUntil(() -> share.findViewById(R.id.ok_btn).getVisibility() == View.INVISIBLE);

        Activity dept = pick(share, "Editor");
        // A second click on bob in Editor's picker unticks him there, which leaves him under
        // Viewer alone.
        row((RecyclerView) dept.findViewById(R.id.main_list_recyclerview), "bob").performClick();
        dept.findViewById(R.id.save_button).performClick();
        returnTo(share, dept);
        waitUntil(() -> share.findViewById(R.id.ok_btn).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aUserFoundBySearchIsPickedAsAUserAndUntickedInTheResults() throws Exception {
        upload(jwt("alice", "secret"), null, "plan.txt", "the plan");
        Activity dept = pick(openShare(login("alice", "secret"), "plan.txt"), "Editor");
        // In the receiver picker, ok_btn opens the user search screen.
        dept.findViewById(R.id.ok_btn).performClick();
        Activity search = next();
        EditText box = search.findViewById(R.id.title_tv);
        box.setText("bo");
        // The IME search action runs the query for "bo"; the wait then expects exactly one result,
        // bob.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = search.findViewById(R.id.main_list_recyclerview);
        waitUntil(() -> texts(found).equals(asList("bob")));
        row(found, "bob").performClick();
        // right_btn confirms the ticked results and finishes the search screen.
        search.findViewById(R.id.right_btn).performClick();
        returnTo(dept, search);
        RecyclerView users = dept.findViewById(R.id.main_list_recyclerview);
        // The summary sits outside the list, so the whole window's texts are searched; the search
        // pick counts as one user.
        waitUntil(() -> texts(dept.getWindow().getDecorView()).contains("0 departments, 1 users"));
        assertEquals(0, ticked(users, "bob"));

        // show_result_button opens the list of chosen receivers, where bob shows ticked.
        dept.findViewById(R.id.show_result_button).performClick();
        Activity results = next();
        RecyclerView chosen = results.findViewById(R.id.main_list_recyclerview);
        assertEquals(0, ticked(chosen, "bob"));
        // A click unticks bob here, and the wait below confirms his level has become 1.
        row(chosen, "bob").performClick();
        waitUntil(() -> ticked(chosen, "bob") == 1);
        results.findViewById(R.id.ok_btn).performClick();
        returnTo(dept, results);
        // Back in the picker, the summary drops to 0 users and bob's row there is unticked.
        waitUntil(() -> texts(dept.getWindow().getDecorView()).contains("0 departments, 0 users"));
        assertEquals(1, ticked(users, "bob"));
    }

    /** Opens the actions of a file in the list of the main screen and its share screen, once that shows the roles. */
    private ShareActivity openShare(Activity main, String name) {
        RecyclerView list = main.findViewById(R.id.main_list_recyclerview);
        waitUntil(() -> texts(list).contains(name));
        // When the row's share button is not shown, bt_open is clicked first, and idle lets that
        // click take effect before the button is looked up again.
        if (!row(list, name).findViewById(R.id.share_btn).isShown()) {
            row(list, name).findViewById(R.id.bt_open).performClick();
            idle();
        }
        row(list, name).findViewById(R.id.share_btn).performClick();
        ShareActivity share = (ShareActivity) next();
        RecyclerView roles = (RecyclerView) share.findViewById(R.id.main_list_recyclerview);
        // "Add role" is the list's last item, so its appearance means the roles have loaded.
        waitUntil(() -> texts(roles).contains("Add role"));
        return share;
    }

    /** Waits until the share screen's list shows these roles and receivers. */
    private static void offers(RecyclerView roles, String... items) {
        try {
            waitUntil(() -> texts(roles).equals(asList(items)));
        } catch (AssertionError e) {
            // On a timeout this reports the expected and shown lists side by side; if they match
            // by then, the timeout is rethrown anyway.
            assertEquals(asList(items), texts(roles));
            throw e;
        }
    }

    /** Opens the receiver picker of a role on the share screen (its Add or Edit item) once it lists the users. */
    private Activity pick(ShareActivity share, String role) {
        RecyclerView roles = (RecyclerView) share.findViewById(R.id.main_list_recyclerview);
        List<String> items = texts(roles);
        // Starts right after the role's own item and skips its receivers' names: in [Viewer, bob,
        // Edit, Editor, Add, …], "Viewer" stops at 2 (Edit) and "Editor" at 4 (Add).
        int at = items.indexOf(role) + 1;
        while (!items.get(at).equals("Add") && !items.get(at).equals("Edit")) {
            at++;
        }
        // Text positions stand for child positions, which requires each row to show exactly one
        // text.
        roles.getChildAt(at).performClick();
        Activity dept = next();
        RecyclerView users = dept.findViewById(R.id.main_list_recyclerview);
        // Bob is listed as a user in every picker, so his row shows that the picker's list has
        // loaded.
        waitUntil(() -> texts(users).contains("bob"));
        return dept;
    }

    /** The level of the tick of a user in a receiver list: 0 ticked, 1 not. */
    private static int ticked(RecyclerView list, String name) {
        return ((ImageView) row(list, name).findViewById(R.id.check_view)).getDrawable().getLevel();
    }

    /**
     * Once a screen finishes, goes back as the system does: it pauses, its result goes to the screen that started it,
     * which comes to the front again, and it is destroyed.
     */
    private static void returnTo(Activity parent, Activity child) {
        waitUntil(child::isFinishing);
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(child);
        // The child's start intent tells the parent which request this result answers; the result
        // is delivered before the parent resumes, as on a device.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        host.callActivityOnResume(parent);
        host.callActivityOnStop(child);
        host.callActivityOnDestroy(child);
        idle();
    }

    /** The shown row of a list whose texts hold this text. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** A list the server answers (a page's list or a plain array). */
    private JsonArray list(String jwt, String path) throws Exception {
        JsonElement data = serverApi("GET", path, jwt, null).get("data");
        // For a page such as {"list":[…]} this returns the inner array; for a plain array it
        // returns the array itself.
        return data.isJsonArray() ? data.getAsJsonArray() : data.getAsJsonObject().getAsJsonArray("list");
    }

    /** A role alice can give, as the server lists it. */
    private JsonObject role(String name) throws Exception {
        // Always read through alice's login, so it gives the roles as alice's share screen offers
        // them.
        for (JsonElement role : list(jwt("alice", "secret"), "yunpan/sharefile_role/alllist")) {
            if (role.getAsJsonObject().get("name").getAsString().equals(name)) {
                return role.getAsJsonObject();
            }
        }
        throw new AssertionError("no role " + name);
    }

    /**
     * Gathers the "name" field of each entry in the server's order, which lets role lists be
     * compared as plain string lists.
     */
    private static List<String> names(JsonArray items) {
        List<String> names = new ArrayList<>();
        for (JsonElement item : items) {
            names.add(item.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }
}
