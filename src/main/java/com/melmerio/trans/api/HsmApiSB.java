/*
 * Gives a fixed failure or empty result for every operation without reading any argument: boolean
 * methods return false, array methods return null, and getFreeSpace_Api returns 0. No HSM or other
 * state is touched.
 */
package com.melmerio.trans.api;

import javax.security.auth.x500.X500Principal;

class HsmApiSB {
    public static boolean injectPrivateKey_Api(String pin, byte[] keyBuffer){
        return false;
    }
    public static boolean injectCert_Api(String name, byte[] certBuffer, int certType){
        return false;
    }
    public static byte[] encrypt_Api(String pin, byte[] plainBuffer){
        return null;
    }
    public static byte[] decrypt_Api(String pin, byte[] encryBuffer){
        return null;
    }
    public static byte[] generateCSR_Api(String subjectName, X500Principal subject) {
        return null;
    }
    public static long getFreeSpace_Api(){
        // Always reports zero free space.
        return 0l;
    }
    /**
     * Returns null rather than an empty array, so callers must null-check before iterating; the
     * same holds for the other array results here.
     */
    public static String[] getPrivateKeyList_Api(){
        return null;
    }
    public static String[] getCertList_Api(){
        return null;
    }
    public static boolean isTampered_Api(){
        // Always returns false, which a caller reading this as a tamper flag sees as "not
        // tampered".
        return false;
    }
    public static byte[] getCert_Api(String certName){
        return null;
    }
    public static String[] queryCertificates_Api(int CaFalg){
        return null;
    }
    public static boolean deletePrivateKey_Api(String pin){
        return false;
    }
    public static boolean deleteCert_Api(String cerName){
        return false;
    }
    public static byte[] generateRandom_Api(int len){
        return null;
    }
    public static boolean generateKeyPair_Api(String pin, int keySize){
        return false;
    }
}
