/*
 * Starts the app inside Robolectric the way the launcher would, then saves a picture of the first
 * screen. It resolves the launcher intent for the app's package and runs MainActivity through
 * setup. It then drains the main looper so posted work runs, and draws the window's decor view
 * into a bitmap written to target/main-screen.png. Finally it prints that path and the URL the
 * page's web view last loaded.
 */
package com.caldabex.bdnews24;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start with Robolectric as its Android host (the README's start command; not part of
 * the test run): the application, then MainActivity from its launcher intent, drawn to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Draining the looper lets posted work, such as fragment commits, finish before the screen
        // is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; the qualifiers set a 360dp by 640dp screen
        // at xhdpi, which is two pixels per dp.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WebView page = activity.findViewById(R.id.webView);
        System.out.println("Screen: " + png);
        // Robolectric's web view renders nothing, so the shadow's record of the last loadUrl call
        // is what shows which page is up.
        System.out.println("Page area: " + shadowOf(page).getLastLoadedUrl());
    }
}
