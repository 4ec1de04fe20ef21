/*
 * A manual run rather than a check. It starts the replacement server, launches the app through
 * Screens.launch, and lets the main looper run for about three seconds. It then draws the window's
 * decor view into a bitmap, saves it as a PNG, and prints every shown, non-empty TextView. There
 * are no assertions, so it fails only if launching, drawing or writing the file throws.
 */
package org.telegram.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvonex.stubserver.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the replacement servers, points the API and market host settings at them,
 * boots the app from its launcher intent, writes target/app-start.png and prints the screen's visible texts.
 * Its name keeps it out of the plain test run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The servers, and the host settings ApiHostSettingFragment keeps, set before the app's first request.
        ReplacementServer.start(app);

        Activity activity = Screens.launch().get();
        // Lets the first answers of the servers reach the screen.
        for (int i = 0; i < 30; i++) {
            // Thirty rounds of idle plus a 100 ms sleep give about 3 seconds of real time. Server
            // answers arriving on other threads can reach the main queue during the sleeps, and
            // the next idle runs them.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        View decor = activity.getWindow().getDecorView();
        // The decor view must be laid out by now. A zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        // The path is relative to the working directory, and mkdirs creates target if it is
        // missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        System.out.println("Visible texts:");
        printTexts(decor);
    }

    private static void printTexts(View view) {
        // isShown leaves out texts in hidden subtrees, and empty labels are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Depth-first recursion, so texts print in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
