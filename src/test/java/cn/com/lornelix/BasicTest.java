/*
 * Checks Basic's argument bounds. Each out-of-range call returns -101, and each accepted call
 * without a scripted answer returns 1. seFileListIsSplitIntoSixteenByteNames scripts the device's
 * file list through CloudposHook.ANSWERS to test how it is split into names. tearDown clears the
 * scripts so that no answer leaks into the next test.
 */
package cn.com.lornelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Rejected input gives -101 without reaching the device; the stand-in answers 1 (success). */
@RunWith(RobolectricTestRunner.class)
public class BasicTest {

    private final Basic basic = PosManager.create().basic();

    @After
    public void tearDown() {
        CloudposHook.ANSWERS.clear();
    }

    @Test
    public void nvRamAndFlashAccessStayInsideTheirRanges() {
        byte[] buf = new byte[256];
        // NV RAM access stops at 128 bytes (129 is refused), and a negative offset is refused.
        assertEquals(1, basic.readNvRamFile(0, buf, 128));
        assertEquals(-101, basic.readNvRamFile(0, buf, 129));
        assertEquals(-101, basic.writeNvRamFile(-1, buf, 16));
        // Flash is 640 blocks of 4096 bytes, 2621440 in all. A read at flashSize - 1 passes even
        // with 4096 bytes, and a read at flashSize fails. A 4097-byte write is refused.
        int flashSize = 640 * 4096;
        assertEquals(1, basic.readFlashData(flashSize - 1, new byte[4096]));
        assertEquals(-101, basic.readFlashData(flashSize, new byte[16]));
        assertEquals(-101, basic.writeFlashData(0, new byte[4097]));
        // Deleting exactly the whole flash passes; one byte more fails.
        assertEquals(1, basic.deleteFlashData(0, flashSize));
        assertEquals(-101, basic.deleteFlashData(0, flashSize + 1));
        assertEquals(-101, basic.setEncrypt(2));
    }

    @Test
    public void seFileNamesAndSizesAreChecked() {
        byte[] data = new byte[8];
        // SE file names may have at most 16 characters, so 16 passes and 17 is refused, for writes
        // and for deletes alike.
        assertEquals(1, basic.writeFileToSE("ABCDEFGHIJKLMNOP", data, 8, 8));
        assertEquals(-101, basic.writeFileToSE("ABCDEFGHIJKLMNOPQ", data, 8, 8));
        // The third argument may not exceed the 8-byte buffer (9 is refused), while a fourth
        // argument of 9 is accepted.
        assertEquals(1, basic.writeFileToSE("KEY", data, 8, 9));
        assertEquals(1, basic.readFileFromSE("KEY", data, 1, 9));
        assertEquals(-101, basic.writeFileToSE("KEY", data, 9, 8));
        assertEquals(-101, basic.readFileFromSE("KEY", data, 9, 0));
        assertEquals(-101, basic.deleteFileInSe("ABCDEFGHIJKLMNOPQ"));
    }

    @Test
    public void clearTextKeyNeedsAKnownModeKeySizeAndIndex() {
        byte[] in = new byte[16];
        byte[] out = new byte[64];
        // Mode 0x40 accepts size 24 but not 32, while 0x45 accepts 32, so the allowed sizes depend
        // on the mode. Mode 0x12 is refused, and index 100 passes while 101 fails.
        assertEquals(1, basic.getClearTextAndKey(in, 0x40, 24, 100, out));
        assertEquals(-101, basic.getClearTextAndKey(in, 0x40, 32, 0, out));
        assertEquals(1, basic.getClearTextAndKey(in, 0x45, 32, 0, out));
        assertEquals(-101, basic.getClearTextAndKey(in, 0x12, 16, 0, out));
        assertEquals(-101, basic.getClearTextAndKey(in, 0x10, 16, 101, out));
    }

    /** The device lists names in 16-byte slots, each ending at its first zero byte or the slot's end. */
    @Test
    public void seFileListIsSplitIntoSixteenByteNames() {
        // Slot 0 holds "KEY.BIN" followed by zero bytes, and slot 1 holds 16 letters with no
        // terminator. The result of 32 bytes means two slots.
        CloudposHook.ANSWERS.put("getFileListInSe", args -> {
            byte[] buf = (byte[]) args[0];
            System.arraycopy("KEY.BIN".getBytes(), 0, buf, 0, 7);
            System.arraycopy("ABCDEFGHIJKLMNOP".getBytes(), 0, buf, 16, 16);
            return 32;
        });
        // The list starts with "old" to show that it is cleared before the names are added.
        ArrayList<String> names = new ArrayList<>(Arrays.asList("old"));
        assertEquals(2, basic.getFileListInSe(names));
        assertEquals(Arrays.asList("KEY.BIN", "ABCDEFGHIJKLMNOP"), names);

        // A negative device result is returned unchanged and leaves the list empty.
        CloudposHook.ANSWERS.put("getFileListInSe", args -> -5);
        assertEquals(-5, basic.getFileListInSe(names));
        assertTrue(names.isEmpty());
    }
}
