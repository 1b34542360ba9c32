/*
 * Stand-in for the terminal's native library "cloudpos" (no hardware behind it). It answers the
 * natives of cn.com.lornelix.PosManager and of com.melmerio.trans.api.jni.JFun so that their wrappers
 * take their normal path: PosManager ints give 1 (API_SUCCESS), other classes' ints 0, stream reads
 * and "bytes available" 0, text getters fill their first byte[] with well-formed text and return its
 * length, longs give the time in seconds, Strings "cloudpos-stub".
 * Natives are bound by reflection (JNI_OnLoad for JFun and the test hook, PosManager.native_init for
 * PosManager) to trampolines t0x000.. that pass every argument as a 64-bit integer slot and return
 * one (valid on Linux x86-64 and AArch64 as no native takes or returns float/double).
 * Test hook: if the class cn.com.lornelix.CloudposHook exists (tests only), its
 * static Object invoke(Object thiz, String name, Object[] args) is asked first (primitives boxed,
 * arrays and boxes by reference; a non-null result is returned, null keeps the default), and its
 * natives fireEvent(int what, int arg1, int arg2, Object obj) (to PosManager.postEventFromNative),
 * setBoxedInt(Integer, int) and setBoxedByte(Byte, byte) (write the box in place) are served here.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define OB(x) ((jobject)(intptr_t)(x))
#define J(f, ...) (*e)->f(e, __VA_ARGS__)
#define J0(f) (*e)->f(e)

typedef struct { char *name, k[13], ret, str, def; } M; /* k: parameter kinds, '[' array, 'L' object */
static M tab[1024];
static int n;
static jclass pm, hook, objc, boolc, box[6];
static jfieldID ctx, ival, bval;
static jmethodID post, hinv, lval, zval, boxm[6];
static jobject weak;
static const char kinds[] = "IBSJZC";

static const struct { const char *n, *t; int r; } dfl[] = {
    {"serialPortRead", 0, 0}, {"serialPortAvailable", 0, 0}, {"usbSerialRead", 0, 0},
    {"usbSerialRead1", 0, 0}, {"usbSerialGetAvailNum", 0, 0}, {"diagUartRead", 0, 0},
    {"printerQueryStatus", 0, (100 << 16) | (30 << 8) | 1}, /* result OK, 30 C, paper present */
    {"devInfoGetVosVersion", "VOS-1.00.0", 0}, {"devInfoGetVosBootVersion", "BOOT-1.00.0", 0},
    {"devInfoGetCSN", "CSN00000000001", 0}, {"devInfoGetSN", "SN0000000001", 0},
    {"devInfoGetSNEx", "SNEX0000000001", 0}, {"devInfoGetTUSN", "TUSN0000000001", 0},
    {"devInfoGetHardVersion", "HW-1.00", 0}, {"devInfoGetDevSignedStatus", "SIGN", 0},
};

static jlong put(JNIEnv *e, M *m, jlong *a, const char *t, int len)
{
    char *p = strchr(m->k, '[');
    if (!p) return len;
    jbyteArray b = OB(a[p - m->k]);
    if (len > J(GetArrayLength, b)) len = J(GetArrayLength, b);
    J(SetByteArrayRegion, b, 0, len, (const jbyte *)t);
    return len;
}

static jlong call(int i, JNIEnv *e, jobject o, jlong *a)
{
    M *m = &tab[i];
    const char *s = m->name;
    int j, np = strlen(m->k);
    if (!strcmp(s, "native_setup")) {
        if (weak) J(DeleteGlobalRef, weak);
        weak = J(NewGlobalRef, OB(a[0]));
        J(SetLongField, o, ctx, 1);
        return 0;
    }
    if (!strcmp(s, "_release")) return J(SetLongField, o, ctx, 0), 0;
    if (!strcmp(s, "fireEvent")) {
        if (weak) J(CallStaticVoidMethod, pm, post, weak, (jint)a[0], (jint)a[1], (jint)a[2], OB(a[3]));
        return 0;
    }
    if (!strcmp(s, "setBoxedInt")) return J(SetIntField, OB(a[0]), ival, (jint)a[1]), 0;
    if (!strcmp(s, "setBoxedByte")) return J(SetByteField, OB(a[0]), bval, (jbyte)a[1]), 0;
    if (hinv) {
        jobjectArray arr = J(NewObjectArray, np, objc, NULL);
        for (j = 0; j < np; j++) {
            jobject v = OB(a[j]);
            if (m->k[j] != '[' && m->k[j] != 'L') {
                int b = strchr(kinds, m->k[j]) - kinds;
                jvalue x;
                x.j = a[j]; /* little-endian: the narrower members read the low bytes */
                v = J(CallStaticObjectMethodA, box[b], boxm[b], &x);
            }
            J(SetObjectArrayElement, arr, j, v);
        }
        jobject r = J(CallStaticObjectMethod, hook, hinv, o, J(NewStringUTF, s), arr);
        if (J0(ExceptionCheck)) return 0;
        if (r) {
            if (m->ret == 'L' || m->ret == '[') return (jlong)(intptr_t)r;
            if (J(IsInstanceOf, r, boolc)) return J(CallBooleanMethod, r, zval);
            return J(CallLongMethod, r, lval);
        }
    }
    switch (m->ret) {
    case 'V': return 0;
    case 'J': return time(NULL);
    case 'Z': return 1;
    case 'L': case '[': return m->str ? (jlong)(intptr_t)J(NewStringUTF, "cloudpos-stub") : 0;
    }
    if (!m->def) return 0;
    if (!strcmp(s, "_getRandom")) {
        char r[8];
        for (j = 0; j < 8; j++) r[j] = rand();
        return put(e, m, a, r, 8);
    }
    for (j = 0; j < (int)(sizeof dfl / sizeof *dfl); j++)
        if (!strcmp(s, dfl[j].n)) return dfl[j].t ? put(e, m, a, dfl[j].t, strlen(dfl[j].t)) : dfl[j].r;
    return 1;
}

#define TR(x) static jlong t##x(JNIEnv *e, jobject o, jlong a0, jlong a1, jlong a2, jlong a3, jlong a4, \
        jlong a5, jlong a6, jlong a7, jlong a8, jlong a9, jlong a10, jlong a11) \
    { jlong a[] = {a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11}; return call(x, e, o, a); }
#define TP(x) (void *)t##x,
#define D16(T, p) T(p##0) T(p##1) T(p##2) T(p##3) T(p##4) T(p##5) T(p##6) T(p##7) \
    T(p##8) T(p##9) T(p##a) T(p##b) T(p##c) T(p##d) T(p##e) T(p##f)
#define D256(T, p) D16(T, p##0) D16(T, p##1) D16(T, p##2) D16(T, p##3) D16(T, p##4) D16(T, p##5) \
    D16(T, p##6) D16(T, p##7) D16(T, p##8) D16(T, p##9) D16(T, p##a) D16(T, p##b) D16(T, p##c) \
    D16(T, p##d) D16(T, p##e) D16(T, p##f)
#define ALL(T) D256(T, 0x0) D256(T, 0x1) D256(T, 0x2) D256(T, 0x3)
ALL(TR)
static void *const tp[] = {ALL(TP)};

static jmethodID mid(JNIEnv *e, const char *c, const char *name, const char *sig)
{
    jclass k = J(FindClass, c);
    return J(GetMethodID, k, name, sig);
}

/* Binds every native method declared by class c; def: PosManager's defaults apply. */
static void reg(JNIEnv *e, jclass c, char def)
{
    jmethodID gm = mid(e, "java/lang/Class", "getDeclaredMethods", "()[Ljava/lang/reflect/Method;");
    jmethodID mod = mid(e, "java/lang/reflect/Method", "getModifiers", "()I");
    jmethodID nam = mid(e, "java/lang/reflect/Method", "getName", "()Ljava/lang/String;");
    jmethodID par = mid(e, "java/lang/reflect/Method", "getParameterTypes", "()[Ljava/lang/Class;");
    jmethodID rt = mid(e, "java/lang/reflect/Method", "getReturnType", "()Ljava/lang/Class;");
    jclass mtc = J(FindClass, "java/lang/invoke/MethodType");
    jmethodID mt = J(GetStaticMethodID, mtc, "methodType",
            "(Ljava/lang/Class;[Ljava/lang/Class;)Ljava/lang/invoke/MethodType;");
    jmethodID ds = J(GetMethodID, mtc, "toMethodDescriptorString", "()Ljava/lang/String;");
    jobjectArray ms = J(CallObjectMethod, c, gm);
    int i, cnt = ms ? J(GetArrayLength, ms) : 0;
    for (i = 0; i < cnt && n < (int)(sizeof tp / sizeof *tp); i++) {
        J(PushLocalFrame, 16);
        jobject me = J(GetObjectArrayElement, ms, i);
        if (J(CallIntMethod, me, mod) & 0x100) { /* Modifier.NATIVE */
            jstring nm = J(CallObjectMethod, me, nam);
            jstring d = J(CallObjectMethod, J(CallStaticObjectMethod, mtc, mt, J(CallObjectMethod, me, rt),
                    J(CallObjectMethod, me, par)), ds);
            const char *dc = J(GetStringUTFChars, d, NULL), *p = dc + 1, *nc = J(GetStringUTFChars, nm, NULL);
            M *m = &tab[n];
            int np = 0, ok = 1;
            for (; *p != ')'; p++, np++) {
                char k = *p;
                while (*p == '[') p++;
                if (*p == 'L') p = strchr(p, ';');
                if (np >= 12 || k == 'F' || k == 'D') ok = 0; else m->k[np] = k;
            }
            m->k[np < 12 ? np : 12] = 0;
            m->ret = p[1];
            m->str = !strcmp(p + 1, "Ljava/lang/String;");
            m->def = def;
            if (ok && m->ret != 'F' && m->ret != 'D') {
                JNINativeMethod nm1 = {(char *)nc, (char *)dc, tp[n]};
                m->name = strdup(nc);
                if (J(RegisterNatives, c, &nm1, 1)) J0(ExceptionClear); else n++;
            }
            J(ReleaseStringUTFChars, d, dc);
            J(ReleaseStringUTFChars, nm, nc);
        }
        J(PopLocalFrame, NULL);
    }
    J0(ExceptionClear);
}

static jclass find(JNIEnv *e, const char *name)
{
    jclass c = J(FindClass, name);
    J0(ExceptionClear);
    return c ? J(NewGlobalRef, c) : NULL;
}

JNIEXPORT void JNICALL Java_cn_com_lornelix_PosManager_native_1init(JNIEnv *e, jclass c)
{
    pm = J(NewGlobalRef, c);
    ctx = J(GetFieldID, c, "mNativeContext", "J");
    post = J(GetStaticMethodID, c, "postEventFromNative", "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    reg(e, c, 1);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    static const char *const bn[] = {"Integer", "Byte", "Short", "Long", "Boolean", "Character"};
    JNIEnv *e;
    char cn[32], sg[40];
    int i;
    jclass c;
    (void)reserved;
    if ((*vm)->GetEnv(vm, (void **)&e, JNI_VERSION_1_6)) return JNI_ERR;
    srand(time(NULL));
    for (i = 0; i < 6; i++) {
        sprintf(cn, "java/lang/%s", bn[i]);
        sprintf(sg, "(%c)Ljava/lang/%s;", kinds[i], bn[i]);
        box[i] = find(e, cn);
        boxm[i] = J(GetStaticMethodID, box[i], "valueOf", sg);
    }
    objc = find(e, "java/lang/Object");
    boolc = box[4];
    ival = J(GetFieldID, box[0], "value", "I");
    bval = J(GetFieldID, box[1], "value", "B");
    lval = mid(e, "java/lang/Number", "longValue", "()J");
    zval = J(GetMethodID, boolc, "booleanValue", "()Z");
    if ((hook = find(e, "cn/com/lornelix/CloudposHook"))) {
        hinv = J(GetStaticMethodID, hook, "invoke",
                "(Ljava/lang/Object;Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;");
        J0(ExceptionClear);
        reg(e, hook, 0);
    }
    if ((c = find(e, "com/melmerio/trans/api/jni/JFun"))) reg(e, c, 0);
    return JNI_VERSION_1_6;
}
