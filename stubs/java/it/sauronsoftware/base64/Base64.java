package it.sauronsoftware.base64;

/**
 * Stand-in for the unserved Base64 library that RSAUtils uses on older Android versions
 * (byte[] in, byte[] out, standard alphabet); hands the work to java.util.Base64.
 */
public class Base64 {

    public static byte[] encode(byte[] bytes) {
        return java.util.Base64.getEncoder().encode(bytes);
    }

    public static byte[] decode(byte[] bytes) {
        return java.util.Base64.getMimeDecoder().decode(bytes);
    }
}
