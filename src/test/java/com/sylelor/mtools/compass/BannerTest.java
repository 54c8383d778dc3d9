/*
 * Launches main under Robolectric, finds the AdBannerView above the drag handle and feeds the
 * handle's touch listener a press at 10,10 followed by moves, checking that the banner tracks the
 * finger and is clamped to the screen.
 */
package com.sylelor.mtools.compass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sylelor.mtools.compass.ads.AdBannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private View handle;
    private View banner;
    private Point screen = new Point();

    @Before
    public void launch() {
        main activity = Robolectric.buildActivity(main.class).setup().get();
        handle = activity.findViewById(R.id.iv_drag);
        banner = (View) handle.getParent();
        while (!(banner instanceof AdBannerView)) banner = (View) banner.getParent();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        // Every test starts mid-drag, with the banner grabbed 10 px to the right of and below its
        // corner.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // The listener is called directly, so no hit-testing or event dispatch decides which view
        // gets the event.
        shadowOf(handle).getOnTouchListener().onTouch(handle, event);
        event.recycle();
    }

    private void assertBannerAt(float x, float y) {
        assertEquals(x, banner.getX(), 0);
        assertEquals(y, banner.getY(), 0);
    }

    @Test
    public void bannerFollowsTheFinger() {
        // Grabbed 10 px into the banner at 0,0: the banner keeps that grab point.
        touch(MotionEvent.ACTION_MOVE, 110, 130);
        assertBannerAt(100, 120);
    }

    @Test
    public void bannerSnapsToEachEdgeAndStaysOnScreen() {
        int width = banner.getWidth();
        int height = handle.getHeight();
        touch(MotionEvent.ACTION_MOVE, screen.x - 5, 200);
        // With the finger at screen.x - 5, the left edge would land at screen.x - 15 and the
        // banner would run past the right edge, so it stops at screen.x - width; y is 200 - 10.
        assertBannerAt(screen.x - width, 190);
        touch(MotionEvent.ACTION_MOVE, 15, 200);
        assertBannerAt(0, 190);
        touch(MotionEvent.ACTION_MOVE, 150, screen.y - 5);
        // The bottom clamp is checked against the handle's height.
        assertBannerAt(140, screen.y - height);
        touch(MotionEvent.ACTION_MOVE, 150, 5);
        assertBannerAt(140, 0);
    }
}
