/*
 * Drives the legacy android.hardware.Camera for preview and picture taking. openCamera picks the
 * camera id stored under "FromCamInd" or the first back-facing one, and configureCamera must
 * follow, since it fills the supported size lists that setPictureSize, setPreviewSize and
 * listPictureSizes read. The chosen picture size is tracked by index in the "pictureSizeIndex"
 * preference. Preview sizing takes two steps: setPreviewSize only computes previewSize, and
 * applyPreviewSize and layoutPreview then use it. takePicture autofocuses first, and the shutter
 * and JPEG callbacks report back to the DataCallback.
 */
package com.sylelor.mtools.compass;

import android.content.Context;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraController extends CameraControllerBase {

    Context context;
    List<Camera.Size> supportedPreviewSizes;
    List<Camera.Size> supportedPictureSizes;
    Camera.Size previewSize;
    private Camera.Size pictureSize;
    private Camera camera;
    DataCallback listener;

    /**
     * Fires at the moment of capture, before the JPEG bytes arrive, so the listener hears
     * onFinished ahead of onData.
     */
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            listener.onFinished();
        }
    };

    Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {
        }
    };

    /**
     * The camera stops its preview after taking a picture, so it is restarted here once the bytes
     * are handed to the listener.
     */
    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {

            listener.onData(bytes);
            camera.startPreview();
        }
    };

    public CameraController(Context ctx, DataCallback cb) {
        context = ctx;
        listener = cb;
    }

    /**
     * Picks among the camera's sizes in two passes. The first pass keeps only sizes whose
     * width/height ratio is within 0.1 of w/h and takes the one whose height is closest to h; if
     * none qualifies, the second pass takes the closest height regardless of shape. For a portrait
     * view with w=1080 and h=1920 (ratio 0.56) and landscape sizes 1920x1080 and 1280x720 (ratio
     * 1.78), nothing passes the ratio test. The fallback then picks 1920x1080, since 1080 is 840
     * away from 1920 against 1200 for 720. On ties the earlier size wins because the test is
     * strict, and a null list gives null.
     */
    private Camera.Size chooseOptimalSize(final List<Camera.Size> parameterSizes, int w, int h) {


        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;
        if (parameterSizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        Log.i("camera", "getOptimalPreviewSize...target h, w :"+h +":"+w);

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : parameterSizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
                Log.i("camera", "getOptimalPreviewSize...optimalSize :" + optimalSize.height + ":" + optimalSize.width);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            Log.i("camera", "getOptimalPreviewSize...Cannot find the one match the aspect ratio...");
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : parameterSizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }

        Log.i("camera", "getOptimalPreviewSize...result :" + optimalSize.height + ":" + optimalSize.width);

        return optimalSize;
    }

    /**
     * Returns the first back-facing id, or -1, and stores a found id under "FromCamInd" so later
     * openCamera calls skip the scan.
     */
    private int findBackCameraId() {
        int numberOfCameras = Camera.getNumberOfCameras();

        for (int cameraId = 0; cameraId < numberOfCameras; cameraId++) {
            Camera.CameraInfo ci = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, ci);
            if (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                PreferenceManager
                        .getDefaultSharedPreferences(context).edit().putInt("FromCamInd",cameraId).apply();
                return cameraId;
            }
        }
        return -1; // No back-facing camera found
    }

    @Override
    public void openCamera() {
        // The stored camera id, else the first back-facing one.
        int cameraId;
        cameraId = PreferenceManager
                .getDefaultSharedPreferences(context).getInt("FromCamInd", -1);

        if (cameraId == -1) {
            cameraId = findBackCameraId();
            // When no back-facing camera exists, this toast is shown and then the camera_not_found
            // one below, since the id is still -1.
            if (cameraId == -1) {
                Toast.makeText(context, R.string.camera_diff_found, Toast.LENGTH_LONG).show();
            }
        }
        if (cameraId >= 0) {

            // camera stays null when no id is found, and every other method checks for that before
            // touching it.
            camera = Camera.open(cameraId);


            Log.i("Camera", "Open.");

        } else
            Toast.makeText(context, R.string.camera_not_found, Toast.LENGTH_LONG).show();
    }

    @Override
    public void setPictureSize(int index) {
        if (camera != null) {

            int curInd;
            // An index of -1 means use the stored preference, which defaults to the middle entry:
            // with 9 supported sizes that is index 4. This needs configureCamera to have filled
            // supportedPictureSizes first.
            if (index == -1)
                curInd = PreferenceManager.getDefaultSharedPreferences(context)
                        .getInt("pictureSizeIndex", supportedPictureSizes.size() / 2);
            else curInd = index;
            // A stored index of -1 falls back to the middle picture size
            if (curInd == -1) curInd = supportedPictureSizes.size() / 2;

            pictureSize = supportedPictureSizes.get(curInd);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            camera.setParameters(parameters);
        }
    }

    @Override
    public void setPreviewSize(int w, int h) {
        if (supportedPreviewSizes != null) {
            if (previewSize != null)
                Log.i("camera", "camera.setPreviewSize before..." + previewSize.width + ":" + previewSize.height);
            // Only records the choice; the camera gets it when applyPreviewSize runs, and
            // layoutPreview uses it for the child's shape. Before configureCamera the list is null
            // and nothing changes.
            previewSize = chooseOptimalSize(supportedPreviewSizes, w, h);
            Log.i("camera", "camera.setPreviewSize after..." + previewSize.width + ":" + previewSize.height);
        }
    }

    @Override
    public void bindPreviewDisplay(SurfaceHolder holder) {
        try {
            if (camera != null) camera.setPreviewDisplay(holder);
        } catch (IOException exception) {
            Log.e("holder", "IOException caused by setPreviewDisplay()", exception);
        }
    }

    @Override
    public void layoutPreview(ViewGroup vg, int left, int top, int right, int bottom) {
        final View child = vg.getChildAt(0);
        int width = right - left;
        int height = bottom - top;
        int previewWidth = width;
        int previewHeight = height;
        if (previewSize != null) {
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
        }


        // Center the child view within the parent.
        if (width * previewHeight > height * previewWidth) {
            // Comparing cross products avoids division. Here the parent is relatively wider, so
            // the child takes the full height and is centred horizontally. For a 1000x500 parent
            // and a 640x480 preview, 480000 > 320000, so the child is 640*500/480 = 666 wide and
            // spans 167 to 833.
            final int scaledChildWidth = previewWidth * height / previewHeight;
            child.layout((width - scaledChildWidth) / 2, 0,
                    (width + scaledChildWidth) / 2, height);
        } else {
            // Otherwise the child takes the full width and is centred vertically. With no preview
            // size the two ratios match, so the child fills the parent exactly.
            final int scaledChildHeight = previewHeight * width / previewWidth;
            child.layout(0, (height - scaledChildHeight) / 2,
                    width, (height + scaledChildHeight) / 2);
        }
    }

    @Override
    public void listPictureSizes(ArrayList<Option> sizes) {
        // A stored -1 or a missing index marks no row, unlike setPictureSize, which falls back to
        // the middle size. Labels read height x width and follow list order, so a row's position
        // is the index setPictureSize expects.
        int selectedInd = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("pictureSizeIndex", -1);
        // With no camera opened there are no sizes to list.
        if (supportedPictureSizes == null) return;
        for (int s=0; s<supportedPictureSizes.size();s++)
            sizes.add(new Option(
                    String.valueOf(supportedPictureSizes.get(s).height) + " x " + String.valueOf(supportedPictureSizes.get(s).width),
                    s == selectedInd)
            );

    }

    @Override
    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
            Log.i("Camera", "Start Preview.");
        }
    }

    @Override
    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            Log.i("Camera", "Stop Preview.");
        }
    }

    @Override
    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            Log.i("Camera", "Release.");
        }
    }

    @Override
    public void configureCamera() {
        if (camera != null) {
            Log.i("Camera", "Set start.");


            // These lists must exist before setPictureSize, setPreviewSize or listPictureSizes can
            // do anything.
            supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
            supportedPictureSizes = camera.getParameters().getSupportedPictureSizes();
            int curInd = PreferenceManager.getDefaultSharedPreferences(context).getInt("pictureSizeIndex", supportedPictureSizes.size() / 2);
            // A stored index of -1 falls back to the middle picture size
            if (curInd == -1) {
                curInd = supportedPictureSizes.size() / 2;
            }
            pictureSize = supportedPictureSizes.get(curInd);

            Camera.Parameters parameters = camera.getParameters();
            // Auto focus is turned on only where it is supported, and takePicture always goes
            // through autoFocus.
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            parameters.setPictureSize(pictureSize.width, pictureSize.height);

            if (parameters != null) camera.setParameters(parameters);
            Log.i("Camera", "Set finish.");
        }
    }

    @Override
    public void takePicture() {
        // Nothing is taken while main.paused is set. The picture is taken only when autofocus
        // reports success, so a failed focus produces no callbacks.
        if (camera != null && !main.paused) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {

                    if (success) {
                        camera.takePicture(shutterCallback, null, jpegCallback );
                    }

                }
            });
        }

    }

    @Override
    public void applyPreviewSize() {
        // The preview stops while the size changes, as many devices refuse it during a preview,
        // and restarts after so it uses the new size.
        if (previewSize != null && camera != null && !main.paused) {
            camera.stopPreview();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(parameters);

            camera.startPreview();

            Log.i("camera", "camera.setParameters..." + previewSize.width + ":" + previewSize.height);
        }
    }
}
