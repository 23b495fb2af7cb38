/*
 * Tests of starting the app, choosing its server and logging in, run against a local test server:
 * each drives the launcher, login and network setting screens by their views and then checks which
 * activity was started, what error dialog shows and what the app has stored. A successful login
 * keeps a user and token, so the next launch skips the login screen; failed logins store nothing.
 * The last test ends the session on the server and runs the account refresh service by hand to
 * show that a token error sends the user back to login and removes the stored user.
 */
package business.surdoc;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import business.solroza.R;
import business.solroza.settings.UserSettings;
import business.solroza.utils.ServiceLocator;
import surdoc.server.SurdocServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, server setting and login. */
public class LoginTest extends SurdocTestCase {

    @Test
    public void loginFromTheLauncherReachesTheRootListAndIsKept() throws Exception {
        // Seeds a folder before the app logs in, so the root list has a known name to wait for.
        serverApi("POST", "yunpan/file/createFolder", jwt("alice", "secret"), "name=Reports&pid=");
        Activity main = login("alice", "secret");
        assertEquals(MainListActivity.class, main.getClass());
        waitUntil(() -> texts(main.getWindow().getDecorView()).contains("Reports"));
        // the token kept in the USER table is the server's session for alice
        JsonObject info = serverApi("GET", "yunpan/my/info", ServiceLocator.getInstance().getViewState().getJwt(), null);
        assertEquals("alice", info.getAsJsonObject("data").get("name").getAsString());
        // the next start goes straight to the list
        Robolectric.buildActivity(SolrozaActivity.class).setup();
        assertEquals(MainListActivity.class, next().getClass());
    }

    @Test
    public void anEmptyOrWrongPasswordOrNoServerShowsTheErrorAndStaysOnTheLoginScreen() throws Exception {
        configureServer();
        // The launcher is started by hand rather than through login so each failing attempt can be
        // driven step by step.
        Robolectric.buildActivity(SolrozaActivity.class).setup();
        Activity login = next();
        ((EditText) login.findViewById(R.id.username)).setText("alice");
        login.findViewById(R.id.email_sign_in_button).performClick();
        // An empty password is caught on the login screen itself; the error dialog is dismissed
        // before the next try.
        assertTrue(texts(dialog()).contains(login.getString(R.string.error_password_empty)));
        dialog().findViewById(R.id.cancel_button).performClick();

        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.email_sign_in_button).performClick();
        // The server's refusal shows its message; nothing starts, the screen stays open and no
        // user is stored.
        waitUntil(() -> texts(dialog()).contains("wrong user name or password"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(ServiceLocator.getInstance().getViewState().getDataStore().findUser("alice"));

        // no server at the address that is set: the error shows and the login screen stays
        dialog().findViewById(R.id.cancel_button).performClick();
        server.stop();
        server = SurdocServer.start(0, "alice:secret");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.email_sign_in_button).performClick();
        // Only that an error dialog appears is checked here, not its text.
        dialog();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void theServerSettingIsKeptAndResetToTheDefaults() {
        // Opened directly, without the launcher, since only the setting screen is under test.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.config_btn).performClick();
        Activity config = next();
        assertEquals(NetConfigActivity.class, config.getClass());
        ((EditText) config.findViewById(R.id.netconfig_address_edit)).setText("127.0.0.1");
        ((EditText) config.findViewById(R.id.netconfig_port_edit)).setText(String.valueOf(server.port()));
        config.findViewById(R.id.netconfig_ok_btn).performClick();
        idle();
        assertTrue(config.isFinishing());
        UserSettings prefs = ServiceLocator.getInstance().getViewState().getPrefs();
        // Address and port are combined into the base URL with scheme and trailing slash.
        assertEquals("http://127.0.0.1:" + server.port() + "/", prefs.getBaseUrl());

        NetConfigActivity again = Robolectric.buildActivity(NetConfigActivity.class).setup().get();
        idle();
        // A new setting screen reads the saved port back into its field.
        assertEquals(String.valueOf(server.port()), ((EditText) again.findViewById(R.id.netconfig_port_edit)).getText().toString());
        again.findViewById(R.id.netconfig_reback_btn).performClick();
        dialog().findViewById(R.id.ok_button).performClick();
        idle();
        // The reset button, once confirmed, puts the default base URL back.
        assertEquals("http://files.example:80/", prefs.getBaseUrl());
    }

    @Test
    public void aTokenErrorOnALaterCallSendsTheUserBackToLogin() throws Exception {
        login("alice", "secret");
        Intent started;
        // Started services are taken in order until the SettingsService intent appears; others
        // started at login are skipped.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(SettingsService.class.getName()));
        // the session ends on the server; the account refresh that MainListActivity started meets the token error
        serverApi("POST", "yunpan/logout", ServiceLocator.getInstance().getViewState().getJwt(), "");
        // The service is run by hand with the captured intent, since Robolectric does not run
        // started services on its own.
        Robolectric.buildService(SettingsService.class, started).create().startCommand(0, 1);
        Activity login = next();
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("business.solroza.action.login", login.getIntent().getAction());
        // The token error leads to the login screen with the login action, and the stored user is
        // removed.
        assertNull(ServiceLocator.getInstance().getViewState().getDataStore().findUser("alice"));
    }
}
