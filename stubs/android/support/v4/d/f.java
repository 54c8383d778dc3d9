// Replacement for the support library's obfuscated MotionEvent helper.
package android.support.v4.d;

import android.view.MotionEvent;

public class f {

    /** The event's action without its pointer index bits. */
    public static int a(MotionEvent event) {
        return event.getActionMasked();
    }
}
