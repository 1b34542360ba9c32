/*
 * Each test starts and binds the service and takes its HsmHandler, then loops over both models,
 * setting PosType.model before each pass. The A90Z runs first and its results come from a provider
 * that keeps certificates and key pairs between calls. The A90S checks then run against whatever
 * the A90Z pass left. The tamper test scripts get_se_status through CloudposHook.ANSWERS, which
 * tearDown empties along with restoring the model and destroying the service.
 */
package com.melmerio.appsdk.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import cn.com.lornelix.CloudposHook;
import cn.com.lornelix.HSM;
import com.melmerio.appsdk.api.hsm.HsmHandler;
import com.melmerio.trans.api.constants.PosType;

import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

/**
 * The HSM jobs of HsmHandler as a client app runs them. On the A90Z they reach the terminal's
 * key-store provider (its stand-in HsmProvider, registered by the start) and the SE status native;
 * the A90S backend (HsmApiSB) answers every job with a fixed false, null or 0.
 */
@RunWith(RobolectricTestRunner.class)
public class HsmJobsTest {

    /**
     * The A90Z comes first, so its pass fills and then empties the key store before the A90S pass
     * expects nothing.
     */
    private static final String[] MODELS = {"A90Z", "A90S"};

    private ServiceController<SdkApiServices> controller;
    private HsmHandler hsm;

    @Before
    public void setUp() throws Exception {
        controller = ServiceHost.start();
        hsm = ServiceHost.bind(controller.get()).getHsmHandler();
    }

    @After
    public void tearDown() {
        CloudposHook.ANSWERS.clear();
        PosType.model = ServiceHost.MODEL;
        controller.destroy();
    }

    @Test
    public void certificatesAreInjectedQueriedGotAndDeleted() throws Exception {
        // Short byte arrays that the provider keeps and hands back unchanged; they are only
        // compared byte for byte.
        byte[] root = {0x30, (byte) 0x82, 0x01, 0x0a};
        byte[] client = {0x30, 0x03, 0x02, 0x01, 0x07};
        for (String model : MODELS) {
            PosType.model = model;
            boolean z = model.equals("A90Z");
            assertEquals(z, hsm.injectRootCertificate_Api(HSM.CERT_TYPE_APP_ROOT, "bank-root", root, HSM.CERT_FORMAT_DER));
            assertEquals(z, hsm.injectPublicKeyCertificate_Api("terminal", "terminal-key", client, HSM.CERT_FORMAT_DER));
            assertEquals(z, hsm.injectPrivateKey_Api(client, HSM.CERT_FORMAT_DER));
            assertArrayEquals(z ? new String[] {"bank-root"} : null, hsm.queryCertificates_Api(HSM.CERT_TYPE_APP_ROOT));
            // The public-key listing also holds a "client2048" entry that this test never injects,
            // listed before "terminal".
            assertArrayEquals(z ? new String[] {"client2048", "terminal"} : null, hsm.queryCertificates_Api(HSM.CERT_TYPE_PUBLIC_KEY));
            assertArrayEquals(z ? root : null, hsm.getCertificate_Api(HSM.CERT_TYPE_APP_ROOT, "bank-root", HSM.CERT_FORMAT_DER));
            assertArrayEquals(z ? client : null, hsm.getCertificate_Api(HSM.CERT_TYPE_PUBLIC_KEY, "terminal", HSM.CERT_FORMAT_DER));
            assertEquals(z, hsm.deleteCertificate_Api(HSM.CERT_TYPE_APP_ROOT, "bank-root"));
            // After deletion the certificate is gone and a second delete fails; both hold for
            // either model.
            assertNull(hsm.getCertificate_Api(HSM.CERT_TYPE_APP_ROOT, "bank-root", HSM.CERT_FORMAT_DER));
            assertFalse(hsm.deleteCertificate_Api(HSM.CERT_TYPE_APP_ROOT, "bank-root"));
        }
    }

    @Test
    public void aKeyPairEncryptsAndDecryptsUntilDeleted() throws Exception {
        byte[] plain = "PIN block 041234".getBytes();
        for (String model : MODELS) {
            PosType.model = model;
            boolean z = model.equals("A90Z");
            assertEquals(z, hsm.generateKeyPair_Api("terminal", 1, 1024));
            byte[] cipher = hsm.encrypt_Api(1, "terminal", plain);
            // A null cipher is counted as -1 so one assert covers both models. A 1024-bit key
            // gives 1024 / 8 = 128 bytes of ciphertext.
            assertEquals(z ? 128 : -1, cipher == null ? -1 : cipher.length);
            assertArrayEquals(z ? plain : null, hsm.decrypt_Api(1, "terminal", cipher));
            assertEquals(z, hsm.deleteKeyPair_Api("terminal"));
            // Once the pair is deleted, encryption under its alias returns null.
            assertNull(hsm.encrypt_Api(1, "terminal", plain));
        }
    }

    @Test
    public void aCsrCarriesTheSubjectAndIsSignedByTheKeyPair() throws Exception {
        Bundle data = new Bundle();
        // The subject travels in the Bundle under the key "X500Principal".
        data.putSerializable("X500Principal", new X500Principal("CN=A90Z,O=Bank"));
        for (String model : MODELS) {
            PosType.model = model;
            hsm.generateKeyPair_Api("merchant", 1, 1024);
            byte[] csr = hsm.generateCSR_Api("merchant", data);
            if (model.equals("A90S")) {
                assertNull(csr);
                continue;
            }
            // Bouncy Castle parses the returned bytes as a PKCS#10 request, checks that its
            // subject matches the one passed in, and verifies its signature against the public key
            // it carries.
            PKCS10CertificationRequest request = new PKCS10CertificationRequest(csr);
            assertEquals("CN=A90Z,O=Bank", new X500Principal(request.getSubject().getEncoded()).getName());
            assertTrue(request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(request.getSubjectPublicKeyInfo())));
        }
    }

    @Test
    public void aResetForgetsEverything() throws Exception {
        for (String model : MODELS) {
            PosType.model = model;
            boolean z = model.equals("A90Z");
            hsm.injectRootCertificate_Api(HSM.CERT_TYPE_COMM_ROOT, "root", new byte[] {0x30}, HSM.CERT_FORMAT_DER);
            hsm.generateKeyPair_Api("terminal", 1, 1024);
            // On the A90Z a reset leaves an empty list for the root type and no key pair to
            // encrypt with; the A90S answers null for both.
            hsm.resetKeyStore_Api();
            assertArrayEquals(z ? new String[0] : null, hsm.queryCertificates_Api(HSM.CERT_TYPE_COMM_ROOT));
            assertNull(hsm.encrypt_Api(1, "terminal", new byte[] {1}));
        }
    }

    @Test
    public void tamperStateComesFromTheSecureElement() throws Exception {
        for (String model : MODELS) {
            PosType.model = model;
            // With status 8194 only the A90Z reports tampering; with 0 neither model does.
            CloudposHook.ANSWERS.put("get_se_status", a -> 8194);
            assertEquals(model.equals("A90Z"), hsm.isTampered_Api());
            CloudposHook.ANSWERS.put("get_se_status", a -> 0);
            assertFalse(hsm.isTampered_Api());
        }
    }

    @Test
    public void randomBytesOfTheLengthAsked() throws Exception {
        PosType.model = "A90Z";
        byte[] one = hsm.generateRandom_Api(16);
        assertEquals(16, one.length);
        // Two 16-byte draws differ, so repeated calls do not return a fixed value.
        assertFalse(Arrays.equals(one, hsm.generateRandom_Api(16)));
        PosType.model = "A90S";
        assertNull(hsm.generateRandom_Api(16));
    }
}
