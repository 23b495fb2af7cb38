package business.surdoc;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obnotro.utils.FormatUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import business.solroza.R;
import business.solroza.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A file's properties (tags, description, folder size limit) and its versions. */
public class PropertiesTest extends SurdocTestCase {

    /** Tags and a description typed on a file's properties are held by the server and shown again there. */
    @Test
    public void savesTagsAndADescriptionAndShowsThemAgain() throws Exception {
        String id = upload(jwt("alice", "secret"), null, "notes.txt", "first").get("fileId").getAsString();
        Activity main = login("alice", "secret");
        Activity properties = properties(main, "notes.txt");

        clickText(properties.getWindow().getDecorView(), properties.getString(R.string.edit_tag));
        Activity tags = next();
        first(tags.findViewById(R.id.main_list_recyclerview), EditText.class).setText("work");
        tags.getWindow().getDecorView().findViewById(R.id.right_btn).performClick();
        waitUntil(tags::isFinishing);
        // Passes the tags screen's result to properties, as a device does when the screen returns.
        returnResult(tags, properties);
        waitUntil(() -> texts(properties.getWindow().getDecorView()).contains("work"));

        clickText(properties.getWindow().getDecorView(), properties.getString(R.string.edit_description));
        Activity description = next();
        ((EditText) description.findViewById(R.id.editText)).setText("Q3 figures");
        description.getWindow().getDecorView().findViewById(R.id.right_btn).performClick();
        waitUntil(description::isFinishing);
        returnResult(description, properties);
        waitUntil(() -> texts(properties.getWindow().getDecorView()).contains("Q3 figures"));

        JsonObject file = serverApi("GET", "yunpan/file/simplefile?id=" + id, jwt("alice", "secret"), null).getAsJsonObject("data");
        assertEquals("work", file.get("fileTags").getAsString());
        assertEquals("Q3 figures", file.get("fileDescription").getAsString());
    }

    /** The owner of a shared folder sets its size limit on its properties under My shares; the limit is read back. */
    @Test
    public void setsASharedFolderSizeLimitAndReadsItBack() throws Exception {
        String jwt = jwt("alice", "secret");
        String folder = serverApi("POST", "yunpan/file/createFolder", jwt, "name=Team").getAsJsonObject("data").get("fileId").getAsString();
        // Ten bytes, which are the folder's used size in the limit below.
        upload(jwt, folder, "a.txt", "0123456789");
        shareWith(jwt, folder, "bob");
        Activity main = login("alice", "secret");
        main.getWindow().getDecorView().findViewById(R.id.title_tv).performClick();
        dialog().findViewById(R.id.my_share).performClick();
        TextView title = main.getWindow().getDecorView().findViewById(R.id.title_tv);
        waitUntil(() -> main.getString(R.string.my_share).contentEquals(title.getText()));
        Activity properties = properties(main, "Team");

        // drags the size bar to its middle: half way from the folder's 10 bytes to all the space left to it
        SeekBar bar = first(properties.findViewById(android.R.id.content), SeekBar.class);
        long t = SystemClock.uptimeMillis();
        // A tap at the bar's middle, with the finger lifted 10 ms later.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        waitUntil(() -> properties.getString(R.string.share_folder_size_set_success).equals(ShadowToast.getTextOfLatestToast()));
        long limit = serverApi("GET", "yunpan/file/" + folder + "/size", jwt, null).getAsJsonObject("data").get("limitSize").getAsLong();
        // 10L << 30 = 10737418240. The middle is 10 + (10737418240 - 10) / 2 = 5368709125.
        assertEquals(10 + ((10L << 30) - 10) / 2, limit);
        waitUntil(() -> texts(properties.getWindow().getDecorView()).contains(FormatUtils.formatSize(limit)));
    }

    /** A file uploaded twice lists two versions on its history; reverting to the older makes its content current again;
     *  Download all brings every version to the device. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsVersionsAndRevertsToAnOlderOne() throws Exception {
        String jwt = jwt("alice", "secret");
        String id = upload(jwt, null, "notes.txt", "first").get("fileId").getAsString();
        // Strategy 2 stores the same name as a new version: "second version" is 14 bytes and
        // "first" is 5, hence the rows "14B" and "5B".
        serverApi("PUT", "yunpan/file/content?name=notes.txt&strategy=2", jwt, "second version");
        Activity main = login("alice", "secret");
        RecyclerView list = main.findViewById(R.id.main_list_recyclerview);
        waitUntil(() -> texts(list).contains("notes.txt"));
        rowOf(list, "notes.txt").findViewById(R.id.bt_open).performClick();
        idle();
        rowOf(list, "notes.txt").findViewById(R.id.history_btn).performClick();
        Activity history = next();
        RecyclerView versions = history.findViewById(R.id.main_list_recyclerview);
        waitUntil(() -> versions.getChildCount() == 2);
        // The current version's row shows its open button.
        assertTrue(rowOf(versions, "14B").findViewById(R.id.bt_open).getWidth() > 0);
        rowOf(versions, "5B").findViewById(R.id.bt_open).performClick();
        idle();
        rowOf(versions, "5B").findViewById(R.id.swap_btn).performClick();
        waitUntil(() -> history.getString(R.string.swap_version_success).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject file = serverApi("GET", "yunpan/file/simplefile?id=" + id, jwt, null).getAsJsonObject("data");
        // Reverting adds a third version that holds the 5 bytes of "first".
        assertEquals(3, file.get("fileVersionNo").getAsInt());
        assertEquals(5, file.get("fileSize").getAsInt());
        waitUntil(() -> versions.getChildCount() == 3);
        // Download all: every version's content comes to the device
        history.getWindow().getDecorView().findViewById(R.id.right_btn).performClick();
        // Versions 1 and 3 both hold "first", and the sort puts them before "second version".
        waitUntil(() -> downloaded().equals(Arrays.asList("first", "first", "second version")));
    }

    /** A comma typed in a tag is dropped, and a tag the file has already is not listed twice. */
    @Test
    public void dropsCommasAndKeepsTagsUnique() throws Exception {
        Activity tags = tagsOf("work");
        first(tags.findViewById(R.id.main_list_recyclerview), EditText.class).setText("wo,rk");
        RecyclerView list = tags.findViewById(R.id.main_list_recyclerview);
        long t = SystemClock.uptimeMillis();
        // A tap 5 px from the list's lower left corner ends the typing, so the text is taken as a
        // tag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, list.getHeight() - 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, list.getHeight() - 5, 0));
        idle();
        // "wo,rk" becomes "work", which the file has already, so the list keeps one entry and the
        // box is left empty.
        assertEquals(Arrays.asList("work"), texts(list));
    }

    /** A tag with a character a file name may not hold is refused: an error shows and the server keeps the old tags. */
    @Test
    public void refusesATagWithAnIllegalCharacter() throws Exception {
        Activity tags = tagsOf("work");
        first(tags.findViewById(R.id.main_list_recyclerview), EditText.class).setText("q3/q4");
        tags.getWindow().getDecorView().findViewById(R.id.right_btn).performClick();
        View error = dialog();
        assertTrue(texts(error).contains(tags.getString(R.string.error_tag_name_is_not_valid)));
        assertEquals("work", fileTags());
    }

    /** A file has ten tags at most: with ten there is no box for another until one is removed (tapped, then tapped again). */
    @Test
    public void takesNoMoreThanTenTags() throws Exception {
        Activity tags = tagsOf("t1,t2,t3,t4,t5,t6,t7,t8,t9,t10");
        RecyclerView list = tags.findViewById(R.id.main_list_recyclerview);
        // With ten tags there is no edit box at all.
        assertNull(first(list, EditText.class));
        // The first tap marks t3 and the second removes it.
        clickText(list, "t3");
        clickText(list, "t3");
        assertEquals(9, texts(list).size());
        assertNotNull(first(list, EditText.class));
        tags.getWindow().getDecorView().findViewById(R.id.right_btn).performClick();
        waitUntil(tags::isFinishing);
        assertEquals("t1,t2,t4,t5,t6,t7,t8,t9,t10", fileTags());
    }

    /** Leaving with a tag typed but not saved asks first; giving up closes the screen and saves nothing. */
    @Test
    public void asksBeforeGivingUpAnEdit() throws Exception {
        Activity tags = tagsOf("work");
        first(tags.findViewById(R.id.main_list_recyclerview), EditText.class).setText("home");
        // Back with unsaved text asks first. OK gives up the edit.
        tags.onBackPressed();
        dialog().findViewById(R.id.ok_button).performClick();
        idle();
        assertTrue(tags.isFinishing());
        assertEquals("work", fileTags());
    }

    /**
     * Set by tagsOf and read by fileTags, so fileTags only works after tagsOf.
     */
    private String fileId;

    /** Logs in and opens the tags screen of a file with these tags. */
    private Activity tagsOf(String fileTags) throws Exception {
        String jwt = jwt("alice", "secret");
        fileId = upload(jwt, null, "notes.txt", "x").get("fileId").getAsString();
        // Leaves the file with exactly these comma-separated tags, as the tests read them back
        // through fileTags().
        serverApi("POST", "yunpan/file/deleteTags", jwt, "id=" + fileId + "&tags=" + fileTags);
        Activity properties = properties(login("alice", "secret"), "notes.txt");
        clickText(properties.getWindow().getDecorView(), properties.getString(R.string.edit_tag));
        return next();
    }

    /** The tags the server holds for the file. */
    private String fileTags() throws Exception {
        return serverApi("GET", "yunpan/file/simplefile?id=" + fileId, jwt("alice", "secret"), null).getAsJsonObject("data").get("fileTags").getAsString();
    }

    /** The contents of the files downloaded to the device, sorted. */
    private static List<String> downloaded() {
        List<String> out = new ArrayList<>();
        // A missing download directory gives an empty list.
        File[] files = new File(FileUtils.getDownloadDir()).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            try {
                out.add(new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        // Sorted because the files arrive in no fixed order.
        Collections.sort(out);
        return out;
    }

    /** The first view of this kind under a view. */
    private static <T extends View> T first(View root, Class<T> kind) {
        // Depth first, and the root itself counts. Gives null when there is no view of this kind.
        if (kind.isInstance(root)) {
            return kind.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens a row's properties from its More dialog on the main list. */
    private Activity properties(Activity main, String name) {
        RecyclerView list = main.findViewById(R.id.main_list_recyclerview);
        waitUntil(() -> texts(list).contains(name));
        rowOf(list, name).findViewById(R.id.bt_open).performClick();
        idle();
        rowOf(list, name).findViewById(R.id.more_btn).performClick();
        dialog().findViewById(R.id.float_file_more_attribute_btn).performClick();
        Activity properties = next();
        // The screen counts as loaded only once its content is visible and shows the name.
        waitUntil(() -> properties.findViewById(android.R.id.content).getVisibility() == View.VISIBLE
                && texts(properties.getWindow().getDecorView()).contains(name));
        return properties;
    }
}
