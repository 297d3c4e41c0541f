/*
 * Runs the full start sequence once and prints each stage, from the application class to the URL
 * the web view loaded, without asserting on any of them.
 */
package com.synovia.blackbird;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.synovia.blackbird.base.ApplicationExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app in its host: Robolectric creates ApplicationExt from the manifest and launches
 * StartActivity; the main looper runs until H5Activity is up. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {
    @Test
    public void start() {
        ApplicationExt app = (ApplicationExt) RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The component is only printed; StartActivity is built below with this intent, whatever
        // the component names.
        System.out.println("launching: " + launch.getComponent().getClassName());
        Robolectric.buildActivity(StartActivity.class, launch).setup();
        Intent next = null;
        // Up to 50 steps of 100 ms, or 5 s of looper time, stopping at the first activity started.
        for (int i = 0; i < 50 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("StartActivity opened nothing");
        }
        System.out.println("started: " + next.getComponent().getClassName() + " isHome=" + next.getBooleanExtra("isHome", false));
        // Robolectric does not start the next activity itself, so it is built from the captured
        // intent.
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, next).setup().get();
        System.out.println("web view loaded: " + shadowOf(h5.getmXWalkView()).getLastLoadedUrl());
    }
}
