/*
 * Robolectric harness that launches MainActivity after doing what the host environment supplies,
 * then renders the first screen to a PNG. host() registers the documents provider under its
 * authority and grants the external storage write permission. MainActivityTest also calls it
 * before each test. The start test lets the main looper settle, draws the decor view into a bitmap
 * of its size, and prints the written file's absolute path.
 */
package ro.dortafen.IdenticalFilesFinder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import app.documents.ExternalStorageProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host would and writes the first screen to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * The host's part: the documents provider is registered and the storage permission granted.
     */
    public static void host() {
        // Without this registration, document tree URIs under this authority would have no
        // provider to answer them.
        Robolectric.setupContentProvider(ExternalStorageProvider.class,
                ExternalStorageProvider.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void start() throws Exception {
        host();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-thread work that setup posted, so the decor view is laid out with its
        // final size before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File screen = new File("target/screens/start.png");
        // Creates target/screens when it is missing, because FileOutputStream does not create
        // parent directories.
        screen.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(screen)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screen.getAbsolutePath());
    }
}
