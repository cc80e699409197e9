package com.dalrerio.barcodescanner.camera.open;

import android.hardware.Camera;

/**
 * Abstraction for getting a {@link Camera} instance.
 */
public interface OpenCameraInterface {

  /**
   * @see Camera#open()
   */
  public Camera open();

}
