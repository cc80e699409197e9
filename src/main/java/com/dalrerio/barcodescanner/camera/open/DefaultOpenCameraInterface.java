package com.dalrerio.barcodescanner.camera.open;

import android.hardware.Camera;

/**
 * Default implementation of {@link OpenCameraInterface} which simply calls {@link Camera#open()}.
 */
final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  public Camera open() {
    // Returns the first back-facing camera, or null when the device has none.
    return Camera.open();
  }

}
