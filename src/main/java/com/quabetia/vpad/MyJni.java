/*
 * Loads its native library when the class is first used, so jnigetKey is callable afterwards.
 */
package com.quabetia.vpad;

public class MyJni {
    static {
        System.loadLibrary("ppjjaa");
    }
    public static native String jnigetKey(int i);
}
