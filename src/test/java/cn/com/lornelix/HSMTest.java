package cn.com.lornelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.security.auth.x500.X500Principal;

/**
 * HSM asks the key-store provider for every key and certificate job and reads the answer under
 * "ret"; without the provider those jobs throw NullPointerException, while tamper state, random
 * bytes and the reset need no answer.
 */
@RunWith(RobolectricTestRunner.class)
public class HSMTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final HSM hsm = new HSM(app);
    private final byte[] cert = {0x30, (byte) 0x82, 0x01, 0x0a, 0x02, 0x01};

    @Test
    public void withoutTheKeyStoreOnlyLocalJobsAnswer() {
        assertEquals(16, hsm.generateRandom(16).length);
        hsm.resetKeyStore();
        try {
            hsm.queryCertificates(HSM.CERT_TYPE_APP_ROOT);
            throw new AssertionError("answered without a key store");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void certificatesAreKeptByTypeAndAliasUntilDeletedOrReset() {
        TerminalApps.registerAll(app);
        assertTrue(hsm.injectRootCertificate(HSM.CERT_TYPE_APP_ROOT, "bank-root", cert, HSM.CERT_FORMAT_DER));
        assertArrayEquals(new String[]{"bank-root"}, hsm.queryCertificates(HSM.CERT_TYPE_APP_ROOT));
        assertArrayEquals(cert, hsm.getCertificate(HSM.CERT_TYPE_APP_ROOT, "bank-root", HSM.CERT_FORMAT_DER));
        assertTrue(hsm.deleteCertificate(HSM.CERT_TYPE_APP_ROOT, "bank-root"));
        assertNull(hsm.getCertificate(HSM.CERT_TYPE_APP_ROOT, "bank-root", HSM.CERT_FORMAT_DER));
        assertFalse(hsm.deleteCertificate(HSM.CERT_TYPE_APP_ROOT, "bank-root"));

        assertTrue(hsm.injectPrivateKey(cert, HSM.CERT_FORMAT_DER));
        assertArrayEquals(new String[]{"client2048"}, hsm.queryCertificates(HSM.CERT_TYPE_PUBLIC_KEY));
        hsm.resetKeyStore();
        assertEquals(0, hsm.queryCertificates(HSM.CERT_TYPE_PUBLIC_KEY).length);
        assertTrue(hsm.getFreeSpace() > 0);
    }

    @Test
    public void aKeyPairEncryptsDecryptsAndSignsItsRequestUntilDeleted() throws Exception {
        TerminalApps.registerAll(app);
        byte[] plain = "PIN block".getBytes();
        assertTrue(hsm.generateKeyPair("terminal", 1, 1024));
        assertArrayEquals(plain, hsm.decrypt(1, "terminal", hsm.encrypt(1, "terminal", plain)));
        byte[] csr = hsm.generateCSR("terminal", new X500Principal("CN=A90Z,O=Bank"));
        X500Principal subject = new X500Principal(new PKCS10CertificationRequest(csr).getSubject().getEncoded());
        assertEquals("CN=A90Z,O=Bank", subject.getName());
        assertTrue(hsm.deleteKeyPair("terminal"));
        assertNull(hsm.encrypt(1, "terminal", plain));
    }
}
