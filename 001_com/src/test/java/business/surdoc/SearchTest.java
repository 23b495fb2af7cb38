/*
 * Tests search in two ways: through the search screens opened from the main list and from its
 * share and download tabs, and by calling the search models directly with a SearchPara. Screen
 * tests type into the title box, fire the keyboard's search action and poll the names on the
 * result list until they match a sorted set. Model tests build a SearchPara with para, run
 * FileSearchModel or ShareFolderSearchModel from the signed-in user's root and take the first
 * emission. They still call login first, because root reads the user id from the login result held
 * in ServiceLocator's view state.
 */
package business.surdoc;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import business.solroza.R;
import business.solroza.model.FileSearchModel;
import business.solroza.model.ShareFolderSearchModel;
import business.solroza.search.SearchPara;
import business.solroza.utils.SearchType;
import business.solroza.utils.SearchType.Date.DateEnum;
import business.solroza.utils.SearchType.Location.LocationEnum;
import business.solroza.utils.SearchType.Range.RangeEnum;
import business.solroza.utils.SearchType.Size.SizeEnum;
import business.solroza.utils.SearchType.Type.TypeEnum;
import business.solroza.utils.ServiceLocator;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.Source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends SurdocTestCase {

    /** A keyword finds My cloud's matching items, an advanced condition narrows them, and a folder found opens on the main list. */
    @Test
    public void findsByKeywordNarrowsByAConditionAndOpensAFolderOnTheMainList() throws Exception {
        String jwt = jwt("alice", "secret");
        upload(jwt, null, "report.txt", "q3 numbers");
        upload(jwt, null, "report.jpg", "pixels");
        // notes.txt holds the keyword only in its content, and the first expected set leaves it
        // out.
        upload(jwt, null, "notes.txt", "report");
        String folder = serverApi("POST", "yunpan/file/createFolder", jwt, "name=reports").getAsJsonObject("data").get("fileId").getAsString();
        // inside.txt sits in the reports folder; it is what the main list must show once that
        // folder has been opened from a search result.
        upload(jwt, folder, "inside.txt", "x");
        Activity main = login("alice", "secret");
        main.findViewById(R.id.search_button).performClick();
        Activity search = next();

        search(search, "report");
        // Names are collected into TreeSets, so the order of the rows does not matter.
        waitUntil(() -> names(search).equals(set("report.jpg", "report.txt", "reports")));

        // The search screen's right button opens the advanced search as a screen of its own.
        search.findViewById(R.id.right_btn).performClick();
        Activity advanced = next();
        search(advanced, "report");
        // Three rows are awaited before a condition is added, so the narrowing starts from the
        // same result as the plain search.
        waitUntil(() -> names(advanced).size() == 3);
        advanced.findViewById(R.id.right_btn).performClick();
        PopupMenu conditions = ShadowPopupMenu.getLatestPopupMenu();
        // The dialog this menu action opens offers search_type_pic, and choosing it must leave
        // only report.jpg.
        conditions.getMenu().performIdentifierAction(35, 0);
        clickText(dialog(), advanced.getString(R.string.search_type_pic));
        waitUntil(() -> names(advanced).equals(set("report.jpg")));

        // Back on the first search screen, clicking the found folder ends that screen with result
        // code -98.
        clickText(search.findViewById(R.id.main_list_recyclerview), "reports");
        assertEquals(-98, shadowOf(search).getResultCode());
        // Robolectric does not pass results between screens by itself, so the test hands the
        // search screen's result intent to the main screen, which then lists the folder's
        // contents.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, -98, shadowOf(search).getResultIntent());
        waitUntil(() -> texts(main.findViewById(R.id.main_list_recyclerview)).contains("inside.txt"));
    }

    /** A keyword finds exactly the matching items of the received shares, my shares, my share links and my downloads. */
    @Test
    public void findsOnTheShareTabsShareLinksAndDownloads() throws Exception {
        String alice = jwt("alice", "secret"), bob = jwt("bob", "secret");
        // bob shares two files with alice and only one matches the keyword, so the search of
        // received shares must drop the other.
        shareWith(bob, upload(bob, null, "bob report.txt", "b").get("fileId").getAsString(), "alice");
        shareWith(bob, upload(bob, null, "bob notes.txt", "b").get("fileId").getAsString(), "alice");
        String report = upload(alice, null, "report.txt", "a").get("fileId").getAsString();
        String plan = upload(alice, null, "plan.txt", "a").get("fileId").getAsString();
        shareWith(alice, report, "bob");
        shareWith(alice, plan, "bob");
        // Links are made for both of alice's shared files, and only report.txt should be found
        // under My share links.
        serverApi("POST", "yunpan/sharelink/", alice, "fileId=" + report + "&isPublic=1");
        serverApi("POST", "yunpan/sharelink/", alice, "fileId=" + plan + "&isPublic=1");
        // report.doc is neither shared nor linked; it is the file the downloads search should
        // find.
        upload(alice, null, "report.doc", "a");
        Activity main = login("alice", "secret");

        RecyclerView list = main.findViewById(R.id.main_list_recyclerview);
        waitUntil(() -> texts(list).contains("report.doc"));
        // After gl_button, the two row clicks pick report.doc and plan.txt, which the download
        // button queues as its toast confirms.
        main.findViewById(R.id.gl_button).performClick();
        clickText(list, "report.doc");
        clickText(list, "plan.txt");
        main.findViewById(R.id.button_download).performClick();
        waitUntil(() -> main.getString(R.string.add_download_list).equals(ShadowToast.getTextOfLatestToast()));
        // The title opens a dialog of tabs; each block below switches the tab, idles and opens a
        // new search screen from it.
        main.getWindow().getDecorView().findViewById(R.id.title_tv).performClick();
        dialog().findViewById(R.id.received_share).performClick();
        idle();
        main.findViewById(R.id.search_button).performClick();
        Activity received = next();
        search(received, "report");
        waitUntil(() -> names(received).equals(set("bob report.txt")));

        main.getWindow().getDecorView().findViewById(R.id.title_tv).performClick();
        dialog().findViewById(R.id.my_share).performClick();
        idle();
        main.findViewById(R.id.search_button).performClick();
        Activity mine = next();
        search(mine, "report");
        waitUntil(() -> names(mine).equals(set("report.txt")));

        main.getWindow().getDecorView().findViewById(R.id.title_tv).performClick();
        dialog().findViewById(R.id.my_share_link).performClick();
        idle();
        main.findViewById(R.id.search_button).performClick();
        Activity links = next();
        search(links, "report");
        waitUntil(() -> names(links).equals(set("report.txt")));

        // button3 switches the main list; plan.txt is awaited on it before searching, and only the
        // downloaded report.doc should match.
        main.findViewById(R.id.button3).performClick();
        waitUntil(() -> texts(list).contains("plan.txt"));
        main.findViewById(R.id.search_button).performClick();
        Activity downloads = next();
        search(downloads, "report");
        waitUntil(() -> names(downloads).equals(set("report.doc")));
    }

    /** A search that finds nothing empties the list that an earlier search filled, and reports no error. */
    @Test
    public void aSearchWithNoResultEmptiesTheList() throws Exception {
        upload(jwt("alice", "secret"), null, "report.txt", "x");
        Activity main = login("alice", "secret");
        main.findViewById(R.id.search_button).performClick();
        Activity search = next();
        search(search, "report");
        waitUntil(() -> names(search).equals(set("report.txt")));
        search(search, "zzz");
        // The progress bar going away marks the end of the search, and only then is the empty list
        // checked.
        waitUntil(() -> search.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(set(), names(search));
        // No dialog was shown, so an empty result is not reported as an error.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Each range searches its own field (name, description, content, tag); several ranges find what any of them finds. */
    @Test
    public void rangesSearchTheNameDescriptionContentOrTags() throws Exception {
        String jwt = jwt("alice", "secret");
        upload(jwt, null, "budget.txt", "x");
        // a.txt carries the keyword only in its description, set through the describe call.
        serverApi("POST", "yunpan/file/describe", jwt, "id=" + upload(jwt, null, "a.txt", "x").get("fileId").getAsString() + "&description=budget+for+q3");
        upload(jwt, null, "b.txt", "the budget");
        // c.txt gets the tags 2024 and budget through the deleteTags path, so only the tag range
        // finds it.
        serverApi("POST", "yunpan/file/deleteTags", jwt, "id=" + upload(jwt, null, "c.txt", "x").get("fileId").getAsString() + "&tags=2024,budget");
        login("alice", "secret");
        assertEquals(set("budget.txt"), found(para("budget", RangeEnum.NAME)));
        assertEquals(set("a.txt"), found(para("budget", RangeEnum.DESCRIPTION)));
        assertEquals(set("b.txt"), found(para("budget", RangeEnum.CONTENT)));
        assertEquals(set("c.txt"), found(para("budget", RangeEnum.TAG)));
        // With all four ranges the result is the union of the four single-range results.
        assertEquals(set("budget.txt", "a.txt", "b.txt", "c.txt"), found(para("budget", RangeEnum.NAME, RangeEnum.DESCRIPTION, RangeEnum.CONTENT, RangeEnum.TAG)));
    }

    /** The type, size, date and location conditions each narrow a search; the received shares are narrowed the same way. */
    @Test
    public void typeSizeDateAndLocationConditionsNarrowTheSearch() throws Exception {
        String jwt = jwt("alice", "secret"), bob = jwt("bob", "secret");
        // plan.docx gets 20000 bytes of x, plan.txt 5 bytes and plan empty.txt none, so each size
        // condition below matches one of them.
        upload(jwt, null, "plan.docx", new String(new char[20000]).replace('\0', 'x'));
        upload(jwt, null, "plan.txt", "12345");
        upload(jwt, null, "plan empty.txt", "");
        String folder = serverApi("POST", "yunpan/file/createFolder", jwt, "name=plans").getAsJsonObject("data").get("fileId").getAsString();
        upload(jwt, folder, "plan inner.txt", "x");
        shareWith(bob, upload(bob, null, "plan photo.jpg", "b").get("fileId").getAsString(), "alice");
        shareWith(bob, upload(bob, null, "plan b.txt", "b").get("fileId").getAsString(), "alice");
        login("alice", "secret");
        SearchPara para = para("plan", RangeEnum.NAME);
        assertEquals(set("plan.docx", "plan.txt", "plan empty.txt", "plans"), found(para));
        // The same SearchPara is changed step by step, so each condition stays in force until it
        // is set back, as type goes back to ALL and size to NO_LIMIT.
        para.setType(TypeEnum.FILE);
        assertEquals(set("plan.docx", "plan.txt", "plan empty.txt"), found(para));
        para.setType(TypeEnum.DOCUMENT);
        // Among these items the DOCUMENT type matches only the plans folder.
        assertEquals(set("plans"), found(para));
        para.setType(TypeEnum.WORD);
        assertEquals(set("plan.docx"), found(para));
        para.setType(TypeEnum.ALL);
        para.setSize(SizeEnum.S_SMALL);
        assertEquals(set("plan.txt"), found(para));
        para.setSize(SizeEnum.SMALL);
        assertEquals(set("plan.docx"), found(para));
        para.setSize(SizeEnum.NULL);
        // Size NULL matches only the file with an empty body.
        assertEquals(set("plan empty.txt"), found(para));
        para.setSize(SizeEnum.NO_LIMIT);
        para.setDate(DateEnum.EARLIER);
        // Everything was created today, so EARLIER finds nothing.
        assertEquals(set(), found(para));
        para.setDate(DateEnum.TODAY);
        para.setLocation(LocationEnum.CURRENT_SUB_FOLDERS);
        // CURRENT_SUB_FOLDERS adds plan inner.txt from inside plans to the four matches at the
        // root.
        assertEquals(set("plan.docx", "plan.txt", "plan empty.txt", "plans", "plan inner.txt"), found(para));
        SearchPara received = para("plan", RangeEnum.NAME);
        received.setType(TypeEnum.PICTURE);
        // The received-share model, run from the same root, finds bob's picture and leaves out his
        // text file.
        assertEquals(set("plan photo.jpg"), names(new ShareFolderSearchModel().search(root(), received).blockingFirst().getList()));
    }

    private static SearchPara para(String keyword, RangeEnum... ranges) {
        // Every search starts from the current folder with no type, date or size limit and sorted
        // by time; the ranges are copied into an ArrayList because Arrays.asList gives a
        // fixed-size list.
        SearchPara para = new SearchPara(0, LocationEnum.CURRENT_FOLDER, TypeEnum.ALL, DateEnum.NO_LIMIT, SizeEnum.NO_LIMIT,
                SearchType.Sort.SortEnum.TIME, new ArrayList<>(Arrays.asList(ranges)));
        para.setSearchFilter(keyword);
        return para;
    }

    /** What the search of My cloud (from its root) finds. */
    private static Set<String> found(SearchPara para) {
        // blockingFirst waits for the first result the model's observable emits.
        return names(new FileSearchModel().search(root(), para).blockingFirst().getList());
    }

    private static Source root() {
        // The root is built from the logged-in user's id, so login must have run before any model
        // search.
        return new Source(ServiceLocator.getInstance().getViewState().getLoginResult().getId(), "", "", "");
    }

    private static Set<String> names(List<? extends FileInfo> files) {
        // A TreeSet drops duplicate names and sorts the rest, so results compare as sets.
        Set<String> out = new TreeSet<>();
        for (FileInfo f : files) {
            out.add(f.getFileName());
        }
        return out;
    }

    /** Types the keyword in the search box and presses the keyboard's search key. */
    private static void search(Activity screen, String keyword) {
        EditText box = screen.findViewById(R.id.title_tv);
        box.setText(keyword);
        // Calling onEditorAction with IME_ACTION_SEARCH runs the handler that the keyboard's
        // search key would run.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The names on the result list. */
    private static Set<String> names(Activity screen) {
        Set<String> out = new TreeSet<>();
        RecyclerView list = screen.findViewById(R.id.main_list_recyclerview);
        // Only the rows laid out as children of the RecyclerView are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            // Children without a title view are skipped.
            if (title != null) {
                out.add(title.getText().toString());
            }
        }
        return out;
    }

    private static Set<String> set(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }
}
