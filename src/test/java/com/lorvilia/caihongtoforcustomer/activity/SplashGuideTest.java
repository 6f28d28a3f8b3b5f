/*
 * Robolectric tests for the AdvPlayerActivity splash countdown, its routing, its ad image, and
 * GuideActivity paging. holdFrames pauses frames, and the tests then move the main looper clock
 * themselves, so the countdown advances only by explicit idleFor calls; waitFor advances 20 ms on
 * each poll. splashOpens runs one complete splash and returns the class it started, which the
 * routing tests compare.
 */
package com.lorvilia.caihongtoforcustomer.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ant.liao.GifView;
import com.lorvilia.caihongtoforcustomer.R;
import com.lorvilia.caihongtoforcustomer.TestSupport;
import com.lorvilia.caihongtoforcustomer.util.LoginedUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SplashGuideTest {

    /** Frames must not move the clock: the splash's ticker runs until the activity is destroyed and restarts its fade each tick. */
    @Before
    public void holdFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Waits running frames too: a pending layout's barrier holds the splash's messages until one runs. */
    private static void waitFor(BooleanSupplier cond) {
        TestSupport.idleUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            return cond.getAsBoolean();
        });
    }

    /** Runs the splash: its ad fetch fails (nothing serves the ad host), the countdown still ends. */
    private String splashOpens() {
        // Takes the toast count before the run, so the wait below matches only a toast this run
        // produced.
        int toasts = ShadowToast.shownToastCount();
        Activity a = Robolectric.buildActivity(AdvPlayerActivity.class).setup().get();
        for (int s = 5; s > 0; s--) { // one tick a second, 5..1
            assertFalse(a.isFinishing());
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The activity finishes after exactly five one-second steps, having stayed alive before
        // each of them.
        assertTrue(a.isFinishing());
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("网络异常，加载图片失败！", ShadowToast.getTextOfLatestToast());
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensGuideOnFirstRunThenMain() {
        assertEquals(GuideActivity.class.getName(), splashOpens());
        // The first run stores 5 under "guide" in the guideswitch preferences, and that stored
        // value makes the second run go to MainActivity.
        assertEquals(5, RuntimeEnvironment.getApplication().getSharedPreferences("guideswitch", 0).getInt("guide", 0));
        assertEquals(MainActivity.class.getName(), splashOpens());
    }

    @Test
    public void splashOpensMainWhenLoggedIn() {
        // With the logged-in flag set, even a first run skips the guide.
        LoginedUtil.saveLoginedStatus(RuntimeEnvironment.getApplication(), true);
        assertEquals(MainActivity.class.getName(), splashOpens());
    }

    @Test
    public void leavingSplashEarlyStopsItsCountdown() {
        ActivityController<AdvPlayerActivity> c = Robolectric.buildActivity(AdvPlayerActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Destroying the activity two seconds in must stop the countdown, so five more seconds
        // pass with no activity started.
        c.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void splashShowsFetchedAdImage() throws Exception {
        // A 3×2 PNG is served as the ad image; a drawable 3 pixels wide and no toast show that the
        // fetched image was displayed.
        BufferedImage img = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        try (AutoCloseable server = TestSupport.serveThroughProxy("/2006/013/08/", png.toByteArray())) {
            Activity a = Robolectric.buildActivity(AdvPlayerActivity.class).setup().get();
            GifView gif = a.findViewById(R.id.adv_gif_view);
            waitFor(() -> gif.getDrawable() != null);
            assertEquals(3, ((BitmapDrawable) gif.getDrawable()).getBitmap().getWidth());
            assertNull(ShadowToast.getTextOfLatestToast());
        }
    }

    private int dot(Activity a, int id) {
        // Returns the resource id that the dot's drawable was created from, which tells dot_empty
        // apart from dot_gray.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void guideDotsFollowPageAndStartOpensLogin() {
        Activity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager vp = a.findViewById(R.id.guide_vp);
        View start = a.findViewById(R.id.guide_ib_start);
        int[] dots = {R.id.splash_point_a, R.id.splash_point_b, R.id.splash_point_c};
        for (int page = 0; page < 3; page++) {
            vp.setCurrentItem(page);
            for (int j = 0; j < 3; j++) {
                // The dot for the current page uses dot_empty, and every other dot uses dot_gray.
                assertEquals(j == page ? R.drawable.dot_empty : R.drawable.dot_gray, dot(a, dots[j]));
            }
            // The start button is visible only on the last page, index 2.
            assertEquals(page == 2 ? View.VISIBLE : View.GONE, start.getVisibility());
        }
        start.performClick();
        assertEquals(ThirdLoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
