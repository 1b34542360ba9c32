/*
 * Stand-in for the native library "Bright" of com.BrightUtil (no device code behind it):
 * getBright gives the mean of the first w*h bytes (the Y plane of an NV21 frame), 0..255.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_BrightUtil_getBright(JNIEnv *e, jobject o, jbyteArray data, jint w, jint h)
{
    long len = (long) w * h, sum = 0, i;
    jbyte *p;
    if (data == NULL) return 0;
    if (len > (*e)->GetArrayLength(e, data)) len = (*e)->GetArrayLength(e, data);
    if (len <= 0) return 0;
    p = (*e)->GetByteArrayElements(e, data, NULL);
    for (i = 0; i < len; i++) sum += (unsigned char) p[i];
    (*e)->ReleaseByteArrayElements(e, data, p, JNI_ABORT);
    return (jint) (sum / len);
}
