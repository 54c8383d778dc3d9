/*
 * Declares the camera operations a controller offers: opening and configuring the device, choosing
 * picture and preview sizes, binding and laying out the preview surface, running the preview,
 * taking a picture and releasing the device.
 */
package com.sylelor.mtools.compass;

import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * What the preview and the screen ask of a camera.
 */
public interface CameraControl {

    void openCamera();

    void configureCamera();

    void setPictureSize(int index);

    void setPreviewSize(int w, int h);

    void applyPreviewSize();

    void bindPreviewDisplay(SurfaceHolder holder);

    void layoutPreview(ViewGroup vg, int left, int top, int right, int bottom);

    void listPictureSizes(ArrayList<Option> sizes);

    void startPreview();

    void stopPreview();

    void releaseCamera();

    void takePicture();
}
