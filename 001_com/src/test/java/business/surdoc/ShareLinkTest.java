/*
 * Tests the share link screen opened from a file row, and the My share links tab of the main list.
 * Each test uploads plan.txt for alice and opens the link screen through openShareLink; it then
 * sets a code, an expiry or the permissions, creates the link, waits for the send options to show
 * and reads alice's links back from the server. The expected link text is built from the test
 * server's port and the link's visit code, with the extraction code added when there is one. Row
 * actions go through action, which opens a row only when the wanted button is hidden.
 */
package business.surdoc;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import business.solroza.R;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share links: created and sent on ShareLinkActivity, turned off and deleted under "My share links". */
public class ShareLinkTest extends SurdocTestCase {

    @Test
    public void aLinkWithACodeAndAnExpiryIsSentThenTurnedOffAndDeleted() throws Exception {
        upload(jwt("alice", "secret"), null, "plan.txt", "the plan");
        Activity main = login("alice", "secret");
        Activity link = openShareLink(main, "plan.txt");
        View screen = link.findViewById(android.R.id.content);
        assertTrue(texts(screen).contains("Extraction code"));
        // Turning on the code switch makes the screen fill in a four-character code, which is kept
        // to compare with the server.
        link.findViewById(R.id.share_extra_code_switch).performClick();
        TextView codeText = link.findViewById(R.id.share_extra_code_text);
        waitUntil(() -> codeText.getText().length() == 4);
        String code = codeText.getText().toString();
        Calendar day = Calendar.getInstance();
        // The expiry is ten days ahead, and the check below expects the end of that day.
        day.add(Calendar.DAY_OF_MONTH, 10);
        expiry(link, day);
        link.findViewById(R.id.create_link_button).performClick();
        // The send options showing marks that the link has been created.
        waitUntil(() -> link.findViewById(R.id.share_selector_parent_layout).isShown());

        JsonObject held = links().get(0).getAsJsonObject();
        // A link with a code is stored as not public, with the code as its visit key.
        assertEquals(0, held.get("sharelinkIsPublic").getAsInt());
        assertEquals(code, held.get("sharelinkVisitKey").getAsString());
        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 59);
        day.set(Calendar.SECOND, 59);
        // The expected expiry is 23:59:59 of the chosen day; both sides are divided by 1000 so
        // only whole seconds are compared, since the Calendar still carries the current
        // milliseconds.
        assertEquals(day.getTimeInMillis() / 1000, held.get("sharelinkExpireTime").getAsLong() / 1000);
        // The shared text is the link URL, then a space, Extraction code: and the code.
        String text = "http://127.0.0.1:" + server.port() + "/sharelink.html#/" + held.get("sharelinkVisitCode").getAsString()
                + " Extraction code: " + code;
        clickText(screen, "Copy link");
        ClipboardManager clipboard = (ClipboardManager) link.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        clickText(screen, "E-mail");
        // The e-mail button starts a chooser, and the mail intent is the EXTRA_INTENT inside it.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.title_tv).performClick();
        dialog().findViewById(R.id.my_share_link).performClick();
        RecyclerView list = main.findViewById(R.id.main_list_recyclerview);
        ImageButton state = (ImageButton) action(list, "plan.txt", R.id.share_link_state_btn);
        // The state button's drawable level goes from 0 to 1 when the link is turned off, and the
        // server then reports sharelinkIsValid as 0.
        assertEquals(0, state.getDrawable().getLevel());
        state.performClick();
        waitUntil(() -> ((ImageButton) action(list, "plan.txt", R.id.share_link_state_btn)).getDrawable().getLevel() == 1);
        assertEquals(0, links().get(0).getAsJsonObject().get("sharelinkIsValid").getAsInt());

        action(list, "plan.txt", R.id.delete_btn).performClick();
        dialog().findViewById(R.id.ok_button).performClick();
        waitUntil(() -> !texts(list).contains("plan.txt"));
        // Deleting the row removes the link on the server as well, leaving none.
        assertEquals(0, links().size());
    }

    @Test
    public void anUntickedPermissionIsLeftOutOfTheLink() throws Exception {
        upload(jwt("alice", "secret"), null, "plan.txt", "the plan");
        Activity link = openShareLink(login("alice", "secret"), "plan.txt");
        // All three permission boxes start ticked, and the click below unticks copy.
        assertEquals(asList(true, true, true), asList(checked(link, R.id.download_permission_button),
                checked(link, R.id.copy_permission_button), checked(link, R.id.preview_permission_button)));
        link.findViewById(R.id.copy_permission_button).performClick();
        link.findViewById(R.id.create_link_button).performClick();
        waitUntil(() -> link.findViewById(R.id.share_selector_parent_layout).isShown());
        // download (2) and preview (12) stay, copy (7) is left out
        assertEquals("00100000000010", links().get(0).getAsJsonObject().get("filePrivs").getAsString());
    }

    @Test
    public void aLinkSetBackToNeverExpiresWithoutACodeIsPublicAndForever() throws Exception {
        upload(jwt("alice", "secret"), null, "plan.txt", "the plan");
        Activity link = openShareLink(login("alice", "secret"), "plan.txt");
        TextView validity = link.findViewById(R.id.share_validity_period_text);
        // A new link starts as Never expires.
        assertEquals("Never expires", validity.getText().toString());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        expiry(link, day);
        // Once the pick is applied, the validity text begins with the chosen date in yyyy-MM-dd
        // form.
        waitUntil(() -> validity.getText().toString().startsWith(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime())));
        link.findViewById(R.id.share_validity_period).performClick();
        // The latest dialog is the date picker, and its neutral button sets the period back to
        // Never expires.
        dialog();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitUntil(() -> validity.getText().toString().equals("Never expires"));
        link.findViewById(R.id.create_link_button).performClick();
        waitUntil(() -> link.findViewById(R.id.share_selector_parent_layout).isShown());

        JsonObject held = links().get(0).getAsJsonObject();
        // A link without a code is public, with expire time 0 and no visit key.
        assertEquals(asList(1, 0L, ""), asList(held.get("sharelinkIsPublic").getAsInt(), held.get("sharelinkExpireTime").getAsLong(),
                held.get("sharelinkVisitKey").getAsString()));
        // With no code, the copied text is the bare URL.
        link.findViewById(R.id.share_copy_link_layout).performClick();
        ClipboardManager clipboard = (ClipboardManager) link.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1:" + server.port() + "/sharelink.html#/" + held.get("sharelinkVisitCode").getAsString(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void eachSendButtonHandsTheLinkToItsApp() throws Exception {
        upload(jwt("alice", "secret"), null, "plan.txt", "the plan");
        Activity link = openShareLink(login("alice", "secret"), "plan.txt");
        link.findViewById(R.id.create_link_button).performClick();
        waitUntil(() -> link.findViewById(R.id.share_selector_parent_layout).isShown());
        String text = "http://127.0.0.1:" + server.port() + "/sharelink.html#/" + links().get(0).getAsJsonObject().get("sharelinkVisitCode").getAsString();
        // Each pair holds a send button and the package its intent must name; the other-apps
        // button expects no package.
        for (Object[] send : new Object[][]{{R.id.share_wechat_layout, "com.tencent.mm"}, {R.id.share_qq_layout, "com.tencent.mobileqq"},
                {R.id.share_other_layout, null}}) {
            link.findViewById((Integer) send[0]).performClick();
            Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            // Each click starts a chooser whose inner intent must be a SEND that carries the URL.
            assertEquals(asList(Intent.ACTION_SEND, send[1], text), asList(sent.getAction(), sent.getPackage(), sent.getStringExtra(Intent.EXTRA_TEXT)));
        }
    }

    /** Opens the actions of a file in the list of the main screen and its share link screen, once that shows its settings. */
    private Activity openShareLink(Activity main, String name) {
        RecyclerView list = main.findViewById(R.id.main_list_recyclerview);
        waitUntil(() -> texts(list).contains(name));
        action(list, name, R.id.share_link_btn).performClick();
        Activity link = next();
        // The validity text being filled marks that the screen has loaded its settings.
        waitUntil(() -> ((TextView) link.findViewById(R.id.share_validity_period_text)).length() > 0);
        return link;
    }

    /** A button among the actions of a row of a list, the row opened to show them. */
    private static View action(RecyclerView list, String name, int button) {
        // Both the row and its button are awaited, because the list fills in after the screen
        // shows.
        waitUntil(() -> row(list, name) != null && row(list, name).findViewById(button) != null);
        // The row's open button is pressed only when the wanted button is hidden, and the looper
        // idled so the row shows it.
        if (!row(list, name).findViewById(button).isShown()) {
            row(list, name).findViewById(R.id.bt_open).performClick();
            idle();
        }
        return row(list, name).findViewById(button);
    }

    /** The shown row of a list whose texts hold this name, or null. */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // texts gives a list, so a row matches when one of its texts equals the name.
            if (texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Picks a day in the date dialog of the validity period. */
    private static void expiry(Activity link, Calendar day) {
        link.findViewById(R.id.share_validity_period).performClick();
        dialog();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a month counted from 0, as Calendar.MONTH gives it, so the values pass
        // straight through.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the screen apply the date before the caller goes on.
        idle();
    }

    private static boolean checked(Activity link, int box) {
        // Each permission box is read as a CompoundButton, whose isChecked gives its tick.
        return ((CompoundButton) link.findViewById(box)).isChecked();
    }

    /** Alice's share links as the server lists them. */
    private JsonArray links() throws Exception {
        return serverApi("GET", "yunpan/sharelink/list", jwt("alice", "secret"), null).getAsJsonObject("data").getAsJsonArray("list");
    }
}
