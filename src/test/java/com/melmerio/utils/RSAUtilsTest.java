package com.melmerio.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RSAUtilsTest {

    private static final byte[] DATA = "amount=12.50;terminal=0042".getBytes();

    private byte[] privateKey;
    private byte[] publicKey;

    /** getKeyPair writes each key as Base64 text ending at the first 0 byte of the buffer. */
    private static byte[] text(byte[] buffer) {
        return Arrays.copyOf(buffer, ByteUtils.strlen(buffer));
    }

    private byte[][] newKeyPair() {
        byte[] pri = new byte[2048];
        byte[] pub = new byte[1024];
        assertEquals(0, RSAUtils.getKeyPair(1024, pri, pub));
        return new byte[][]{text(pri), text(pub)};
    }

    @Before
    public void generate() {
        byte[][] pair = newKeyPair();
        privateKey = pair[0];
        publicKey = pair[1];
    }

    // key generation

    @Test
    public void keySizeOutsideTheRangeIsRefused() {
        assertEquals(-1, RSAUtils.getKeyPair(95, new byte[2048], new byte[1024]));
    }

    @Test
    public void missingKeyBufferIsRefused() {
        assertEquals(-2, RSAUtils.getKeyPair(1024, new byte[2048], null));
    }

    // sign and verify

    @Test
    public void signatureOfTheModulusLengthVerifiesWithThePublicKey() {
        byte[] sig = new byte[256];
        int len = RSAUtils.RSASign_Api(privateKey, DATA, sig);
        assertEquals(128, len);
        assertEquals(0, RSAUtils.RSAVerify_Api(publicKey, DATA, Arrays.copyOf(sig, len)));
    }

    @Test
    public void signatureDoesNotVerifyAlteredData() {
        byte[] sig = new byte[256];
        int len = RSAUtils.RSASign_Api(privateKey, DATA, sig);
        byte[] altered = DATA.clone();
        altered[0] ^= 1;
        assertEquals(-3, RSAUtils.RSAVerify_Api(publicKey, altered, Arrays.copyOf(sig, len)));
    }

    // encrypt and decrypt

    @Test
    public void publicKeyEncryptionDecryptsWithThePrivateKey() {
        byte[] cipher = new byte[256];
        assertEquals(128, RSAUtils.RSAEnAndDe_Api(1, publicKey, DATA, cipher));
        byte[] plain = new byte[256];
        int len = RSAUtils.RSAEnAndDe_Api(2, privateKey, Arrays.copyOf(cipher, 128), plain);
        assertEquals(DATA.length, len);
        assertArrayEquals(DATA, Arrays.copyOf(plain, len));
    }

    @Test
    public void encryptionTakesAtMostOnePaddedBlock() {
        // 1024-bit key: 128 bytes less 11 of PKCS#1 padding
        assertEquals(128, RSAUtils.RSAEnAndDe_Api(1, publicKey, new byte[117], new byte[256]));
        assertEquals(-5, RSAUtils.RSAEnAndDe_Api(1, publicKey, new byte[118], new byte[256]));
    }

    @Test
    public void decryptionWithAnotherKeyFails() {
        byte[] cipher = new byte[256];
        RSAUtils.RSAEnAndDe_Api(1, publicKey, DATA, cipher);
        byte[] otherPrivate = newKeyPair()[0];
        assertEquals(-3, RSAUtils.RSAEnAndDe_Api(2, otherPrivate, Arrays.copyOf(cipher, 128), new byte[256]));
    }

    @Test
    public void unknownOperationIsRefused() {
        assertEquals(-2, RSAUtils.RSAEnAndDe_Api(3, publicKey, DATA, new byte[256]));
    }
}
