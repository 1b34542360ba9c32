package com.melmerio.trans.api;

import static com.melmerio.appsdk.services.JobTests.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.constants.PosType;
import com.pos.sdk.security.PosSecurityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Key loading, DES, MAC and PIN blocks of the PED facade: the software PED (keys in a file) and the
 * A90S security manager. Expected values are DES / 3DES known answers (FIPS 81's "Now is t"
 * vector, the rest computed independently) and ISO 9564 format 0 blocks worked out by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class PedApiTest {

    private static final String KEY_FILE = "/mnt/sdcard/pos/KeyFile";
    /** 2-key 3DES master key and a work key, with the work key encrypted under it (ECB). */
    private static final String MK3 = "0123456789ABCDEFFEDCBA9876543210";
    private static final String WK3_UNDER_MK3 = "4230EF1CB268495597F4494DD23D8A72";
    /** Key check value of the work key 89ABCDEF01234567 76543210FEDCBA98: E(WK, 0) cut to 4 bytes. */
    private static final String WK3_KCV = "EB7A8DF9";
    /** PIN 1234, PAN 4000001234567899: 04 12 34 FF.. XOR 0000 000123456789. */
    private static final String PIN_1234_CLEAR = "041234FEDCBA9876";
    private static final String PAN = "4000001234567899";

    private final String model = PosType.model;
    private final boolean mntExisted = new File("/mnt/sdcard").exists();

    @After
    public void tearDown() {
        PedApi.PEDSetHdSoft_Api(0);
        PosType.model = model;
        PosSecurityManager.getDefault().PedErase();
        new File(KEY_FILE).delete();
        if (!mntExisted) {
            new File("/mnt/sdcard/pos").delete();
            new File("/mnt/sdcard").delete();
        }
    }

    /** Work keys sent encrypted are stored decrypted under their master key and used from there. */
    @Test
    public void softPedStoresWorkKeysDecryptedUnderTheirMasterKey() {
        assertEquals(0, PedApi.PEDSetHdSoft_Api(1));
        byte[] out = new byte[8];
        // DES: E(0123456789ABCDEF, "Now is t") = 3FA40E8A984D4815, so the work key is "Now is t".
        assertEquals(0, PedApi.PEDWriteMKey_Api(3, 1, hex("0123456789ABCDEF")));
        assertEquals(0, PedApi.PEDWriteWKey_Api(3, 7, 0x81, hex("3FA40E8A984D4815")));
        assertEquals(0, PedApi.PEDDes_Api(7, 1, 2, new byte[8], 8, out));
        assertArrayEquals(hex("BEE31998B25F8CD7"), out);
        assertEquals(0, PedApi.PEDDes_Api(7, 0x81, 2, hex("BEE31998B25F8CD7"), 8, out));
        assertArrayEquals(new byte[8], out);

        assertEquals(0, PedApi.PEDWriteMKey_Api(4, 3, hex(MK3)));
        assertEquals(0, PedApi.PEDWriteWKey_Api(4, 8, 0x83, hex(WK3_UNDER_MK3)));
        assertEquals(0, PedApi.PEDDes_Api(8, 3, 2, hex("4E6F772069732074"), 8, out));
        assertArrayEquals(hex("B2D7E6FB98A7B25C"), out);

        assertEquals(2, PedApi.PEDWriteMKey_Api(100, 1, hex("0123456789ABCDEF")));
        assertEquals(3, PedApi.PEDWriteMKey_Api(0, 5, hex("0123456789ABCDEF")));
        assertEquals(0xee, PedApi.PEDWriteWKey_Api(3, 7, 0x81, null));
        assertEquals(5, PedApi.PEDDes_Api(7, 1, 2, new byte[8], 0, out));
    }

    /** MAC mode 1 encrypts the XOR of the zero-padded blocks, mode 2 is the CBC MAC (ANSI X9.9). */
    @Test
    public void softPedMacsXorOrChainTheZeroPaddedBlocks() {
        assertEquals(0, PedApi.PEDSetHdSoft_Api(1));
        assertEquals(0, PedApi.PEDWriteMKey_Api(3, 1, hex("0123456789ABCDEF")));
        assertEquals(0, PedApi.PEDWriteWKey_Api(3, 7, 0x81, hex("3FA40E8A984D4815")));
        byte[] data = "1234567890ABCDEFGHIJ".getBytes();
        byte[] mac = new byte[8];
        assertEquals(0, PedApi.PEDMac_Api(7, 1, data, data.length, mac, 1));
        assertArrayEquals(hex("5D535B33A2A565BF"), mac);
        assertEquals(0, PedApi.PEDMac_Api(7, 1, data, data.length, mac, 2));
        assertArrayEquals(hex("59F781F9D4767801"), mac);

        assertEquals(5, PedApi.PEDMac_Api(7, 1, data, 0, mac, 2));
        assertEquals(5, PedApi.PEDMac_Api(7, 1, new byte[2049], 2049, mac, 2));
        assertEquals(2, PedApi.PEDMac_Api(7, 1, data, data.length, mac, 3));
    }

    /**
     * The screen's keys reach the listener at once; enter checks the length and gives the
     * ISO 9564 format 0 block under the work key, an allowed empty entry gives an empty block.
     */
    @Test
    public void pinEntryGivesTheFormat0BlockUnderTheWorkKey() {
        assertEquals(0, PedApi.PEDSetHdSoft_Api(1));
        assertEquals(0, PedApi.PEDWriteMKey_Api(3, 1, hex("0123456789ABCDEF")));
        assertEquals(0, PedApi.PEDWriteWKey_Api(3, 7, 0x81, hex("3FA40E8A984D4815")));
        Pad pad = new Pad();
        List<String> events = new ArrayList<>();
        PedApi.PEDGetPwd_Api(7, new byte[] {0, 4, 6}, PAN, 1, pad, listener(events));
        pad.keys.onKeyClick(1);
        pad.keys.onEnter("123");
        pad.keys.onEnter("1234");
        pad.keys.onEnter("");
        pad.keys.onCancel();
        // DES("Now is t", 041234FEDCBA9876)
        assertEquals(List.of("keys 1", "error 10", "pin 07215A79CBE519AA", "pin ", "cancel"), events);

        events.clear();
        PedApi.PEDGetPwd_Api(7, new byte[] {4}, PAN, 5, pad, listener(events));
        pad.keys.onEnter("1234");
        assertEquals(List.of("error 4"), events);
    }

    /** On the A90S the keys go to the security manager, checked against their KCV. */
    @Test
    public void a90sWritesKeysWithTheirCheckValueAndBuildsThePinBlock() {
        PosType.model = "A90S";
        assertEquals(0, PedApi.PEDWriteMKey_Api(0, 3, hex(MK3)));
        assertEquals(0, PedApi.PEDWriteWKey_Api(0, 1, 131, hex(WK3_UNDER_MK3 + WK3_KCV)));
        assertEquals(7, PedApi.PEDWriteWKey_Api(0, 2, 131, hex(WK3_UNDER_MK3 + "01020304")));
        assertEquals(2, PedApi.PEDWriteMKey_Api(33, 3, hex(MK3)));

        byte[] out = new byte[8];
        assertEquals(0, PedApi.PEDDes_Api(1, 3, 2, hex("4E6F772069732074"), 8, out));
        assertArrayEquals(hex("B2D7E6FB98A7B25C"), out);
        // The key whose check value failed was not stored.
        assertEquals(255, PedApi.PEDDes_Api(2, 3, 2, hex("4E6F772069732074"), 8, out));

        Pad pad = new Pad();
        List<String> events = new ArrayList<>();
        PedApi.PEDGetPwd_Api(1, new byte[] {4}, PAN, 3, pad, listener(events));
        pad.keys.onEnter("1234");
        // 3DES(work key, 041234FEDCBA9876)
        assertEquals(List.of("pin 3BBE93E986F1711F"), events);
    }

    private static PedApi.OnPedKeyListener listener(List<String> events) {
        return new PedApi.OnPedKeyListener() {
            @Override
            public void onSuccess(String block) {
                events.add("pin " + block.toUpperCase());
            }

            @Override
            public void onError(int error) {
                events.add("error " + error);
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }

            @Override
            public void onKeyClick(int keyCnt) {
                events.add("keys " + keyCnt);
            }
        };
    }

    /** The screen's keyboard: keeps the listener the PED attaches. */
    private static class Pad implements IKeyBoard {
        OnKeyBoardClickListener keys;

        @Override
        public void enter() {
        }

        @Override
        public void setKeyLen(int keyLen) {
        }

        @Override
        public void setDispMsg(String msg) {
        }

        @Override
        public void setAmount(String amount) {
        }

        @Override
        public void setDispAmount(boolean disp) {
        }

        @Override
        public void setDispPwdBox(boolean disp) {
        }

        @Override
        public void setOnKeyBoardListener(OnKeyBoardClickListener l) {
            keys = l;
        }
    }
}
