/*
 * Abstract base that adds nothing to CameraControl; CameraController extends it.
 */
package com.sylelor.mtools.compass;

public abstract class CameraControllerBase implements CameraControl{
}
