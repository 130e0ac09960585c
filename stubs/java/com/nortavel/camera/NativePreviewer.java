/*
 * Stand-in for the camera library's preview view, that is, for the camera (a device). Once
 * resumed it delivers one frame per tick on the main looper, read from the image files that the
 * folder named by the system property "camera.frames" holds on resuming, in name order, round
 * and round. Each frame is loaded into the pool and handed to every callback of the stack last
 * given to addCallbackStack, in order. onPause stops it.
 */
package com.nortavel.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.nortavel.jni.image_pool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class NativePreviewer extends SurfaceView implements Runnable {

  private static final String FRAMES_PROPERTY = "camera.frames";
  private static final long FRAME_INTERVAL_MS = 100;

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final image_pool pool = new image_pool();
  private final NativeProcessor nativeProcessor = new NativeProcessor();
  private LinkedList<NativeProcessor.PoolCallback> callbackStack =
      new LinkedList<NativeProcessor.PoolCallback>();
  private boolean running = false;
  private File[] frames = new File[0];
  private int frameCount = 0;

  public NativePreviewer(Context context, int width, int height, String cameraId) {
    super(context);
  }

  /** The frame files come in the size they have: there is no camera setting to take. */
  public void setParamsFromPrefs(Context context) {
  }

  public void addCallbackStack(LinkedList<NativeProcessor.PoolCallback> callbackstack) {
    callbackStack = callbackstack;
  }

  public void onResume() {
    if (!running) {
      running = true;
      frames = frameFiles();
      handler.postDelayed(this, FRAME_INTERVAL_MS);
    }
  }

  public void onPause() {
    running = false;
    handler.removeCallbacks(this);
  }

  public void run() {
    if (!running) {
      return;
    }
    if (frames.length > 0) {
      int idx = 0;
      File frame = frames[frameCount++ % frames.length];
      if (pool.loadImage(idx, frame.getPath())) {
        long timestamp = SystemClock.elapsedRealtime();
        for (NativeProcessor.PoolCallback callback : new ArrayList<NativeProcessor.PoolCallback>(callbackStack)) {
          callback.process(idx, pool, timestamp, nativeProcessor);
        }
      }
    }
    if (running) {
      handler.postDelayed(this, FRAME_INTERVAL_MS);
    }
  }

  private static File[] frameFiles() {
    String folder = System.getProperty(FRAMES_PROPERTY);
    File[] files = (folder == null) ? null : new File(folder).listFiles();
    if (files == null) {
      return new File[0];
    }
    Arrays.sort(files);
    return files;
  }
}
