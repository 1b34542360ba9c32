/*
 * Stand-in for the native library "synochip_qrcode" that DecoderNative loads: empty (the
 * stand-in natives are in syno_jni.c).
 */
