/*
 * Drives BYPrint, and in places its ICBCBYPrint variant, over a RecordingComm that keeps every
 * write and serves reads from a queue the test fills. The text and alignment tests look only at
 * the commands left in mMemLinked, the printer's pending queue, and match them by their first two
 * bytes. The queue and link tests open the printer. Writes can arrive after the call that caused
 * them has returned, so those tests poll the recorded writes with a time limit.
 */
package com.melmerio.appsdk.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;

import com.melmerio.appsdk.print.comm.IComm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class BYPrintTest {

    /** A printer link that takes every write and answers reads with the bytes put in replies. */
    static class RecordingComm implements IComm {
        final List<byte[]> writes = new ArrayList<>();
        final LinkedBlockingQueue<Byte> replies = new LinkedBlockingQueue<>();
        boolean connected;

        @Override
        public int commOpen(Bundle options) {
            connected = true;
            return 0;
        }

        @Override
        public int commClose() {
            connected = false;
            return 0;
        }

        @Override
        public boolean isConnect() {
            return connected;
        }

        /**
         * Synchronized with wrote, because the printer may write while the test scans the list
         * from another thread.
         */
        @Override
        public synchronized int commWrite(byte[] data, int len, int timeout) {
            // Copies at most len of the written bytes, so a buffer the printer reuses cannot
            // change the record.
            writes.add(Arrays.copyOf(data, Math.min(len, data.length)));
            return 0;
        }

        @Override
        public int commRead(byte[] data, int len, int timeout) {
            // Hands over what is queued, up to len bytes, without waiting: with nothing queued it
            // returns 0 at once, whatever the timeout.
            int n = 0;
            Byte b;
            while (n < len && (b = replies.poll()) != null) {
                data[n++] = b;
            }
            return n;
        }

        synchronized boolean wrote(byte[] expected) {
            for (byte[] w : writes) {
                if (Arrays.equals(w, expected)) {
                    return true;
                }
            }
            return false;
        }
    }

    private final RecordingComm comm = new RecordingComm();
    private final BYPrint printer = new BYPrint(comm);

    @After
    public void close() {
        // Closes the printer after each test, so nothing it started keeps running into the next
        // one.
        printer.PrnClose_Api();
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    private List<byte[]> queued() {
        return new ArrayList<>(printer.mMemLinked);
    }

    /** The queued commands that start with the given two bytes. */
    private List<byte[]> queued(int c0, int c1) {
        return queued(printer.mMemLinked, c0, c1);
    }

    /** The commands in queue that start with the given two bytes. */
    private static List<byte[]> queued(Iterable<byte[]> queue, int c0, int c1) {
        List<byte[]> found = new ArrayList<>();
        for (byte[] cmd : queue) {
            if (cmd[0] == (byte) c0 && cmd[1] == (byte) c1) {
                found.add(cmd);
            }
        }
        return found;
    }

    private boolean waitForWrite(byte[] expected) {
        // Polls every 20 ms for up to 3 s, then checks once more at the end.
        long end = SystemClock.uptimeMillis() + 3000;
        while (SystemClock.uptimeMillis() < end) {
            if (comm.wrote(expected)) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return comm.wrote(expected);
    }

    // text size and alignment state

    @Test
    public void size0SelectsThe16DotFonts() {
        printer.printAddText_Api(0, 0, "A");
        List<byte[]> q = queued();
        // Size 0 queues three font commands in this order ahead of the text: 1b 21 01, 1c 21 00
        // and 1b 4d 03.
        assertArrayEquals(bytes(0x1b, 0x21, 0x01), q.get(0));
        assertArrayEquals(bytes(0x1c, 0x21, 0x00), q.get(1));
        assertArrayEquals(bytes(0x1b, 0x4d, 0x03), q.get(2));
    }

    @Test
    public void size2DoublesWidthAndHeightOfBothFonts() {
        printer.printAddText_Api(2, 0, "A");
        // Size 2 gives 0x31 in the 1b 21 command and 0x0c in the 1c 21 one, with the same 1b 4d 03
        // as size 0.
        assertArrayEquals(bytes(0x1b, 0x21, 0x31), queued(0x1b, 0x21).get(0));
        assertArrayEquals(bytes(0x1c, 0x21, 0x0c), queued(0x1c, 0x21).get(0));
        assertArrayEquals(bytes(0x1b, 0x4d, 0x03), queued(0x1b, 0x4d).get(0));
    }

    @Test
    public void sizeOutOfRangeIsTakenAsSize1With24DotFonts() {
        // Size 5 falls back to size 1, whose values are 1b 21 00 and 1b 4d 04.
        printer.printAddText_Api(5, 0, "A");
        assertArrayEquals(bytes(0x1b, 0x21, 0x00), queued(0x1b, 0x21).get(0));
        assertArrayEquals(bytes(0x1b, 0x4d, 0x04), queued(0x1b, 0x4d).get(0));
    }

    @Test
    public void sameSizeAgainSendsNoFontCommands() {
        printer.printAddText_Api(0, 0, "A");
        printer.printAddText_Api(0, 0, "B");
        // The size is remembered, so the second text at size 0 adds no second 1b 21 command.
        assertEquals(1, queued(0x1b, 0x21).size());
    }

    @Test
    public void lineThroughAddsTheUnderlineBitToTheFonts() {
        printer.printSetLineThrough_Api(true);
        printer.printAddText_Api(1, 0, "A");
        assertArrayEquals(bytes(0x1b, 0x2d, 0x02), queued(0x1b, 0x2d).get(0));
        // Line-through queues 1b 2d 02 and sets 0x80 in both font bytes, so size 1's 00 becomes
        // 80.
        assertArrayEquals(bytes(0x1b, 0x21, 0x80), queued(0x1b, 0x21).get(0));
        assertArrayEquals(bytes(0x1c, 0x21, 0x80), queued(0x1c, 0x21).get(0));
    }

    @Test
    public void clearingTheBufferMakesTheNextTextSendItsSizeAgain() {
        ICBCBYPrint icbc = new ICBCBYPrint(new RecordingComm());
        printer.printAddText_Api(0, 0, "A");
        icbc.printAddText_Api(0, 0, "A");
        printer.PrnClrBuff_Api(); // back to the 24-dot fonts
        icbc.PrnClrBuff_Api();
        printer.printAddText_Api(0, 0, "B");
        icbc.printAddText_Api(0, 0, "B");
        List<byte[]> ascii = queued(0x1b, 0x21);
        // For the size-0 text after the clear, both printers send 1b 21 01 again, because the
        // clear reset the size they remembered.
        assertArrayEquals(bytes(0x1b, 0x21, 0x01), ascii.get(ascii.size() - 1));
        ascii = queued(icbc.mMemLinked, 0x1b, 0x21);
        assertArrayEquals(bytes(0x1b, 0x21, 0x01), ascii.get(ascii.size() - 1));
    }

    @Test
    public void alignmentAlreadyInForceSendsNothing() {
        printer.printSetAlign_Api(0);
        printer.printSetAlign_Api(3); // out of range: left
        // Left alignment is in force from the start, so neither 0 nor the out-of-range 3 queues a
        // command.
        assertTrue(queued().isEmpty());
    }

    @Test
    public void anEmptyStringIsAnsweredAsEmptyData() {
        // An empty string or an empty byte array returns 2 and queues nothing.
        assertEquals(2, printer.PrnStr_Api(""));
        assertEquals(2, printer.PrnStr_Api(new byte[0]));
        assertTrue(queued().isEmpty());
    }

    // the queue

    @Test
    public void queuedCommandsWaitForTheStartAndLeavePackedInOneWrite() throws Exception {
        printer.PrnOpen_Api("", null);
        printer.PrnStep_Api(10);
        printer.PrnSetGray_Api(5);
        Thread.sleep(300);
        // After 300 ms the step is still only queued: nothing goes out before the start.
        assertFalse(comm.wrote(bytes(0x1b, 0x4a, 10)));

        printer.printStartPrint_Api();
        // The step, 1b 4a 0a, and the gray, 1b 7e 05, leave together as one six-byte write.
        assertTrue(waitForWrite(bytes(0x1b, 0x4a, 10, 0x1b, 0x7e, 5)));
    }

    @Test
    public void aCommandThatWouldFillThePacketLeavesOnItsOwn() {
        printer.PrnOpen_Api("", null);
        printer.PrnStep_Api(10);
        byte[] image = new byte[2100];
        printer.PrnLogo(2100, 1, image, 0);

        printer.printStartPrint_Api();
        byte[] imageCmd = new byte[2108];
        // The image command is an 8-byte header followed by the 2100 data bytes, 2108 in all; 0x34
        // + 0x08 × 256 = 2100 and bytes 1, 0 = 1 carry the width and height passed to PrnLogo.
        System.arraycopy(bytes(0x1d, 0x76, 0x30, 0, 0x34, 0x08, 1, 0), 0, imageCmd, 0, 8);
        assertTrue(waitForWrite(imageCmd));
        // The 3-byte step queued before the image goes out in a write of its own.
        assertTrue(comm.wrote(bytes(0x1b, 0x4a, 10)));
    }

    @Test
    public void startWithThePrinterNotConnectedDropsTheQueue() {
        printer.PrnStep_Api(10);
        // Without PrnOpen_Api, the start gives 162 and empties the queue rather than keeping it.
        assertEquals(162, printer.PrnStart_Api());
        assertTrue(printer.mMemLinked.isEmpty());
    }

    // the link

    @Test
    public void openingAgainWhileConnectedLeavesThePrinterReady() {
        ICBCBYPrint icbc = new ICBCBYPrint(new RecordingComm());
        try {
            printer.PrnOpen_Api("", null);
            printer.PrnOpen_Api("", null);
            // A second open while already connected still leaves status 136, for both printers.
            assertEquals(136, printer.PrnStatus_Api());
            icbc.PrnOpen_Api("", null);
            icbc.PrnOpen_Api("", null);
            assertEquals(136, icbc.PrnStatus_Api());
        } finally {
            icbc.PrnClose_Api();
        }
    }

    @Test
    public void statusReportsSwitchedOffLeaveTheRepliesToTheCaller() throws Exception {
        RecordingComm icbcComm = new RecordingComm();
        ICBCBYPrint icbc = new ICBCBYPrint(icbcComm);
        try {
            printer.PrnOpen_Api("", null);
            icbc.PrnOpen_Api("", null);
            printer.asbOper(false); // as PrnGetModuleInfo_Api does before it reads
            icbc.asbOper(false);
            comm.replies.add((byte) 'V');
            icbcComm.replies.add((byte) 'V');
            Thread.sleep(300);
            // The reply byte is still there after 300 ms on each link, so with status reports off
            // nothing reads the link in the background.
            assertEquals(1, comm.replies.size());
            assertEquals(1, icbcComm.replies.size());
        } finally {
            icbc.PrnClose_Api();
        }
    }
}
