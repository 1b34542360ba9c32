/*
 * Exercises Rs232Api's serial calls on two models by switching PosType.model, covering open, line
 * settings, send, timed receive and close. On the A90S model the bytes pass through the TtyDevice
 * simulator: simSent shows what went out and simFeed queues what comes in. On the A90Z model the
 * CloudposHook answers for diagUartWrite and diagUartRead stand in for the UART. Port state, hook
 * answers and the model are all static, so tearDown closes port 0, drops the answers and restores
 * the model after every test.
 */
package com.melmerio.trans.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.com.lornelix.CloudposHook;

import com.melmerio.trans.api.constants.PosType;
import com.odm.tty.TtyDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * The serial ports: a read returns what has arrived once the line goes quiet, at most the room
 * given, or 0 after the timeout; writes must go out whole.
 */
@RunWith(RobolectricTestRunner.class)
public class Rs232ApiTest {

    /**
     * Device path of port 0 on the A90S model; simSent and simFeed are keyed by it.
     */
    private static final String COM0_A90S = "/dev/ttyGS0";
    /**
     * Captured before a test changes it, so tearDown can put the earlier model back.
     */
    private final String model = PosType.model;

    @After
    public void tearDown() {
        // Runs even after a failed assertion, so the next test starts with port 0 closed.
        Rs232Api.PortClose_Api(0);
        CloudposHook.ANSWERS.clear();
        PosType.model = model;
    }

    /** A90S: ports 0, 1, 2 and 4, the usual baud rates, 7 or 8 data bits, no/odd/even parity. */
    @Test
    public void a90sChecksPortAndLineSettingsAndCarriesBytes() {
        PosType.model = "A90S";
        // Port 3 is not an A90S port, so opening it fails with -1 before any line settings come
        // into play.
        assertEquals(-1, Rs232Api.PortOpen_Api(3));
        assertEquals(0, Rs232Api.PortOpen_Api(0));
        // Each of these four calls puts one setting out of range: 1200 baud, 9 data bits, parity
        // 3, stop bits 3. Only the last call's mix is accepted.
        assertEquals(-1, Rs232Api.PortSetBaud_Api(0, 1200, 8, 0, 1));
        assertEquals(-1, Rs232Api.PortSetBaud_Api(0, 9600, 9, 0, 1));
        assertEquals(-1, Rs232Api.PortSetBaud_Api(0, 9600, 8, 3, 1));
        assertEquals(-1, Rs232Api.PortSetBaud_Api(0, 9600, 8, 0, 3));
        assertEquals(0, Rs232Api.PortSetBaud_Api(0, 115200, 8, 0, 1));

        // The simulator's sent log may already hold earlier bytes, so only what follows this
        // length is compared.
        int before = TtyDevice.simSent(COM0_A90S).length;
        assertEquals(0, Rs232Api.PortSends_Api(0, "PING".getBytes(), 4));
        byte[] sent = TtyDevice.simSent(COM0_A90S);
        assertEquals("PING", new String(sent, before, sent.length - before));

        // Six bytes arrive. The first read takes only the 4 that fit, the second gets the
        // remaining 2 although 16 would fit, and the third finds nothing and returns 0 after its
        // 50 ms.
        TtyDevice.simFeed(COM0_A90S, "PONG!!".getBytes());
        byte[] buf = new byte[16];
        assertEquals(4, Rs232Api.PortRecv_Api(0, buf, 4, 500));
        assertEquals("PONG", new String(buf, 0, 4));
        assertEquals(2, Rs232Api.PortRecv_Api(0, buf, 16, 500));
        assertEquals(0, Rs232Api.PortRecv_Api(0, buf, 16, 50));

        assertEquals(0, Rs232Api.PortClose_Api(0));
        // Once the port is closed, a send on it fails with -1.
        assertEquals(-1, Rs232Api.PortSends_Api(0, "PING".getBytes(), 4));
    }

    /** A90Z: COM0 is the device's UART; only ports 0, 2 and 3 exist. */
    @Test
    public void a90zReadsUntilTheLineGoesQuietAndWritesWholeBuffers() {
        PosType.model = "A90Z";
        // Gives SystemApiBY the application context before any port call on this model.
        SystemApiBY.SetContext(RuntimeEnvironment.getApplication());
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        ByteArrayOutputStream waiting = new ByteArrayOutputStream();
        // Stands in for the UART write: appends the given count of bytes to written and reports
        // that whole count as written.
        CloudposHook.ANSWERS.put("diagUartWrite", args -> {
            written.write((byte[]) args[0], 0, (Integer) args[1]);
            return args[1];
        });
        // Stands in for the UART read: copies up to the requested count from the front of waiting
        // and keeps the rest for the next call.
        CloudposHook.ANSWERS.put("diagUartRead", args -> {
            synchronized (waiting) {
                byte[] all = waiting.toByteArray();
                int n = Math.min(all.length, (Integer) args[1]);
                System.arraycopy(all, 0, args[0], 0, n);
                waiting.reset();
                waiting.write(all, n, all.length - n);
                return n;
            }
        });
        // Port 1 is not an A90Z port.
        assertEquals(-1, Rs232Api.PortOpen_Api(1));
        assertEquals(0, Rs232Api.PortOpen_Api(0));
        assertEquals(0, Rs232Api.PortSends_Api(0, "PING".getBytes(), 4));
        // A count of 3 for a 2-byte buffer is refused with -1, and a null buffer gives 0xee.
        // Neither reaches the write answer: the next check finds only PING written.
        assertEquals(-1, Rs232Api.PortSends_Api(0, new byte[2], 3));
        assertEquals(0xee, Rs232Api.PortSends_Api(0, null, 3));
        assertArrayEquals("PING".getBytes(), written.toByteArray());

        // Six bytes queued. The 4-byte read takes PONG, and the next read gets the leftover "!!"
        // at the start of buf.
        waiting.write("PONG!!".getBytes(), 0, 6);
        byte[] buf = new byte[16];
        assertEquals(4, Rs232Api.PortRecv_Api(0, buf, 4, 500));
        assertEquals(2, Rs232Api.PortRecv_Api(0, buf, 16, 500));
        assertEquals("!!", new String(Arrays.copyOf(buf, 2)));
        // Nothing is left, so a 50 ms read returns 0.
        assertEquals(0, Rs232Api.PortRecv_Api(0, buf, 16, 50));

        // a USB port that the device reports as already open is taken as open
        CloudposHook.ANSWERS.put("usbSerialOpen", args -> -112);
        // Port 2 opens through usbSerialOpen, whose answer here is the code the code treats as
        // already open.
        assertEquals(0, Rs232Api.PortOpen_Api(2));
        assertEquals(0, Rs232Api.PortClose_Api(2));
    }
}
