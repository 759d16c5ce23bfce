/* Stand-in for libppjjaa.so (loadAAEESSPP, MyJni): AAEESSPP gives "", and jnigetKey(slot) gives a
   fixed stand-in key of this project, not the product's: byte i = slot*16 + i, as 32 hex digits. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL Java_com_quabetia_vpad_loadAAEESSPP_AAEESSPP(JNIEnv *env, jclass c)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_quabetia_vpad_MyJni_jnigetKey(JNIEnv *env, jclass c, jint slot)
{
    char key[33];
    for (int i = 0; i < 16; i++)
        sprintf(key + 2 * i, "%02X", (slot * 16 + i) & 0xFF);
    return (*env)->NewStringUTF(env, key);
}
