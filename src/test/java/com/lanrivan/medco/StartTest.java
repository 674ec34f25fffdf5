/*
 * Drives SplashScreenActivity through its permission request and checks both answers: granted
 * permissions lead to MainActivity and the home screen, denied ones close the splash without
 * starting anything. startSplashAsked denies the four permissions first so that the splash must
 * ask for them. It also takes the started permission dialog off the queue, so the next started
 * activity can only come from the splash. The granted test draws the home screen at the configured
 * 360×640 dp into home.png, in the folder named by the screenshot.dir property or
 * target/screenshots.
 */
package com.lanrivan.medco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.hicmobile.medcoloyalty.R;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Start-up: splash, permissions, Controller, home. Run alone, it is the README's start
 * command and leaves a picture of the home screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppTest {
    /**
     * Results passed to onRequestPermissionsResult follow this order and length.
     */
    private static final String[] ASKED = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};

    private SplashScreenActivity startSplashAsked() {
        shadowOf(app).denyPermissions(ASKED);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals("file:///android_asset/loading.htm", shadowOf((WebView) splash.findViewById(R.id.loader)).getLastLoadedUrl());
        // All four permissions are asked in a single request.
        assertEquals(ASKED.length, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
        shadowOf(splash).getNextStartedActivity(); // the system's permission dialog
        return splash;
    }

    /**
     * One result per asked permission, all the same.
     */
    private static int[] all(int result) {
        int[] results = new int[ASKED.length];
        java.util.Arrays.fill(results, result);
        return results;
    }

    @Test
    public void grantedPermissionsLoadControllerAndOpenTheHomeScreen() throws Exception {
        SplashScreenActivity splash = startSplashAsked();
        shadowOf(app).grantPermissions(ASKED);
        splash.onRequestPermissionsResult(1, ASKED, all(PackageManager.PERMISSION_GRANTED));

        // The splash starts MainActivity only after loading, not within
        // onRequestPermissionsResult, so the test waits for the intent.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building MainActivity from the splash's own intent gives it whatever extras the splash
        // passed.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started).setup();
        HomeFragment home = waitForTop(main.get(), HomeFragment.class);
        // Advances the main looper three seconds before checking the fuel flipper's three views
        // and taking the picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, ((ViewFlipper) view(home, R.id.fuelFlipper)).getChildCount());
        assertEquals(View.VISIBLE, view(home, R.id.homeBtn1).getVisibility());

        View screen = main.get().getWindow().getDecorView();
        // The bitmap matches the decor view's measured size, so the picture holds the whole
        // window.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File folder = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        // mkdirs returns false for a folder that already exists, which is harmless here.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "home.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void deniedPermissionsCloseTheSplash() {
        SplashScreenActivity splash = startSplashAsked();
        splash.onRequestPermissionsResult(1, ASKED, all(PackageManager.PERMISSION_DENIED));
        assertTrue(splash.isFinishing());
        // After a denial nothing was started, not even MainActivity.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
