/*
 * Drags a target layout by touch, using raw screen coordinates so the target follows the finger
 * regardless of its own position. ACTION_DOWN records the offset between the stored target
 * position and the finger; each ACTION_MOVE places the target at finger plus offset when it stays
 * inside the screen with a margin of half the touched view's height, and otherwise snaps it to the
 * right or left edge, or pins its Y to the bottom or top. lastX and lastY carry the target
 * position between gestures, so the constructor must be given the target's starting coordinates.
 * Screen size is read once at construction. Other actions are ignored, and every event is reported
 * as consumed.
 */
package com.sylelor.mtools.compass.ads;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class DragTouchListener implements View.OnTouchListener {

    /**
     * Never changed after the constructor, so onTouch returns true for every event and the view
     * keeps receiving the rest of the gesture.
     */
    private boolean consumed;
    /**
     * Target position minus finger position at ACTION_DOWN, keeping the grab point under the
     * finger during the drag.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Current target position in screen pixels, seeded from the constructor and updated on each
     * move.
     */
    private int lastX;
    private int lastY;
    private LinearLayout target;
    /**
     * Read once from the default display, so later rotation is not reflected.
     */
    private final int screenWidth;
    private final int screenHeight;
    private Rect bounds;
    private Context context;

    /**
     * x and y should equal the target's current position; otherwise the first move jumps by the
     * difference.
     */
    public DragTouchListener(Context context, int x, int y, LinearLayout target) {
        consumed = true;
        lastX = x;
        lastY = y;
        this.target = target;
        this.context = context;
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        ViewConfiguration.get(this.context);
    }

    /**
     * Only the masked action decides what happens; ACTION_DOWN and ACTION_MOVE are handled and
     * others fall through with no change.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int index = event.getActionIndex();
        int action = event.getActionMasked();
        event.getPointerId(index);
        bounds = null;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Example: target at x 100 grabbed at raw x 130 gives offset -30, so a finger at
                // 200 puts the target at 170.
                offsetX = lastX - event.getRawX();
                offsetY = lastY - event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The array stays {0, 0}, so bounds only supplies the target's width and height.
                int location[] = new int[2];
                // bounds spans the target, so a right snap keeps all of it on the screen.
                bounds = new Rect(location[0], location[1], location[0] + target.getWidth(),
                        location[1] + target.getHeight());
                // move freely inside the screen, otherwise snap to the nearest edge
                if (event.getRawX() + offsetX + bounds.width() <=
                        screenWidth - view.getHeight() / 2
                        && event.getRawX() + offsetX >= view.getHeight() / 2
                        && event.getRawY() + offsetY + view.getHeight() <=
                        screenHeight - view.getHeight() / 2
                        && event.getRawY() + offsetY >= view.getHeight() / 2) {
                    // Example: screen 1080 wide, target 300 wide, touched view 60 high gives
                    // margin 30, so X moves freely from 30 to 750.
                    lastX = (int) (event.getRawX() + offsetX);
                    lastY = (int) (event.getRawY() + offsetY);
                    target.setX(lastX);
                    target.setY(lastY);
                } else if (event.getRawX() + offsetX > screenWidth
                        - bounds.width() - view.getHeight() / 2 &&
                        event.getRawY() > view.getHeight() && event.getRawY()
                        < screenHeight - view.getHeight()) {
                    // Right snap aligns the target's right edge with the screen: 1080 - 300 = 780
                    // in the example; it applies only while raw Y is more than one view height
                    // from the top and bottom.
                    lastX = screenWidth - bounds.width();
                    lastY = (int) (event.getRawY() + offsetY);
                    target.setX(lastX);
                    target.setY(lastY);
                } else if (event.getRawX() + offsetX < view.getHeight() / 2 &&
                        event.getRawY() > view.getHeight() && event.getRawY()
                        < screenHeight - view.getHeight()) {
                    // Left snap puts the target flush with the screen's left edge under the same Y
                    // limit.
                    lastX = 0;
                    lastY = (int) (event.getRawY() + offsetY);
                    target.setX(lastX);
                    target.setY(lastY);
                } else if (event.getRawY() > screenHeight - view.getHeight()) {
                    lastX = (int) (event.getRawX() + offsetX);
                    // Bottom pin uses the touched view's height, not the target's, so a taller
                    // target extends past the screen bottom.
                    lastY = screenHeight - view.getHeight();
                    target.setX(lastX);
                    target.setY(lastY);
                } else if (event.getRawY() < view.getHeight()) {
                    lastX = (int) (event.getRawX() + offsetX);
                    // Top pin; if no branch matches, the target keeps its last position.
                    lastY = 0;
                    target.setX(lastX);
                    target.setY(lastY);
                }
                break;
        }
        return consumed;
    }

}
