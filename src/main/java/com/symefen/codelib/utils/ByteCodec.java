package com.symefen.codelib.utils;

/**
 * Transform of the licence payload that the licence server sends (Activator.downloadLicense).
 * Its algorithm is not in the tree, so decode refuses: the download then fails as any other
 * download error does.
 */
public class ByteCodec {

    public static byte[] decode(byte[] data) {
        throw new UnsupportedOperationException("licence payload transform not available");
    }
}
