package com.sylelor.mtools.compass;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * A simple view that shows the camera preview.
 */
class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {
    SurfaceView surfaceView;
    private SurfaceHolder holder;
    private CameraControllerBase controller;

    private final String tag = "CameraPreview";
    private Context context;

    CameraPreview(Context ctx, SurfaceView sv) {
        super(ctx);

        context = ctx;
        surfaceView = sv;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        // Older Android needs push buffers for a camera preview surface; newer versions set this
        // themselves.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }

    public void setPictureSize(int index) {
        if (controller != null) controller.setPictureSize(index);
    }

    /**
     * configureCamera runs before the requested layout pass, so onMeasure finds the supported
     * sizes ready.
     */
    public void setController(CameraControllerBase controller) {
        this.controller = controller;

        // Re-layout and configure the camera for the new controller
        if (this.controller != null) {
            requestLayout();
            this.controller.configureCamera();


        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();


        // Lays out only when bounds changed and a child exists; assumes a controller is set.
        if (changed && childCount > 0) {
            controller.layoutPreview(this, l, t,r,b);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // We purposely disregard child measurements because act as a
        // wrapper to a SurfaceView that centers the camera preview instead
        // of stretching it.
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Log.i("camera", "rotation: " + display.getRotation()+"h:"+display.getHeight()+"w:"+display.getWidth());

        if (controller != null && !main.paused) controller.setPreviewSize(width, height);  //setPreview will be done in surfaceChanged

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (controller != null ) {
            requestLayout();
            controller.applyPreviewSize();
            // start preview with new settings
            Log.i(tag, "surfaceChanged...");

        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(tag, "surfaceCreated...");
        // The display is bound before starting, as a preview needs a surface.
        if (controller != null && !main.paused) {
            controller.bindPreviewDisplay(holder);
            controller.startPreview();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return, so stop the preview.
        Log.i(tag, "surfaceDestroyed...");
        if (controller != null && !main.paused) {
            controller.stopPreview();

        }
    }

}
