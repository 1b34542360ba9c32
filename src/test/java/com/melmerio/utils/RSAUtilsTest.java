package com.melmerio.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RSAUtilsTest {

    private byte[] publicKey;

    /** getKeyPair writes each key as Base64 text ending at the first 0 byte of the buffer. */
    @Before
    public void generate() {
        byte[] pub = new byte[1024];
        assertEquals(0, RSAUtils.getKeyPair(1024, new byte[2048], pub));
        publicKey = Arrays.copyOf(pub, ByteUtils.strlen(pub));
    }

    @Test
    public void missingKeyBufferIsRefused() {
        assertEquals(-2, RSAUtils.getKeyPair(1024, new byte[2048], null));
    }

    @Test
    public void aKeySizeTheGeneratorCannotMakeIsRefused() {
        assertEquals(-1, RSAUtils.getKeyPair(256, new byte[2048], new byte[1024]));
    }

    @Test
    public void theBlockLimitIsThatOfTheKeyGiven() {
        byte[] pub = new byte[1024];
        assertEquals(0, RSAUtils.getKeyPair(2048, new byte[4096], pub));
        byte[] wide = Arrays.copyOf(pub, ByteUtils.strlen(pub));
        // a later pair of another size changes nothing for this key: 256 bytes less 11
        assertEquals(0, RSAUtils.getKeyPair(1024, new byte[2048], new byte[1024]));
        assertEquals(256, RSAUtils.RSAEnAndDe_Api(1, wide, new byte[245], new byte[512]));
        assertEquals(-5, RSAUtils.RSAEnAndDe_Api(1, wide, new byte[246], new byte[512]));
    }

    @Test
    public void encryptionTakesAtMostOnePaddedBlock() {
        // 1024-bit key: 128 bytes less 11 of PKCS#1 padding
        assertEquals(128, RSAUtils.RSAEnAndDe_Api(1, publicKey, new byte[117], new byte[256]));
        assertEquals(-5, RSAUtils.RSAEnAndDe_Api(1, publicKey, new byte[118], new byte[256]));
    }
}
