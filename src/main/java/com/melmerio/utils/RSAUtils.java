/*
 * Creates RSA key pairs and passes keys around as Base64 text: X.509 encoding for public keys and
 * PKCS#8 for private keys. getPublicKey and getPrivateKey turn that text back into key objects for
 * encryption, decryption, SHA1withRSA signing and verification. The methods ending in _Api wrap
 * these for byte-array callers: they read the key bytes as UTF-8 Base64 text, copy results into
 * caller buffers, and return a length, 0 or a negative code instead of throwing. getKeyPair also
 * writes the new key's modulus and exponents into static fields, so each call overwrites the
 * previous values.
 */
package com.melmerio.utils;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class RSAUtils {
    // 用来存放生成的密钥对
    public static Map<Integer, String> publickeyMap = new HashMap<Integer, String>();
    public static Map<Integer, String> privatekeyMap = new HashMap<Integer, String>();

    /**
     * Starts at 1024 and is replaced by iKeybit on each call to getKeyPair that passes the
     * argument checks.
     */
    public static int keySize = 1024;

    /**
     * These fields hold unsigned big-endian bytes from bigIntegerToByteArray and are set only by
     * getKeyPair.
     */
    public static byte publicModulus[] = null;
    public static byte publicPublicExponent[] = null;
    public static byte privateModulus[] = null;
    /**
     * getKeyPair stores the private exponent in privatePublicExponent.
     */
    public static byte privatePublicExponent[] = null;

    /**
     * 生成密钥对(公钥和私钥)
     */
    public static int getKeyPair(int iKeybit, byte[] pszPriKey, byte[] pszPubKey)
    {
        // Return codes: -1 means a size outside 96..2048 or one the generator rejects, -2 a null
        // buffer, -3 no RSA provider, and 0 success.
        if (iKeybit < 96 || 2048 < iKeybit) {
            return -1;
        }
        if (pszPriKey == null || pszPubKey == null) {
            return -2;
        }
        keySize = iKeybit;
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            KeyPair keyPair;
            try {
                kpg.initialize(iKeybit, new SecureRandom());
                keyPair = kpg.generateKeyPair();
            } catch (RuntimeException e) {
                // a size the generator cannot make, e.g. below 512
                e.printStackTrace();
                return -1;
            }
            RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
            RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
            String publicKeyStr,privateKeyStr;
            // java.util.Base64 exists only from Android O (API 26), so older devices use the
            // it.sauronsoftware encoder.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                publicKeyStr = new String(Base64.getEncoder().encode(publicKey.getEncoded()));
                privateKeyStr = new String(Base64.getEncoder().encode(privateKey.getEncoded()));
            } else {
                publicKeyStr = new String(it.sauronsoftware.base64.Base64.encode(publicKey.getEncoded()));
                privateKeyStr = new String(it.sauronsoftware.base64.Base64.encode(privateKey.getEncoded()));
            }
            //得到模数、公开指数、私有指数
            publicModulus = bigIntegerToByteArray(publicKey.getModulus());
            publicPublicExponent = bigIntegerToByteArray(publicKey.getPublicExponent());
            privateModulus = bigIntegerToByteArray(privateKey.getModulus());
            privatePublicExponent = bigIntegerToByteArray(privateKey.getPrivateExponent());

            byte[] EncodePublickey = CommonConvert.StringToBytes(publicKeyStr);
            byte[] EncodePrivatekey = CommonConvert.StringToBytes(privateKeyStr);

            // The caller's buffers receive the Base64 key text and must be large enough for it.
            // The return value does not say how many bytes were written.
            ByteUtils.memcpy(pszPriKey, 0, EncodePrivatekey, 0, EncodePrivatekey.length);
            ByteUtils.memcpy(pszPubKey, 0, EncodePublickey, 0, EncodePublickey.length);

            return 0;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return -3;
        }

    }
    // 去掉BigInteger编码中的前导0字节
    public static byte[] bigIntegerToByteArray( BigInteger bi) {
        // toByteArray is two's complement, so a positive value whose top bit is set gains a
        // leading zero sign byte. A 1024-bit modulus gives 129 bytes, trimmed here to 128. Zero
        // encodes as a single zero byte and comes back as an empty array.
        byte[] b = bi.toByteArray();
        if ( b[0] == 0 ) {
            byte[] t = new byte[ b.length - 1 ];
            System.arraycopy( b, 1, t, 0, t.length );
            b = t;
        }
        return b;
    }

    /**
     * Each byte is masked to 0..255 and padded to two lowercase hex digits, so 0x0A gives "0a" and
     * -1 gives "ff". An empty array gives "".
     */
    public static String bytesToOneHexString(byte[] bytes) {

        StringBuffer buffer = new StringBuffer(bytes.length);
        for(int n=0;n<bytes.length;n++){
            String hstr = Integer.toHexString(bytes[n]&0xff);
            if(hstr.length()<2){
                buffer.append(0);
            }
            buffer.append(hstr);
        }
        return buffer.toString();
    }

    /**
     * 得到公钥
     * @param key 密钥字符串（经过base64编码）
     * @throws Exception
     */
    public static PublicKey getPublicKey(String key) throws Exception {
        // Expects the X.509 encoding that getKeyPair exports for public keys. Bad Base64 or a bad
        // key spec throws.
        byte[] keyBytes;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            keyBytes = Base64.getDecoder().decode(key.getBytes());
        } else {
            keyBytes = it.sauronsoftware.base64.Base64.decode(key.getBytes());
        }
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        return publicKey;
    }

    /**
     * 得到私钥
     * @param key 密钥字符串（经过base64编码）
     * @throws Exception
     */
    public static PrivateKey getPrivateKey(String key) throws Exception {

        // Expects the PKCS#8 encoding that getKeyPair exports for private keys. Any decoding or
        // spec failure is thrown to the caller.
        byte[] keyBytes;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            keyBytes = Base64.getDecoder().decode(key.getBytes());
        } else {
            keyBytes = it.sauronsoftware.base64.Base64.decode(key.getBytes());
        }
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        return privateKey;
    }

    /**
     * 公钥加密
     * @param idata
     * @throws Exception
     */
    public static byte[] encryptByPublicKey(byte[] idata,String publicKeyStr) throws Exception {
        Cipher cipher = null;
        // The bare "RSA" transformation leaves mode and padding to the provider's defaults, so the
        // decrypting side must resolve the same defaults.
        cipher = Cipher.getInstance("RSA");
        // 取得公钥
        PublicKey publicKey=RSAUtils.getPublicKey(publicKeyStr);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        return cipher.doFinal(idata);
    }

    /**
     * 私钥解密
     * @param idata
     * @throws Exception
     */
    public static byte[] decryptByPrivateKey(byte[] idata,String privateKeyStr) throws Exception {
        // Uses the same bare "RSA" transformation as encryptByPublicKey. A wrong key or bad input
        // surfaces as an exception.
        Cipher cipher = Cipher.getInstance("RSA");
        PrivateKey privateKey=RSAUtils.getPrivateKey(privateKeyStr);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] output=cipher.doFinal(idata);
        return  output;
    }

    /**
     *  使用*私*钥对内容进行签名
     * @param idata
     * @param privateKeyStr
     * @return
     * @throws Exception
     */
    public static byte[] sign(byte[] idata,String privateKeyStr) throws Exception {
        // 用私钥对信息生成数字签名
        Signature signature = Signature.getInstance(SIGNATURE_INSTANCE);
        // SIGNATURE_INSTANCE is a compile-time constant, so using it above its declaration is
        // allowed. The signature must be checked with the same algorithm and the matching public
        // key.
        PrivateKey privateKey=RSAUtils.getPrivateKey(privateKeyStr);
        signature.initSign(privateKey);
        signature.update(idata);
        return signature.sign();
    }
    /**
     *  使用*公*钥对内容进行验证
     * @param idata
     * @param isign
     * @param publicKeyStr
     * @return
     * @throws Exception
     */
    public static boolean verify(byte[] idata,byte[] isign,String publicKeyStr) throws Exception {
        // A well-formed signature that does not match returns false, while a malformed one can
        // throw instead.
        Signature signature = Signature.getInstance(SIGNATURE_INSTANCE);
        PublicKey publicKey = RSAUtils.getPublicKey(publicKeyStr);
        signature.initVerify(publicKey);
        signature.update(idata);
        // 验证签名是否正常
        return signature.verify(isign);
    }
    public static final String SIGNATURE_INSTANCE = "SHA1WithRSA";

    /**
     * iopration 1 encrypts with a public key and 2 decrypts with a private key; for 2 the
     * oripublickey argument carries the private key text. Return codes: -2 means a bad operation,
     * -5 null or oversized input, -3 a key or cipher failure or an empty result. Otherwise the
     * method returns the number of bytes written to odata.
     */
    public static int RSAEnAndDe_Api(int iopration, byte[] oripublickey, byte[] idata, byte[] odata) {

        if (iopration != 1 && iopration != 2) {
            return -2;
        }
        if (idata == null || idata.length < 0) {
            return -5;
        }
        if (iopration == 1) {
            int iModBytes;
            try {
                // The modulus length is rounded up to whole bytes: a 1024-bit key gives (1024 + 7)
                // / 8 = 128, so at most 128 - 11 = 117 bytes are accepted for encryption.
                iModBytes = (((RSAPublicKey) getPublicKey(CommonConvert.bytesToString(oripublickey, "UTF-8"))).getModulus().bitLength() + 7) / 8;
            } catch (Exception e) {
                e.printStackTrace();
                return -3;
            }
            if (idata.length > iModBytes - 11) {
                return -5;
            }
        }
        byte[] key = null;
        if (iopration == 1) {
            try {
                key = encryptByPublicKey(idata, CommonConvert.bytesToString(oripublickey, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (iopration == 2) {
            try {
                key = decryptByPrivateKey(idata, CommonConvert.bytesToString(oripublickey, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Exceptions in either branch leave key null, so every cipher failure reports -3.
        if (key == null || key.length == 0) {
            return -3;
        }
        // odata must hold the whole result, which for encryption is as long as the modulus, for
        // example 128 bytes with a 1024-bit key.
        ByteUtils.memcpy(odata, 0, key, 0, key.length);
        return key.length;
    }

    /**
     * Returns -2 for null data and -3 for any signing failure, including an unreadable key.
     * Otherwise it copies the signature into odata and returns its length, for example 256 bytes
     * for a 2048-bit key.
     */
    public static int RSASign_Api(byte[] privatekey, byte[] idata, byte[] odata) {
        if (idata == null || idata.length < 0) {
            return -2;
        }
        byte[] key = null;
        try {
            key = sign(idata, CommonConvert.bytesToString(privatekey, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (key == null || key.length == 0) {
            return -3;
        }
        ByteUtils.memcpy(odata, 0, key, 0, key.length);
        return key.length;
    }

    /**
     * 说明：该接口主要用于对数据进行签名验证。
     * @param   publickey  公钥。该公钥为采用BASE64编码。
     * @param   idata      要进行签名验证的原始数据
     * @param   isign      要进行验证的签名
     * @return  返回0为成功；返回负数为失败。
     */
    public static int RSAVerify_Api(byte[] publickey, byte[] idata, byte[] isign) {
        // Exceptions such as an unreadable key are caught and counted as a failed check, so both
        // they and a non-matching signature return -3.
        if (idata == null || idata.length < 0) {
            return -2;
        }
        if (isign == null || isign.length < 0) {
            return -5;
        }
        boolean flag = false;
        try {
            flag = verify(idata, isign, CommonConvert.bytesToString(publickey, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!flag) {
            return -3;
        }
        return 0;
    }

    /**
     * 使用证书中的公钥对内容进行验签
     * @param idata
     * @param isign
     * @param pemCertificateContent
     * @return
     * @throws Exception
     */
    public static boolean verify(byte[] idata,byte[] isign,String pemCertificateContent,String signatureAlgorithm) throws Exception {
        // Unlike the overload above, the caller names the algorithm. The key comes from the
        // certificate, so the algorithm must suit that key's type.
        Signature signature = Signature.getInstance(signatureAlgorithm);
        PublicKey publicKey = RSAUtils.getKeyFromCert(pemCertificateContent);
        signature.initVerify(publicKey);
        signature.update(idata);
        // 验证签名是否正常
        return signature.verify(isign);
    }

    /**
     * 返回证书文件中的公钥
     * @return
     * @throws Exception
     */
    public static PublicKey getKeyFromCert(String pemCertificateContent) throws Exception {
        // The PEM text is turned into bytes by CommonConvert.pemToByteArray and parsed as an X.509
        // certificate. Its public key is returned whatever its algorithm.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate cert = (X509Certificate) cf
                .generateCertificate(new ByteArrayInputStream(CommonConvert.pemToByteArray(pemCertificateContent)));
        PublicKey pk = cert.getPublicKey();
        return pk;
    }
}
