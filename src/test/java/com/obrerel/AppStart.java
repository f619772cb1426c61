/*
 * Launches the welcome screen under Robolectric with native graphics, against the local
 * StubServer. It then follows the screens the app opens by itself. For each screen it prints the
 * visible texts, saves a PNG under target/screens, lets five seconds of main-looper time pass so
 * delayed starts can fire, and waits for requests to settle. It stops after eight screens, or as
 * soon as a screen starts nothing.
 */
package com.obrerel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obrerel.ui.login.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (not a test): the server stand-in, the application and its launcher under Robolectric.
 * The app goes on to the screens it opens by itself; each one's texts are printed and a PNG saved.
 * Run: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dsurefire.redirectTestOutputToFile=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in at http://127.0.0.1:" + server.port());
        Activity screen = launch(WelcomeActivity.class);
        for (int shown = 0; screen != null && shown < 8; shown++) {
            show(screen);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            settle();
            // peekNextStartedActivity only looks at the start without removing it, so next() can
            // still take the same intent and launch it.
            Intent opened = shadowOf(screen).peekNextStartedActivity();
            screen = opened == null ? null : next(screen);
        }
    }

    private static void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        String name = screen.getClass().getSimpleName();
        System.out.println("== " + name + " ==\n" + texts(root));
        // A decor view that was never laid out has zero width or height, and createBitmap rejects
        // zero sizes, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
