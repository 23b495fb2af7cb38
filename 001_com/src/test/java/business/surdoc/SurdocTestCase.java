package business.surdoc;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import business.solroza.R;
import business.solroza.utils.FileChangeObserver;
import business.solroza.utils.FileObserverManager;
import business.solroza.utils.ServiceLocator;
import surdoc.server.SurdocServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: starts the server stand-in in this JVM on a free port and points the app at it
 * through its own network configuration screen, then drives the screens the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = SurdocTestCase.ManagedDialogs.class)
public abstract class SurdocTestCase {

    protected SurdocServer server;

    @Before
    public void startServer() throws Exception {
        // the host has no native library folder, which Fresco's SoLoader reads when the app starts it
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                RuntimeEnvironment.getApplication().getCacheDir().getPath();
        // the host's device is on a mobile network; the app moves files on Wi-Fi only by default: it is on Wi-Fi here
        connect(ConnectivityManager.TYPE_WIFI);
        // the user has let the app use the storage (the app asks Android through RxPermissions)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // the device's media store (the host has none): it lists the files on the shared storage and scans a file:// camera output
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        freshProcess();
        server = SurdocServer.start(0, "alice:secret", "bob:secret");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // before the host makes the next test's Application, whose start reads them (night mode)
        freshProcess();
    }

    /** Each test is a fresh start of the app, which on a device is a new process: the app's singletons start empty. */
    private static void freshProcess() throws Exception {
        for (Class<?> single : new Class<?>[]{business.solroza.utils.ServiceLocator.class, business.surdoc.utils.rxbus.RxBus.class,
                skin.manager.SkinManager.class, com.jd.upload.UploadFileController.class, com.jd.upload.request.UploadManager.class,
                com.jd.MultiDownload.download.DownloadController.class, com.jd.MultiDownload.download.DownloadManager.class}) {
            java.lang.reflect.Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // the host makes a new Application for each test in one process: the older generation's service singleton would keep the last one's
        java.lang.reflect.Field services = com.jd.solroza.services.ServiceContainer.class.getDeclaredField("INSTANCE");
        services.setAccessible(true);
        services.set(null, null);
        // the connectivity monitor listens through the Application that was running when it was made: a new one for this one
        java.lang.reflect.Field monitor = business.solroza.utils.NetworkUtil.class.getDeclaredField("monitor");
        monitor.setAccessible(true);
        java.lang.reflect.Constructor<?> newMonitor = monitor.getType().getDeclaredConstructor();
        newMonitor.setAccessible(true);
        monitor.set(null, newMonitor.newInstance());
        // the lists' sort direction (one for all orders) starts descending
        java.lang.reflect.Field sortUp = business.solroza.utils.SearchType.Sort.class.getDeclaredField("isUp");
        sortUp.setAccessible(true);
        sortUp.set(null, false);
        // FileProvider keeps the folders of the first test, and each test has folders of its own
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Writes a file on the device's shared storage (path under its root) that the media store has indexed. */
    protected static File mediaFile(String path, byte[] data) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        java.nio.file.Files.write(f.toPath(), data);
        return f;
    }

    /** Puts the device on Wi-Fi or on a mobile network alone and tells the apps, as Android does. */
    protected static void connect(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, type == ConnectivityManager.TYPE_MOBILE ? network : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_WIFI ? network : null);
        shadowOf(cm).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Types this machine's address and the server's port on the network configuration screen and saves them. */
    protected void configureServer() {
        NetConfigActivity config = Robolectric.buildActivity(NetConfigActivity.class).setup().get();
        ((EditText) config.findViewById(R.id.netconfig_address_edit)).setText("http://127.0.0.1");
        ((EditText) config.findViewById(R.id.netconfig_port_edit)).setText(String.valueOf(server.port()));
        config.findViewById(R.id.netconfig_ok_btn).performClick();
        idle();
    }

    /** Starts the app at its launcher, logs in on the login screen it opens and returns the screen that login opens. */
    protected Activity login(String user, String password) {
        configureServer();
        Robolectric.buildActivity(SolrozaActivity.class).setup();
        signIn((LoginActivity) next(), user, password);
        return next();
    }

    /** Types the account and the password on the login screen and presses Sign in. */
    protected static void signIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
    }

    /** Starts the older generation's splash (com.jd.solroza), sets the server on the network screen its login screen opens, returns that login screen. */
    protected Activity oldLoginScreen() {
        Robolectric.buildActivity(com.jd.solroza.SolrozaActivity.class).setup();
        Activity login = next();
        tap(login.findViewById(R.id.config_btn));
        Activity config = next();
        ((EditText) config.findViewById(R.id.netconfig_address_edit)).setText("http://127.0.0.1");
        ((EditText) config.findViewById(R.id.netconfig_port_edit)).setText(String.valueOf(server.port()));
        tap(config.findViewById(R.id.netconfig_ok_btn));
        return login;
    }

    /** Logs in on the older generation's login screen and returns the screen that login opens (its file list). */
    protected Activity oldLogin(String user, String password) {
        Activity login = oldLoginScreen();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        tap(login.findViewById(R.id.email_sign_in_button));
        return next();
    }

    /** Clicks a view and lets a second pass: the older generation's screens take one click per half second. */
    protected static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits for the activity that the app starts next and brings it up. */
    protected Activity next() {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            // the host does not resolve an implicit intent (an action) to the activity that answers it: the manifest does
            String name = started[0].getComponent() != null ? started[0].getComponent().getClassName()
                    : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started[0], 0).activityInfo.name;
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls the server's API as another client would (a form or JSON body if given) and returns its answer {code,msg,data}. */
    protected JsonObject serverApi(String method, String path, String jwt, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        c.setRequestMethod(method);
        if (jwt != null) {
            c.setRequestProperty("jwt", jwt);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", form.startsWith("{") || form.startsWith("[") ? "application/json" : "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Logs in over the server's API as another client would and returns the session token. */
    protected String jwt(String user, String password) throws IOException {
        return serverApi("POST", "yunpan/login", null, "username=" + user + "&password=" + password).getAsJsonObject("data").get("jwt").getAsString();
    }

    /** Uploads a file holding this text over the server's API into a folder (the root if pid is null); returns the file's info. */
    protected JsonObject upload(String jwt, String pid, String name, String text) throws IOException {
        return serverApi("PUT", "yunpan/file/content?name=" + java.net.URLEncoder.encode(name, "UTF-8") + (pid == null ? "" : "&pid=" + pid), jwt, text).getAsJsonObject("data");
    }

    /** What a folder (the user's root if null) holds, as the server lists it to older clients (api/v1): name to id. */
    protected Map<String, String> oldFolder(String jwt, String folderId) {
        Map<String, String> items = new java.util.LinkedHashMap<>();
        for (com.google.gson.JsonElement e : oldEntries(jwt, folderId)) {
            items.put(e.getAsJsonObject().get("name").getAsString(), e.getAsJsonObject().get("id").getAsString());
        }
        return items;
    }

    /** A file or folder in a folder (the user's root if null), as the server lists it to older clients (api/v1). */
    protected JsonObject oldItem(String jwt, String folderId, String name) {
        for (com.google.gson.JsonElement e : oldEntries(jwt, folderId)) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + name + " on the server");
    }

    private com.google.gson.JsonArray oldEntries(String jwt, String folderId) {
        try {
            String id = folderId != null ? folderId : serverApi("GET", "yunpan/my/info", jwt, null).getAsJsonObject("data").get("id").getAsString();
            return serverApi("GET", "api/v1/folders/" + id + "/items", jwt, null).getAsJsonArray("entries");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The current content of a file on the server, fetched over its API as another client would. */
    protected byte[] serverFile(String jwt, String id) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/yunpan/file/download?id=" + id).openConnection();
        c.setRequestProperty("jwt", jwt);
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Shares a file or folder over the server's API with a user (found by name), in the server's first role. */
    protected void shareWith(String jwt, String fileId, String user) throws IOException {
        String role = serverApi("GET", "yunpan/sharefile_role/alllist", jwt, null).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        String userId = serverApi("GET", "yunpan/user/list?realName=" + user, jwt, null).getAsJsonObject("data").getAsJsonArray("list")
                .get(0).getAsJsonObject().get("id").getAsString();
        serverApi("POST", "yunpan/sharefile/", jwt, "{\"fileId\":\"" + fileId + "\",\"sharefileReceivers\":[{\"userId\":\"" + userId
                + "\",\"sharefileRoleId\":\"" + role + "\"}]}");
    }

    /** The shown row of a list that holds this text. */
    protected static View rowOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** On the main list: select mode, checks the file, Download; then opens My downloads and returns its list once shown. */
    protected static View downloadFromList(Activity main, String name) {
        View list = main.findViewById(R.id.main_list_recyclerview);
        waitUntil(() -> texts(list).contains(name));
        main.findViewById(R.id.gl_button).performClick();
        clickText(list, name);
        main.findViewById(R.id.button_download).performClick();
        waitUntil(() -> main.getString(R.string.add_download_list).equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.button3).performClick();
        waitUntil(() -> main.getString(R.string.my_download).contentEquals(((TextView) main.findViewById(R.id.title_tv)).getText())
                && main.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        return list;
    }

    /** Clicks the shown text under a view: the nearest view around it that takes clicks. */
    protected static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Hands a finished screen's result to the screen that started it for a result, as Android does. */
    protected static void returnResult(Activity finished, Activity starter) {
        shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Back on a screen when the one it started has finished: the host pauses and resumes it. */
    protected static void returnTo(Activity screen) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        idle();
    }

    /** Waits for a dialog to show and returns its view. */
    protected static View dialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Android reports a finished write (CLOSE_WRITE) to the file observers; the host does not: reports it to the app's watchers. */
    @SuppressWarnings("unchecked")
    protected static void fileWritten(File file) throws ReflectiveOperationException {
        Field observers = FileObserverManager.class.getDeclaredField("observers");
        observers.setAccessible(true);
        FileChangeObserver observer = ((Map<String, FileChangeObserver>) observers.get(ServiceLocator.getInstance().getPresenter().monitor)).get(file.getParent());
        if (observer != null) {
            observer.onEvent(FileObserver.CLOSE_WRITE, file.getName());
        }
    }

    /** What the app that is handed this uri reads: a content uri, as from Android 7 on no file uri may leave the app. */
    protected static byte[] handed(Uri uri) throws IOException {
        assertEquals(ContentResolver.SCHEME_CONTENT, uri.getScheme());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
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

    /** Creates a folder over the server's API as another client would (in the root if pid is null); returns its id. */
    protected String folder(String jwt, String pid, String name) throws IOException {
        return serverApi("POST", "yunpan/file/createFolder", jwt, "name=" + name + (pid == null ? "" : "&pid=" + pid))
                .getAsJsonObject("data").get("fileId").getAsString();
    }

    /** The names on a file list (the title of each shown row), in their order. */
    protected static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                out.add(title.getText().toString());
            }
        }
        return out;
    }

    /** Waits until a file list shows these names in this order. */
    protected static void shows(RecyclerView list, String... names) {
        try {
            waitUntil(() -> names(list).equals(Arrays.asList(names)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(names), names(list));
            throw e;
        }
    }

    /** Picks a space in the dialog that a click on the main list's title opens; waits until the title names that space. */
    protected static void space(Activity main, int button, String name) {
        main.findViewById(R.id.title_tv).performClick();
        dialog().findViewById(button).performClick();
        waitUntil(() -> name.contentEquals(((TextView) main.findViewById(R.id.title_tv)).getText()));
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

    /**
     * The host's Activity.showDialog asks onCreateDialog(id) alone and its removeDialog leaves the dialog shown; Android asks
     * onCreateDialog(id, args), which the older generation's screens answer, and dismisses a removed dialog.
     */
    @org.robolectric.annotation.Implements(Activity.class)
    public static class ManagedDialogs extends org.robolectric.shadows.ShadowActivity {
        @org.robolectric.annotation.RealObject
        private Activity activity;

        private java.util.Map<Integer, android.app.Dialog> dialogs() {
            return org.robolectric.util.ReflectionHelpers.getField(this, "dialogForId");
        }

        @Override
        @org.robolectric.annotation.Implementation
        protected void removeDialog(int id) {
            android.app.Dialog dialog = dialogs().remove(id);
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        @org.robolectric.annotation.Implementation
        protected boolean showDialog(int id, android.os.Bundle args) {
            java.util.Map<Integer, android.app.Dialog> dialogs = dialogs();
            android.app.Dialog dialog = dialogs.get(id);
            if (dialog == null) {
                dialog = org.robolectric.util.ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog",
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, id),
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.Bundle.class, args));
                if (dialog == null) {
                    return false;
                }
                dialogs.put(id, dialog);
            }
            dialog.show();
            return true;
        }
    }
}
