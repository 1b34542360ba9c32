/*
 * Stand-in for the terminal's native JBIG (ITU-T T.82) codec behind com.melmerio.trans.api.JBigEnc,
 * over JBIG-KIT's libjbig (Debian libjbig-dev): JBIGEncode_Api encodes a 1-bit BMP file into a
 * JBIG BIE with jbg_enc_*, JBIGMemDecode_Api decodes a one-plane BIE with jbg_dec_* into dot data
 * (byte 0 = row width in bytes, byte 1 = number of rows, then the rows top-down, 8 dots a byte,
 * most significant bit first, 1 = black).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <jbig.h>

struct sink { unsigned char *p; size_t n, cap; };

static void put(unsigned char *start, size_t len, void *file)
{
    struct sink *s = file;
    if (s->n + len <= s->cap) memcpy(s->p + s->n, start, len);
    s->n += len;
}

static long le(const unsigned char *b, int n)
{
    long v = 0;
    while (n-- > 0) v = v << 8 | b[n];
    return v;
}

static void setLe32(JNIEnv *e, jbyteArray a, long v)
{
    jbyte b[4] = {(jbyte) v, (jbyte) (v >> 8), (jbyte) (v >> 16), (jbyte) (v >> 24)};
    (*e)->SetByteArrayRegion(e, a, 0, 4, b);
}

/* 0 = ok, -1 = not a 1-bit BMP of at most 2040 x 255 dots, -2 = out is too small. */
JNIEXPORT jint JNICALL Java_com_melmerio_trans_api_JBigEnc_JBIGEncode_1Api(JNIEnv *e, jclass c,
        jbyteArray bmpFile, jint mode, jbyteArray out, jbyteArray outLen)
{
    long len = (*e)->GetArrayLength(e, bmpFile), offset, w, h, wb, stride, x, y, p;
    unsigned char *bmp, *dots;
    struct jbg_enc_state enc;
    struct sink s;
    int oneIsBlack, ret = -1;
    if (len < 62) return -1;
    bmp = (unsigned char *) (*e)->GetByteArrayElements(e, bmpFile, NULL);
    offset = le(bmp + 10, 4);
    w = le(bmp + 18, 4);
    h = le(bmp + 22, 4);
    wb = (w + 7) / 8;
    stride = (wb + 3) & ~3;
    p = 14 + le(bmp + 14, 4) + 4;
    if (bmp[0] == 'B' && bmp[1] == 'M' && le(bmp + 28, 2) == 1 && w > 0 && h > 0 && wb <= 255
            && h <= 255 && offset + stride * h <= len && p + 3 <= len) {
        /* Palette entry 1 may be white: then the bits are inverted. */
        oneIsBlack = bmp[p] + bmp[p + 1] + bmp[p + 2] < 384;
        dots = malloc(wb * h);
        for (y = 0; y < h; y++) {
            for (x = 0; x < wb; x++) {
                int b = bmp[offset + (h - 1 - y) * stride + x];
                dots[y * wb + x] = oneIsBlack ? b : ~b;
            }
            if (w % 8 != 0) dots[y * wb + wb - 1] &= 0xFF00 >> (w % 8);
        }
        s.cap = (*e)->GetArrayLength(e, out);
        s.p = malloc(s.cap);
        s.n = 0;
        jbg_enc_init(&enc, w, h, 1, &dots, put, &s);
        jbg_enc_out(&enc);
        jbg_enc_free(&enc);
        if (s.n <= s.cap) {
            (*e)->SetByteArrayRegion(e, out, 0, s.n, (jbyte *) s.p);
            setLe32(e, outLen, s.n);
            ret = 0;
        } else {
            ret = -2;
        }
        free(s.p);
        free(dots);
    }
    (*e)->ReleaseByteArrayElements(e, bmpFile, (jbyte *) bmp, JNI_ABORT);
    return ret;
}

/* 0 = ok, -1 = not a one-plane BIE of at most 2040 x 255 dots, or out too small. */
JNIEXPORT jint JNICALL Java_com_melmerio_trans_api_JBigEnc_JBIGMemDecode_1Api(JNIEnv *e, jclass c,
        jbyteArray in, jint inLen, jbyteArray out, jbyteArray outLen, jbyteArray outHeight,
        jbyteArray outWidth)
{
    long len = (*e)->GetArrayLength(e, in), w, h, wb;
    unsigned char *bie;
    struct jbg_dec_state dec;
    int ret = -1;
    if (inLen < len) len = inLen;
    if (len <= 0) return -1;
    bie = (unsigned char *) (*e)->GetByteArrayElements(e, in, NULL);
    jbg_dec_init(&dec);
    if (jbg_dec_in(&dec, bie, len, NULL) == JBG_EOK && jbg_dec_getplanes(&dec) == 1) {
        w = jbg_dec_getwidth(&dec);
        h = jbg_dec_getheight(&dec);
        wb = (w + 7) / 8;
        if (wb <= 255 && h <= 255 && 2 + wb * h <= (*e)->GetArrayLength(e, out)) {
            jbyte size[2] = {(jbyte) wb, (jbyte) h};
            (*e)->SetByteArrayRegion(e, out, 0, 2, size);
            (*e)->SetByteArrayRegion(e, out, 2, wb * h, (jbyte *) jbg_dec_getimage(&dec, 0));
            setLe32(e, outLen, 2 + wb * h);
            setLe32(e, outHeight, h);
            setLe32(e, outWidth, w);
            ret = 0;
        }
    }
    jbg_dec_free(&dec);
    (*e)->ReleaseByteArrayElements(e, in, (jbyte *) bie, JNI_ABORT);
    return ret;
}
