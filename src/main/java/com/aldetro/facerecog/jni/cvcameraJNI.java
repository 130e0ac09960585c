/*
 * Declares the native entry points that Processor calls. The native libraries are loaded when this
 * class is first initialised.
 */
package com.aldetro.facerecog.jni;

import com.nortavel.jni.image_pool;

class cvcameraJNI {
  /**
   * Returns the address of a new native Processor, which must later be released through
   * delete_Processor.
   */
  public final static native long new_Processor();
  public final static native void delete_Processor(long jarg1);
  /**
   * Each Processor method receives the receiver's address first, followed by the Processor object
   * itself.
   */
  public final static native int Processor_detectAndDrawFeatures2(long jarg1, Processor jarg1_, int jarg2, long jarg3, image_pool jarg3_, int jarg4, int jarg5);
  public final static native int Processor_detectAndDrawFeatures3(long jarg1, Processor jarg1_, int jarg2, long jarg3, image_pool jarg3_, float jarg4, int jarg5, int jarg6);
  public final static native int Processor_loadTrainingData(long jarg1, Processor jarg1_);
  public final static native void Processor_savePictures(long jarg1, Processor jarg1_, String jarg2);
  public final static native int Processor_deleteUsers(long jarg1, Processor jarg1_, int jarg2, int jarg3);
  public final static native void Processor_inithaar(long jarg1, Processor jarg1_);
  public final static native void Processor_init(long jarg1, Processor jarg1_);
  public final static native void Processor_setfliptrue(long jarg1, Processor jarg1_);
  public final static native void Processor_initPaths(long jarg1, Processor jarg1_, String jarg2);
  public final static native void Processor_deinithaar(long jarg1, Processor jarg1_);

  static {
    try
    {
        // android-opencv is loaded before cvcamera. If either load fails, the error is rethrown,
        // class initialisation fails, and later uses of the class throw NoClassDefFoundError.
        System.loadLibrary("android-opencv");
        System.loadLibrary("cvcamera");
    }
    catch (UnsatisfiedLinkError ule)
    {
        throw ule;
    }
  }
}
