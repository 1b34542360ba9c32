/*
 * Runs SmHandler's SM1, SM2, SM3, SM4 and random-number calls the way a client app would, against
 * scripted native answers. Each test first registers lambdas under native names in the static
 * CloudposHook.ANSWERS map through script(). It then calls the handler and checks the output
 * either against known answers or by reversing the operation with Bouncy Castle on the test side.
 * A native success code of 1 consistently comes back from the handler as 0. setUp starts and binds
 * the service for every test, and tearDown clears the shared answers and restores PosType.model so
 * that no script or model leaks into the next test.
 */
package com.melmerio.appsdk.services;

import static com.melmerio.appsdk.services.JobTests.copy;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.com.lornelix.CloudposHook;
import com.melmerio.appsdk.api.sm.SmHandler;
import com.melmerio.trans.api.constants.PosType;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The GM cryptography jobs of SmHandler as a client app runs them. The device's gm natives are
 * played per test by CloudposHook scripts that compute with Bouncy Castle from the arguments they
 * get (SM1, kept by the device alone, is played by a XOR); the soft SM4 is the project's own.
 * Known answers: SM3 "abc" and SM4 of GB/T 32905 / 32907.
 */
@RunWith(RobolectricTestRunner.class)
public class SmJobsTest {

    /**
     * The SM2 curve parameters serve both sides: the scripted device and the test's own checks.
     * Both must use the same curve, or keys and ciphertexts would not match.
     */
    private static final X9ECParameters SM2P256 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2P256);
    /**
     * A fixed private scalar. Its multiples D+1, D+2 and D+3 stand for the key pairs that the
     * export test expects.
     */
    private static final BigInteger D = new BigInteger("3945208F7B2144B13F36E38AC6D39F95889393692860B51A42FB81EF4DF7C5B8", 16);
    /**
     * Serves as the SM4 key and also as the plaintext. SM4_CIPHER is the known ciphertext for that
     * key and plaintext.
     */
    private static final byte[] SM4_KEY = Hex.decode("0123456789abcdeffedcba9876543210");
    private static final byte[] SM4_CIPHER = Hex.decode("681edf34d206965e86b3e94f536e4246");

    private ServiceController<SdkApiServices> controller;
    private SmHandler sm;

    /** A scripted native that may throw what Bouncy Castle throws. */
    private interface Device {
        /**
         * Lets a script throw Bouncy Castle's checked exceptions. script() then wraps them,
         * because the map's Function cannot throw them.
         */
        Object answer(Object[] a) throws Exception;
    }

    @Before
    public void setUp() throws Exception {
        controller = ServiceHost.start();
        sm = ServiceHost.bind(controller.get()).getSmHandler();
    }

    @After
    public void tearDown() {
        // The answers live in a static map, so clearing it keeps one test's scripts from answering
        // calls in the next test.
        CloudposHook.ANSWERS.clear();
        // sm4SoftEncryptsAndDecryptsOnEveryModel switches the model, so it is set back here to the
        // host's default.
        PosType.model = ServiceHost.MODEL;
        controller.destroy();
    }

    @Test
    public void sm2EncryptsUnderTheGivenPublicKey() throws Exception {
        byte[] plain = "GM transfer 100.00".getBytes();
        // The script encrypts under whatever 64-byte X||Y key the handler passes in a[2], using
        // the byte[] overload of publicKey.
        script("gmSm2", a -> { // (in, inLen, key, keyLen, out, option): the length out
            SM2Engine engine = new SM2Engine();
            engine.init(true, new ParametersWithRandom(publicKey((byte[]) a[2]), new SecureRandom()));
            return copy(engine.processBlock((byte[]) a[0], 0, (Integer) a[1]), a[4]);
        });
        byte[] out = new byte[256];
        int[] outLen = new int[1];
        // Passing X||Y derived from D lets the test decrypt afterwards with D itself. In these
        // tests a native success comes back from the handler as 0.
        assertEquals(0, sm.sm2_Api(plain, plain.length, publicKey(D), 64, out, outLen, (byte) 1));
        // SM2 ciphertext is C1, an uncompressed point of 1+64 bytes, then the 32-byte SM3 value
        // C3, then C2, which is as long as the plaintext. For the 18-byte plain that gives 115.
        assertEquals(1 + 64 + 32 + plain.length, outLen[0]);
        SM2Engine engine = new SM2Engine();
        engine.init(false, new ECPrivateKeyParameters(D, DOMAIN));
        // Decrypting with the private key that matches the public key proves the handler forwarded
        // the key and the lengths unchanged.
        assertArrayEquals(plain, engine.processBlock(out, 0, outLen[0]));
    }

    @Test
    public void sm2SignatureVerifiesUnderThePublicKeyOnly() throws Exception {
        byte[] id = "1234567812345678".getBytes();
        byte[] data = "message digest".getBytes();
        script("gmSm2Sign", a -> { // (privateKey, keyLen, signId, data, signature, type, hash)
            SM2Signer s = new SM2Signer(PlainDSAEncoding.INSTANCE);
            // The key arrives as raw bytes plus a length. Only keyLen bytes are read, unsigned, as
            // the scalar.
            BigInteger d = new BigInteger(1, Arrays.copyOf((byte[]) a[0], (Integer) a[1]));
            s.init(true, new ParametersWithID(new ECPrivateKeyParameters(d, DOMAIN), (byte[]) a[2]));
            s.update((byte[]) a[3], 0, ((byte[]) a[3]).length);
            copy(s.generateSignature(), a[4]);
            return 1;
        });
        script("gmSm2Verify", a -> { // (data, len, publicKey, id, signature, signatureLen)
            SM2Signer s = new SM2Signer(PlainDSAEncoding.INSTANCE);
            s.init(false, new ParametersWithID(publicKey((byte[]) a[2]), (byte[]) a[3]));
            s.update((byte[]) a[0], 0, (Integer) a[1]);
            // Signatures use plain r||s encoding, 64 bytes. A failed check answers -2.
            return s.verifySignature(Arrays.copyOf((byte[]) a[4], (Integer) a[5])) ? 1 : -2;
        });
        byte[] sig = new byte[64];
        // The private key goes in as exactly 32 unsigned big-endian bytes. The native sign answer
        // of 1 comes back as 0.
        assertEquals(0, sm.Sm2Sign_Api(BigIntegers.asUnsignedByteArray(32, D), 32, id, data, new byte[32], sig, 0));
        assertEquals(0, sm.SM2Verify_Api(data, data.length, publicKey(D), id, sig, 64));
        // The signature made with D fails under the key of D+1. The device's -2 reaches the caller
        // unchanged.
        assertEquals(-2, sm.SM2Verify_Api(data, data.length, publicKey(D.add(BigInteger.ONE)), id, sig, 64));
    }

    @Test
    public void sm2ExportsThePublicKeyOfEachKeyPair() throws Exception {
        // Key pair n is played as the public key of D+n, so every index has a distinct, checkable
        // key.
        script("gmSm2ExportPK", a -> copy(publicKey(D.add(BigInteger.valueOf((Integer) a[0]))), a[1]) > 0 ? 1 : 0);
        byte[] one = new byte[64];
        assertEquals(0, sm.Sm2ExportPK_Api(1, one));
        assertArrayEquals(publicKey(D.add(BigInteger.ONE)), one);
        // Index 1 succeeds, but index 4 is answered with 1 even though the script would produce a
        // key for it. The handler limits the index range itself.
        assertEquals(1, sm.Sm2ExportPK_Api(4, one));
        byte[][] all = {new byte[64], new byte[64], new byte[64]};
        // Exporting all keys fills the three arrays from key pairs 1, 2 and 3, in that order.
        assertEquals(0, sm.Sm2ExportPKAll_Api(all[0], all[1], all[2]));
        for (int k = 1; k <= 3; k++) {
            assertArrayEquals(publicKey(D.add(BigInteger.valueOf(k))), all[k - 1]);
        }
        // One key pair failing fails the whole export.
        script("gmSm2ExportPK", a -> (Integer) a[0] == 2 ? -3 : 1);
        // Key pair 2's code of -3 is returned as the result of the whole export.
        assertEquals(-3, sm.Sm2ExportPKAll_Api(all[0], all[1], all[2]));
    }

    @Test
    public void sm3HashesTheGivenLength() throws Exception {
        script("gmSm3", a -> { // (in, len, out)
            SM3Digest digest = new SM3Digest();
            digest.update((byte[]) a[0], 0, (Integer) a[1]);
            return digest.doFinal((byte[]) a[2], 0) == 32 ? 1 : 0;
        });
        byte[] out = new byte[32];
        // Only the first 3 bytes, "abc", are hashed. The SM3 known answer for "abc" therefore
        // shows the length argument is honoured rather than the array's size.
        assertEquals(0, sm.SM3Hash_Api("abcdef".getBytes(), 3, out));
        assertArrayEquals(Hex.decode("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0"), out);
    }

    @Test
    public void sm4OnTheDeviceWithAndWithoutIv() throws Exception {
        script("gmSm4", a -> { // (in, len, out, key, iv, mode): ECB without IV, else CBC; 1 encrypts
            // A null IV means ECB. Any IV means CBC, which needs the IV in its parameters.
            BlockCipher c = a[4] == null ? new SM4Engine() : CBCBlockCipher.newInstance(new SM4Engine());
            CipherParameters key = new KeyParameter((byte[]) a[3]);
            c.init((Integer) a[5] == 1, a[4] == null ? key : new ParametersWithIV(key, (byte[]) a[4]));
            // The script processes whole 16-byte blocks up to the given length.
            for (int i = 0; i < (Integer) a[1]; i += 16) {
                c.processBlock((byte[]) a[0], i, (byte[]) a[2], i);
            }
            return 1;
        });
        byte[] out = new byte[16];
        // Without an IV, encrypting the key-as-plaintext must give the known ECB answer.
        assertEquals(0, sm.Sm4_Api(SM4_KEY, 16, SM4_KEY, null, out, 1));
        assertArrayEquals(SM4_CIPHER, out);
        byte[] iv = Hex.decode("000102030405060708090a0b0c0d0e0f");
        // CBC XORs the first block with the IV before encrypting. Pre-XORing the input with the IV
        // therefore makes the CBC output equal the ECB known answer, which proves the IV reached
        // the device.
        byte[] in = SM4_KEY.clone();
        for (int i = 0; i < 16; i++) {
            in[i] ^= iv[i];
        }
        assertEquals(0, sm.Sm4_Api(in, 16, SM4_KEY, iv, out, 1));
        assertArrayEquals(SM4_CIPHER, out);
    }

    @Test
    public void sm4SoftEncryptsAndDecryptsOnEveryModel() throws Exception {
        // The soft SM4 must give the same results on both models. The model is restored in
        // tearDown.
        for (String model : new String[] {"A90Z", "A90S"}) {
            PosType.model = model;
            byte[] out = new byte[32];
            // Two identical plaintext blocks. Both encrypt to the same known block, which shows
            // the soft cipher chains nothing between blocks.
            byte[] twice = Arrays.copyOf(SM4_KEY, 32);
            System.arraycopy(SM4_KEY, 0, twice, 16, 16);
            assertEquals(0, sm.Sm4Soft_Api(twice, 32, SM4_KEY, out, 1));
            assertArrayEquals(Arrays.copyOf(SM4_CIPHER, 16), Arrays.copyOf(out, 16));
            assertArrayEquals(SM4_CIPHER, Arrays.copyOfRange(out, 16, 32));
            assertEquals(0, sm.Sm4Soft_Api(SM4_CIPHER, 16, SM4_KEY, out, 0));
            assertArrayEquals(SM4_KEY, Arrays.copyOf(out, 16));
            // Mode 1 encrypts and mode 0 decrypts. Any other mode, such as 2, returns -1.
            assertEquals(-1, sm.Sm4Soft_Api(SM4_CIPHER, 16, SM4_KEY, out, 2));
        }
    }

    @Test
    public void sm1RunsOnTheDevice() throws Exception {
        script("gmSm1", a -> { // (key, keyLen, in, out, mode)
            byte[] key = (byte[]) a[0], in = (byte[]) a[2], out = (byte[]) a[3];
            for (int i = 0; i < in.length; i++) {
                // XORs with the key cycled over keyLen and with the mode value. The test can then
                // check that key, data and mode all arrived.
                out[i] = (byte) (in[i] ^ key[i % (Integer) a[1]] ^ (Integer) a[4]);
            }
            return 1;
        });
        byte[] data = "SM1 block of 16!".getBytes();
        byte[] out = new byte[16];
        assertEquals(0, sm.Sm1_Api(SM4_KEY, 16, data, out, 1));
        for (int i = 0; i < 16; i++) {
            assertEquals((byte) (data[i] ^ SM4_KEY[i] ^ 1), out[i]);
        }
    }

    @Test
    public void randomBytesComeFromTheOpenedModule() throws Exception {
        script("gmRand", a -> { // (len, out)
            for (int i = 0; i < (Integer) a[0]; i++) {
                ((byte[]) a[1])[i] = (byte) (0xA0 + i);
            }
            return 1;
        });
        // The module is opened before the random request and closed after it, in the order a
        // client would use.
        assertEquals(0, sm.gmOpen_Api());
        byte[] rand = new byte[8];
        // Asks for 6 bytes into an 8-byte buffer. The device fills a0 to a5, and the last two
        // bytes must stay 0, showing that only the requested length is written.
        assertEquals(0, sm.SmGetRand_Api(6, rand));
        assertArrayEquals(Hex.decode("a0a1a2a3a4a50000"), rand);
        assertEquals(0, sm.gmClose_Api());
    }

    private static void script(String name, Device device) {
        // Wraps any checked exception in an IllegalStateException, because the map holds plain
        // Functions.
        CloudposHook.ANSWERS.put(name, a -> {
            try {
                return device.answer(a);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The public key of d as the device takes it: X and Y, 32 bytes each. */
    private static byte[] publicKey(BigInteger d) {
        // The uncompressed encoding is 0x04 followed by X and Y. Dropping byte 0 leaves the
        // 64-byte form the handler takes.
        return Arrays.copyOfRange(SM2P256.getG().multiply(d).normalize().getEncoded(false), 1, 65);
    }

    /**
     * The inverse of publicKey(BigInteger): it restores the 0x04 prefix so the curve can decode
     * the point.
     */
    private static ECPublicKeyParameters publicKey(byte[] xy) {
        byte[] point = new byte[65];
        point[0] = 4;
        System.arraycopy(xy, 0, point, 1, 64);
        return new ECPublicKeyParameters(SM2P256.getCurve().decodePoint(point), DOMAIN);
    }
}
