package com.melmerio.appsdk.services;

import static com.melmerio.appsdk.services.JobTests.answer;
import static com.melmerio.appsdk.services.JobTests.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import cn.com.lornelix.CloudposHook;

import com.melmerio.appsdk.api.ped.PedHandler;
import com.melmerio.trans.api.PedApiBY;
import com.melmerio.trans.api.constants.PosType;
import com.pos.sdk.security.PosSecurityManager;
import com.tormerix.utils.KeyTools;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.encodings.OAEPEncoding;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * PIN-pad jobs a client app runs through the bound service's PedHandler: key loading, the key
 * store, DES / AES data and MAC, DUKPT, RSA and certificates. On the A90Z the PIN pad is the native
 * stand-in, scripted here (scriptPad) as a DES / 3DES device keeping the keys it is given; on the
 * A90S it is the PosSecurityManager stand-in. Expected values are known answers: FIPS 81's DES
 * vectors, NIST SP 800-38A and RFC 4493 for AES, and 3DES ECB / CBC / MAC values and a TR-31
 * version B key block worked out with an independent implementation (Python cryptography).
 * Arguments are given in the places the code reads them, which for several calls differ from the
 * service's parameter names.
 */
@RunWith(RobolectricTestRunner.class)
public class PedJobsTest {

    /** 2-key 3DES master key, a work key, the work key under the master key, their check values. */
    private static final String MK = "0123456789ABCDEFFEDCBA9876543210";
    private static final String WK = "89ABCDEF0123456776543210FEDCBA98";
    private static final String WK_UNDER_MK = "4230EF1CB268495597F4494DD23D8A72";
    private static final String WK_KCV = "EB7A8DF9";
    private static final String MK_KCV = "08D7B4FB";
    /** FIPS 81: the DES key and text (first block under it: 3FA40E8A984D4815) and the IV of its CBC example. */
    private static final String DES = "0123456789ABCDEF";
    private static final byte[] NOW = "Now is the time for all ".getBytes();
    private static final String IV = "1234567890ABCDEF";
    /** NOW under WK: ECB and CBC (IV above). */
    private static final String NOW_ECB = "B2D7E6FB98A7B25C78F6D4AC98898C3860BB594164B2A7E3";
    private static final String NOW_CBC = "F63126123EA8A73E92220111152603AB671093E6445BC743";
    /** MACs of "1234567890ABCDEFGHIJ" (zero padded) under WK: CBC (X9.9), XOR then 3DES, retail (X9.19). */
    private static final byte[] MAC_DATA = "1234567890ABCDEFGHIJ".getBytes();
    private static final String MAC_CBC = "29807BE981700AD6";
    private static final String MAC_XOR = "CBD8C2B90531D389";
    private static final String MAC_RETAIL = "9047A1BC6971286F";
    /** The CBC MAC of MAC_DATA chained from IV. */
    private static final String MAC_CBC_IV = "EC83FEB7B30D1098";
    /**
     * TR-31 version B block (2-key 3DES KBPK), with a KS optional block holding the KSN, that
     * carries KEY (check value CB9DEA).
     */
    private static final String KBPK = "89E88CF7931444F334BD7547FC3F380C";
    private static final String KEY = "F039121BEC83D26B169BDCD5B22AAF8F";
    private static final String KSN = "FFFF9876543210E00000";
    /** KSN as text() shows it (trailing zero bytes dropped). */
    private static final String KSN_REC = "FFFF9876543210E0";
    private static final String TR31 = "B0104P0TE00E0100KS18" + KSN
            + "FACD06B1D73DD828E017B458429E7D0B7DEB3BE75752491DFDCD8CF4517ABB96";
    /** NIST SP 800-38A F.2.1 (AES-128 CBC) and RFC 4493 (CMAC of the first block). */
    private static final String AES_KEY = "2B7E151628AED2A6ABF7158809CF4F3C";
    private static final String AES_IV = "000102030405060708090A0B0C0D0E0F";
    private static final String AES_PLAIN = "6BC1BEE22E409F96E93D7E117393172AAE2D8A571E03AC9C9EB76FAC45AF8E51";
    private static final String AES_CBC = "7649ABAC8119B246CEE98E9B12E9197D5086CB9B507219EE95DB113A917678B2";
    private static final String AES_CMAC = "070A16B46B4D4144F79BDD9DD04A287C";
    /** NIST SP 800-38A F.2.5 (AES-256 CBC): the key and the first block of AES_PLAIN under it. */
    private static final String AES256_KEY = "603DEB1015CA71BE2B73AEF0857D77811F352C073B6108D72D9810A30914DFF4";
    private static final String AES256_CBC = "F58C4C04D6E5F1BA779EABFB5F7BFBD6";
    private static final String PAN = "4000001234567899";

    private static final Map<Integer, KeyPair> RSA_KEYS = new HashMap<>();

    private final String model = PosType.model;
    /** Keys of the scripted A90Z pad by area ("M" master, "W" work) and device key id. */
    private final Map<String, byte[]> pad = new HashMap<>();
    /** Native calls recorded by record(): name and arguments (see text). */
    private final List<String> calls = new ArrayList<>();
    private ServiceController<SdkApiServices> service;
    private PedHandler ped;

    @Before
    public void setUp() throws Exception {
        PosType.model = "A90Z";
        PosSecurityManager.getDefault().PedErase();
        service = ServiceHost.start();
        ped = ServiceHost.bind(service.get()).getPedHandler();
    }

    @After
    public void tearDown() throws Exception {
        CloudposHook.ANSWERS.clear();
        for (String m : new String[] {"A90Z", "A90S"}) {
            PosType.model = m;
            ped.PedSelectPlace_Api("PRIVATE");
            ped.PEDSetKeyType_Api(1);
        }
        ped.PEDSetHdSoft_Api(0);
        PosType.model = model;
        PosSecurityManager.getDefault().PedErase();
        KeyTools.SaveKey(1, 16, null);
        new File("/mnt/sdcard/pos/KeyFile").delete();
        service.destroy();
    }

    // ------------------------------------------------------------------ key loading

    /** Master keys: in the clear, under another master key with a check value, in the public slot. */
    @Test
    public void masterKeys() throws Exception {
        scriptPad();
        assertEquals(0, ped.PEDWriteMKey_Api(5, 3, hex(MK)));
        assertEquals(0, ped.PEDWriteMKey_Api(7, 1, hex(DES)));
        assertEquals(MK, key("M6"));
        assertEquals(DES, key("M8"));
        // Sent under master key 5; KVR mode 1 checks 4 bytes of its encryption of a zero block.
        byte[] kvr = hex("0108" + "0000000000000000" + "04" + MK_KCV);
        assertEquals(0, ped.PEDWriteKey_Api(5, 9, hex(WK_UNDER_MK), 1, 0x83, kvr));
        assertEquals(WK, key("M10"));
        kvr[11] ^= 1;
        assertEquals(8, ped.PEDWriteKey_Api(5, 11, hex(WK_UNDER_MK), 1, 0x83, kvr));
        assertNull(pad.get("M12"));
        // The public area's 3DES key has a slot of its own.
        assertEquals(0, ped.PEDWrite21Key_Api(3, hex(WK)));
        assertEquals(WK, key("M991"));
        assertEquals(2, ped.PEDWriteMKey_Api(990, 3, hex(MK)));
        assertEquals(3, ped.PEDWriteMKey_Api(1, 9, hex(MK)));
        answer("pedWriteMK", a -> -4520);
        assertEquals(4, ped.PEDWriteMKey_Api(5, 3, hex(MK)));

        // A90S: the work key written next is checked against its check value under this key.
        a90s();
        assertEquals(0, ped.PEDWriteMKey_Api(0, 3, hex(MK)));
        assertEquals(0, ped.PEDWriteWKey_Api(0, 1, 131, hex(WK_UNDER_MK + WK_KCV)));
        assertEquals(2, ped.PEDWriteMKey_Api(33, 3, hex(MK)));
        assertEquals(3, ped.PEDWriteMKey_Api(0, 5, hex(MK)));
    }

    /**
     * Work keys: under their master key (ECB, or CBC on the A90Z) or in the clear, checked by their
     * check value on the A90S.
     */
    @Test
    public void workKeys() throws Exception {
        scriptPad();
        ped.PEDWriteMKey_Api(5, 3, hex(MK));
        assertEquals(0, ped.PEDWriteWKey_Api(5, 7, 0x83, hex(WK_UNDER_MK)));
        assertEquals(0, ped.PEDWriteWKey_Api(5, 8, 0, hex(DES)));
        assertEquals(WK, key("W8"));
        assertEquals(DES, key("W9"));
        assertEquals(0, ped.PEDWriteKey_Api(5, 9, hex(WK_UNDER_MK), 2, 0x83, hex("FF")));
        assertEquals(WK, key("W10"));
        assertEquals(2, ped.PEDWriteWKey_Api(5, 3000, 0x83, hex(WK_UNDER_MK)));
        assertEquals(3, ped.PEDWriteWKey_Api(5, 7, 0x44, hex(WK_UNDER_MK)));
        // 3DES-CBC (zero IV) under master key 5, written in the clear once 3 check value bytes match.
        byte[] first = crypt(hex(MK), true, Arrays.copyOf(hex(WK), 8));
        byte[] second = Arrays.copyOfRange(hex(WK), 8, 16);
        for (int i = 0; i < 8; i++) {
            second[i] ^= first[i];
        }
        byte[] wkCbc = hex(hex(first) + hex(crypt(hex(MK), true, second)));
        assertEquals(1, ped.PedWriteWorkKeyCBC_Api(0, 5, wkCbc, 16, hex("EB7A8E"), 3));
        assertEquals(1, ped.PedWriteWorkKeyCBC_Api(0, 5, new byte[0], 0, hex(WK_KCV), 3));
        assertNull(pad.get("W6"));
        assertEquals(0, ped.PedWriteWorkKeyCBC_Api(0, 5, wkCbc, 16, hex(WK_KCV), 3));
        assertEquals(WK, key("W6"));
        answer("pedWriteWK", a -> -4512);
        assertEquals(2, ped.PEDWriteWKey_Api(5, 7, 0x83, hex(WK_UNDER_MK)));

        a90s();
        ped.PEDWriteMKey_Api(0, 3, hex(MK));
        assertEquals(0, ped.PEDWriteWKey_Api(0, 1, 131, hex(WK_UNDER_MK + WK_KCV)));
        assertEquals(7, ped.PEDWriteWKey_Api(0, 2, 131, hex(WK_UNDER_MK + "EB7A8DFA")));
        assertEquals(6, ped.PEDWriteWKey_Api(4, 2, 131, hex(WK_UNDER_MK)));
        assertEquals(1, ped.PedWriteWorkKeyCBC_Api(0, 0, wkCbc, 16, hex(WK_KCV), 3));
        byte[] out = new byte[8];
        assertEquals(0, ped.PEDDes_Api(1, 3, 2, "Now is t".getBytes(), 8, out));
        assertEquals(NOW_ECB.substring(0, 16), hex(out));
    }

    /**
     * IC bank blocks of 25 bytes (key, one byte, 8 check bytes): the A90Z checks the retail MAC
     * (X9.19, zero padded) of the first 17 bytes under the master key, the A90S stand-in its CBC MAC.
     */
    @Test
    public void icBankKeys() throws Exception {
        String wkRetail = WK_UNDER_MK + "00F9E2FCE916823E59";
        String mkRetail = "1A4D672DCA6CB3351FD1B02B237AF9AE008B594503FFBD708C";   // MK under MK
        scriptPad();
        ped.PEDWriteMKey_Api(0, 3, hex(MK));
        // TMK (flag bit 0 and bit 28 of the check map) under master key 0 into 2, then two work keys.
        byte[] map = hex("0000001000000000");
        assertEquals(0, ped.PEDWriteIcBcKey_Api(hex(wkRetail + mkRetail + mkRetail), 0, 2, 9, 10, 1, map));
        assertEquals(MK, key("M3"));
        assertEquals(WK, key("W10"));
        assertEquals(MK, key("W11"));
        assertEquals(0, ped.PEDWriteIcBcKeyWithType_Api(hex(wkRetail), 13, 2, 4, 0));
        assertEquals(WK, key("W14"));
        byte[] bad = hex(wkRetail + mkRetail + mkRetail);
        bad[20] ^= 1;
        assertEquals(5, ped.PEDWriteIcBcKey_Api(bad, 0, 2, 9, 10, 0, new byte[8]));
        assertEquals(1, ped.PEDWriteIcBcKey_Api(bad, 0, 2, 9, 10, 0, "FFFFFFFFFFFFFFFF".getBytes()));

        a90s();
        String wkCbc = WK_UNDER_MK + "0011636A15C0705B9E";
        ped.PEDWriteMKey_Api(0, 3, hex(MK));
        assertEquals(0, ped.PEDWriteIcBcKey_Api(hex(wkCbc + wkCbc + wkCbc), 5, 0, 3, 4, 0, new byte[8]));
        byte[] out = new byte[8];
        assertEquals(0, ped.PEDDes_Api(3, 3, 2, "Now is t".getBytes(), 8, out));
        assertEquals(NOW_ECB.substring(0, 16), hex(out));
        bad = hex(wkCbc + wkCbc + wkCbc);
        bad[20] ^= 1;
        assertEquals(5, ped.PEDWriteIcBcKey_Api(bad, 5, 0, 3, 4, 0, new byte[8]));
    }

    /**
     * TR-31 blocks opened with the KBPK in the pad (index 4) or given in the clear (KMS), their key
     * written as master, work, DUKPT or AES DUKPT key; and a block the pad builds, read back.
     */
    @Test
    public void tr31AndKmsBlocks() throws Exception {
        scriptPad();
        record("pedWriteTIK", 1);
        record("pedWriteAesTik", 1);
        ped.PEDWriteMKey_Api(4, 3, hex(KBPK));
        byte[] blk = TR31.getBytes();
        assertEquals(0, ped.TR31_WriteKey_Api(20, 4, blk, 16));
        assertEquals(KEY, key("M21"));
        assertEquals(0, ped.SaveTr31Wkey(5, 4, 9, 0, blk, 16));
        assertEquals(KEY, key("W10"));
        assertEquals(0, ped.PedTr31Save(11, 1, 4, blk));
        assertEquals(KEY, key("M12"));
        assertEquals(0, ped.KMS_TR31_MwriteKey_Api(13, 0, hex(KBPK), blk, new byte[4]));
        assertEquals(KEY, key("M14"));
        assertEquals(0, ped.KMS_TR31_DukptWriteTIK_Api(1, 0, 0, hex(KBPK), blk, hex(KSN), new byte[4], 0));
        assertEquals(0, ped.Tr31SaveAesTik(2, 4, 0, 0, blk, hex(KSN + "0001"), 16));
        assertEquals(Arrays.asList("pedWriteTIK 1 0 16 " + KEY + "/16 " + KSN_REC + "/10 0 /16",
                "pedWriteAesTik 2 0 16 " + KEY + "/16 " + KSN + "0001/12 0 0 /128"), calls);
        // A changed body fails the MAC check.
        byte[] bad = blk.clone();
        bad[50] = (byte) (bad[50] == '0' ? '1' : '0');
        assertEquals(-4, ped.TR31_WriteKey_Api(22, 4, bad, 16));
        assertEquals(-1, ped.KMS_TR31_MwriteKey_Api(13, 0, hex(KBPK), bad, new byte[4]));

        byte[] out = new byte[128];
        assertEquals(80, ped.TR31Encrypt(2, 4, hex(KEY), out, 16, new Bundle()));
        assertEquals("B0080P0TE00E0000", new String(out, 0, 16));
        assertEquals(0, ped.TR31_WriteKey_Api(22, 4, Arrays.copyOf(out, 80), 16));
        assertEquals(KEY, key("M23"));
    }

    /** AES keys go to the pad with their index flags, lengths and options. */
    @Test
    public void aesKeys() throws Exception {
        record("pedWriteAesKeyEx", 1);
        record("pedWriteAesKey", 1);
        record("pedAesKeySave", 1);
        byte[] k = hex(AES_KEY);
        assertEquals(0, ped.pedWriteAesKeyEx(1, 3, 3, 200, 16, k, 16, hex(AES_IV), 1, 0, new byte[4]));
        assertEquals(0, ped.writeAesKey((byte) 1, 2, (byte) 3, 4, (byte) 16, k, (byte) 1, (byte) 0x11, new byte[4]));
        assertEquals(1, ped.pedAESKeySave(3, 16, k));
        assertEquals(Arrays.asList(
                "pedWriteAesKeyEx 2 3 48 200 16 " + AES_KEY + "/16 16 " + AES_IV + "/16 1 0 /4",
                "pedWriteAesKey 1 2 3 4 16 " + AES_KEY + "/16 1 17 /128",
                "pedAesKeySave 3 16 " + AES_KEY + "/128"), calls);
        assertEquals(-1, ped.pedWriteAesKeyEx(4, 3, 3, 200, 16, k, 16, hex(AES_IV), 1, 0, new byte[4]));
        assertEquals(-2, ped.pedWriteAesKeyEx(1, 11, 3, 200, 16, k, 16, hex(AES_IV), 1, 0, new byte[4]));
        assertEquals(-4, ped.pedWriteAesKeyEx(1, 3, 3, 200, 20, k, 16, hex(AES_IV), 1, 0, new byte[4]));
        assertEquals(2, ped.writeAesKey((byte) 1, 2, (byte) 3, 0, (byte) 16, k, (byte) 1, (byte) 0x11, new byte[4]));
        assertEquals(5, ped.writeAesKey((byte) 1, 2, (byte) 3, 4, (byte) 16, k, (byte) 2, (byte) 0x11, new byte[4]));
        assertEquals(3, calls.size());
    }

    /**
     * A derived key: the given key run through the pad's 3DES with key TmkIndex (PEDDes_Api's work
     * key mode, 2), written in the clear as work key PekIndex; TmkIndex must exist.
     */
    @Test
    public void derivedKeys() throws Exception {
        scriptPad();
        answer("ICBCpinpadExistKey", a -> i(a[1]) == 4 ? 1 : -4501);
        ped.PEDWriteWKey_Api(0, 3, 0, hex(WK));
        assertEquals(0, ped.writeDerivedKey(3, 6, hex(MK), 16));
        assertEquals("692E1F6E8C6A0A55E37975838EFAF583", key("W7"));   // 3DES(WK, MK)
        assertEquals(-7, ped.writeDerivedKey(3, 3, hex(MK), 16));
        assertEquals(-2, ped.writeDerivedKey(5, 6, hex(MK), 16));
        assertEquals(-5, ped.writeDerivedKey(3, 6, hex(MK), 8));
    }

    /**
     * SIBS DUKPT import: the terminal's RSA key opens the temporary key (OAEP, SHA-1) that protects
     * the TR-31 block, the host's certificate checks the signature (SHA-256), and the IPEK is
     * written with the block's KSN; the _Api form takes all of it as hex, takes the KSN from the
     * caller and gives back the key check value and the pad's next KSN.
     */
    @Test
    public void sibsDukptImport() throws Exception {
        record("pedWriteTIK", 1);
        answer("pedGetDukptKSN", a -> put(a[1], hex(KSN.substring(0, 18) + "07")));
        KeyPair terminal = rsa(2048);
        KeyPair host = rsa(2049);
        String priv = Base64.getEncoder().encodeToString(terminal.getPrivate().getEncoded());
        String cert = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getEncoder().encodeToString(cert("CN=host", host.getPublic(), "CN=host", host.getPrivate()))
                + "\n-----END CERTIFICATE-----\n";
        byte[] rdev = hex("00112233445566778899AABBCCDDEEFF");
        OAEPEncoding oaep = new OAEPEncoding(new RSAEngine(), new SHA1Digest());
        oaep.init(true, new ParametersWithRandom(PublicKeyFactory.createKey(terminal.getPublic().getEncoded()),
                new SecureRandom() {
                    @Override
                    public void nextBytes(byte[] b) {
                        Arrays.fill(b, (byte) 0x11);
                    }
                }));
        byte[] encTemp = oaep.processBlock(hex(KBPK), 0, 16);
        String head = TR31.substring(0, 40);
        String body = TR31.substring(40);

        byte[] sign = sign(host.getPrivate(), "SHA256withRSA", cat(rdev, head.getBytes(), encTemp, hex(body)));
        String in = hex(rdev) + head + hex(encTemp) + body + hex(sign);
        assertEquals(0, ped.SibsImportDukpt(rdev, priv, cert, in.getBytes(), 3));
        assertEquals(-2, ped.SibsImportDukpt(hex("FF112233445566778899AABBCCDDEEFF"), priv, cert, in.getBytes(), 3));
        String forged = in.substring(0, in.length() - 2) + (in.endsWith("0") ? "1" : "0");
        assertEquals(-5, ped.SibsImportDukpt(rdev, priv, cert, forged.getBytes(), 3));

        sign = sign(host.getPrivate(), "SHA256withRSA", cat(rdev, head.getBytes(), encTemp, body.getBytes()));
        in = hex(rdev) + hex(head.getBytes()) + hex(encTemp) + hex(body.getBytes()) + hex(sign);
        byte[] ksn = hex("FFFF0000000000E00000");
        byte[] kcv = new byte[3];
        assertEquals(0, ped.SibsImportDukpt_Api(rdev, priv, cert, in.getBytes(), 4, ksn, kcv));
        assertEquals("CB9DEA", hex(kcv));
        assertEquals(KSN.substring(0, 18) + "07", hex(ksn));
        assertEquals(Arrays.asList("pedWriteTIK 3 0 16 " + KEY + "/16 " + KSN_REC + "/10 0 /16",
                "pedWriteTIK 4 0 16 " + KEY + "/16 FFFF0000000000E0/10 0 /16"), calls);
    }

    // ------------------------------------------------------------------ key store

    /** The A90Z asks the pad (DES type 0, AES type 2); the A90S probes with a test work key. */
    @Test
    public void keyExists() throws Exception {
        answer("ICBCpinpadExistKey", a -> {
            calls.add(a[0] + " " + a[1]);
            return i(a[1]) == 4 ? 1 : -4501;
        });
        assertTrue(ped.isKeyExist_Api(1, 3));
        assertFalse(ped.isKeyExist_Api(2, 4));
        assertFalse(ped.isKeyExist_Api(3, 3));
        assertEquals(Arrays.asList("0 4", "2 5"), calls);

        a90s();
        assertFalse(ped.isKeyExist_Api(2, 0));
        ped.PEDWriteMKey_Api(0, 3, hex(MK));
        assertTrue(ped.isKeyExist_Api(2, 0));
    }

    /** One key by type (1 master, 2 work) and index, or all of them. */
    @Test
    public void eraseKeys() throws Exception {
        record("pedEraseOneKey", 1);
        record("pedErase", 1);
        assertTrue(ped.PedErase_Api(1, 5));
        assertTrue(ped.PedErase_Api(2, 5));
        assertFalse(ped.PedErase_Api(3, 5));
        assertTrue(ped.PedEraseAll_Api());
        assertEquals(Arrays.asList("pedEraseOneKey 16 6", "pedEraseOneKey 32 6", "pedErase"), calls);
        answer("pedErase", a -> -1);
        assertFalse(ped.PedEraseAll_Api());

        a90s();
        ped.PEDWriteMKey_Api(0, 3, hex(MK));
        assertTrue(ped.isKeyExist_Api(2, 0));
        assertFalse(ped.PedErase_Api(1, 0));
        assertTrue(ped.PedEraseAll_Api());
        assertFalse(ped.isKeyExist_Api(2, 0));
    }

    /** PUBLIC sends master keys to the public key (A90Z: the 21 slot; A90S: the serial-number key). */
    @Test
    public void selectPlace() throws Exception {
        scriptPad();
        assertEquals(0, ped.PedSelectPlace_Api("PUBLIC"));
        assertEquals(0, ped.PEDWriteMKey_Api(5, 3, hex(WK)));
        assertEquals(WK, key("M991"));
        byte[] out = new byte[8];
        assertEquals(0, ped.PEDDes_Api(5, 3, 1, "Now is t".getBytes(), 8, out));
        assertEquals(NOW_ECB.substring(0, 16), hex(out));
        assertEquals(0, ped.PedSelectPlace_Api("PRIVATE"));
        assertEquals(0, ped.PEDWriteMKey_Api(5, 3, hex(MK)));
        assertEquals(MK, key("M6"));
        assertEquals(0xee, ped.PedSelectPlace_Api(null));

        a90s();
        assertEquals(0, ped.PedSelectPlace_Api("PUBLIC"));
        assertEquals(0, ped.PEDWriteMKey_Api(0, 3, hex(MK)));
        assertEquals(MK, KeyTools.GetKeyString(1, 16));
        assertEquals(0, ped.PedSelectPlace_Api("PRIVATE"));
        assertFalse(ped.isKeyExist_Api(2, 0));
        assertEquals(0, ped.PEDWriteMKey_Api(0, 3, hex(MK)));
        assertTrue(ped.isKeyExist_Api(2, 0));
    }

    /**
     * The A90S writes master keys as the key type says (3 transmission key, 1 master key, 2 under a
     * source key that only PedApiSB.setSrcIndex chooses); the A90Z keeps the type but reads none.
     */
    @Test
    public void keyType() throws Exception {
        scriptPad();
        ped.PEDSetKeyType_Api(3);
        assertEquals(0, ped.PEDWriteMKey_Api(5, 3, hex(MK)));
        assertEquals(MK, key("M6"));

        a90s();
        ped.PEDSetKeyType_Api(3);
        assertEquals(0, ped.PEDWriteMKey_Api(0, 3, hex(MK)));
        assertFalse(ped.isKeyExist_Api(2, 0));
        ped.PEDSetKeyType_Api(1);
        assertEquals(0, ped.PEDWriteMKey_Api(0, 3, hex(MK)));
        assertTrue(ped.isKeyExist_Api(2, 0));
        ped.PEDSetKeyType_Api(2);
        assertEquals(6, ped.PEDWriteMKey_Api(1, 3, hex(WK_UNDER_MK + WK_KCV)));
    }

    /** The software PED (keys in a file) takes over key writes, DES and MAC until switched back. */
    @Test
    public void hardOrSoftPed() throws Exception {
        scriptPad();
        assertEquals(0, ped.PEDGetHdSoft_Api());
        assertEquals(0, ped.PEDSetHdSoft_Api(1));
        assertEquals(1, ped.PEDGetHdSoft_Api());
        // DES: E(0123456789ABCDEF, "Now is t") = 3FA40E8A984D4815, so the work key is "Now is t".
        assertEquals(0, ped.PEDWriteMKey_Api(3, 1, hex(DES)));
        assertEquals(0, ped.PEDWriteWKey_Api(3, 7, 0x81, hex("3FA40E8A984D4815")));
        byte[] out = new byte[8];
        assertEquals(0, ped.PEDDes_Api(7, 1, 2, new byte[8], 8, out));
        assertEquals("BEE31998B25F8CD7", hex(out));
        assertTrue(pad.isEmpty());
        assertEquals(0, ped.PEDSetDesSmHdSoft_Api(0, 1));
        assertEquals(0, ped.PEDGetHdSoft_Api());
        assertEquals(0, ped.PEDWriteMKey_Api(3, 1, hex(DES)));
        assertEquals(DES, key("M4"));
        assertEquals(1, ped.PEDSetHdSoft_Api(2));
    }

    /** The A90Z pad's reason for its last failure; the A90S has none. */
    @Test
    public void lastError() throws Exception {
        answer("ICBCpinpadExistKey", a -> -4615);
        assertFalse(ped.isKeyExist_Api(1, 0));
        assertEquals("isKeyExist:密钥类型错误", ped.PEDGetLastError_Api());
        answer("ICBCpinpadExistKey", a -> -36877);
        assertFalse(ped.isKeyExist_Api(1, 0));
        assertEquals("isKeyExist:没有切换到工作模式", ped.PEDGetLastError_Api());
        a90s();
        assertNull(ped.PEDGetLastError_Api());
    }

    /**
     * The serial number as two length digits and the text (the A90S: its last 11 characters); the
     * A90Z keeps none of its own.
     */
    @Test
    public void pinPadSerialNumber() throws Exception {
        ShadowBuild.setSerial("PP1234567");
        byte[] sn = new byte[20];
        assertEquals(0, ped.PEDReadPinPadSn_Api(sn));
        assertEquals("09PP1234567", new String(sn, 0, 11));
        assertEquals(1, ped.PEDSavePinPadSn_Api("PP1".getBytes()));

        a90s();
        sn = new byte[20];
        assertEquals(0, ped.PEDSavePinPadSn_Api("PP1".getBytes()));
        assertEquals(0, ped.PEDReadPinPadSn_Api(sn));
        assertEquals("11N0000000001", new String(sn, 0, 13));   // the last 11 of SN0000000001
    }

    // ------------------------------------------------------------------ DES and AES

    /** DES / 3DES data with a work or master key, block by block, and CBC with an IV (A90Z). */
    @Test
    public void desData() throws Exception {
        scriptPad();
        ped.PEDWriteWKey_Api(0, 7, 0, hex(WK));
        ped.PEDWriteMKey_Api(3, 1, hex(DES));
        byte[] out = new byte[24];
        byte[] back = new byte[24];
        assertEquals(0, ped.PEDDes_Api(7, 3, 2, NOW, 24, out));
        assertEquals(NOW_ECB, hex(out));
        assertEquals(0, ped.PEDDes_Api(7, 0x83, 2, out, 24, back));
        assertArrayEquals(NOW, back);
        assertEquals(0, ped.PEDDes_Api(3, 1, 1, NOW, 24, out));
        assertEquals("3FA40E8A984D4815", hex(out).substring(0, 16));
        assertEquals(0, ped.PEDDesCBC_Api(7, 3, 2, hex(IV), 8, NOW, 24, out));
        assertEquals(NOW_CBC, hex(out));
        assertEquals(0, ped.PEDDesCBC_Api(7, 0x83, 2, hex(IV), 8, out, 24, back));
        assertArrayEquals(NOW, back);
        assertEquals(9, ped.PEDDesCBC_Api(7, 3, 2, hex(IV), 8, NOW, 20, out));
        assertEquals(2, ped.PEDDes_Api(7, 9, 2, NOW, 24, out));
        assertEquals(5, ped.PEDDes_Api(7, 3, 2, NOW, 0, out));

        a90s();
        ped.PEDWriteMKey_Api(0, 3, hex(MK));
        ped.PEDWriteWKey_Api(0, 1, 131, hex(WK_UNDER_MK + WK_KCV));
        out = new byte[24];
        assertEquals(0, ped.PEDDes_Api(1, 3, 2, NOW, 24, out));
        assertEquals(NOW_ECB, hex(out));
        assertEquals(255, ped.PEDDes_Api(1, 3, 1, NOW, 24, out));
        assertEquals(1, ped.PEDDesCBC_Api(1, 3, 2, hex(IV), 8, NOW, 24, out));
    }

    /**
     * MACs of the work key: A90Z modes 0 retail, 1 XOR, 2 CBC; the A90S numbers 1 CBC and 2 XOR. The
     * serial-number MAC runs on the public key; the MAC with an IV chains from it.
     */
    @Test
    public void macs() throws Exception {
        scriptPad();
        ped.PEDWriteWKey_Api(0, 7, 0, hex(WK));
        byte[] mac = new byte[8];
        assertEquals(0, ped.PEDMac_Api(7, 3, MAC_DATA, 20, mac, 0));
        assertEquals(MAC_RETAIL, hex(mac));
        assertEquals(0, ped.PEDMac_Api(7, 3, MAC_DATA, 20, mac, 1));
        assertEquals(MAC_XOR, hex(mac));
        assertEquals(0, ped.PEDMac_Api(7, 3, MAC_DATA, 20, mac, 2));
        assertEquals(MAC_CBC, hex(mac));
        assertEquals(3, ped.PEDMac_Api(7, 4, MAC_DATA, 20, mac, 1));
        assertEquals(5, ped.PEDMac_Api(7, 3, MAC_DATA, 0, mac, 1));
        ped.PEDWrite21Key_Api(3, hex(MK));
        byte[] snMac = new byte[8];
        assertEquals(0, ped.PEDSnMacOnly_Api("0123456789ABCDEF".getBytes(), 16, snMac, 3));
        assertEquals("CC15171E", new String(snMac));
        assertEquals(0, ped.PEDMACIV_Api(7, MAC_DATA, 20, mac, 8, hex(IV), 2));
        assertEquals(MAC_CBC_IV, hex(mac));

        a90s();
        ped.PEDWriteMKey_Api(0, 3, hex(MK));
        ped.PEDWriteWKey_Api(0, 1, 131, hex(WK_UNDER_MK + WK_KCV));
        assertEquals(0, ped.PEDMac_Api(1, 3, MAC_DATA, 20, mac, 0));
        assertEquals(MAC_RETAIL, hex(mac));
        assertEquals(0, ped.PEDMac_Api(1, 3, MAC_DATA, 20, mac, 1));
        assertEquals(MAC_XOR, hex(mac));
        assertEquals(0, ped.PEDMac_Api(1, 3, MAC_DATA, 20, mac, 2));
        assertEquals(MAC_CBC, hex(mac));
        ped.PedSelectPlace_Api("PUBLIC");
        ped.PEDWriteMKey_Api(0, 3, hex(MK));
        ped.PedSelectPlace_Api("PRIVATE");
        snMac = new byte[8];
        assertEquals(0, ped.PEDSnMacOnly_Api("0123456789ABCDEF".getBytes(), 16, snMac, 3));
        assertEquals("CC15171E", new String(snMac));
        assertEquals(0, ped.PEDMACIV_Api(1, MAC_DATA, 20, mac, 8, hex(IV), 2));
        assertEquals(MAC_CBC_IV, hex(mac));
    }

    /** Big data: one call to the pad for the data or the MAC (mode as the pad numbers it). */
    @Test
    public void bigData() throws Exception {
        scriptPad();
        ped.PEDWriteWKey_Api(0, 7, 0, hex(WK));
        byte[] out = new byte[24];
        assertEquals(0, ped.pedCalcBigData(7, (byte) 0, 24, NOW, (byte) 0x11, out));
        assertEquals(NOW_ECB, hex(out));
        assertEquals(-101, ped.pedCalcBigData(7, (byte) 0, 20, Arrays.copyOf(NOW, 20), (byte) 0x11, out));
        record("pedCalcMAC", 1);
        byte[] mac = new byte[8];
        assertEquals(0, ped.PEDBigDataMac_Api(7, 3, MAC_DATA, 20, mac, 2));
        assertEquals(0, ped.PEDBigDataMac_Api(7, 3, MAC_DATA, 20, mac, 0));
        assertEquals(0, ped.PEDBigDataMac_Api(7, 2, MAC_DATA, 20, mac, 0));
        String data = hex(MAC_DATA) + "/20 14/2 ";   // length 20, low byte first
        assertEquals(Arrays.asList("pedCalcMAC 8 " + data + "0 /8", "pedCalcMAC 8 " + data + "2 /8",
                "pedCalcMAC 8 " + data + "64 /8"), calls);
        assertEquals(2, ped.PEDBigDataMac_Api(7, 3, MAC_DATA, 20, mac, 4));
        assertEquals(5, ped.PEDBigDataMac_Api(7, 3, new byte[1025], 1025, mac, 2));
    }

    /** The multi-mode calculation hands key, part, IV (as long as the block size), data and mode on. */
    @Test
    public void multiModeCalculation() throws Exception {
        scriptPad();
        ped.PEDWriteWKey_Api(0, 7, 0, hex(WK));
        answer("pedBigDataMultiModeCalcSym", a -> {
            byte[] iv = (byte[]) a[3];
            byte[] data = (byte[]) a[5];
            byte[] out = (byte[]) a[7];
            for (int n = 0; n < i(a[4]); n += 8) {
                byte[] blk = Arrays.copyOfRange(data, n, n + 8);
                for (int j = 0; j < 8; j++) {
                    blk[j] ^= iv[j];
                }
                iv = crypt(pad.get("W" + a[0]), (i(a[6]) & 1) != 0, blk);
                System.arraycopy(iv, 0, out, n, 8);
            }
            return i(a[1]) == 0 && i(a[2]) == 8 ? 1 : -1;
        });
        byte[] out = new byte[24];
        assertEquals(0, ped.pedBigDataMultiModeCalcSym(7, (byte) 0, (byte) 8, hex(IV), 24, NOW, (byte) 0x11, out));
        assertEquals(NOW_CBC, hex(out));
        assertEquals(-101, ped.pedBigDataMultiModeCalcSym(7, (byte) 0, (byte) 16, hex(IV), 24, NOW, (byte) 0x11, out));
    }

    /** AES data (CBC), MAC (CMAC) and PIN block come from the pad (scripted as AES-128 with AES_KEY). */
    @Test
    public void aesDataMacAndPinBlock() throws Exception {
        answer("pedCalcAes", a -> log("pedCalcAes", a, aesCbc((byte[]) a[3], (byte[]) a[2]), 5));
        answer("pedAesKeyGet", a -> log("pedAesKeyGet", a, null, 0));
        answer("pedAesKeyEncryption", a -> log("pedAesKeyEncryption", a,
                aesCbc((byte[]) a[4], Arrays.copyOf((byte[]) a[2], i(a[1]))), 6));
        answer("pedGetAesMac", a -> {
            CMac cmac = new CMac(new AESEngine());
            cmac.init(new KeyParameter(hex(AES_KEY)));
            cmac.update((byte[]) a[2], 0, ((byte[]) a[2]).length);
            byte[] mac = new byte[16];
            cmac.doFinal(mac, 0);
            return log("pedGetAesMac", a, mac, 4);
        });
        answer("pedGetAesPinBlockEx", a -> log("pedGetAesPinBlockEx", a, hex(AES_CMAC), 5));
        byte[] out = new byte[32];
        // the length goes in the second place, the direction in the fifth
        assertEquals(0, ped.pedCalcAes(5, 32, hex(AES_PLAIN), hex(AES_IV), 1, out));
        assertEquals(AES_CBC, hex(out));
        out = new byte[32];
        assertEquals(0, ped.calAes_Api(3, 1, hex(AES_IV), 16, hex(AES_PLAIN), 32, out));
        assertEquals(AES_CBC, hex(out));
        byte[] mac = new byte[16];
        assertEquals(0, ped.pedGetAesMac(5, 1, hex(AES_PLAIN.substring(0, 32)), 0, mac));
        assertEquals(AES_CMAC, hex(mac));
        byte[] block = new byte[16];
        assertEquals(0, ped.pedGetAesPinBlockEx(5, 4, "1234", PAN.getBytes(), 1, block));
        assertEquals(AES_CMAC, hex(block));
        assertEquals(Arrays.asList(
                "pedCalcAes 5 32 " + AES_PLAIN + "/32 " + AES_IV + "/16 1 /32",
                "pedAesKeyGet 3 /2048",
                "pedAesKeyEncryption 3 32 " + AES_PLAIN + "/32 16 " + AES_IV + "/16 1 /2048",
                "pedGetAesMac 5 1 " + AES_PLAIN.substring(0, 32) + "/16 0 /16",
                "pedGetAesPinBlockEx 5 4 31323334/4 " + hex(PAN.getBytes()) + "/16 1 /16"), calls);
        assertEquals(3, ped.calAes_Api(3, 5, hex(AES_IV), 16, hex(AES_PLAIN), 32, out));
        assertEquals(1, ped.calAes_Api(11, 1, hex(AES_IV), 16, hex(AES_PLAIN), 32, out));
        assertEquals(-2, ped.pedGetAesMac(5, 1, new byte[15], 0, mac));
        assertEquals(-4, ped.pedGetAesPinBlockEx(5, 4, "1234", PAN.getBytes(), 2, block));
        answer("pedAesKeyEncryption", a -> -101);
        assertEquals(2, ped.calAes_Api(3, 1, hex(AES_IV), 16, hex(AES_PLAIN), 32, out));
        // The software AES runs under the key the pad keeps for the id given.
        answer("pedAesKeyGet", a -> i(a[0]) == 3 ? put(a[1], hex(AES256_KEY)) : -1);
        out = new byte[16];
        assertEquals(0, PedApiBY.calSoftAes_Api(3, 1, 1, hex(AES_IV), hex(AES_PLAIN.substring(0, 32)), out));
        assertEquals(AES256_CBC, hex(out));
        assertEquals(-1, PedApiBY.calSoftAes_Api(4, 1, 1, hex(AES_IV), hex(AES_PLAIN.substring(0, 32)), out));
    }

    // ------------------------------------------------------------------ DUKPT

    /** Initial keys (DES: 10-byte KSN; AES: 12-byte KSN) reach the pad as given. */
    @Test
    public void dukptInitialKeys() throws Exception {
        record("pedWriteTIK", 1);
        record("pedWriteAesTik", 1);
        assertEquals(0, ped.PedDukptWriteTIK_Api((byte) 1, (byte) 0, (byte) 16, hex(KEY), hex(KSN), (byte) 0,
                new byte[16]));
        assertEquals(0, ped.writeAesTik((byte) 2, (byte) 1, (byte) 16, hex(AES_KEY), hex(KSN + "0001"), (byte) 0,
                (byte) 0x11, new byte[4]));
        assertEquals(Arrays.asList("pedWriteTIK 1 0 16 " + KEY + "/16 " + KSN_REC + "/10 0 /16",
                "pedWriteAesTik 2 1 16 " + AES_KEY + "/16 " + KSN + "0001/12 0 17 /128"), calls);
        assertEquals(1, ped.PedDukptWriteTIK_Api((byte) 0, (byte) 0, (byte) 16, hex(KEY), hex(KSN), (byte) 0,
                new byte[16]));
        assertEquals(5, ped.PedDukptWriteTIK_Api((byte) 1, (byte) 0, (byte) 16, hex(KEY), new byte[8], (byte) 0,
                new byte[16]));
        assertEquals(5, ped.writeAesTik((byte) 2, (byte) 1, (byte) 16, hex(AES_KEY), hex(KSN), (byte) 0,
                (byte) 0x11, new byte[4]));
        answer("pedWriteTIK", a -> -1);
        assertEquals(8, ped.PedDukptWriteTIK_Api((byte) 1, (byte) 0, (byte) 16, hex(KEY), hex(KSN), (byte) 0,
                new byte[16]));
    }

    /** Data under the current DUKPT key: result and KSN come back (AES: split from one answer). */
    @Test
    public void dukptCalculation() throws Exception {
        answer("pedcalcDesDukpt", a -> log("pedcalcDesDukpt", a, hex(NOW_ECB.substring(0, 32)), 6,
                hex(KSN), 7));
        answer("pedcalcDesDukpt2", a -> log("pedcalcDesDukpt2", a, null, 0));
        answer("pedCalcAesDukpt", a -> log("pedCalcAesDukpt", a, hex(KSN + "0001" + AES_CBC), 6));
        byte[] out = new byte[16];
        byte[] ksn = new byte[10];
        PedHandler client = PedHandler.Stub.asInterface(JobTests.remote(ped));
        assertEquals(0, client.PedCalcDESDukpt_Api((byte) 1, (byte) 0, hex(IV), Arrays.copyOf(NOW, 16), (byte) 1,
                out, ksn));
        assertEquals(NOW_ECB.substring(0, 32), hex(out));
        assertEquals(KSN, hex(ksn));
        assertEquals(0, ped.PedCalcDESDukpt_Api((byte) 1, (byte) 1, hex(IV), new byte[264], (byte) 1,
                new byte[264], ksn));
        byte[] aesOut = new byte[32];
        byte[] aesKsn = new byte[12];
        assertEquals(0, ped.calcAesDukpt((byte) 2, (byte) 0, hex(AES_IV), 32, hex(AES_PLAIN), (byte) 1, aesKsn,
                aesOut));
        assertEquals(AES_CBC, hex(aesOut));
        assertEquals(KSN + "0001", hex(aesKsn));
        assertEquals(Arrays.asList(
                "pedcalcDesDukpt 1 0 " + IV + "/8 16 " + hex(Arrays.copyOf(NOW, 16)) + "/16 1 /16 /10",
                "pedcalcDesDukpt2 1 1 " + IV + "/8 264 /264 1 /264 " + KSN_REC + "/10",
                "pedCalcAesDukpt 2 0 " + AES_IV + "/16 32 " + AES_PLAIN + "/32 1 /2048"), calls);
        assertEquals(3, ped.PedCalcDESDukpt_Api((byte) 1, (byte) 3, hex(IV), NOW, (byte) 1, out, ksn));
        assertEquals(8, ped.PedCalcDESDukpt_Api((byte) 1, (byte) 2, hex(IV), NOW, (byte) 0, out, ksn));
        assertEquals(3, ped.calcAesDukpt((byte) 2, (byte) 0, hex(AES_IV), 24, hex(AES_PLAIN), (byte) 1, aesKsn,
                aesOut));
    }

    /** The KSN of a key group, before and after the pad increases it. */
    @Test
    public void dukptKsn() throws Exception {
        int[] counter = {0};
        answer("pedGetDukptKSN", a -> put(a[1], hex(KSN.substring(0, 18) + "0" + counter[0])));
        answer("pedGetAesDukptKsn", a -> put(a[1], hex(KSN + "000" + counter[0])));
        answer("pedDukptIncKSN", a -> {
            counter[0] += i(a[0]);
            return 1;
        });
        byte[] ksn = new byte[10];
        byte[] aesKsn = new byte[12];
        assertEquals(0, ped.PedGetDukptKSN_Api((byte) 1, ksn));
        assertEquals(KSN, hex(ksn));
        assertEquals(0, ped.PedDukptIncreaseKsn_Api((byte) 1));
        assertEquals(0, ped.PedGetDukptKSN_Api((byte) 1, ksn));
        assertEquals(KSN.substring(0, 18) + "01", hex(ksn));
        assertEquals(0, ped.getAesDukptKsn((byte) 2, aesKsn));
        assertEquals(KSN + "0001", hex(aesKsn));
        assertEquals(1, ped.PedGetDukptKSN_Api((byte) 0, ksn));
        assertEquals(7, ped.PedGetDukptKSN_Api((byte) 1, new byte[8]));
        assertEquals(1, ped.PedDukptIncreaseKsn_Api((byte) 0));
        assertEquals(1, ped.getAesDukptKsn((byte) 11, aesKsn));
        assertEquals(2, ped.getAesDukptKsn((byte) 2, new byte[10]));
        answer("pedDukptIncKSN", a -> -1);
        assertEquals(3, ped.PedDukptIncreaseKsn_Api((byte) 1));
    }

    /** DUKPT MACs: the 8-byte MAC and the KSN (DES), the KSN and 16-byte MAC split from one answer (AES). */
    @Test
    public void dukptMac() throws Exception {
        answer("pedGetMacDukpt", a -> log("pedGetMacDukpt", a, hex(MAC_CBC), 4, hex(KSN), 5));
        answer("pedGetMacAesDukpt", a -> log("pedGetMacAesDukpt", a, hex(KSN + "0001" + AES_CMAC), 4));
        byte[] mac = new byte[8];
        byte[] ksn = new byte[10];
        assertEquals(0, ped.PedGetMacDukpt_Api((byte) 1, (byte) 0, Arrays.copyOf(MAC_DATA, 16), 16, mac, ksn,
                (byte) 1));
        assertEquals(MAC_CBC, hex(mac));
        assertEquals(KSN, hex(ksn));
        byte[] aesMac = new byte[16];
        byte[] aesKsn = new byte[12];
        assertEquals(0, ped.getMacAesDukpt((byte) 2, 16, (byte) 1, hex(AES_PLAIN.substring(0, 32)), aesKsn,
                aesMac));
        assertEquals(AES_CMAC, hex(aesMac));
        assertEquals(KSN + "0001", hex(aesKsn));
        assertEquals(Arrays.asList(
                "pedGetMacDukpt 1 " + hex(Arrays.copyOf(MAC_DATA, 16)) + "/16 16 1 /8 /10",
                "pedGetMacAesDukpt 2 16 1 " + AES_PLAIN.substring(0, 32) + "/16 /2048"), calls);
        assertEquals(6, ped.PedGetMacDukpt_Api((byte) 1, (byte) 0, MAC_DATA, 20, mac, ksn, (byte) 1));
        assertEquals(2, ped.getMacAesDukpt((byte) 2, 20, (byte) 1, MAC_DATA, aesKsn, aesMac));
    }

    /** DUKPT PIN blocks from a PIN and account number; the AES answer is split into KSN and block. */
    @Test
    public void dukptPin() throws Exception {
        answer("pedGetPinDukptEx", a -> log("pedGetPinDukptEx", a, hex(MAC_CBC), 5, hex(KSN), 6));
        answer("pedGetPinAESDukptEx", a -> log("pedGetPinAESDukptEx", a, hex(KSN + "0001" + AES_CMAC), 5));
        byte[] block = new byte[8];
        byte[] ksn = new byte[10];
        assertEquals(0, ped.getPinDukptEx_Api((byte) 1, (byte) 0, "1234", PAN, block, ksn));
        assertEquals(MAC_CBC, hex(block));
        assertEquals(KSN, hex(ksn));
        byte[] aesKsn = new byte[12];
        byte[] aesBlock = new byte[16];
        assertEquals(0, ped.getPinAESDukptEx((byte) 2, (byte) 0, (byte) 4, "1234".getBytes(), PAN.getBytes(), aesKsn,
                aesBlock));
        assertEquals(KSN + "0001", hex(aesKsn));
        assertEquals(AES_CMAC, hex(aesBlock));
        String pan = hex(PAN.getBytes());
        assertEquals(Arrays.asList("pedGetPinDukptEx 1 0 4 31323334/4 " + pan + "/24 /8 /10",
                "pedGetPinAESDukptEx 2 0 4 31323334/4 " + pan + "/16 /2048"), calls);
        assertEquals(-1, ped.getPinDukptEx_Api((byte) 0, (byte) 0, "1234", PAN, block, ksn));
        assertEquals(-1, ped.getPinDukptEx_Api((byte) 1, (byte) 5, "1234", PAN, block, ksn));
        assertEquals(-101, ped.getPinDukptEx_Api((byte) 1, (byte) 0, "1234", PAN + "123456789", block, ksn));
        assertEquals(2, ped.getPinAESDukptEx((byte) 2, (byte) 0, (byte) 5, "12345".getBytes(), PAN.getBytes(), aesKsn,
                aesBlock));
        assertEquals(5, ped.getPinAESDukptEx((byte) 2, (byte) 0, (byte) 4, "1234".getBytes(),
                "400000123456789X".getBytes(), aesKsn, aesBlock));
    }

    // ------------------------------------------------------------------ RSA and certificates

    /**
     * RSA keys in the pad: the legacy calls are refused by the pad's layer (-101); the Ex calls take
     * modulus and exponent and run the pad's RSA (scripted: the public operation of the written key).
     */
    @Test
    public void rsaKeysInThePad() throws Exception {
        RSAPublicKey pub = (RSAPublicKey) rsa(1024).getPublic();
        byte[] n = unsigned(pub.getModulus(), 128);
        Map<Integer, byte[]> written = new HashMap<>();
        answer("pedWriteRSAKey", a -> {
            written.put(i(a[0]), Arrays.copyOf((byte[]) a[2], i(a[1])));
            return i(a[3]) == 3 && Arrays.equals(Arrays.copyOf((byte[]) a[4], 3), hex("010001")) ? 1 : -1;
        });
        answer("pedCalcRSA", a -> put(a[4], unsigned(new BigInteger(1, (byte[]) a[2])
                .modPow(BigInteger.valueOf(65537), new BigInteger(1, written.get(i(a[0])))), 128)));
        assertEquals(-101, ped.writeRSAKey_Api((byte) 1, n));
        assertEquals(-101, ped.calcRSA_Api((byte) 1, n, new byte[128], new byte[2]));
        assertEquals(0, ped.writeRSAKeyEx_Api(2, 128, n, 3, hex("010001"), new byte[128]));
        assertArrayEquals(n, written.get(2));
        byte[] in = new byte[128];
        in[127] = 2;
        byte[] out = new byte[128];
        assertEquals(1, ped.calcRSAEx_Api(2, 128, in, new byte[8], out));
        Cipher raw = Cipher.getInstance("RSA/ECB/NoPadding");
        raw.init(Cipher.ENCRYPT_MODE, pub);
        assertArrayEquals(raw.doFinal(in), out);
        assertEquals(-101, ped.writeRSAKeyEx_Api(11, 128, n, 3, hex("010001"), new byte[128]));
        assertEquals(0xee, ped.writeRSAKeyEx_Api(2, 128, n, 3, hex("010001"), null));
        assertEquals(-101, ped.calcRSAEx_Api(2, 128, in, new byte[8], new byte[64]));
    }

    /** Key pairs: made in the pad (raw answer) or in software (Base64 PKCS#8 and X.509 keys). */
    @Test
    public void rsaKeyPairs() throws Exception {
        record("pedGenRSAKeyPair", 1);
        assertEquals(1, ped.getRSAKeyPair_Api(1, 2, 1024, new byte[128]));
        assertEquals(Arrays.asList("pedGenRSAKeyPair 1 2 1024 /128"), calls);
        assertEquals(-101, ped.getRSAKeyPair_Api(1, 1, 1024, new byte[128]));
        assertEquals(-101, ped.getRSAKeyPair_Api(1, 2, 1024, new byte[64]));

        byte[] pri = new byte[2048];
        byte[] pub = new byte[1024];
        assertEquals(0, ped.getKeyPairHdOrSoftg(1024, pri, pub));
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        RSAPrivateKey p = (RSAPrivateKey) rsa.generatePrivate(new PKCS8EncodedKeySpec(base64(pri)));
        RSAPublicKey q = (RSAPublicKey) rsa.generatePublic(new X509EncodedKeySpec(base64(pub)));
        assertEquals(1024, q.getModulus().bitLength());
        assertEquals(p.getModulus(), q.getModulus());
        BigInteger m = BigInteger.valueOf(42);
        assertEquals(m, m.modPow(q.getPublicExponent(), q.getModulus()).modPow(p.getPrivateExponent(), p.getModulus()));
        assertEquals(-1, ped.getKeyPairHdOrSoftg(4096, pri, pub));
    }

    /** Public and private operations: the pad's (by calculation code) and software PKCS#1 (RSAUtils). */
    @Test
    public void rsaPublicAndPrivateOperations() throws Exception {
        answer("pedCalcRSA2", a -> log("pedCalcRSA2", a, hex("C0FFEE"), 6));
        byte[] in = hex(AES_PLAIN + AES_PLAIN + AES_PLAIN + AES_PLAIN);
        byte[] out = new byte[128];
        assertEquals(1, ped.calcRSAPub_Api(0, 2, 128, in, out));
        assertEquals("C0FFEE", hex(out).substring(0, 6));
        assertEquals(1, ped.calcRSAPub_Api(1, 2, 128, in, out));
        assertEquals(1, ped.calcRSAPri_Api(0, 3, 128, in, out));
        assertEquals(1, ped.calcRSAPri_Api(1, 3, 128, in, out));
        String inText = hex(in) + "/128 ";
        assertEquals(Arrays.asList("pedCalcRSA2 42 2 1 128 " + inText + "/128 /128",
                "pedCalcRSA2 45 2 1 128 " + inText + "/128 C0FFEE/128",
                "pedCalcRSA2 44 3 1 128 " + inText + "/128 C0FFEE/128",
                "pedCalcRSA2 43 3 1 128 " + inText + "/128 C0FFEE/128"), calls);
        assertEquals(-2, ped.calcRSAPub_Api(2, 2, 128, in, out));
        assertEquals(-2, ped.calcRSAPri_Api(2, 3, 128, in, out));

        KeyPair kp = rsa(1024);
        byte[] pubText = Base64.getEncoder().encode(kp.getPublic().getEncoded());
        byte[] priText = Base64.getEncoder().encode(kp.getPrivate().getEncoded());
        byte[] msg = "PIN block".getBytes();
        byte[] sealed = new byte[256];
        assertEquals(128, ped.RSAEnAndDe_Api(1, pubText, msg, sealed));
        Cipher pkcs1 = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        pkcs1.init(Cipher.DECRYPT_MODE, kp.getPrivate());
        assertArrayEquals(msg, pkcs1.doFinal(sealed, 0, 128));
        pkcs1.init(Cipher.ENCRYPT_MODE, kp.getPublic());
        byte[] opened = new byte[128];
        assertEquals(msg.length, ped.RSAEnAndDe_Api(2, priText, pkcs1.doFinal(msg), opened));
        assertArrayEquals(msg, Arrays.copyOf(opened, msg.length));
        assertEquals(-2, ped.RSAEnAndDe_Api(3, pubText, msg, sealed));
        assertEquals(-3, ped.RSAEnAndDe_Api(2, priText, msg, opened));
    }

    /** Software signatures: SHA1withRSA (PKCS#1 v1.5, so the same every time) and their check. */
    @Test
    public void rsaSignAndVerify() throws Exception {
        KeyPair kp = rsa(1024);
        byte[] pubText = Base64.getEncoder().encode(kp.getPublic().getEncoded());
        byte[] priText = Base64.getEncoder().encode(kp.getPrivate().getEncoded());
        byte[] msg = "amount 12.34".getBytes();
        byte[] sig = new byte[256];
        assertEquals(128, ped.RSASign_Api(priText, msg, sig));
        assertArrayEquals(sign(kp.getPrivate(), "SHA1withRSA", msg), Arrays.copyOf(sig, 128));
        assertEquals(0, ped.RSAVerify_Api(pubText, msg, Arrays.copyOf(sig, 128)));
        assertEquals(-3, ped.RSAVerify_Api(pubText, "amount 12.35".getBytes(), Arrays.copyOf(sig, 128)));
        assertEquals(-3, ped.RSASign_Api("not a key".getBytes(), msg, sig));
    }

    /** A certificate is checked with the public key of the one above it, on every model. */
    @Test
    public void certificateVerify() throws Exception {
        KeyPair root = rsa(2049);
        KeyPair leaf = rsa(1024);
        byte[] rootCert = cert("CN=root", root.getPublic(), "CN=root", root.getPrivate());
        byte[] leafCert = cert("CN=terminal", leaf.getPublic(), "CN=root", root.getPrivate());
        assertEquals(0, ped.CertVerify_Api(rootCert, leafCert));
        assertEquals(0, ped.CertVerify_Api(rootCert, rootCert));
        assertEquals(-1, ped.CertVerify_Api(leafCert, leafCert));
        assertEquals(238, ped.CertVerify_Api(rootCert, "junk".getBytes()));
        a90s();
        assertEquals(0, ped.CertVerify_Api(rootCert, leafCert));
    }

    // ------------------------------------------------------------------ helpers

    private void a90s() {
        CloudposHook.ANSWERS.clear();
        PosType.model = "A90S";
    }

    /**
     * Scripts the A90Z pad as a DES / 3DES device: writeMK and writeWK keep the key (one sent
     * encrypted, master key mode or work key algorithm with low nibble 1, is first decrypted under
     * the master key it names); calcSym and bigDataCalcSym run ECB, mode bit 4 choosing the work
     * key, bit 0 encryption, key part 1 the key's left half. That is how PedApiBY uses them:
     * PEDDes_Api's third argument is the key area (1 master, 2 work: its index ranges, and the
     * TR-31 / TR-34 code passes the area of the key it has just written), a key type with 0x80
     * decrypts (PEDDesCBC_Api chains backwards for it), and the MACs encrypt with mode 0x11.
     */
    private void scriptPad() {
        answer("pedWriteMK", a -> keep("M" + a[0], a[2], i(a[1]), i(a[5]) == 0 ? null : "M" + a[6]));
        answer("pedWriteWK", a -> keep("W" + a[0], a[2], i(a[1]), (i(a[5]) & 0x0f) == 0 ? null : "M" + a[6]));
        answer("pedCalcSym", a -> put(a[4], calc(a[0], a[1], a[3], Arrays.copyOf((byte[]) a[2], 8))));
        answer("pedBigDataCalcSym", a -> put(a[5], calc(a[0], a[1], a[4], Arrays.copyOf((byte[]) a[3], i(a[2])))));
    }

    private int keep(String id, Object key, int len, String under) {
        byte[] k = Arrays.copyOf((byte[]) key, len);
        pad.put(id, under == null ? k : crypt(pad.get(under), false, k));
        return 1;
    }

    private byte[] calc(Object keyId, Object part, Object mode, byte[] data) {
        byte[] k = pad.get(((i(mode) & 0x10) != 0 ? "W" : "M") + keyId);
        return crypt(i(part) == 1 ? Arrays.copyOf(k, 8) : k, (i(mode) & 1) != 0, data);
    }

    private String key(String id) {
        return pad.get(id) == null ? null : hex(pad.get(id));
    }

    private static byte[] crypt(byte[] key, boolean encrypt, byte[] data) {
        BlockCipher c = key.length == 8 ? new DESEngine() : new DESedeEngine();
        c.init(encrypt, new KeyParameter(key));
        byte[] out = new byte[data.length];
        for (int n = 0; n < data.length; n += 8) {
            c.processBlock(data, n, out, n);
        }
        return out;
    }

    private static byte[] aesCbc(byte[] iv, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex(AES_KEY), "AES"), new IvParameterSpec(iv));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Records every call of the native and answers result. */
    private void record(String nativeName, int result) {
        answer(nativeName, a -> {
            log(nativeName, a);
            return result;
        });
    }

    /** Records the call, then fills the out-arguments: pairs of (bytes, argument index); answers 1. */
    private int log(String nativeName, Object[] args, Object... fills) {
        calls.add(nativeName + text(args));
        for (int n = 0; n + 1 < fills.length; n += 2) {
            if (fills[n] != null) {
                put(args[(Integer) fills[n + 1]], (byte[]) fills[n]);
            }
        }
        return 1;
    }

    private static int put(Object to, byte[] b) {
        System.arraycopy(b, 0, to, 0, b.length);
        return 1;
    }

    /** Arguments as text: numbers (bytes unsigned), byte arrays as hex without trailing zeros / length. */
    private static String text(Object[] args) {
        StringBuilder s = new StringBuilder();
        for (Object a : args) {
            s.append(' ');
            if (a instanceof byte[]) {
                byte[] b = (byte[]) a;
                int n = b.length;
                while (n > 0 && b[n - 1] == 0) {
                    n--;
                }
                s.append(hex(Arrays.copyOf(b, n))).append('/').append(b.length);
            } else {
                s.append(a instanceof Byte ? (Byte) a & 0xff : a);
            }
        }
        return s.toString();
    }

    private static int i(Object o) {
        return o instanceof Byte ? (Byte) o & 0xff : ((Number) o).intValue();
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    /** The number as len bytes, big-endian. */
    private static byte[] unsigned(BigInteger v, int len) {
        byte[] b = v.toByteArray();
        byte[] out = new byte[len];
        int n = Math.min(b.length, len);
        System.arraycopy(b, b.length - n, out, len - n, n);
        return out;
    }

    private static byte[] base64(byte[] text) {
        return Base64.getDecoder().decode(new String(text).trim());
    }

    /** An RSA key pair of the size (odd sizes: a second 2048-bit pair), made once per run. */
    private static synchronized KeyPair rsa(int bits) throws Exception {
        KeyPair kp = RSA_KEYS.get(bits);
        if (kp == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(bits & ~1);
            kp = g.generateKeyPair();
            RSA_KEYS.put(bits, kp);
        }
        return kp;
    }

    private static byte[] sign(PrivateKey key, String alg, byte[] data) throws Exception {
        Signature s = Signature.getInstance(alg);
        s.initSign(key);
        s.update(data);
        return s.sign();
    }

    /** A DER X.509 certificate of subject's key, signed (SHA-256 with RSA) by the issuer's key. */
    private static byte[] cert(String subject, PublicKey key, String issuer, PrivateKey signer) throws Exception {
        Date now = new Date();
        return new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.ONE, new Date(now.getTime() - 60000),
                new Date(now.getTime() + 86400000L), new X500Name(subject), key)
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)).getEncoded();
    }
}
