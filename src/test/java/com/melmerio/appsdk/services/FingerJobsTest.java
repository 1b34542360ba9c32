/*
 * The fingerprint natives are scripted through JobTests.answer against in-memory state: a template
 * map keyed by id, a toggle standing for the finger on the sensor, and the id last loaded. Each
 * test loops over both models. For each model, start sets PosType.model, empties the recorded
 * callbacks, scripts open and device type, and opens the handler. The test then calls
 * FingerHandler and checks its codes, output buffers and AIDL callbacks. The A90Z results follow
 * from the scripts, while the A90S leaves the map untouched. Tests that fill the map clear it
 * before the next model.
 */
package com.melmerio.appsdk.services;

import static com.melmerio.appsdk.services.JobTests.answer;
import static com.melmerio.appsdk.services.JobTests.copy;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.lornelix.CloudposHook;
import com.melmerio.appsdk.api.finger.FingerHandler;
import com.melmerio.appsdk.api.interfaces.IFingerEntryProcessAIDL;
import com.melmerio.appsdk.api.interfaces.IFingerGetProcessAIDL;
import com.melmerio.appsdk.api.interfaces.IFingerGrapImgProcessAIDL;
import com.melmerio.trans.api.constants.PosType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * The fingerprint jobs of FingerHandler as a client app runs them. On the A90Z the scripts play the
 * sensor (a finger is put on, then lifted, in turn) and its template store; the A90S answers every
 * job with -1 (false, null). The handler's numbers reach the sensor by position: enrolment's first
 * three are the template id, the presses and each press's timeout, verify's first is the template
 * id, FingerGetFp_Api's are the feature type and the timeout (Finger's own parameters).
 */
@RunWith(RobolectricTestRunner.class)
public class FingerJobsTest {

    /**
     * A90S runs first, so its checks see the map before any A90Z job has written to it.
     */
    private static final String[] MODELS = {"A90S", "A90Z"};
    /**
     * These are the values the fingerGetDeviceType script hands back: ZW sends stores and exports
     * through the plain natives, and ARA through the AraIso ones, as the TPL and ISO prefixes in
     * the results show.
     */
    private static final int ZW = 0;
    private static final int ARA = 1;

    /**
     * A TreeMap keeps ids ordered, so firstKey is the lowest stored id for the search answer and
     * keySet prints in ascending order.
     */
    private final TreeMap<Integer, byte[]> templates = new TreeMap<>();
    /**
     * heard collects callback events in the order they arrive, and the tests compare it as a list.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Each grab check flips pressed, so the answers alternate 0 (finger present) and -1 (lifted),
     * starting with present.
     */
    private boolean pressed;
    /**
     * -1 means nothing has been loaded. fingerMatchChar succeeds only after a successful load, and
     * fingerUpChar exports the template of this id.
     */
    private int loaded = -1;
    private ServiceController<SdkApiServices> controller;
    private FingerHandler finger;

    /**
     * putFinger may be called more than once per job, so "put" is recorded only once; the tests
     * just ask whether it was heard.
     */
    private final IFingerGrapImgProcessAIDL prompt = new IFingerGrapImgProcessAIDL.Stub() {
        @Override
        public void putFinger() {
            if (!heard.contains("put")) {
                heard.add("put");
            }
        }
    };

    @Before
    public void setUp() throws Exception {
        controller = ServiceHost.start();
        finger = ServiceHost.bind(controller.get()).getFingerHandler();
        answer("fingerGrabCheck", a -> (pressed = !pressed) ? 0 : -1);
        answer("fingerGenerateChar", a -> 0);
        answer("fingerMergeChar", a -> 0);
        // The second argument is the template id, and the stored bytes are "TPL" plus that id, for
        // example "TPL5".
        answer("fingerStoreChar", a -> store((Integer) a[1], "TPL"));
        answer("fingerStoreCharAraIso", a -> store((Integer) a[1], "ISO"));
        // On a stored id this records it in loaded and returns 0 through the multiply by zero; an
        // absent id returns -9. For example, verifying 7 with only 5 stored gives -9.
        answer("fingerLoadChar", a -> templates.containsKey(a[1]) ? (loaded = (Integer) a[1]) * 0 : -9);
        answer("fingerMatchChar", a -> loaded >= 0 ? 0 : -9);
        // The search answers with the lowest stored id, so with only 5 stored, FingerVerifyAll_Api
        // returns 5.
        answer("fingerSearchChar", a -> templates.isEmpty() ? -9 : templates.firstKey());
        answer("fingerCheckIDTemplate", a -> templates.containsKey(a[0]) ? 0 : -9);
        answer("fingerListAllFingers", a -> templates.size());
        // This gives the first gap counting from 0; with ids 0, 1 and 5 stored it tries 0 and 1,
        // finds 2 free and returns 2.
        answer("fingerNextEmptyID", a -> {
            int id = 0;
            while (templates.containsKey(id)) {
                id++;
            }
            return id;
        });
        answer("fingerDeleteFinger", a -> templates.remove(a[0]) != null ? 0 : -9);
        answer("fingerDeleteAllFingers", a -> {
            templates.clear();
            return 0;
        });
        // The template of the last loaded id is copied into the caller's buffer in the second
        // argument, so an export first loads the id and then uploads it.
        answer("fingerUpChar", a -> copy(templates.get(loaded), a[1]));
        // The ISO export builds its bytes from the first argument, giving "ISO5" for id 5 whatever
        // is stored.
        answer("fingerUpCharAraIso", a -> copy(("ISO" + a[0]).getBytes(), a[1]));
        answer("fingerClose", a -> 0);
    }

    @After
    public void tearDown() {
        CloudposHook.ANSWERS.clear();
        // The model is reset to ServiceHost.MODEL rather than to a saved value, because start
        // overwrites it for each loop pass.
        PosType.model = ServiceHost.MODEL;
        controller.destroy();
    }

    @Test
    public void openAndClose() throws Exception {
        for (String model : MODELS) {
            boolean z = start(model, ZW);
            assertEquals(z ? 0 : -1, finger.FingerOpen_Api());
            assertEquals(z ? 0 : -1, finger.FingerClose_Api());
        }
    }

    @Test
    public void grabAnImageAndUploadIt() throws Exception {
        answer("fingerGetPixelWidth", a -> 4);
        answer("fingerGetPixelHeight", a -> 2);
        // Eight bytes match the scripted 4 by 2 pixel size.
        answer("fingerUpImg", a -> copy(new byte[] {0, 32, 64, 96, (byte) 128, (byte) 160, (byte) 192, (byte) 224}, a[0]));
        for (String model : MODELS) {
            boolean z = start(model, ZW);
            assertEquals(z ? 0 : -1, finger.FingerGrabImg_Api(1000, prompt));
            assertEquals(z, heard.contains("put"));
            byte[] image = new byte[8];
            assertEquals(z ? 8 : -1, finger.FingerUpImage_Api(image));
            assertArrayEquals(z ? new byte[] {0, 32, 64, 96, (byte) 128, (byte) 160, (byte) 192, (byte) 224} : new byte[8], image);
            // A 9-byte buffer still receives 8 bytes, while a 7-byte one is refused with -255 on
            // the A90Z, so the buffer must hold at least width times height.
            assertEquals(z ? 8 : -1, finger.FingerUpImage_Api(new byte[9]));
            assertEquals(z ? -255 : -1, finger.FingerUpImage_Api(new byte[7]));
        }
    }

    @Test
    public void enrolStoresTheTemplateUnderTheId() throws Exception {
        IFingerEntryProcessAIDL steps = new IFingerEntryProcessAIDL.Stub() {
            @Override
            public void putFinger() {
            }

            @Override
            public void upImg() {
            }

            @Override
            public void success(int count) {
                heard.add("press " + count);
            }

            @Override
            public void removeFinger() {
            }

            @Override
            public void failed(int count, int type, int returnCode) {
                heard.add("failed " + count + " " + type + " " + returnCode);
            }

            @Override
            public void entryFinger(int count) {
                heard.add("entry " + count);
            }
        };
        for (String model : MODELS) {
            boolean z = start(model, ZW);
            // Template id 5 with four presses: the toggling grab check gives press then lift for
            // each, and success is heard once per press as "press 1" to "press 4".
            assertEquals(z ? 0 : -1, finger.FingerEnterFp_Api(5, 4, 1000, steps));
            assertEquals(z ? Arrays.asList("press 1", "press 2", "press 3", "press 4") : Arrays.asList(), heard);
            // After the device type script switches to ARA the handler is opened again. The next
            // enrolment stores through fingerStoreCharAraIso, which is why id 6 holds "ISO6".
            answer("fingerGetDeviceType", a -> ARA);
            finger.FingerOpen_Api();
            assertEquals(z ? 0 : -1, finger.FingerEnterFType_Api(6, 3, 1, 1000, steps));
            // On the A90Z, id 5 was stored by the first enrolment and id 6 by the ARA one. The
            // A90S stores nothing, so get(6) is null and text prints "null".
            assertEquals(z ? "[5, 6] ISO6" : "[] null", templates.keySet() + " " + text(templates.get(6)));
            // The four presses of the first enrolment plus three of the second make seven heard
            // entries, with no failed or entry events.
            assertEquals(z ? 4 + 3 : 0, heard.size());
        }
    }

    @Test
    public void verifyOneIdAllIdsAndWithATimeout() throws Exception {
        templates.put(5, "TPL5".getBytes());
        for (String model : MODELS) {
            boolean z = start(model, ZW);
            assertEquals(z ? 0 : -1, finger.FingerVerify_Api(5, prompt));
            // Id 7 is not stored, so the load answer's -9 comes back unchanged as the verify
            // result.
            assertEquals(z ? -9 : -1, finger.FingerVerify_Api(7, prompt));
            assertEquals(z ? 5 : -1, finger.FingerVerifyAll_Api(prompt));
            assertEquals(z ? 0 : -1, finger.FingerVerifySetTimeout_Api(3000, 5, prompt));
            assertEquals(z, heard.contains("put"));
        }
    }

    @Test
    public void captureATemplateAndExportStoredOnes() throws Exception {
        templates.put(5, "TPL5".getBytes());
        // The first argument is the feature type, so FingerGetFp_Api with type 1 yields
        // "FEATURE1", whose eight bytes are reported as the length.
        answer("fingerGetFeature", a -> copy(("FEATURE" + a[0]).getBytes(), a[1]));
        IFingerGetProcessAIDL got = new IFingerGetProcessAIDL.Stub() {
            @Override
            public void putFinger() {
            }

            @Override
            public void upImg() {
                heard.add("image");
            }

            @Override
            public void success(byte[] data, int len) {
                heard.add(text(data) + " " + len);
            }

            @Override
            public void failed(int errCode) {
                heard.add("failed " + errCode);
            }
        };
        for (String model : MODELS) {
            boolean z = start(model, ARA);
            assertEquals(z ? 0 : -1, finger.FingerGetFp_Api(1, 1000, got));
            assertEquals(z ? Arrays.asList("image", "FEATURE1 8") : Arrays.asList(), heard);
            // 2048 bytes is accepted while 2047 is refused with -255 below, so an export buffer
            // must hold at least 2048 bytes.
            byte[] out = new byte[2048];
            assertEquals(z ? 4 : -1, finger.FingerExportChar_Api(5, out));
            assertEquals(z ? "TPL5" : "", text(out));
            assertEquals(z ? 4 : -1, finger.FingerECharFType_Api(5, out, 1));
            assertEquals(z ? "ISO5" : "", text(out));
            // Id 6 has no template, so the load fails and its -9 is returned.
            assertEquals(z ? -9 : -1, finger.FingerExportChar_Api(6, out));
            assertEquals(z ? -255 : -1, finger.FingerExportChar_Api(5, new byte[2047]));
        }
    }

    @Test
    public void countFreeIdAndPresence() throws Exception {
        for (String model : MODELS) {
            boolean z = start(model, ZW);
            // With the map still empty, presence is false for both models.
            assertFalse(finger.FingerIsHas_Api());
            templates.put(0, "TPL0".getBytes());
            templates.put(1, "TPL1".getBytes());
            templates.put(5, "TPL5".getBytes());
            assertEquals(z ? 3 : -1, finger.FingerGetCount_Api());
            assertEquals(z ? 2 : -1, finger.FingerGetNextEmptyID_Api());
            assertEquals(z, finger.FingerIsHas_Api());
            assertEquals(z ? 0 : -1, finger.FingerCheckIDTemplate_Api(5));
            assertEquals(z ? -9 : -1, finger.FingerCheckIDTemplate_Api(2));
            templates.clear();
        }
    }

    @Test
    public void deleteOneAndAll() throws Exception {
        for (String model : MODELS) {
            boolean z = start(model, ZW);
            templates.put(1, "TPL1".getBytes());
            templates.put(5, "TPL5".getBytes());
            assertEquals(z ? 0 : -1, finger.FingerDelete_Api(5));
            // The delete script would answer -9 for any missing id, so the -241 for id -1 is the
            // handler's own answer.
            assertEquals(z ? -241 : -1, finger.FingerDelete_Api(-1));
            assertEquals(z ? "[1]" : "[1, 5]", templates.keySet().toString());
            assertEquals(z ? 0 : -1, finger.FingerDeleteAll_Api());
            // The A90S deleted nothing, so both templates remain until the clear below.
            assertEquals(z ? 0 : 2, templates.size());
            templates.clear();
        }
    }

    /** Plays the terminal model with a sensor of the given kind, opened as a client opens it. */
    private boolean start(String model, int type) throws Exception {
        PosType.model = model;
        heard.clear();
        // Only this one device path opens; any other path the handler passes gets -1.
        answer("fingerOpen", a -> "/dev/zwma6_fingerprint:000".equals(a[0]) ? 0 : -1);
        answer("fingerGetDeviceType", a -> type);
        finger.FingerOpen_Api();
        return model.equals("A90Z");
    }

    private int store(int id, String kind) {
        templates.put(id, (kind + id).getBytes());
        return 0;
    }

    /**
     * trim also strips the trailing zero bytes of a large buffer, so a 2048-byte export holding
     * "TPL5" reads back as "TPL5", and an untouched zero buffer reads as "".
     */
    private static String text(byte[] b) {
        return b == null ? "null" : new String(b).trim();
    }
}
