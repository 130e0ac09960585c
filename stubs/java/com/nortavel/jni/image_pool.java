/*
 * Stand-in for the image pool of the camera library the app was built against (native library
 * "android-opencv"; its C++ side is in stubs/cpp). It holds camera frames by index.
 */
package com.nortavel.jni;

public class image_pool {
  private final long swigCPtr;

  static {
    System.loadLibrary("android-opencv");
  }

  public image_pool() {
    swigCPtr = new_image_pool();
  }

  /** The native pool's address, 0 for a null wrapper; the face engine reads frames through it. */
  public static long getCPtr(image_pool obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /** Decodes an image file into frame idx; false when the file cannot be read. */
  public boolean loadImage(int idx, String fileName) {
    return image_pool_loadImage(swigCPtr, idx, fileName);
  }

  private static native long new_image_pool();

  private static native boolean image_pool_loadImage(long pool, int idx, String fileName);
}
