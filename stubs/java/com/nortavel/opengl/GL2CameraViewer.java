/*
 * Stand-in for the camera library's OpenGL preview renderer. It renders nothing: its draw
 * callback takes each frame and leaves it.
 */
package com.nortavel.opengl;

import android.content.Context;
import android.view.SurfaceView;

import com.nortavel.camera.NativeProcessor;
import com.nortavel.jni.image_pool;

public class GL2CameraViewer extends SurfaceView {

  public GL2CameraViewer(Context context, boolean translucent, int depth, int stencil) {
    super(context);
  }

  public void onPause() {
  }

  public void onResume() {
  }

  public NativeProcessor.PoolCallback getDrawCallback() {
    return new NativeProcessor.PoolCallback() {
      public void process(int idx, image_pool pool, long timestamp, NativeProcessor nativeProcessor) {
      }
    };
  }
}
