/*
 * Starts the app from SplashActivity and follows each activity it launches, showing each in turn.
 * It stops once no new activity has started for three seconds of wall-clock time. It then prints
 * the last shown activity's visible texts and renders its window, at a fixed 480×800, into a PNG
 * file.
 */
package valrevan.android.greenservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import valrevan.android.greenservice.activities.SplashActivity;

/**
 * The start (README): Robolectric is the app's host here. This starts the backend stand-in and the
 * launcher activity, keeps the main looper running while the app moves on to its next screens,
 * then prints the activity that shows with its visible texts and saves its window as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * Polls the main looper and the application's started-activity queue. Each newly started
     * activity is shown and restarts the three-second quiet window, so the result is the last
     * screen the app settled on.
     */
    public static Activity launch() {
        Activity shown = TestSupport.show(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        long quietUntil = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < quietUntil) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    // The started intent names its class only as a string, so the class is loaded
                    // by name to build that activity.
                    shown = TestSupport.show(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                quietUntil = System.currentTimeMillis() + 3000;
            }
            // A short pause so the loop does not spin while waiting out the quiet window.
            sleep();
        }
        return shown;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }

    private static void save(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Measuring and laying out exactly at the bitmap's size makes the drawing fill the 480×800
        // bitmap whatever size the window had before.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws IOException {
        String backend = TestSupport.BACKEND.baseUrl();
        Activity shown = launch();
        System.out.println("backend stand-in: " + backend);
        System.out.println("showing: " + shown.getClass().getSimpleName());
        for (String text : TestSupport.visibleTexts(shown)) {
            System.out.println("  " + text);
        }
        save(shown, "target/screen.png");
        System.out.println("window saved: target/screen.png");
    }
}
