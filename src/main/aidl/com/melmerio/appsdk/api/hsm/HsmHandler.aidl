package com.melmerio.appsdk.api.hsm;

import android.os.Bundle;

/**
 * Hardware security module: certificates, key pairs, encryption, CSR and random bytes
 * (trans.api.HsmApi).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface HsmHandler {
    boolean injectPublicKeyCertificate_Api(String path, String certificatePassword, in byte[] clientPrivateKey, int certType);
    boolean injectRootCertificate_Api(int flag, String path, in byte[] certificateBuffer, int certLen);
    String[] queryCertificates_Api(int Alias_Api_1);
    boolean generateKeyPair_Api(String alias, int algorithmType, int modeSize);
    boolean deleteKeyPair_Api(String alias);
    byte[] encrypt_Api(int operationMode, String alias, in byte[] mClientData);
    byte[] decrypt_Api(int operationMode, String alias, in byte[] mClientData);
    byte[] generateCSR_Api(String alias, in Bundle data);
    long getFreeSpace_Api();
    void resetKeyStore_Api();
    boolean injectPrivateKey_Api(in byte[] certificateBuffer, int certLen);
    boolean deleteCertificate_Api(int flag, String alias);
    byte[] getCertificate_Api(int flag, String path, int len);
    boolean isTampered_Api();
    byte[] generateRandom_Api(int Length);
}
