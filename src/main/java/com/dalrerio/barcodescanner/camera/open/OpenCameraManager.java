package com.dalrerio.barcodescanner.camera.open;

/**
 * Hands out the way to open the camera: the default one opens the first back-facing camera.
 */
public final class OpenCameraManager {

  public OpenCameraInterface build() {
    return new DefaultOpenCameraInterface();
  }

}
