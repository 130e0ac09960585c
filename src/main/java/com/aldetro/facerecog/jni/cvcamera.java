/*
 * Declares an empty public class that has no members.
 */
package com.aldetro.facerecog.jni;

public class cvcamera {

}
