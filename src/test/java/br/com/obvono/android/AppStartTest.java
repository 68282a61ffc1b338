/*
 * Launches the app's entry activity under Robolectric against the backend that TestSupport starts,
 * checks that it is LoginActivity, and renders its window into a PNG under target. Each test
 * resets static state and starts the backend first, and stops the backend afterwards.
 */
package br.com.obvono.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the manifest's launcher against the backend stand-in, and a picture of what it
 * shows in target/login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend();
    }

    @Test
    public void startsOnTheLoginScreen() throws Exception {
        Activity activity = TestSupport.launch().get();
        assertTrue(activity instanceof LoginActivity);

        View root = activity.getWindow().getDecorView();
        // The qualifiers give a 360 by 640 dp screen at xhdpi, which is 2 pixels per dp or 720 by
        // 1280 pixels. The laid-out decor view supplies the bitmap size, and drawing it into the
        // Canvas captures what the screen shows.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target", "login.png");
        // mkdirs creates target when it is absent. The quality of 100 has no effect for PNG, which
        // is lossless.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
