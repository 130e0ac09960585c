/*
 * Wraps a native processor object that is held by its address. Each Java method passes that
 * address and the wrapper itself to the matching static native method in cvcameraJNI, which does
 * the work. The no-argument constructor creates the native object and takes ownership of it.
 * delete frees the object at most once, and finalize calls delete as a fallback.
 */
package com.aldetro.facerecog.jni;

import com.nortavel.jni.image_pool;

public class Processor  {
  private long swigCPtr;
  /**
   * When true, this wrapper must free the native object. It is cleared before freeing, so a
   * repeated delete never frees the object twice.
   */
  protected boolean swigCMemOwn;

  public Processor(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null wrapper gives address 0 instead of throwing.
   */
  public static long getCPtr(Processor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, so an explicit delete and the finalizer cannot both free the same object.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        cvcameraJNI.delete_Processor(swigCPtr);
      }
      // The address is zeroed even when the wrapper does not own the object, so it drops a
      // borrowed object without freeing it.
      swigCPtr = 0;
    }
  }

  public Processor() {
    this(cvcameraJNI.new_Processor(), true);
  }

  public int detectAndDrawFeatures2(int idx, image_pool pool, int side, int dpi) {
    // The pool goes over as its native address (0 when pool is null) and also as its Java
    // reference.
    return cvcameraJNI.Processor_detectAndDrawFeatures2(swigCPtr, this, idx, image_pool.getCPtr(pool), pool, side, dpi);
  }

  public int detectAndDrawFeatures3(int idx, image_pool pool, float confMin, int side, int dpi) {
    return cvcameraJNI.Processor_detectAndDrawFeatures3(swigCPtr, this, idx, image_pool.getCPtr(pool), pool, confMin, side, dpi);
  }

  public int loadTrainingData() {
    return cvcameraJNI.Processor_loadTrainingData(swigCPtr, this);
  }

  public void savePictures(String userName) {
    cvcameraJNI.Processor_savePictures(swigCPtr, this, userName);
  }

  public int deleteUsers(int id, int count) {
    return cvcameraJNI.Processor_deleteUsers(swigCPtr, this, id, count);
  }

  public void inithaar() {
    cvcameraJNI.Processor_inithaar(swigCPtr, this);
  }

  public void init() {
    cvcameraJNI.Processor_init(swigCPtr, this);
  }

  public void setfliptrue() {
    cvcameraJNI.Processor_setfliptrue(swigCPtr, this);
  }

  public void initPaths(String sdroot) {
    cvcameraJNI.Processor_initPaths(swigCPtr, this, sdroot);
  }

  public void deinithaar() {
    cvcameraJNI.Processor_deinithaar(swigCPtr, this);
  }

}
