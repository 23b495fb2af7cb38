package business.surdoc;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import business.solroza.R;
import surdoc.server.SurdocServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: starts the server stand-in in this JVM on a free port and points the app at it
 * through its own network configuration screen, then drives the screens the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SurdocTestCase {

    protected SurdocServer server;

    @Before
    public void startServer() throws Exception {
        // the host has no native library folder, which Fresco's SoLoader reads when the app starts it
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                RuntimeEnvironment.getApplication().getCacheDir().getPath();
        server = SurdocServer.start(0, "alice:secret", "bob:secret");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Types this machine's address and the server's port on the network configuration screen and saves them. */
    protected void configureServer() {
        NetConfigActivity config = Robolectric.buildActivity(NetConfigActivity.class).setup().get();
        ((EditText) config.findViewById(R.id.netconfig_address_edit)).setText("http://127.0.0.1");
        ((EditText) config.findViewById(R.id.netconfig_port_edit)).setText(String.valueOf(server.port()));
        config.findViewById(R.id.netconfig_ok_btn).performClick();
        idle();
    }

    /** Logs in on the login screen and returns the screen that it opens. */
    protected Activity login(String user, String password) {
        configureServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return next();
    }

    /** Waits for the activity that the app starts next and brings it up. */
    protected Activity next() {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (the app's network calls run on background threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown text views under a view. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out;
    }
}
