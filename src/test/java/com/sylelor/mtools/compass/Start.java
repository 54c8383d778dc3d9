/*
 * Also supplies the helpers CameraTest uses: addCamera registers a camera description, which must
 * exist before any Camera.open, and createSurface replays the surface callbacks after launch. The
 * printout walks the shown view tree depth first and names the views that carry app resource ids.
 */
package com.sylelor.mtools.compass;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start under Robolectric, its host here: `mvn -B test -Dtest=Start`. It gives the host
 * a back camera and the network position provider, launches main, fires the preview surface's
 * callbacks, sends one position and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        main activity = Robolectric.buildActivity(main.class).setup().get();
        createSurface(activity);

        Location position = new Location(LocationManager.NETWORK_PROVIDER);
        position.setLatitude(48.8584);
        position.setLongitude(2.2945);
        position.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(position);
        // Idling runs the location callback, so the readout holds the position before printing.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen of " + activity.getClass().getName() + ":");
        print(activity.getWindow().getDecorView(), activity);
        Camera camera = ReflectionHelpers.getField(activity.controller, "camera");
        // camera may be null if none could be opened, so the previewing check is guarded.
        System.out.println("camera " + ShadowCamera.getLastOpenedCameraId() + " previewing: "
                + (camera != null && shadowOf(camera).isPreviewing()));
    }

    static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // The facing given here is what the app sees when it looks for a back camera.
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Robolectric never creates the preview's surface: fire its callbacks as a device would. */
    static void createSurface(main activity) {
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf(activity.preview.surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Every callback registered on the holder gets surfaceCreated before any
            // surfaceChanged.
            callback.surfaceCreated(holder);
        }
        // The reported size is the preview's laid-out size, since setup has already measured the
        // activity.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888,
                activity.preview.getWidth(), activity.preview.getHeight());
    }

    private static void print(View view, Context context) {
        // A hidden view prints nothing, and neither does anything inside it.
        if (!view.isShown()) return;
        // Ids above 0x7f000000 belong to the app's own package (package id 0x7f), so only those
        // are looked up by entry name and framework ids are skipped.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            System.out.println("  " + context.getResources().getResourceEntryName(view.getId())
                    + " " + view.getClass().getSimpleName()
                    + (view instanceof TextView ? ": " + ((TextView) view).getText() : ""));
        } else if (view instanceof TextView) {
            // Text views without a name still print their text.
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in order, so the output follows the layout depth first.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), context);
        }
    }
}
