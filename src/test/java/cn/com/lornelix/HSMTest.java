package cn.com.lornelix;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * HSM asks the key-store provider for every key and certificate job and reads the answer under
 * "ret"; without the provider those jobs throw NullPointerException, while tamper state, random
 * bytes and the reset need no answer.
 */
@RunWith(RobolectricTestRunner.class)
public class HSMTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final HSM hsm = new HSM(app);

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
}
