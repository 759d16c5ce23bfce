/*
 * Loads native library "ppjjaa" when first used and exposes one native String method.
 */
package com.quabetia.vpad;

public class loadAAEESSPP {
    static {
        System.loadLibrary("ppjjaa");
    }
    public static native String AAEESSPP();
}
