/*
 * Runs main under Robolectric with one back camera and checks the camera path end to end: opening
 * and starting the preview, the size-choosing rules, the stored camera id, shooting with
 * autofocus, and the picture size dialog. Setup writes two preview sizes into the shadow camera
 * before launch, then fires the surface callbacks that Robolectric does not fire itself. The
 * controller's private camera field is read by reflection, and a pause and resume replace that
 * object, so the tests fetch it again rather than keep it.
 */
package com.sylelor.mtools.compass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    private ActivityController<main> launch;
    private main activity;

    @Before
    public void launchWithBackCamera() {
        Start.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        Camera device = Camera.open(0);
        Camera.Parameters parameters = device.getParameters();
        // The test relies on these parameters still being in place when the launched controller
        // opens the camera, which is why only 800x480 and 320x240 are offered.
        parameters.set("preview-size-values", "800x480,320x240");
        device.setParameters(parameters);
        device.release();
        launch = Robolectric.buildActivity(main.class).setup();
        activity = launch.get();
        Start.createSurface(activity);
    }

    private Camera camera() {
        // Read anew on each call, because a pause and resume replace the camera object.
        return ReflectionHelpers.getField(activity.controller, "camera");
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private File[] pictures() {
        File[] files = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // listFiles gives null when the folder does not exist yet, which here means there are no
        // pictures.
        return files == null ? new File[0] : files;
    }

    @Test
    public void previewShowsTheBackCameraAndPauseGivesItBack() {
        Camera camera = camera();
        assertTrue(shadowOf(camera).isPreviewing());
        assertSame(activity.preview.surfaceView.getHolder(), shadowOf(camera).getPreviewDisplay());
        // Opening stores the id it used under FromCamInd.
        assertEquals(0, preferences().getInt("FromCamInd", -1));
        Camera.Parameters parameters = camera.getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
        // No stored choice: the middle of 320x240, 640x480, 800x600.
        assertEquals(640, parameters.getPictureSize().width);
        // The portrait view matches no listed ratio, so the nearest height wins: 800x480.
        assertEquals(800, parameters.getPreviewSize().width);
        // The surface is centred at the preview's 5:3 ratio: full width, width * 480 / 800 high.
        assertEquals(activity.preview.getWidth() * 480 / 800, activity.preview.surfaceView.getHeight());
        // The surface's top is half the leftover height, so the 5:3 surface sits centred
        // vertically.
        assertEquals((activity.preview.getHeight() - activity.preview.surfaceView.getHeight()) / 2,
                activity.preview.surfaceView.getTop());

        launch.pause();
        assertTrue(main.paused);
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());

        launch.resume();
        assertFalse(main.paused);
        assertNotSame(camera, camera());
        assertFalse(shadowOf(camera()).isReleased());
    }

    @Test
    public void previewSizeRulesAndStoredCameraId() {
        // A second controller with no callback; its supportedPreviewSizes is replaced directly, so
        // only the sizes below decide the result, without a real camera.
        CameraController controller = new CameraController(activity, null);
        Camera camera = camera();
        controller.supportedPreviewSizes = Arrays.asList(camera.new Size(1920, 1080),
                camera.new Size(640, 480), camera.new Size(1280, 720));
        // 1.786 matches both 16:9 sizes; 640x480 is nearest in height but 4:3, so it is skipped.
        controller.setPreviewSize(1000, 560);
        // 1920x1080 and 1280x720 both give 1.778, close to 1000/560; of the two, 720 is 160 from
        // 560 and 1080 is 520 away, so 720 wins.
        assertEquals(720, controller.previewSize.height);
        // 0.5 matches none: only height counts.
        controller.setPreviewSize(500, 1000);
        // By height alone: 1080 is 80 from 1000, 720 is 280 away and 480 is 520 away.
        assertEquals(1080, controller.previewSize.height);

        // A stored id is opened as it is, even a front camera's.
        Context context = RuntimeEnvironment.getApplication();
        Start.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // The stored id is written before openCamera, which reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("FromCamInd", 1).apply();
        new CameraController(context, null).openCamera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // No stored id and no back camera: both toasts, and no camera.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("FromCamInd").apply();
        // Clearing the cameras and adding only a front one leaves no back camera to fall back on.
        ShadowCamera.clearCameraInfo();
        Start.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        ShadowToast.reset();
        CameraController noBack = new CameraController(context, null);
        noBack.openCamera();
        assertNull(ReflectionHelpers.getField(noBack, "camera"));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(context.getString(R.string.camera_not_found), ShadowToast.getTextOfLatestToast());
        ArrayList<Option> sizes = new ArrayList<Option>();
        // With no camera the list is left empty rather than failing.
        noBack.listPictureSizes(sizes);
        assertTrue(sizes.isEmpty());
    }

    @Test
    public void shootKeepsTheJpegAndRestartsThePreview() throws Exception {
        activity.findViewById(R.id.btn_shoot).performClick();
        Camera camera = camera();
        // The shoot click starts autofocus; reporting success takes the picture, saves a file,
        // shows the toast and restarts the preview.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(activity.getString(R.string.picture_taken), ShadowToast.getTextOfLatestToast());
        assertEquals(1, pictures().length);
        assertTrue(shadowOf(camera).isPreviewing());

        // Robolectric's camera hands over no bytes: hand the controller a JPEG of our own.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        // Stopping the preview first lets the test see the JPEG callback restart it.
        camera.stopPreview();
        // One second on the clock gives the second file a later millisecond name, so it sorts
        // last.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.controller.jpegCallback.onPictureTaken(jpeg, camera);
        assertTrue(shadowOf(camera).isPreviewing());
        File[] files = pictures();
        Arrays.sort(files);
        assertEquals(2, files.length);
        assertTrue(files[1].getName().endsWith(".jpg"));
        assertArrayEquals(jpeg, Files.readAllBytes(files[1].toPath()));
    }

    @Test
    public void failedFocusTakesNoPicture() {
        activity.findViewById(R.id.btn_shoot).performClick();
        // Reporting failed focus leaves no file and no toast.
        shadowOf(camera()).invokeAutoFocusCallback(false, camera());
        assertEquals(0, pictures().length);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void pickedPictureSizeIsStoredAppliedAndCheckedNextTime() {
        // The rows come from the camera's three picture sizes; clicking row 2 stores index 2 and
        // applies 800x600.
        activity.findViewById(R.id.btn_sizes).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog.getListView()).performItemClick(2);

        assertEquals(2, preferences().getInt("pictureSizeIndex", -1));
        assertEquals(800, camera().getParameters().getPictureSize().width);

        activity.findViewById(R.id.btn_sizes).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<Boolean> checked = new ArrayList<Boolean>();
        for (int i = 0; i < 3; i++) {
            // Rows are built straight from the adapter, so the test can read each radio button and
            // label.
            View row = dialog.getListView().getAdapter().getView(i, null, dialog.getListView());
            checked.add(((RadioButton) row.findViewById(R.id.rb_selected)).isChecked());
            // The 800x600 size is labelled with 600 first.
            if (i == 2) assertEquals("600 x 800", ((TextView) row.findViewById(R.id.tv_size)).getText());
        }
        assertEquals(Arrays.asList(false, false, true), checked);

        // A stored -1 falls back to the middle size, as when the camera opens.
        preferences().edit().putInt("pictureSizeIndex", -1).apply();
        activity.preview.setPictureSize(-1);
        assertEquals(640, camera().getParameters().getPictureSize().width);
    }
}
