/*
 * Stand-in for the native barcode engine "decoder" behind com.SuperLead (no engine, no licence):
 * InitOnce gives handle 0, set accepts every symbology setting, checkLocalSignature and
 * verifyCloudSignature refuse (false), Scan finds no code (0 symbols), Stop returns 0.
 * BarcodeString and prepareEncryptedCloudRequestData are not implemented (never reached: Scan
 * finds nothing, and online activation has no caller).
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_SuperLead_InitOnce(JNIEnv *e, jclass c) { return 0; }

JNIEXPORT jboolean JNICALL Java_com_SuperLead_set(JNIEnv *e, jclass c, jstring name, jint option,
                                                  jint value, jint handle) { return JNI_TRUE; }

JNIEXPORT jboolean JNICALL Java_com_SuperLead_checkLocalSignature(JNIEnv *e, jclass c, jstring id,
        jstring deviceId, jstring key, jstring signature, jboolean z, jstring dir) { return JNI_FALSE; }

JNIEXPORT jboolean JNICALL Java_com_SuperLead_verifyCloudSignature(JNIEnv *e, jclass c, jstring a,
                                                                   jstring b, jstring d) { return JNI_FALSE; }

JNIEXPORT jint JNICALL Java_com_SuperLead_Scan(JNIEnv *e, jobject o, jbyteArray data, jint w, jint h,
                                               jint handle) { return 0; }

JNIEXPORT jint JNICALL Java_com_SuperLead_Stop(JNIEnv *e, jobject o, jint handle) { return 0; }
