/*
 * Stand-in for the native library "syno_jni" of com.symefen.codesetting.hsm.hw.DecoderNative
 * (no decoder, no licence; the natives are all here, synochip_qrcode and syno_getparam are empty):
 * the revisions are fixed texts, connectDecoderLibrary and signature refuse (-1), decode finds no
 * code (-1). The other natives are not implemented (no caller on the scan path).
 */
#include <jni.h>

#define DN(name) Java_com_symefen_codesetting_hsm_hw_DecoderNative_##name

JNIEXPORT jstring JNICALL DN(getAPIRevision)(JNIEnv *e, jobject o)
{
    return (*e)->NewStringUTF(e, "stub-1.0");
}

JNIEXPORT jstring JNICALL DN(getDecoderRevision)(JNIEnv *e, jobject o)
{
    return (*e)->NewStringUTF(e, "stub-1.0");
}

JNIEXPORT jint JNICALL DN(connectDecoderLibrary)(JNIEnv *e, jobject o) { return -1; }

JNIEXPORT jint JNICALL DN(signature)(JNIEnv *e, jobject o, jobject thiz, jbyteArray detail) { return -1; }

JNIEXPORT jint JNICALL DN(decode)(JNIEnv *e, jobject o, jbyteArray data, jint w, jint h, jbyteArray out,
                                  jintArray outlen, jbyteArray formats) { return -1; }
