/*
 * Renders the app's first real screen to target/start-screen.png. It runs MainActivity only to
 * read the intent it starts, builds that activity from the same intent and idles the main looper.
 * It then draws every root window known to WindowManagerGlobal onto one bitmap, each at its
 * position on screen, so open dialogs appear with the activity. NATIVE graphics mode makes drawing
 * produce real pixels. The qualifiers fix the screen at 360x640dp at xhdpi, where one dp is two
 * pixels.
 */
package com.welsazo.spansetau;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does, with Robolectric as its host: MainActivity, followed to the
 * screen it opens, whose windows are written to target/start-screen.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Fixtures.device();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        main.destroy();
        // The class is loaded by the name in the intent's component; this generic cast is the
        // unchecked one that is suppressed above.
        Class<Activity> screen = (Class<Activity>) Class.forName(next.getComponent().getClassName());
        View root = Robolectric.buildActivity(screen, next).setup().get().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();

        // The bitmap is sized from the activity's decor view, at 2 px per dp for xhdpi.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View window = windows.getRootView(name);
            int[] at = new int[2];
            // Fills `at` with the window's x and y on screen. save() and restore() stop each
            // translation from adding to the next one.
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the working directory, and the target folder must already exist
        // or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so Android ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + screen.getSimpleName() + "; its screen is in target/start-screen.png");
    }
}
