/*
 * Builds the camera screen from four parts: a preview view placed beneath the layout's controls, a
 * CameraController, a LocationService given the coordinate and panel views, and a draggable banner
 * on top. Each resume reopens the camera and hands the controller to the preview. Each pause stops
 * the preview, releases the camera and ends location updates, and the static paused flag records
 * which of the two phases holds. The shoot button asks the controller for a picture; its JPEG
 * comes back through onData to be written to a file, and onFinished shows a toast.
 */
package com.sylelor.mtools.compass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylelor.mtools.compass.ads.AdBannerView;
import com.sylelor.mtools.compass.ads.DragTouchListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The start: camera preview, picture and size buttons, position readout and the draggable banner.
 */
public class main extends Activity implements DataCallback {

    // True from onPause to onResume; the preview and the controller leave the camera alone then.
    static boolean paused;

    /**
     * Package-visible because the tests read preview and controller directly.
     */
    CameraPreview preview;
    CameraController controller;
    LocationService locationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, since every findViewById below reads it.
        setContentView(R.layout.main);
        ((AnalyticsApplication) getApplication()).getTracker();

        FrameLayout frame = (FrameLayout) findViewById(R.id.fl_main);
        SurfaceView surfaceView = new SurfaceView(this);
        preview = new CameraPreview(this, surfaceView);
        preview.addView(surfaceView);
        // Index 0 puts the preview at the bottom of the frame, so the buttons and readouts from
        // the layout draw over it.
        frame.addView(preview, 0);
        // The activity also goes in as the DataCallback that receives the taken JPEG and the
        // finished notice.
        controller = new CameraController(this, this);

        locationService = new LocationService(this,
                (TextView) findViewById(R.id.tv_longitude),
                (TextView) findViewById(R.id.tv_latitude),
                (LinearLayout) findViewById(R.id.ll_gps),
                (LinearLayout) findViewById(R.id.ll_network));

        // The banner starts at the top left, over the preview.
        AdBannerView banner = new AdBannerView(this);
        // Added last, so it draws above everything else in the frame.
        frame.addView(banner, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Only the handle takes touches, but the listener moves bannerRoot; BannerTest shows that
        // the banner keeps the grab offset and is clamped to the screen.
        banner.dragHandle.setOnTouchListener(new DragTouchListener(this, 0, 0, banner.bannerRoot));

        findViewById(R.id.btn_shoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.takePicture();
            }
        });
        findViewById(R.id.btn_sizes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictureSizes();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // onPause released the camera, so each resume opens a new one before the preview is given
        // the controller.
        controller.openCamera();
        preview.setController(controller);
        locationService.getLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        controller.stopPreview();
        controller.releaseCamera();
        // Location updates stop along with the camera, so a paused screen takes no positions until
        // getLocation runs again in onResume.
        locationService.stopLocationUpdates();
    }

    /**
     * Lists the picture sizes with the stored one checked; the picked one is stored and applied.
     */
    private void showPictureSizes() {
        ArrayList<Option> sizes = new ArrayList<Option>();
        // The controller fills the list; with no open camera the list stays empty and the dialog
        // shows no rows.
        controller.listPictureSizes(sizes);
        new AlertDialog.Builder(this)
                .setAdapter(new SizeAdapter(this, R.layout.size_row, sizes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the row's position, so it follows the controller's list
                                // order; it is stored before the preview applies it, and
                                // setPictureSize also accepts -1, which gives the middle size.
                                PreferenceManager.getDefaultSharedPreferences(main.this).edit()
                                        .putInt("pictureSizeIndex", which).apply();
                                preview.setPictureSize(which);
                            }
                        })
                .show();
    }

    /**
     * Keeps the JPEG as a new file in the app's pictures folder, named by time.
     */
    @Override
    public void onData(byte[] data) {
        // The name is the current time in milliseconds, so later pictures sort after earlier ones.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            Log.i("Camera", "Saved " + file.getPath());
        } catch (IOException e) {
            // A failed write is only logged; nothing here tells the user.
            Log.e("Camera", "IOException caused by saving the picture", e);
        }
    }

    @Override
    public void onFinished() {
        Toast.makeText(this, R.string.picture_taken, Toast.LENGTH_SHORT).show();
    }
}
