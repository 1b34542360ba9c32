/*
 * Stand-in for the native library "syno_getparam" that DecoderNative loads: empty (the
 * stand-in natives are in syno_jni.c).
 */
