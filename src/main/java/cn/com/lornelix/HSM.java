package cn.com.lornelix;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.security.SecureRandom;

import javax.security.auth.x500.X500Principal;

/**
 * Access to the secure keystore provider.
 */
public class HSM {
    private static final String TAG = "HSM";

    /** Max data length: 1024B */
    private static final int MAX_DATA_LEN = 1024;

    /** Terminal owner's X.509 certificate */
    public static final int CERT_TYPE_TERMINAL_OWNER = 1;
    /** X.509 PKI串通用公钥证书 */
    public static final int CERT_TYPE_PUBLIC_KEY = 2;
    /** X.509 PKI串应用根证书 */
    public static final int CERT_TYPE_APP_ROOT = 3;
    /** X.509 PKI串通用根证书 */
    public static final int CERT_TYPE_COMM_ROOT = 4;

    /** 证书格式：PEM（Base64） */
    public static final int CERT_FORMAT_PEM = 0;
    /** 证书格式：DER（ASN.1） */
    public static final int CERT_FORMAT_DER = 1;

    // Keystore URL
    private static final String HSM_CONTENT_URL = "content://com.melmerio.smartpos.hsm";

    private Context mContext;
    private ContentResolver mContentResolver;

    /**
     * A null context is rejected here so every later call can rely on having a content resolver.
     */
    public HSM(Context context) {
        mContext = context;
        if (mContext == null) {
            throw new RuntimeException("Context null");
        }
        mContentResolver = mContext.getContentResolver();
    }

    /**
     * @return <b>true</b> means secure device's already been tampered.
     */
    public boolean isTampered() {
        // Only these three status codes count as tampered. Any other value, including an error
        // code from the call, reads as not tampered.
        int status = PosManager.create().get_se_status();
        if (status == 8194 || status == 8196 || status == 36873) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The bytes come from a local SecureRandom, not from the keystore provider. A length of zero
     * gives an empty array, and a negative length throws NegativeArraySizeException.
     */
    public byte[] generateRandom(int length) {
        byte[] random = new byte[length];
        SecureRandom ran = new SecureRandom();
        ran.nextBytes(random);
        return random;
    }

    /**
     * @param alias            Certificate's name
     * @param aliasPrivateKey  Private key's name
     * @param bufCert          Certificate's byte array
     * @param dataFormat       Certificate format: PEM - 0, DER - 1
     * @return <b>True</b>: Successfully injecting the Certificate.
     */
    public boolean injectPublicKeyCertificate(String alias, String aliasPrivateKey, byte[] bufCert, int dataFormat) {
        Bundle bundle = new Bundle();
        bundle.putString("alias", alias);
        bundle.putString("aliasPrivateKey", aliasPrivateKey);
        bundle.putByteArray("bufCert", bufCert);
        bundle.putInt("dataFormat", dataFormat);
        // The method name and the Bundle keys must match the provider's names exactly. Every call
        // in this class reads its result from the "ret" key of the reply.
        Bundle ret = mContentResolver.call(Uri.parse(HSM_CONTENT_URL), "injectPublicKeyCertificate", null, bundle);
        // If the reply has no boolean under "ret", Bundle.getBoolean returns false, so a missing
        // result reads as failure.
        return ret.getBoolean("ret");
    }

    /**
     * @param certType   Certificate type: CERT_TYPE_TERMINAL_OWNER / CERT_TYPE_APP_ROOT / CERT_TYPE_COMM_ROOT.
     * @param alias      Certificate's name.
     * @param bufCert    Certificate's byte array.
     * @param dataFormat Certificate format: PEM - 0, DER - 1
     * @return <b>True</b>: Successfully injecting the Certificate.
     */
    public boolean injectRootCertificate(int certType, String alias, byte[] bufCert, int dataFormat) {
        Bundle bundle = new Bundle();
        bundle.putInt("certType", certType);
        bundle.putString("alias", alias);
        bundle.putByteArray("bufCert", bufCert);
        bundle.putInt("dataFormat", dataFormat);
        // certType is sent as a bare int and is not checked here. The range of accepted types is
        // up to the provider.
        Bundle ret = mContentResolver.call(Uri.parse(HSM_CONTENT_URL), "injectRootCertificate", null, bundle);
        return ret.getBoolean("ret");
    }

    /**
     * Query certificates with certain type.
     *
     * @param certType Certificate type: CERT_TYPE_TERMINAL_OWNER / CERT_TYPE_APP_ROOT / CERT_TYPE_COMM_ROOT.
     * @return Certificate's name array
     */
    public String[] queryCertificates(int certType) {
        Bundle bundle = new Bundle();
        bundle.putInt("certType", certType);
        Bundle ret = mContentResolver.call(Uri.parse(HSM_CONTENT_URL), "queryCertificates", null, bundle);
        // Bundle.getStringArray returns null when "ret" is absent, so callers must handle null as
        // well as an empty array.
        return ret.getStringArray("ret");
    }

    /**
     * Delete one certificate.
     *
     * @param certType Certificate type: CERT_TYPE_TERMINAL_OWNER / CERT_TYPE_APP_ROOT / CERT_TYPE_COMM_ROOT.
     * @param alias    Certificate's name.
     * @return <b>True</b>: Successfully removing the Certificate.
     */
    public boolean deleteCertificate(int certType, String alias) {
        Bundle bundle = new Bundle();
        bundle.putInt("certType", certType);
        bundle.putString("alias", alias);
        Bundle ret = mContentResolver.call(Uri.parse(HSM_CONTENT_URL), "deleteCertificate", null, bundle);
        return ret.getBoolean("ret");
    }

    /**
     * @param certType   Certificate type: CERT_TYPE_TERMINAL_OWNER / CERT_TYPE_APP_ROOT / CERT_TYPE_COMM_ROOT.
     * @param alias      Certificate's name.
     * @param dataFormat Certificate format: PEM - 0, DER - 1
     * @return Certificate's byte array.
     */
    public byte[] getCertificate(int certType, String alias, int dataFormat) {
        Bundle bundle = new Bundle();
        bundle.putInt("certType", certType);
        bundle.putString("alias", alias);
        bundle.putInt("dataFormat", dataFormat);
        Bundle ret = mContentResolver.call(Uri.parse(HSM_CONTENT_URL), "getCertificate", null, bundle);
        // A missing "ret" gives null rather than an empty array.
        return ret.getByteArray("ret");
    }

    /**
     * @param bufPrivateKey Private key's byte array.
     * @param dataFormat    0-PEM, 1-DER.
     * @return True: success.
     */
    public boolean injectPrivateKey(byte[] bufPrivateKey, int dataFormat) {
        // Inject under the fixed aliases "client2048" / "pk2048".
        return injectPublicKeyCertificate("client2048", "pk2048", bufPrivateKey, dataFormat);
    }

    /**
     * @param aliasPrivateKey Private key's name
     * @param algorithm       Algorithm.
     * @param keysize         Key size.
     * @return True: success.
     */
    public boolean generateKeyPair(String aliasPrivateKey, int algorithm, int keysize) {
        Bundle bundle = new Bundle();
        bundle.putString("aliasPrivateKey", aliasPrivateKey);
        bundle.putInt("algorithm", algorithm);
        // The key is "keySize", not the parameter's spelling "keysize". Renaming the key would
        // change what the provider receives.
        bundle.putInt("keySize", keysize);
        Bundle ret = mContentResolver.call(Uri.parse(HSM_CONTENT_URL), "generateKeyPair", null, bundle);
        return ret.getBoolean("ret");
    }

    /**
     * @param aliasPrivateKey Private key's name
     * @return <b>True</b>: Successfully removing the key pair.
     */
    public boolean deleteKeyPair(String aliasPrivateKey) {
        Bundle bundle = new Bundle();
        bundle.putString("aliasPrivateKey", aliasPrivateKey);
        Bundle ret = mContentResolver.call(Uri.parse(HSM_CONTENT_URL), "deleteKeyPair", null, bundle);
        return ret.getBoolean("ret");
    }

    /**
     * Encrypt data using the private key's name.
     *
     * @param algorithm       Algorithm.
     * @param aliasPrivateKey Private key's name.
     * @param bufPlain        Plain text's byte array.
     * @return Cipher text's byte array.
     */
    public byte[] encrypt(int algorithm, String aliasPrivateKey, byte[] bufPlain) {
        Bundle bundle = new Bundle();
        bundle.putString("aliasPrivateKey", aliasPrivateKey);
        bundle.putInt("algorithm", algorithm);
        bundle.putByteArray("bufPlain", bufPlain);
        Bundle ret = mContentResolver.call(Uri.parse(HSM_CONTENT_URL), "encrypt", null, bundle);
        return ret.getByteArray("ret");
    }

    /**
     * Decrypt data with the private key's name.
     *
     * @param algorithm       Algorithm.
     * @param aliasPrivateKey Private key's name.
     * @param bufCipher       Cipher text's data bytes.
     * @return Plain text's byte array.
     */
    public byte[] decrypt(int algorithm, String aliasPrivateKey, byte[] bufCipher) {
        Bundle bundle = new Bundle();
        bundle.putString("aliasPrivateKey", aliasPrivateKey);
        bundle.putInt("algorithm", algorithm);
        bundle.putByteArray("bufCipher", bufCipher);
        Bundle ret = mContentResolver.call(Uri.parse(HSM_CONTENT_URL), "decrypt", null, bundle);
        return ret.getByteArray("ret");
    }

    /**
     * @param aliasPrivateKey Private key's name
     * @param x500Principal   X500Principal
     * @return CSR's byte array.
     */
    public byte[] generateCSR(String aliasPrivateKey, X500Principal x500Principal) {
        Bundle bundle = new Bundle();
        bundle.putString("aliasPrivateKey", aliasPrivateKey);
        // The subject is sent as the RFC 2253 string from getName(), encoded with the platform
        // default charset (UTF-8 on Android), not as DER. A null principal throws before any call
        // is made.
        bundle.putByteArray("x500Principal", x500Principal.getName().getBytes());
        Bundle ret = mContentResolver.call(Uri.parse(HSM_CONTENT_URL), "generateCSR", null, bundle);
        return ret.getByteArray("ret");
    }

    /**
     * @return Free space byte count.
     */
    public long getFreeSpace() {
        Bundle bundle = new Bundle();
        Bundle ret = mContentResolver.call(Uri.parse(HSM_CONTENT_URL), "getFreeSpace", null, bundle);
        // Bundle.getLong returns 0 when "ret" is absent, which cannot be told apart from a full
        // keystore.
        return ret.getLong("ret");
    }

    /**
     * Watch Out! Delete both keypair and certificate authentication files.
     */
    public void resetKeyStore() {
        Bundle bundle = new Bundle();
        // The reply is discarded, so the caller cannot tell whether the reset took effect.
        mContentResolver.call(Uri.parse(HSM_CONTENT_URL), "resetKeyStore", null, bundle);
    }
}
