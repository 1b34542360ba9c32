/*
 * Passes hardware security module requests (certificate injection and lookup, key pair generation,
 * encryption, decryption, CSR creation, random bytes, tamper check) to one shared HSM object. The
 * static initializer builds that object if HsmApi or SystemApi already holds a Context. Otherwise
 * setContext creates it later. Every operation method dereferences mhsm with no null check, so one
 * of those two paths must run before any call. Only encrypt_Api, decrypt_Api and isTampered_Api
 * write API log lines.
 */
package com.melmerio.trans.api;

import android.content.Context;

import cn.com.lornelix.HSM;

import com.melmerio.utils.Log;

import javax.security.auth.x500.X500Principal;

class HsmApiBY {
    static final String TAG = "HsmApiBY";
    static Context mContext;
    static HSM mhsm;
    static Object lockObj;
    static{
        // HsmApi's context takes precedence and SystemApi's is the fallback. If neither is set
        // when the class loads, mhsm stays null until setContext is called.
        if(HsmApi.mContext != null){
            mContext = HsmApi.mContext;
            mhsm = new HSM(mContext);
        }else if(SystemApi.mContext != null){
            mContext = SystemApi.mContext;
            mhsm = new HSM(mContext);
        }
        // setContext synchronizes on this lock, so it has to exist once the class is loaded, even
        // when no HSM was built here.
        lockObj = new Object();
    }

    public static void setContext(Context context){
        // The field is replaced even if an HSM already exists; that existing HSM keeps the context
        // it was built with.
        mContext = context;
        synchronized(lockObj){
            // The null check runs under the lock, so concurrent first calls create only one HSM.
            if(mhsm == null){
                mhsm = new HSM(mContext);
            }
        }
    }
    /**
     * Returns the HSM's result unchanged; if mhsm was never created this throws
     * NullPointerException.
     */
    public static boolean injectPublicKeyCertificate_Api(String alias, String pin, byte[] cert, int overwrite){
        return mhsm.injectPublicKeyCertificate(alias, pin, cert, overwrite);
    }
    public static boolean injectRootCertificate_Api(int rootCertIndex, String pin, byte[] cert, int overwrite){
        return mhsm.injectRootCertificate(rootCertIndex, pin, cert, overwrite);
    }
    public static String[] queryCertificates_Api(int keyStoreType){
        return mhsm.queryCertificates(keyStoreType);
    }
    public static boolean deleteCertificate_Api(int keyStoreType, String alias){
        return mhsm.deleteCertificate(keyStoreType, alias);
    }
    public static byte[] getCertificate_Api(int keyStoreType, String alias, int derFormat){
        return mhsm.getCertificate(keyStoreType, alias, derFormat);
    }
    public static boolean generateKeyPair_Api(String alias, int keySize, int overwrite){
        return mhsm.generateKeyPair(alias, keySize, overwrite);
    }
    public static boolean deleteKeyPair_Api(String alias){
        return mhsm.deleteKeyPair(alias);
    }
    public static byte[] encrypt_Api(int keyIndex, String pin, byte[] data){
        Log.WriteApiLog.i(TAG, "call encrypt_Api");
        return mhsm.encrypt(keyIndex, pin, data);
    }
    public static byte[] decrypt_Api(int keyIndex, String pin, byte[] encryptedData){
        Log.WriteApiLog.i(TAG, "call decrypt_Api");
        return mhsm.decrypt(keyIndex, pin, encryptedData);
    }
    public static byte[] generateCSR_Api(String pin, X500Principal x500Principal){
        return mhsm.generateCSR(pin, x500Principal);
    }
    public static long getFreeSpace_Api(){
        return mhsm.getFreeSpace();
    }
    public static void resetKeyStore_Api(){
        mhsm.resetKeyStore();
    }
    public static boolean injectPrivateKey_Api(byte[] pvk, int overwrite){
        return mhsm.injectPrivateKey(pvk, overwrite);
    }
    public static boolean isTampered_Api(){
        boolean res = mhsm.isTampered();
        Log.WriteApiLog.d(TAG, "isTampered_Api ret="+res);
        return res;
    }
    public static byte[] generateRandom_Api(int len){
        return mhsm.generateRandom(len);
    }

}
