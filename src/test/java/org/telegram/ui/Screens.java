package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.telegram.ui.ActionBar.ActionBarLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * For the screen tests: the app started from its launcher intent, its fragment stack, the views of a type, a tbox://
 * link passed on as the system does, and waiting for the replacement servers' answers.
 */
public final class Screens {

    private Screens() {
    }

    public static ActivityController<LaunchActivity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
    }

    public static ActionBarLayout stack(LaunchActivity activity) {
        return find(activity.getWindow().getDecorView(), ActionBarLayout.class).get(0);
    }

    public static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(view, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** A tbox:// link: the system opens LaunchActivityTransparent, which passes it to LaunchActivity. */
    public static Intent route(Intent link) {
        assertEquals(LaunchActivityTransparent.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        LaunchActivityTransparent transparent = Robolectric.buildActivity(LaunchActivityTransparent.class, link).setup().get();
        return shadowOf(transparent).getNextStartedActivity();
    }

    /** Runs the main thread until the condition holds (the answer of a request has arrived), ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
