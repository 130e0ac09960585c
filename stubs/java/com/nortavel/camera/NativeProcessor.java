/*
 * Stand-in for the camera library's frame processor: the type of the callbacks that
 * NativePreviewer hands each frame to.
 */
package com.nortavel.camera;

import com.nortavel.jni.image_pool;

public class NativeProcessor {

  /** Called for each camera frame: idx is the frame's index in pool. */
  public interface PoolCallback {
    void process(int idx, image_pool pool, long timestamp, NativeProcessor nativeProcessor);
  }
}
