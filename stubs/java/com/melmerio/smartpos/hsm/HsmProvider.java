/*
 * Stand-in for the terminal's HSM key store, another program of the terminal: the content provider
 * content://com.melmerio.smartpos.hsm that cn.com.lornelix.HSM reaches through
 * ContentResolver.call. A plain stand-in holding everything in memory: each method HSM calls
 * answers a Bundle with its result under "ret". Certificates are kept by type and alias as
 * injected (injectPublicKeyCertificate keeps its certificate as type 2, the public-key type) and
 * given back as they came; key pairs are RSA pairs of the size asked for, made here, used for
 * encrypt (public key) and decrypt (private key) and for a SHA256withRSA CSR; the free space is a
 * fixed 1 MiB; resetKeyStore forgets all.
 */
package com.melmerio.smartpos.hsm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

public class HsmProvider extends ContentProvider {

    private static final int CERT_TYPE_PUBLIC_KEY = 2;
    private static final long FREE_SPACE = 1024 * 1024;
    private static final String RSA = "RSA/ECB/PKCS1Padding";

    /** Certificates by type, then by alias. */
    private final Map<Integer, Map<String, byte[]>> certificates = new HashMap<>();
    private final Map<String, KeyPair> keyPairs = new HashMap<>();

    @Override
    public synchronized Bundle call(String method, String arg, Bundle in) {
        Bundle ret = new Bundle();
        try {
            switch (method) {
                case "injectPublicKeyCertificate":
                    ret.putBoolean("ret", put(CERT_TYPE_PUBLIC_KEY, in.getString("alias"), in.getByteArray("bufCert")));
                    break;
                case "injectRootCertificate":
                    ret.putBoolean("ret", put(in.getInt("certType"), in.getString("alias"), in.getByteArray("bufCert")));
                    break;
                case "queryCertificates":
                    ret.putStringArray("ret", certs(in.getInt("certType")).keySet().toArray(new String[0]));
                    break;
                case "deleteCertificate":
                    ret.putBoolean("ret", certs(in.getInt("certType")).remove(in.getString("alias")) != null);
                    break;
                case "getCertificate":
                    ret.putByteArray("ret", certs(in.getInt("certType")).get(in.getString("alias")));
                    break;
                case "generateKeyPair":
                    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                    g.initialize(in.getInt("keySize"));
                    keyPairs.put(in.getString("aliasPrivateKey"), g.generateKeyPair());
                    ret.putBoolean("ret", true);
                    break;
                case "deleteKeyPair":
                    ret.putBoolean("ret", keyPairs.remove(in.getString("aliasPrivateKey")) != null);
                    break;
                case "encrypt":
                case "decrypt":
                    KeyPair pair = keyPairs.get(in.getString("aliasPrivateKey"));
                    if (pair != null) {
                        Cipher c = Cipher.getInstance(RSA);
                        boolean enc = method.equals("encrypt");
                        c.init(enc ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, enc ? pair.getPublic() : pair.getPrivate());
                        ret.putByteArray("ret", c.doFinal(in.getByteArray(enc ? "bufPlain" : "bufCipher")));
                    }
                    break;
                case "generateCSR":
                    KeyPair csrPair = keyPairs.get(in.getString("aliasPrivateKey"));
                    if (csrPair != null) {
                        X500Principal subject = new X500Principal(new String(in.getByteArray("x500Principal")));
                        ret.putByteArray("ret", new JcaPKCS10CertificationRequestBuilder(subject, csrPair.getPublic())
                                .build(new JcaContentSignerBuilder("SHA256withRSA").build(csrPair.getPrivate())).getEncoded());
                    }
                    break;
                case "getFreeSpace":
                    ret.putLong("ret", FREE_SPACE);
                    break;
                case "resetKeyStore":
                    certificates.clear();
                    keyPairs.clear();
                    break;
                default:
                    return null;
            }
        } catch (Exception e) {
            // A missing alias or certificate, a bad key size or cipher text fails the one request:
            // "ret" stays unset.
        }
        return ret;
    }

    private Map<String, byte[]> certs(int type) {
        Map<String, byte[]> m = certificates.get(type);
        if (m == null) {
            m = new TreeMap<>();
            certificates.put(type, m);
        }
        return m;
    }

    private boolean put(int type, String alias, byte[] cert) {
        certs(type).put(alias, cert.clone());
        return true;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
