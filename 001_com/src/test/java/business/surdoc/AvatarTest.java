package business.surdoc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import business.solroza.R;
import business.solroza.utils.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Change the avatar with a photo from the camera. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest extends SurdocTestCase {

    @Test
    public void aPhotoTakenAndCroppedBecomesTheAvatarOnTheServerAndTheSettingsScreen() throws Exception {
        Activity main = login("alice", "secret");
        main.findViewById(R.id.settings_btn).performClick();
        Intent[] started = new Intent[1];
        // Robolectric only records the start of the settings screen. The screen is built by hand
        // from the recorded intent so it gets the same extras.
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, started[0]).setup();
        settings.get().findViewById(R.id.imageView).performClick();
        dialog().findViewById(R.id.float_head_pic_camera_btn).performClick();

        // the camera app takes a wide photo, blue at the sides and red in the middle, into the file the app gave it
        Activity capture = next();
        // The capture screen's request to the camera app names the file the photo must be written
        // to, in EXTRA_OUTPUT.
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The red band from x 100 to 300 is exactly the centred 200 by 200 square. A centred
        // square crop is therefore all red, and any blue at its corners means the cut is
        // off-centre.
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Canvas middle = new Canvas(photo);
        middle.clipRect(100, 0, 300, 200);
        middle.drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is delivered only after the file is written, so the app finds the photo when
        // it reads it.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);

        Activity edit = next();
        assertEquals(EditPicActivity.class, edit.getClass());
        idle();
        edit.findViewById(R.id.right_btn).performClick();
        // The server is queried only after the edit screen finishes.
        waitUntil(edit::isFinishing);

        // the server holds the square cut from the middle of the photo as alice's avatar
        String jwt = ServiceLocator.getInstance().getViewState().getJwt();
        String name = serverApi("GET", "yunpan/my/info", jwt, null).getAsJsonObject("data").get("avatarFileName").getAsString();
        Bitmap avatar;
        String url = "http://127.0.0.1:" + server.port() + "/down/CHS/" + name;
        try (InputStream in = new URL(url).openStream()) {
            avatar = BitmapFactory.decodeStream(in);
        }
        assertEquals(avatar.getWidth(), avatar.getHeight());
        // The pixels checked are 2 in from the corners, so edge pixels blended by scaling don't
        // decide the result.
        assertEquals(Color.RED, avatar.getPixel(2, 2));
        assertEquals(Color.RED, avatar.getPixel(avatar.getWidth() - 3, avatar.getHeight() - 3));

        // back on the settings screen, it asks for the new avatar (Fresco decodes it with a native library the host lacks)
        settings.pause().resume();
        View shown = settings.get().findViewById(R.id.imageView);
        waitUntil(() -> url.equals(shown.getTag()));
    }
}
