/*
 * Launches whatever activity the manifest marks as launcher, found through the package manager's
 * launch Intent rather than a fixed class, and hands that Intent to it as a real launch would.
 * After the looper has run, print walks the content view tree depth first and prints one line per
 * view that has an id, except the content root itself, while still visiting the children of views
 * without one.
 */
package com.melvivex.hologramspeed;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start: does the host's part, launching the manifest's launcher activity and running
 * the main looper through the first 6 seconds, then prints which of the layout's views are visible.
 * Run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity, which makes the next line fail.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            String name = view.getResources().getResourceEntryName(view.getId());
            // isShown is true only if this view and every ancestor are VISIBLE, so a view inside a
            // hidden group prints hidden.
            System.out.println(name + ": " + (view.isShown() ? "visible" : "hidden"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
