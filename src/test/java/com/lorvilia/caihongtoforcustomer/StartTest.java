/*
 * Finds the launcher activity from the package's launch intent and starts it as a launch would. It
 * then advances the main looper five seconds, one at a time, and expects GuideActivity as the next
 * screen.
 */
package com.lorvilia.caihongtoforcustomer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lorvilia.caihongtoforcustomer.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The start: the app opened from its launcher as the host would, run through the splash countdown. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherRunsSplashThenOpensNextScreen() throws Exception {
        ShadowChoreographer.setPaused(true); // frames run only as the test moves the clock
        Application app = RuntimeEnvironment.getApplication();
        // Confirms that the manifest's application class is in use, so its onCreate ran first.
        assertEquals(MyApplication.class, app.getClass());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup drives the activity through create, start, resume and visible.
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Launched: " + launcher.getSimpleName());

        for (int second = 0; second < 5; second++) { // the countdown: one message a second
            // idleFor runs every message due within the next second, one countdown tick per loop.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        // Takes the first activity that the splash started.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Reached: " + next.getComponent().getShortClassName());
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }
}
